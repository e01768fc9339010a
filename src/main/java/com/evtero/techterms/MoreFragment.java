/*
 * Builds the settings panel: an invert-colors switch and a text-size spinner, both reading from
 * and writing to the SettingsHelper singleton. The layout is chosen once, when the view is
 * created, from the current invert setting. For that reason, toggling the switch asks the hosting
 * MainActivity to replace this fragment with a fresh one that inflates the other layout.
 */
package com.evtero.techterms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.evtero.techterms.helper.SettingsHelper;

import java.util.ArrayList;

public class MoreFragment extends Fragment {

	public static MoreFragment newInstance() {
		MoreFragment moreFragment = new MoreFragment();
		return moreFragment;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle
			savedInstanceState ) {
		// Keeps this fragment instance across configuration changes, so the host can find it again
		// by tag.
		setRetainInstance(true);

		final SettingsHelper settingsHelper = SettingsHelper
				.getInstance(getActivity());

		boolean shouldInvertColors = settingsHelper.shouldInvertColors();
		View view;

		view = inflater.inflate((settingsHelper.shouldInvertColors() ? R.layout
				.fragment_more_inverted : R.layout.fragment_more), container, false);

		Switch invertColorsSwitch = (Switch) view
				.findViewById(R.id.invert_colors_switch);
		invertColorsSwitch.setChecked(shouldInvertColors);
		invertColorsSwitch
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				settingsHelper.setShouldInvertColors(isChecked);
				// Only MainActivity rebuilds this fragment; under any other host the setting is
				// saved but the current layout stays in place.
				if(getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).resetMoreFragment();
				}
			}

		});

		Spinner spinner = (Spinner) view.findViewById(R.id.text_size_spinner);
		ArrayList<String> spinnerArray = new ArrayList<String>();

		String[] textSizes = getActivity().getResources().getStringArray(
				R.array.text_sizes);
		for (String textSize : textSizes)
			spinnerArray.add(textSize);

		// Create the adapter using a simple spinner layout and our list
		SpinnerAdapter adapter = new SpinnerAdapter(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, spinnerArray, shouldInvertColors);

		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		// The spinner position equals the text-size enum ordinal, so the order of the text_sizes
		// array must match that enum. For example, choosing position 2 stores setTextSize(2).
		spinner.setSelection(settingsHelper.getTextSize().ordinal());

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int
					position, long id ) {
				settingsHelper.setTextSize(position);
			}

			@Override
			public void onNothingSelected( AdapterView<?> parent ) {
			}
		});

		return view;
	}
}
