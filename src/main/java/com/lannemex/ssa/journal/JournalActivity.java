/*
 * Screen listing journal entries: onResume fetches them through HTTPClient, keeps a reply with
 * success 1 in journalResponse and shows its items with JournalAdapter. A row tap opens
 * JournalAddEditActivity with is_new false and that entry, and the add button opens it with is_new
 * true.
 */
package com.lannemex.ssa.journal;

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
import com.lannemex.ssa.model.JournalResponse;
import com.lannemex.ssa.service.HTTPClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the journal entries with their title and time. It reloads each time it comes to the
 * front, so it shows what the add and edit screen saved.
 */
public class JournalActivity extends BaseAppCompatActivity {
    private ListView listView;
    /**
     * Null until the first successful load; row taps index its items list.
     */
    private JournalResponse journalResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Journal");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = findViewById(R.id.lv_journal);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, JournalAddEditActivity.class);
            intent.putExtra("is_new", false);
            // The position lines up with items because the adapter shows exactly that list.
            intent.putExtra("journal", journalResponse.items.get(position));
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate lets a return from the editor show what it saved.
        loadJournal();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClickAddJournal(View view) {
        Intent intent = new Intent(this, JournalAddEditActivity.class);
        // No journal extra goes with a new entry.
        intent.putExtra("is_new", true);
        startActivity(intent);
    }

    private void loadJournal() {
        // The busy flag and progress bar stay set until one of the two callbacks runs.
        isConInProgress = true;
        showProgressBar();
        HTTPClient.getClient(this).journal().enqueue(new Callback<JournalResponse>() {
            @Override
            public void onResponse(Call<JournalResponse> call, Response<JournalResponse> response) {
                isConInProgress = false;
                hideProgressBar();
                if (response.isSuccessful()) {
                    JournalResponse res = response.body();
                    // Only success 1 replaces the list; NOT_LOGGED_IN_CODE logs out and other
                    // codes show a toast, keeping the old list.
                    if (res.success == 1) {
                        journalResponse = res;
                        listView.setAdapter(new JournalAdapter(JournalActivity.this, R.layout.journal_item, res.items));
                    } else if (res.success == Domain.NOT_LOGGED_IN_CODE) {
                        logOut();
                    } else {
                        AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                    }
                }
            }

            @Override
            public void onFailure(Call<JournalResponse> call, Throwable t) {
                // After a network failure the old list stays and no message is shown.
                isConInProgress = false;
                hideProgressBar();
            }
        });
    }
}
