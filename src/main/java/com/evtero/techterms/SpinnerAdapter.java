/*
 * Supplies the rows of a font-size spinner from a list of size labels. The closed spinner shows a
 * plain label, each drop-down row previews its label in the size it names, and the text is white
 * when colors are inverted.
 */
package com.evtero.techterms;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evtero.techterms.helper.SettingsHelper;

import java.util.ArrayList;

/**
 * Adapter for spinners displaying font sizes.
 */
class SpinnerAdapter extends ArrayAdapter {
    Context context;
    ArrayList<String> textSizes;
    boolean shouldInvertColors;
    public SpinnerAdapter(Context context, int resourceId,
                          ArrayList<String> textSizes, boolean shouldInvertColors) {
        // The superclass gets no items. The count and the items come from textSizes through the
        // overrides below.
        super(context, resourceId);
        this.context = context;
        this.textSizes = textSizes;
        this.shouldInvertColors = shouldInvertColors;
    }

    @Override
    public int getCount() {
        return textSizes.size();
    }

    @Override
    public Object getItem(int i) {
        return textSizes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Labels carry no id of their own, so the position serves as the id.
        return i;
    }
    /*
    Normal size of spinner
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflator = LayoutInflater.from(context);
        View rowView = inflator.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        TextView textView = (TextView) rowView.findViewById(android.R.id.text1);
        textView.setText(textSizes.get(i));

        if (shouldInvertColors) {
            textView.setTextColor(Color.WHITE);
        }

        return rowView;
    }

    /*
    Modify the size of text within the spinner
     */
    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflator = LayoutInflater.from(context);
        View v = inflator.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        TextView text = (TextView) v.findViewById(android.R.id.text1);
        // The row position is used as the size index, so textSizes must list labels in the same
        // order as the sizes SettingsHelper indexes. For example, row 2 previews whatever size
        // index 2 maps to.
        text.setTextSize(1.0f * SettingsHelper.getTextSizeInPx(i));
        text.setText(textSizes.get(i));
        if (shouldInvertColors) {
            text.setTextColor(Color.WHITE);
        }
        //Adjusts the height so the text is not cut off.
        text.setHeight(80);
        return v;
    }
}
