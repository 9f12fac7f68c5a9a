/*
 * Uses the same row layout and reuse pattern as CountryAdapter, but each row shows a
 * PreferredReminder's reminder_title. ProfileActivity lists these titles and later maps the chosen
 * title to its numeric reminder_value through its own lookup.
 */
package com.lannemex.ssa.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannemex.ssa.R;
import com.lannemex.ssa.model.PreferredReminder;

import java.util.List;

public class PreferredReminderAdapter extends ArrayAdapter<PreferredReminder> {

    private final LayoutInflater inflater;
    private final List<PreferredReminder> preferredReminderList;

    public PreferredReminderAdapter(Context context, int resourceId, List<PreferredReminder> preferredReminderList) {
        super(context, resourceId, preferredReminderList);
        this.preferredReminderList = preferredReminderList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates module_selection_item only when no recycled view is given, then sets the title of
     * the entry at position. The adapter reads its own list directly, and ProfileActivity's click
     * handler indexes that same list.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.module_selection_item, null);
        }
        PreferredReminder preferredReminder = preferredReminderList.get(position);
        if (preferredReminder != null) {
            TextView tv = (TextView) convertView.findViewById(R.id.tv_module_selection);
            tv.setText(preferredReminder.reminder_title);
        }
        return convertView;
    }
}
