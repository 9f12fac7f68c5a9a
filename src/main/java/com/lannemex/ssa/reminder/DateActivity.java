package com.lannemex.ssa.reminder;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.lannemex.ssa.BaseAppCompatActivity;
import com.lannemex.ssa.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Multi-date picker. Each date chosen on the picker, or added with Add Date, is listed below it
 * once, and a tap on a listed date removes it. Set hands every listed date back, comma-joined as
 * yyyy-MM-dd.
 */
public class DateActivity extends BaseAppCompatActivity {

    /**
     * Set by the caller before each start: its isNew flag, and the dates to show as picked.
     */
    public static boolean isUpdating;
    public static String dates = "";

    private static TimeActivity.DateSelectHandler handler;

    private final TreeSet<String> pickedDates = new TreeSet<>();
    private ArrayAdapter<String> adapter;
    private DatePicker datePicker;

    public static void onSelectHandler(TimeActivity.DateSelectHandler handler) {
        DateActivity.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Select Dates");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (dates != null) {
            for (String date : dates.split(",")) {
                if (!date.trim().isEmpty()) pickedDates.add(date.trim());
            }
        }

        datePicker = findViewById(R.id.dp_date);
        Calendar today = Calendar.getInstance();
        datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> addDate(year, month, day));

        ListView listView = findViewById(R.id.lv_picked_dates);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            pickedDates.remove(adapter.getItem(position));
            showPickedDates();
        });
        showPickedDates();
    }

    /** Lists the date that the picker shows, which may be the one it opened on. */
    public void onClickAddDate(View view) {
        addDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
    }

    private void addDate(int year, int month, int day) {
        pickedDates.add(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
        showPickedDates();
    }

    private void showPickedDates() {
        adapter.clear();
        adapter.addAll(pickedDates);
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
            // Only the date argument is filled here; the time parts come from TimeActivity.
            if (handler != null && !pickedDates.isEmpty()) {
                handler.onSelectDate(String.join(",", pickedDates), "", "", "");
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
