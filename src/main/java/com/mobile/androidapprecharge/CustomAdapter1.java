/*
 * Fills GridItem rows for a list or spinner whose row layout holds a TextView with id title. The
 * base ArrayAdapter inflates or reuses each row, and showTitle then writes the item's title into
 * it, for both the closed view and the drop-down rows.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomAdapter1 extends ArrayAdapter<GridItem> {
    public CustomAdapter1(Context context, int resource, int textViewResourceId, List<GridItem> items) {
        super(context, resource, textViewResourceId, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showTitle(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showTitle(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Runs after the base adapter has bound the row, so the title replaces any text the base class
     * put into the same view.
     */
    private View showTitle(View view, int position) {
        ((TextView) view.findViewById(R.id.title)).setText(getItem(position).getTitle());
        return view;
    }
}
