/*
 * Renders each Country in a picker list as one module_selection_item row that shows its name.
 * ProfileActivity passes this adapter to AlertDialog.setAdapter, and the tapped row index is used
 * to read the same position from the same list.
 */
package com.lannemex.ssa.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannemex.ssa.R;
import com.lannemex.ssa.model.Country;

import java.util.List;

/**
 * Country Adapter
 */
public class CountryAdapter extends ArrayAdapter<Country> {

    private final LayoutInflater inflater;
    private final List<Country> countryList;

    public CountryAdapter(Context context, int resourceId, List<Country> countryList) {
        super(context, resourceId, countryList);
        this.countryList = countryList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reuses the recycled row when one is passed and inflates a new one only when convertView is
     * null; a null list entry leaves the row's text as it was.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.module_selection_item, null);
        }
        Country country = countryList.get(position);
        if (country != null) {
            TextView tv = (TextView) convertView.findViewById(R.id.tv_module_selection);
            tv.setText(country.name);
        }
        return convertView;
    }
}
