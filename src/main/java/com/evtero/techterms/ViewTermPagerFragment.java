/*
 * Hosts a ViewPager with one page per term in alphabetical order, starting at a given position.
 * newInstance sets the start position on the instance and puts the favorites flag in the
 * arguments, which onCreate reads back; onCreateView loads the term list, builds the adapter,
 * applies the color setting and shows a favorites bar when the flag is set. The activity calls
 * goToRandomItem and getCurrentTermId, which both need onCreateView to have run.
 */
package com.evtero.techterms;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evtero.techterms.core.IndexedTerm;
import com.evtero.techterms.helper.DBHelper;
import com.evtero.techterms.helper.SettingsHelper;

import java.util.List;

public class ViewTermPagerFragment extends Fragment {

    private static final String IS_FAVORITES_FRAGMENT_KEY = "IS_FAVORITES_FRAGMENT_KEY";
    private static String LAST_TERM_POSITION = "LAST_TERM_POSITION";
    private int termPosition;
    private boolean isFavoritesFragment;
    private List<IndexedTerm> termList;
    ViewPager viewPager;

    public ViewTermPagerFragment() {
    }

    public static ViewTermPagerFragment newInstance(int selectedTermPosition, boolean isFavoritesFragment) {
        ViewTermPagerFragment viewTermFragment = new ViewTermPagerFragment();
        // The position is a plain field rather than an argument, so a fragment recreated by the
        // system keeps it only through retained instance state or LAST_TERM_POSITION.
        viewTermFragment.termPosition = selectedTermPosition;
        viewTermFragment.isFavoritesFragment = isFavoritesFragment;
        Bundle args = new Bundle();
        args.putBoolean(IS_FAVORITES_FRAGMENT_KEY, isFavoritesFragment);
        viewTermFragment.setArguments(args);
        return viewTermFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments so the flag survives recreation by the system.
        isFavoritesFragment = getArguments().getBoolean(IS_FAVORITES_FRAGMENT_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps this instance, and with it termPosition, across configuration changes of the
        // activity.
        setRetainInstance(true);

        // A saved page position overrides the one given to newInstance.
        if (savedInstanceState != null) {
            termPosition = savedInstanceState.getInt(LAST_TERM_POSITION);
        }

        Context context = getActivity().getApplicationContext();
        DBHelper dbHelper = DBHelper.getInstance(context);
        termList = dbHelper.getAlphabeticalTerms();

        View root = inflater.inflate(R.layout.fragment_pager, container,
                false);
        viewPager = (ViewPager) root.findViewById(R.id.term_viewpager);
        if(SettingsHelper.getInstance(context).shouldInvertColors()){
            viewPager.setBackgroundColor(Color.BLACK);
        }else{
            viewPager.setBackgroundColor(Color.WHITE);
        }
        TermViewAdapter adapter = new TermViewAdapter(getChildFragmentManager(),
                termList, context);
        viewPager.setAdapter(adapter);
        // ViewPager clamps the position to the range of existing pages.
        viewPager.setCurrentItem(termPosition);

        if(isFavoritesFragment) {
            TextView favoritesBar = (TextView) root.findViewById(R.id.pager_favorites_bar);
            favoritesBar.setText(getActivity().getResources().getString(R.string.term_favorites));
            favoritesBar.setVisibility(View.VISIBLE);
            View favoritesBorder = root.findViewById(R.id.pager_favorites_bar_border);
            favoritesBorder.setVisibility(View.VISIBLE);
        }

        return root;
    }

    public void goToRandomItem() {
        // Math.random is in [0, 1), so the index lies in [0, size - 1]; with 200 terms and 0.4 the
        // pager jumps to page 80 without a scroll animation.
        viewPager.setCurrentItem((int) (termList.size() * Math.random()), false);
    }

    public int getCurrentTermId() {
        // Page indices match termList indices because the adapter was built from the same list.
        return termList.get(viewPager.getCurrentItem()).getId();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(LAST_TERM_POSITION, viewPager.getCurrentItem());

        super.onSaveInstanceState(outState);
    }
}
