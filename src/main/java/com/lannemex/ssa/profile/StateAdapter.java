/*
 * Adapter that shows each State in the shared module_selection_item row by its default_name; no
 * other field is shown.
 */
package com.lannemex.ssa.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannemex.ssa.R;
import com.lannemex.ssa.model.State;

import java.util.List;

/**
 * State picker rows, each showing the state's default_name.
 */
public class StateAdapter extends ArrayAdapter<State> {

    private final LayoutInflater inflater;
    private final List<State> list;

    public StateAdapter(Context context, int resourceId, List<State> list) {
        super(context, resourceId, list);
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; only a missing one is inflated, with no parent
            // because it is returned, not attached.
            convertView = inflater.inflate(R.layout.module_selection_item, null);
        }
        State item = list.get(position);
        // A null entry leaves the reused row showing its earlier text.
        if (item != null) {
            TextView tv = (TextView) convertView.findViewById(R.id.tv_module_selection);
            tv.setText(item.default_name);
        }
        return convertView;
    }
}
