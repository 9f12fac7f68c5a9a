/*
 * Shows a time picker and, when the user confirms, passes the chosen time in 12-hour form to a
 * static handler, then closes. The handler is a single static slot set through onSelectHandler,
 * and each registration replaces the previous one. If no handler is set, confirming just closes
 * the screen. The date argument passed is always "".
 */
package com.lannemex.ssa.reminder;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.lannemex.ssa.BaseAppCompatActivity;
import com.lannemex.ssa.R;

public class TimeActivity extends BaseAppCompatActivity {

    /**
     * Public and static so callers can change the toolbar title before starting the screen;
     * onCreate reads it.
     */
    public static String title = "Set Time";
    /**
     * Static so it outlives activity instances; it holds the listener from the last screen that
     * registered.
     */
    private static DateSelectHandler handler;

    private TimePicker timePicker;

    public static void onSelectHandler(DateSelectHandler handler) {
        TimeActivity.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_date_time);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        timePicker = findViewById(R.id.tp_datetime);

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_date_time, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_reminder_set_date_time) {
            if (handler != null) handler.onSelectDate("", getHour(), getMin(), getAMPM());
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public String getHour() {
        // Converts the picker's 24-hour value to 12-hour form: 0 gives 12, 13 gives 1, and 12
        // stays 12.
        int n = timePicker.getCurrentHour();
        if (n > 12) n = n - 12;
        if (n == 0) n = 12;
        return Integer.toString(n);
    }

    /**
     * Not zero-padded, so minute 5 gives "5"; createTimeAndAMPM pads it later.
     */
    public String getMin() { return Integer.toString(timePicker.getCurrentMinute()); }

    public String getAMPM() {
        String n = "AM";
        int t = timePicker.getCurrentHour();
        // Hours 12 to 23 are PM, so with getHour, 0 reads "12 AM" and 12 reads "12 PM".
        if (t >= 12) {
            n = "PM";
        }
        return n;
    }

    public interface DateSelectHandler{
        void onSelectDate(String date, String hour, String min, String am);
    }
}
