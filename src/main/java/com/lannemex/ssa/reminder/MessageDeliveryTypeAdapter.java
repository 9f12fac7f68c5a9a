/*
 * Adapter that lists each Delivery in the shared module_selection_item row by its type field, the
 * same row layout the profile pickers use.
 */
package com.lannemex.ssa.reminder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannemex.ssa.R;
import com.lannemex.ssa.model.Delivery;

import java.util.List;

/**
 * Message type picker rows, each showing the delivery type's label.
 */
public class MessageDeliveryTypeAdapter extends ArrayAdapter<Delivery> {

    private final LayoutInflater inflater;
    private final List<Delivery> list;

    public MessageDeliveryTypeAdapter(Context context, int resourceId, List<Delivery> list) {
        super(context, resourceId, list);
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused; a new one is inflated without a parent because the list
            // attaches it.
            convertView = inflater.inflate(R.layout.module_selection_item, null);
        }
        Delivery item = list.get(position);
        // A null entry is skipped, so a reused row keeps its old label.
        if (item != null) {
            TextView tv = (TextView) convertView.findViewById(R.id.tv_module_selection);
            tv.setText(item.type);
        }
        return convertView;
    }
}
