/*
 * Adapter that fills each reminder_item row with the reminder's value, a time joined from hour,
 * minute and ampm, and its soonDate.
 */
package com.lannemex.ssa.reminder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannemex.ssa.R;
import com.lannemex.ssa.model.Reminder;

import java.util.List;

/**
 * Shows one reminder per row: its message, its time and its next date.
 */
public class ReminderAdapter extends ArrayAdapter<Reminder> {
    private final LayoutInflater inflater;
    private final List<Reminder> reminderList;

    public ReminderAdapter(Context context, int resource, List<Reminder> reminderList) {
        super(context, resource, reminderList);
        this.reminderList = reminderList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is named here directly; the resource given to the constructor only
            // reaches the superclass.
            convertView = inflater.inflate(R.layout.reminder_item, null);
        }
        Reminder reminder = reminderList.get(position);
        // The time parts are joined as they are, with no padding added here: hour 9, minute "05"
        // and ampm PM show as 9:05 PM. A null reminder leaves the reused row's old text.
        if (reminder != null) {
            ((TextView) convertView.findViewById(R.id.reminder_item_message)).setText(reminder.value);
            ((TextView) convertView.findViewById(R.id.reminder_item_time))
                    .setText(reminder.hour + ":" + reminder.minute + " " + reminder.ampm);
            ((TextView) convertView.findViewById(R.id.reminder_item_date)).setText(reminder.soonDate);
        }
        return convertView;
    }
}
