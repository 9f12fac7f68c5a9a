/*
 * Screen for one month's actions: each onResume fetches them through HTTPClient, and a reply with
 * success 1 is kept, fills the title and percentage, and builds an ActionAdapter. A row tap or the
 * add button opens ActionAddEditActivity with the kept month, and the adapter reports its own
 * edits through onItemChange, which reloads, logs out or shows a toast.
 */
package com.lannemex.ssa.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lannemex.ssa.AppHelper;
import com.lannemex.ssa.BaseAppCompatActivity;
import com.lannemex.ssa.Domain;
import com.lannemex.ssa.R;
import com.lannemex.ssa.model.Action;
import com.lannemex.ssa.model.ActionResponse;
import com.lannemex.ssa.service.HTTPClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the month's actions with the month's title and the share done. It reloads each time it
 * comes to the front, so it shows what the add and edit screens saved.
 */
public class ActionActivity extends BaseAppCompatActivity implements ActionChange {
    private TextView tvTitle, tvPercentage;
    private ListView listView;
    /**
     * Null until the first successful load; row taps and the month sent to the editor both read
     * from it.
     */
    private ActionResponse actionResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Actions");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = findViewById(R.id.tv_action_title);
        tvPercentage = findViewById(R.id.tv_action_percentage);
        listView = findViewById(R.id.lv_action);
        // The position indexes the same actions list the adapter was built from, so row 2 opens
        // the third action.
        listView.setOnItemClickListener((parent, view, position, id) ->
                openAddEdit(false, actionResponse.actions.get(position)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadActions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClickAddAction(View view) {
        // The month comes from the list's response, so there is nothing to add to before it loads.
        if (actionResponse != null) openAddEdit(true, null);
    }

    private void openAddEdit(boolean isNew, Action action) {
        Intent intent = new Intent(this, ActionAddEditActivity.class);
        // The month is read from actionResponse, so this runs only after a load; rows exist only
        // then, and onClickAddAction checks for null.
        intent.putExtra("month", actionResponse.month);
        intent.putExtra("is_new", isNew);
        intent.putExtra("action", action);
        startActivity(intent);
    }

    @Override
    public void onItemChange(boolean status, boolean sessionExpired) {
        // true means the adapter's change went through, so the list and percentage are fetched
        // again; otherwise an expired session logs out and any other failure shows a toast.
        if (status) {
            loadActions();
        } else if (sessionExpired) {
            logOut();
        } else {
            AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
        }
    }

    private void loadActions() {
        // The flag, shared with the base class, stays true until either callback clears it along
        // with the progress bar.
        isConInProgress = true;
        showProgressBar();
        HTTPClient.getClient(this).action().enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                isConInProgress = false;
                hideProgressBar();
                // A reply that is not a 2xx HTTP status leaves the screen as it was, with no toast
                // and no logout.
                if (response.isSuccessful()) {
                    ActionResponse res = response.body();
                    // Only success 1 replaces the list; Domain.NOT_LOGGED_IN_CODE logs out and any
                    // other code shows a toast.
                    if (res.success == 1) {
                        actionResponse = res;
                        tvTitle.setText(res.title);
                        tvPercentage.setText(res.percentage + "%");
                        ActionAdapter adapter = new ActionAdapter(ActionActivity.this, R.layout.action_item, res.actions);
                        // The adapter gets the same month that the editor is given.
                        adapter.actionMonth = res.month;
                        adapter.setOnActionChangeListener(ActionActivity.this);
                        listView.setAdapter(adapter);
                    } else if (res.success == Domain.NOT_LOGGED_IN_CODE) {
                        logOut();
                    } else {
                        AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                    }
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                // A network failure only clears the busy state; the list keeps what it showed
                // before.
                isConInProgress = false;
                hideProgressBar();
            }
        });
    }
}
