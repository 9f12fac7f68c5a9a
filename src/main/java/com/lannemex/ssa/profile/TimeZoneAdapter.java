/*
 * Adapter that shows each TimeZone in the shared module_selection_item row as its timezone_value
 * text only.
 */
package com.lannemex.ssa.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannemex.ssa.R;
import com.lannemex.ssa.model.TimeZone;

import java.util.List;

/**
 * Time zone picker rows, each showing its timezone_value.
 */
public class TimeZoneAdapter extends ArrayAdapter<TimeZone> {

    private final LayoutInflater inflater;
    private final List<TimeZone> list;

    public TimeZoneAdapter(Context context, int resourceId, List<TimeZone> list) {
        super(context, resourceId, list);
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when no recycled one is given; a null parent means the
            // row is not attached here.
            convertView = inflater.inflate(R.layout.module_selection_item, null);
        }
        TimeZone item = list.get(position);
        // For a null entry the row keeps whatever text it had when it was recycled.
        if (item != null) {
            TextView tv = (TextView) convertView.findViewById(R.id.tv_module_selection);
            tv.setText(item.timezone_value);
        }
        return convertView;
    }
}
