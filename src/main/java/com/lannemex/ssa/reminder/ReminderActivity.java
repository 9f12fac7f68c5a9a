/*
 * Screen listing reminders: each onResume fetches them through HTTPClient, and a reply with
 * success 1 is kept, its delivery types are shared, and its reminders are shown with
 * ReminderAdapter. A row tap opens ReminderAddEditActivity with is_new false and that reminder,
 * and the add button opens it with is_new true.
 */
package com.lannemex.ssa.reminder;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.lannemex.ssa.AppHelper;
import com.lannemex.ssa.BaseAppCompatActivity;
import com.lannemex.ssa.Domain;
import com.lannemex.ssa.R;
import com.lannemex.ssa.model.AppModelLocator;
import com.lannemex.ssa.model.ReminderResponse;
import com.lannemex.ssa.service.HTTPClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the reminders. It reloads each time it comes to the front, and keeps the server's delivery
 * types in AppModelLocator.messageTypeList for the add and edit screen.
 */
public class ReminderActivity extends BaseAppCompatActivity {
    private ListView listView;
    /**
     * Null until a load succeeds; row taps read its reminders list by position.
     */
    private ReminderResponse reminderResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Reminders");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.lv_reminder);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, ReminderAddEditActivity.class);
            intent.putExtra("is_new", false);
            intent.putExtra("reminder", reminderResponse.reminders.get(position));
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on each resume shows changes saved in the editor once the user comes back.
        loadReminders();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClickAddReminder(View view) {
        Intent intent = new Intent(this, ReminderAddEditActivity.class);
        // No reminder extra goes with a new one.
        intent.putExtra("is_new", true);
        startActivity(intent);
    }

    private void loadReminders() {
        // Cleared again by either callback.
        isConInProgress = true;
        showProgressBar();
        HTTPClient.getClient(this).reminder().enqueue(new Callback<ReminderResponse>() {
            @Override
            public void onResponse(Call<ReminderResponse> call, Response<ReminderResponse> response) {
                isConInProgress = false;
                hideProgressBar();
                if (response.isSuccessful()) {
                    ReminderResponse res = response.body();
                    // Other codes leave the previous list and delivery types in place.
                    if (res.success == 1) {
                        reminderResponse = res;
                        // Replaced on each successful load, so the editor sees the latest reply's
                        // types.
                        AppModelLocator.getInstance().messageTypeList = res.deliveries;
                        listView.setAdapter(new ReminderAdapter(ReminderActivity.this, R.layout.reminder_item, res.reminders));
                    } else if (res.success == Domain.NOT_LOGGED_IN_CODE) {
                        logOut();
                    } else {
                        AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                    }
                }
            }

            @Override
            public void onFailure(Call<ReminderResponse> call, Throwable t) {
                isConInProgress = false;
                // A network failure keeps the old list and shows no message.
                hideProgressBar();
            }
        });
    }
}
