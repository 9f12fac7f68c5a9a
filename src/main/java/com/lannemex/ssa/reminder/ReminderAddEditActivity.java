/*
 * Lets the user create a new reminder or edit an existing one (message, dates, time and delivery
 * type), then posts it to the server or deletes it. The intent extra "is_new" picks the mode. In
 * edit mode the reminder from the extras is stored in the shared AppModelLocator.tempReminder,
 * which both save and delete read later. Time and dates come from TimeActivity and DateActivity
 * through static handlers registered in onCreate. Saving checks the labels against their
 * placeholder texts, builds a form map keyed per reminder, and closes the screen on success code
 * 1. In-progress flags are kept across recreation so a pending request is cancelled and sent
 * again.
 */
package com.lannemex.ssa.reminder;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.lannemex.ssa.AppHelper;
import com.lannemex.ssa.BaseAppCompatActivity;
import com.lannemex.ssa.Domain;
import com.lannemex.ssa.R;
import com.lannemex.ssa.model.AppModelLocator;
import com.lannemex.ssa.model.Delivery;
import com.lannemex.ssa.model.Reminder;
import com.lannemex.ssa.model.ReminderResponse;
import com.lannemex.ssa.model.SSAResponse;
import com.lannemex.ssa.service.HTTPClient;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReminderAddEditActivity extends BaseAppCompatActivity {

    private EditText etMessage;
    private TextView tvTime;
    private TextView tvDate;
    private TextView tvMessageType;

    /**
     * Set by the TimeActivity handler, but saveReminder overwrites all three from the tvTime text
     * through createTimeAndAMPM before sending.
     */
    private String hour;
    private String min;
    private String ampm;
    /**
     * Stays false when the intent has no extras. It chooses the menu, the title and whether form
     * keys use a random index or the reminder id.
     */
    private boolean isNew;

    /**
     * Only the label text is used when saving; reminderValue derives the code from tvMessageType,
     * not from this field.
     */
    private Delivery delivery;
    private Reminder oldReminder;
    /**
     * Raw comma-separated date list from DateActivity. It stays null until a date is picked, or
     * until the date picker is first opened in edit mode.
     */
    private String tempDate;

    /**
     * Blocks a second delete while one is pending. It is cleared in both onResponse and onFailure.
     */
    private boolean isDelConInProgress = false;
    private Call<SSAResponse> deleteCallResponse;
    private Call<ReminderResponse> saveCallResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reminder_add_edit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        etMessage = findViewById(R.id.et_reminder_message);
        tvTime = findViewById(R.id.tv_reminder_edit_time);
        tvDate = findViewById(R.id.tv_reminder_edit_date);
        tvMessageType = findViewById(R.id.tv_reminder_edit_message_type);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isNew = extras.getBoolean("is_new");

            if (isNew) {
                getSupportActionBar().setTitle("Add Reminder");
            } else {
                getSupportActionBar().setTitle("Edit Reminder");
                // Kept in the shared locator because deleteReminder and saveReminder read the
                // reminder from there rather than from oldReminder.
                AppModelLocator.getInstance().tempReminder  = (Reminder) extras.getSerializable("reminder");
                oldReminder = AppModelLocator.getInstance().tempReminder;

                if (oldReminder.value != null && oldReminder.value.length() > 0) {
                    etMessage.setText(oldReminder.value);
                }
                if (oldReminder.hour != null && oldReminder.minute != null && oldReminder.ampm != null) {
                    String time = oldReminder.hour + ":" + oldReminder.minute + " " + oldReminder.ampm;
                    tvTime.setText(time);
                }
                if (oldReminder.soonDate != null && oldReminder.soonDate.length() > 0) {
                    tvDate.setText(oldReminder.soonDate);
                }
                if (oldReminder.delivery_type != null) {
                    // The stored type is parsed as a number and matched against messageTypeList
                    // values; with no match reminderTitle gives "" and the label is blank.
                    tvMessageType.setText(
                        reminderTitle(Integer.parseInt(oldReminder.delivery_type))
                    );
                }
            }
        }

        // Runs after the extras are read, so restored texts override the ones loaded from the
        // reminder. tempDate is restored only here.
        if (savedInstanceState != null) {
            etMessage.setText(savedInstanceState.getString("r_message", ""));
            tvTime.setText(savedInstanceState.getString("r_time", ""));
            tvDate.setText(savedInstanceState.getString("r_date", ""));
            tvMessageType.setText(savedInstanceState.getString("r_message_type", ""));
            isNew = savedInstanceState.getBoolean("r_new");
            tempDate = savedInstanceState.getString("r_temp_date");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The handlers are static slots in the picker activities, so each onCreate replaces them
        // with lambdas bound to this instance.
        TimeActivity.onSelectHandler((date, hour, min, ampm) -> {
            this.hour = hour;
            this.min = min;
            this.ampm = ampm;

            tvTime.setText(this.hour + ":" + this.min + " " + this.ampm);
        });

        // Only the date argument is used; the hour, minute and zone values from DateActivity are
        // ignored.
        DateActivity.onSelectHandler((date, hours, mins, tz) -> setBtnText(date));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("r_message", etMessage.getText().toString());
        outState.putString("r_time", tvTime.getText().toString());
        outState.putString("r_date", tvDate.getText().toString());
        outState.putString("r_message_type", tvMessageType.getText().toString());
        outState.putBoolean("r_new", isNew);
        outState.putString("r_temp_date", tempDate);
        // Each flag is written before its call is cancelled, which happens only when the screen is
        // being recreated. onRestoreInstanceState reads these flags to send the request again.
        outState.putBoolean("reminder_del_progress", isDelConInProgress);
        // The flag is set in deleteReminder just before deleteCallResponse is assigned, so the
        // call exists whenever the flag is true here.
        if (isDelConInProgress && isChangingConfigurations()) {
            deleteCallResponse.cancel();
        }
        outState.putBoolean("reminder_save_progress", isConInProgress);
        if (isConInProgress && isChangingConfigurations()) {
            saveCallResponse.cancel();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        etMessage.setText(savedInstanceState.getString("r_message", ""));
        tvTime.setText(savedInstanceState.getString("r_time", ""));
        tvDate.setText(savedInstanceState.getString("r_date", ""));
        tvMessageType.setText(savedInstanceState.getString("r_message_type", ""));
        isNew = savedInstanceState.getBoolean("r_new");

        // The new instance starts with both flags false, so the guards in deleteReminder and
        // saveReminder let the request go out again. Texts are restored first, so saveReminder
        // validates the restored values.
        if (savedInstanceState.getBoolean("reminder_del_progress")) {
            deleteReminder();
        }
        if (savedInstanceState.getBoolean("reminder_save_progress")) {
            saveReminder();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onCreate has already set isNew from the extras, so the menu matches the mode.
        if (isNew) {
            getMenuInflater().inflate(R.menu.menu_action, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_action_edit,menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_save) {
            saveReminder();
            return true;
        }

        if (id == R.id.action_delete) {
            // Deletion happens only on "Yes"; "No" has no listener and just dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                .setTitle("Warning")
                .setMessage("Are you sure you want to delete this Reminder?")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", (dialog, which) -> deleteReminder())
            .show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onClickReminderTimeButton(View v) {
        startActivity(new Intent(this, TimeActivity.class));
    }

    public void onClickDateButton(View v) {
        Intent intent = new Intent(this, DateActivity.class);
        // The intent carries no extras; DateActivity is given its inputs through these static
        // fields before it starts.
        DateActivity.isUpdating = isNew;
        DateActivity.dates = "";
        // On the first opening in edit mode, tempDate is seeded from the stored reminder's dates
        // so getDates passes them on. Later openings keep the user's own pick.
        if (!isNew && oldReminder != null && tempDate == null) {
            tempDate = oldReminder.date;
        }
        DateActivity.dates = getDates();
        startActivity(intent);
    }

    /**
     * The dialog lists the shared messageTypeList; picking a row sets both the delivery field and
     * the label that saveReminder reads.
     */
    public void onClickMessageTypeButton(View v) {
        MessageDeliveryTypeAdapter adapter = new MessageDeliveryTypeAdapter(
            ReminderAddEditActivity.this,
            R.layout.module_selection_item,
            AppModelLocator.getInstance().messageTypeList
        );

        new AlertDialog.Builder(ReminderAddEditActivity.this).setTitle("Select Message Type")
            .setCancelable(true)
            .setAdapter(adapter, (dialog, which) -> {
                delivery = AppModelLocator.getInstance().messageTypeList.get(which);
                tvMessageType.setText(delivery.type);
            })
            .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
        .create().show();
    }

    public void onClickSaveUpdateButton(View v) {
        saveReminder();
    }

    private void deleteReminder() {
        // tempReminder is only set in edit mode, so a delete without an edited reminder does
        // nothing.
        if (AppModelLocator.getInstance().tempReminder == null) return;
        if (isDelConInProgress) return;

        isDelConInProgress = true;
        showProgressBar();

        HashMap<String, String> data = new HashMap<>();
        // The server identifies the reminder to delete by its id alone.
        data.put("id", String.valueOf(AppModelLocator.getInstance().tempReminder.id));

        deleteCallResponse = HTTPClient.getClient(this).deleteReminder(data);
        deleteCallResponse.enqueue(new Callback<SSAResponse>() {
                @Override
                public void onResponse(
                    @NonNull Call<SSAResponse> call,
                    @NonNull Response<SSAResponse> response
                ) {
                    isDelConInProgress = false;
                    hideProgressBar();
                    if (response.isSuccessful()) {
                        // Code 1 closes the screen, Domain.NOT_LOGGED_IN_CODE logs the user out,
                        // and any other code shows a toast.
                        if(response.body().success == 1){
                            finish();
                        } else if(response.body().success == Domain.NOT_LOGGED_IN_CODE){
                            logOut();
                        } else {
                            AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                        }
                    } else {
                        AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                    }
                }

                @Override
                public void onFailure(
                    @NonNull Call<SSAResponse> call,
                    @NonNull Throwable t
                ) {
                    isDelConInProgress = false;
                    hideProgressBar();
                    // A call cancelled during recreation shows no toast, because the new instance
                    // sends it again.
                    if (!call.isCanceled()) AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                }
            }
        );
    }

    private void saveReminder() {
        // The checks compare label texts with their placeholder strings in this order: message,
        // date, time, type. A date label set by setBtnText starts with "Next Reminder", so it
        // passes.
        if (etMessage.getText().toString().equals("")) {
            AppHelper.showToast("Message text is required!", getApplicationContext());
            return;
        }

        if (tvDate.getText().toString().equals("Select Date")) {
            AppHelper.showToast("Please select Date!", getApplicationContext());
            return;
        }

        if(tvTime.getText().toString().equals("Select Time")) {
            AppHelper.showToast("Please select Time!", getApplicationContext());
            return;
        }

        if(tvMessageType.getText().toString().equals("Select Message Type")) {
            AppHelper.showToast("Please select Message Type!", getApplicationContext());
            return;
        }

        // Validation runs before this guard, so a second tap while saving still shows validation
        // toasts but sends nothing.
        if (isConInProgress) return;

        isConInProgress = true;
        showProgressBar();

        // New reminders are keyed by a random index, existing ones by their id
        int newIncr = Math.abs(new Random().nextInt(99999));

        // For example, newIncr 42 gives keys "reminders-new[42]", "date-new[42]" and so on, while
        // editing reminder id 7 gives "reminders[7]", "date[7]". nextInt(99999) yields 0 to 99998.
        String reminders = "reminders-new[" + newIncr + "]";
        String date = "date-new[" + newIncr + "]";
        String hour = "hour-new[" + newIncr + "]";
        String minute = "minute-new[" + newIncr + "]";
        String ampm = "ampm-new[" + newIncr + "]";
        String delivery = "delivery-new[" + newIncr + "]";

        // Empty when no date was picked. In edit mode it falls back to the reminder's stored dates
        // below.
        String dates = getDates();

        if (!isNew) {
            oldReminder = AppModelLocator.getInstance().tempReminder;
            reminders = "reminders[" + oldReminder.id + "]";
            date = "date[" + oldReminder.id + "]";
            hour = "hour[" + oldReminder.id + "]";
            minute = "minute[" + oldReminder.id + "]";
            ampm = "ampm[" + oldReminder.id + "]";
            delivery = "delivery[" + oldReminder.id + "]";

            if (dates.equals("")) {
                dates = oldReminder.date;
            }
        }

        // Reparsing tvTime makes the sent fields match the shown text, including a time loaded
        // from the old reminder or restored state where the picker handler never ran.
        createTimeAndAMPM();

        HashMap<String, String> data = new HashMap<>();
        data.put(reminders, etMessage.getText().toString());
        data.put(date, dates);
        data.put(hour, this.hour);
        data.put(minute, this.min);
        data.put(ampm, this.ampm);
        // The code is derived from the label, for example "Email" gives 2; an unrecognised label
        // gives 0.
        data.put(delivery, String.valueOf(reminderValue(tvMessageType.getText().toString())));

        saveCallResponse = HTTPClient.getClient(this).saveReminder(data);
        saveCallResponse.enqueue(new Callback<ReminderResponse>() {
                @Override
                public void onResponse(
                    @NonNull Call<ReminderResponse> call,
                    @NonNull Response<ReminderResponse> response
                ) {
                    isConInProgress = false;
                    hideProgressBar();
                    if (response.isSuccessful()) {
                        if(response.body().success == 1){
                            finish();
                        } else if(response.body().success == Domain.NOT_LOGGED_IN_CODE){
                            logOut();
                        } else {
                            AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                        }
                    } else {
                        AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                    }
                }

                @Override
                public void onFailure(
                    @NonNull Call<ReminderResponse> call,
                    @NonNull Throwable t
                ) {
                    // Both a cancelled call and a network failure only clear the guard and hide
                    // the progress bar here.
                    isConInProgress = false;
                    hideProgressBar();
                }
            }
        );
    }

    /**
     * Maps a code string to its label: "1", "2" and "3" map to the three labels, and any other
     * string gives "".
     */
    private String reminderType(String t) {
        if (t.equals("1")) {
            return "Cell Phone Text";
        } else if (t.equals("2")) {
            return "Email";
        } else if (t.equals("3")) {
            return "Notification to Mobile App";
        }
        return "";
    }

    /**
     * Returns the type of the first entry in messageTypeList whose value equals the given code. It
     * returns "" when the list is empty or nothing matches.
     */
    private String reminderTitle(int value) {
        List<Delivery> deliveryList = AppModelLocator.getInstance().messageTypeList;
        String s = "";

        if (deliveryList.size() > 0) {
            for (Delivery d: deliveryList) {
                if (d.value == value) return d.type;
                else s = "";
            }
        }

        return s;
    }

    /**
     * A fixed mapping from label to code, so these labels must match the types in messageTypeList
     * exactly or 0 is sent.
     */
    private int reminderValue(String value) {
        if (value.equals("Cell Phone Text")) {
            return 1;
        } else if (value.equals("Email")) {
            return 2;
        } else if (value.equals("Notification to Mobile App")) {
            return 3;
        }
        return 0;
    }

    /**
     * Never returns null, which lets callers compare the result with "" directly.
     */
    public String getDates() {
        if (tempDate == null) return "";
        return tempDate;
    }

    /**
     * Stores the full list but shows only the earliest date. For fixed-width year-month-day
     * strings, lexicographic sorting is chronological order. An empty string splits into one empty
     * element, which formatDate returns unchanged.
     */
    private void setBtnText(String date) {
        tempDate = date;
        String[] dates = date.split(",");
        Arrays.sort(dates);

        if (dates.length > 0) {
            String firstDate = dates[0];
            tvDate.setText("Next Reminder " + formatDate(firstDate));
        }
    }

    /**
     * Expects year, month and day at character ranges 0–4, 5–7 and 8–10; a string of length 0 or 1
     * is returned as is.
     */
    private String formatDate(String date) {
        if (date.length() > 1) {
            int year = Integer.parseInt(date.substring(0, 4));
            int month = Integer.parseInt(date.substring(5, 7));
            int day = Integer.parseInt(date.substring(8, 10));

            Calendar cal = GregorianCalendar.getInstance();
            // The string holds a 1-based month, while Calendar months start at 0, hence the minus
            // one.
            cal.set(year, month - 1, day);
            Date dt = cal.getTime();

            // Produces an abbreviated month name and a two-digit day in the default locale.
            SimpleDateFormat fmt = new SimpleDateFormat("MMM dd");
            return fmt.format(dt);
        }
        return date;
    }

    /**
     * Fills hour, min and ampm from the time label; the placeholder yields "0", "0" and "AM"
     * unpadded.
     */
    public void createTimeAndAMPM() {
        if (tvTime == null || tvTime.getText().toString().equals("Select Time")) {
            hour = "0";
            min = "0";
            ampm = "AM";
        } else {
            // Text has the form "h:m AM"; hour and minute get zero-padded to two digits
            String[] split = tvTime.getText().toString().split(":");
            // For example, "9:5 PM" splits into "9" and "5 PM", giving hour "9", min "5" and ampm
            // "PM", which are then padded to "09" and "05".
            hour = split[0];
            String[] moreSplit = split[1].split(" ");
            min = moreSplit[0];
            ampm = moreSplit[1];

            int hourValue = Integer.parseInt(hour);
            // Only single-digit values are padded, so "12" is unchanged and "7" becomes "07".
            if (hour.length() < 2 && hourValue < 10) {
                hour = "0" + hour;
            }
            int minValue = Integer.parseInt(min);
            if (min.length() < 2 && minValue < 10) {
                min = "0" + min;
            }
        }
    }
}
