/*
 * Screen for creating a new journal entry or editing and deleting an existing one, chosen by the
 * "is_new" extra; an existing entry arrives as a serialized Journal and pre-fills the title and
 * comment fields. Save and delete each send a parameter map through HTTPClient as an asynchronous
 * Retrofit call, guarded by a flag so only one call of each kind runs at a time, with a progress
 * bar shown meanwhile. A success code of 1 closes the screen, the not-logged-in code logs the user
 * out, and other results show a toast. Across a configuration change the field text and
 * in-progress flags are saved, the running call is cancelled, and the request is sent again after
 * restore.
 */
package com.lannemex.ssa.journal;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.lannemex.ssa.AppHelper;
import com.lannemex.ssa.BaseAppCompatActivity;
import com.lannemex.ssa.Domain;
import com.lannemex.ssa.R;
import com.lannemex.ssa.model.Journal;
import com.lannemex.ssa.model.JournalResponse;
import com.lannemex.ssa.model.SSAResponse;
import com.lannemex.ssa.service.HTTPClient;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JournalAddEditActivity extends BaseAppCompatActivity {
    /**
     * isNew picks the title, the menu and whether an id is sent on save; with no extras it stays
     * false and oldJournal stays null, so both save and delete return early.
     */
    private boolean isNew;
    private Journal oldJournal;

    private EditText etTitle;
    private EditText etComment;

    /**
     * True from the start of a delete request until its callback runs; save uses the
     * isConInProgress field of the base activity the same way.
     */
    private boolean isDelConInProgress;

    /**
     * The running calls are kept in fields so onSaveInstanceState can cancel them.
     */
    private Call<JournalResponse> journalDelResponseCall;
    private Call<SSAResponse> journalSaveResponseCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal_add_edit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        etTitle = findViewById(R.id.et_journal_title);
        etComment = findViewById(R.id.et_journal_comment);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isNew = bundle.getBoolean("is_new");
            if (isNew) {
                getSupportActionBar().setTitle("Add Journal");
            } else {
                getSupportActionBar().setTitle("Edit Journal");

                // In edit mode the entry is read from the "journal" extra; only a non-empty title
                // or text is copied into its field.
                oldJournal = (Journal) bundle.getSerializable("journal");
                if (oldJournal.title != null && oldJournal.title.length() > 0) {
                    etTitle.setText(oldJournal.title);
                }

                if (oldJournal.text != null && oldJournal.text.length() > 0) {
                    etComment.setText(oldJournal.text);
                }
            }
        }

        // On recreation the saved text replaces what the extras filled in; onRestoreInstanceState
        // later writes the same values again.
        if(savedInstanceState != null){
            etTitle.setText(savedInstanceState.getString("journal_title_add", ""));
            etComment.setText(savedInstanceState.getString("journal_comment_add", ""));
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString("journal_title_add", etTitle.getText().toString());
        outState.putString("journal_comment_add", etComment.getText().toString());

        // Pending requests are cancelled here only when the screen is being recreated, and
        // restarted in onRestoreInstanceState
        outState.putBoolean("journal_del_progress", isDelConInProgress);
        // A cancelled call reaches onFailure with isCanceled true, so no error toast appears,
        // while the saved flag stays true so the new instance sends the request again.
        if(isDelConInProgress && isChangingConfigurations()){
            journalDelResponseCall.cancel();
        }

        outState.putBoolean("journal_save_progress", isConInProgress);
        if(isConInProgress && isChangingConfigurations()){
            journalSaveResponseCall.cancel();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        etTitle.setText(savedInstanceState.getString("journal_title_add", ""));
        etComment.setText(savedInstanceState.getString("journal_comment_add", ""));

        // By now oldJournal and the field text have been restored, so the re-sent request carries
        // the same parameters, and the new instance's flag starts false so the guard lets it
        // through.
        if(savedInstanceState.getBoolean("journal_del_progress")){
            deleteJournal();
        }

        if(savedInstanceState.getBoolean("journal_save_progress")){
            saveJournal();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (isNew) {
            getMenuInflater().inflate(R.menu.menu_action, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_action_edit, menu);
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
            saveJournal();
            return true;
        }
        if (id == R.id.action_delete) {
            // Delete asks for confirmation first; only Yes calls deleteJournal, and No just closes
            // the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Warning");
            builder.setMessage("Are you sure you want to delete this Journal?");
            builder.setNegativeButton("No", null);
            builder.setPositiveButton("Yes", (dialog, which) -> deleteJournal());
            builder.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClickSaveUpdateButton(View view) {
        saveJournal();
    }

    private void deleteJournal() {
        // There is nothing to delete in add mode.
        if (oldJournal == null)
            return;

        // Taps while a delete is already running are ignored.
        if (isDelConInProgress) {
            return;
        }
        isDelConInProgress = true;
        showProgressBar();

        // The request carries remove=1 and the entry's jeid as id.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("remove", "1");
        paramsMap.put("id", String.valueOf(oldJournal.jeid));

        journalDelResponseCall = HTTPClient.getClient(this).deleteJournal(paramsMap);
        journalDelResponseCall.enqueue(new Callback<JournalResponse>() {
            @Override
            public void onResponse(Call<JournalResponse> call, Response<JournalResponse> response) {
                // The flag and progress bar are reset before the result is checked, so a failed
                // delete can be retried.
                isDelConInProgress = false;
                hideProgressBar();

                if (response.isSuccessful()) {
                    JournalResponse resp = response.body();
                    // A success value of 1 means the entry is gone and closes the screen;
                    // Domain.NOT_LOGGED_IN_CODE ends the session through logOut.
                    if (resp.success == 1) {
                        finish();
                    } else if (resp.success == Domain.NOT_LOGGED_IN_CODE) {
                        logOut();
                    } else {
                        AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                    }
                } else {
                    AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                }
            }

            @Override
            public void onFailure(Call<JournalResponse> call, Throwable t) {
                isDelConInProgress = false;
                hideProgressBar();
                // A call cancelled in onSaveInstanceState ends here silently.
                if (!call.isCanceled()) AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
            }
        });
    }

    private void saveJournal() {
        // Edit mode needs the old entry, because its jeid is sent as the id.
        if (!isNew && oldJournal == null)
            return;

        // Validation runs before the in-progress check, so an empty field still shows its toast
        // while a save is running.
        if (etTitle.getText().toString().equals("")) {
            AppHelper.showToast("Title required!", this);
            return;
        }
        if (etComment.getText().toString().equals("")) {
            AppHelper.showToast("Comment required!", this);
            return;
        }

        // Blocks a second save while one is in flight; the flag is cleared in both callbacks.
        if (isConInProgress) {
            return;
        }
        isConInProgress = true;
        showProgressBar();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("journal_title", etTitle.getText().toString());
        paramsMap.put("journal_text", etComment.getText().toString());
        // Only edit mode sends the id of the entry being changed.
        if(!isNew){
            paramsMap.put("id", String.valueOf(oldJournal.jeid));
        }

        journalSaveResponseCall = HTTPClient.getClient(this).saveJournal(paramsMap);
        journalSaveResponseCall.enqueue(new Callback<SSAResponse>() {
            @Override
            public void onResponse(Call<SSAResponse> call, Response<SSAResponse> response) {
                // The flag and progress bar are reset first so the user can save again after any
                // outcome.
                isConInProgress = false;
                hideProgressBar();

                if (response.isSuccessful()) {
                    SSAResponse resp = response.body();
                    // Same result codes as delete: 1 closes the screen and the not-logged-in code
                    // logs out.
                    if (resp.success == 1) {
                        finish();
                    } else if (resp.success == Domain.NOT_LOGGED_IN_CODE) {
                        logOut();
                    } else {
                        AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                    }
                }
            }

            @Override
            public void onFailure(Call<SSAResponse> call, Throwable t) {
                isConInProgress = false;
                hideProgressBar();
                // A cancelled call from a configuration change shows no toast, since it is re-sent
                // after restore.
                if (!call.isCanceled()) AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
            }
        });
    }

}
