/*
 * Edits one action for a month, or creates one when the is_new extra is true, with its text and
 * completion switch. Saving posts the text and switch keyed by the action's eid, or by a random
 * number for a new action; deleting posts the eid after a confirmation dialog. Both requests
 * finish the screen on success code 1, call logOut on Domain.NOT_LOGGED_IN_CODE and show a toast
 * otherwise. Each request has its own in-progress flag, and both flags ride in the instance-state
 * bundle, so a rotated screen cancels its requests and the recreated one resends them.
 */
package com.lannemex.ssa.action;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.lannemex.ssa.AppHelper;
import com.lannemex.ssa.BaseAppCompatActivity;
import com.lannemex.ssa.Domain;
import com.lannemex.ssa.R;
import com.lannemex.ssa.model.Action;
import com.lannemex.ssa.model.ActionResponse;
import com.lannemex.ssa.model.SSAResponse;
import com.lannemex.ssa.service.HTTPClient;

import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActionAddEditActivity extends BaseAppCompatActivity {

    /**
     * Guards the delete request only; the save request uses the inherited isConInProgress, so one
     * of each can be in flight at once.
     */
    private boolean isNew, isDelConInProgress = false;
    private String month;
    private Action oldAction;
    private EditText etAction;
    private Switch aSwitch;
    /**
     * Kept so onSaveInstanceState can cancel whichever request is still running when the screen is
     * recreated.
     */
    private Call<ActionResponse> actionSaveCallResponse;
    private Call<SSAResponse> actionDelCallResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_add_edit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        etAction = findViewById(R.id.action_add_et);
        aSwitch = findViewById(R.id.action_add_switch);
        Bundle bundle = getIntent().getExtras();
        // Without extras, month stays null and isNew false, so oldAction is null and saveAction
        // and deleteAction both return at their first check.
        if(bundle != null){
            month = bundle.getString("month");
            isNew = bundle.getBoolean("is_new");

            if(isNew){
                // add
                Objects.requireNonNull(getSupportActionBar()).setTitle("Add Action");
            } else {
                // edit
                Objects.requireNonNull(getSupportActionBar()).setTitle("Edit Action");
                oldAction = (Action) bundle.getSerializable("action");

                if(oldAction != null && oldAction.action != null){
                    if(oldAction.action.length() > 0) etAction.setText(oldAction.action);
                }
                aSwitch.setChecked(oldAction.completed == 1);
            }
        }

        // Runs after the extras, so text and switch state from before a recreation replace the
        // stored action's values.
        if(savedInstanceState != null){
            etAction.setText(savedInstanceState.getString("action_add", ""));
            aSwitch.setChecked(savedInstanceState.getBoolean("action_switch"));
        }

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("action_add", etAction.getText().toString());
        outState.putBoolean("action_switch", aSwitch.isChecked());
        // Only a screen that is being recreated drops its requests; the new one sends them again.
        outState.putBoolean("action_del_progress", isDelConInProgress);
        if(isDelConInProgress && isChangingConfigurations()){
            actionDelCallResponse.cancel();
        }
        outState.putBoolean("action_save_progress", isConInProgress);
        if(isConInProgress && isChangingConfigurations()){
            actionSaveCallResponse.cancel();
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        etAction.setText(savedInstanceState.getString("action_add", ""));
        aSwitch.setChecked(savedInstanceState.getBoolean("action_switch"));
        // Resending depends on the guards inside deleteAction and saveAction; the form is restored
        // first so a resent save uses the text typed before the recreation.
        if(savedInstanceState.getBoolean("action_del_progress")){
            deleteAction();
        }
        if(savedInstanceState.getBoolean("action_save_progress")){
            saveAction();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // New actions get menu_action and existing ones menu_action_edit; onOptionsItemSelected
        // handles home, action_save and action_delete.
        if(isNew) getMenuInflater().inflate(R.menu.menu_action, menu);
        else getMenuInflater().inflate(R.menu.menu_action_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_save) {
            saveAction();
            return true;
        } else if (id == R.id.action_delete){

            // Delete runs only from the dialog's Yes button; No has no listener and just closes
            // the dialog.
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Warning");
            alertDialog.setMessage("Are you sure you want to delete this Action?");
            alertDialog.setNegativeButton("No", null);
            alertDialog.setPositiveButton("Yes", (dialog, which) -> deleteAction());
            alertDialog.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onClickSaveUpdateButton(View view){
        saveAction();
    }

    private void deleteAction(){

        // There is nothing to delete when creating, and a second tap while a delete is running is
        // ignored.
        if(oldAction == null) return;
        if(isDelConInProgress) return;

        isDelConInProgress = true;
        showProgressBar();

        HashMap<String, String> fields = new HashMap<>();
        fields.put("id", String.valueOf(oldAction.eid));
        actionDelCallResponse = HTTPClient.getClient(this).deleteAction(fields);
        actionDelCallResponse.enqueue(new Callback<SSAResponse>() {
            @Override
            public void onResponse(Call<SSAResponse> call, Response<SSAResponse> response) {
                isDelConInProgress = false;
                hideProgressBar();

                // Same outcome mapping as the save response; a non-2xx status only hides the
                // progress bar.
                if(response.isSuccessful()){
                    SSAResponse ssaResponse = response.body();
                    if(ssaResponse.success == 1){
                        finish();
                    } else if(ssaResponse.success == Domain.NOT_LOGGED_IN_CODE){
                        logOut();
                    } else {
                        AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                    }
                }
            }

            @Override
            public void onFailure(Call<SSAResponse> call, Throwable t) {
                isDelConInProgress = false;
                hideProgressBar();
            }
        });

    }

    private void saveAction(){

        // Edits need the original action for its eid; the checks run in order and stop at the
        // first failure.
        if(!isNew && oldAction == null) return;

        if(etAction.getText().toString().equals("")){
            AppHelper.showToast("Action required!", this);
            return;
        }

        // An empty month ends the save silently, before the in-progress flag is set.
        if(month.length() < 1) return;
        if(isConInProgress) return;
        isConInProgress = true;
        showProgressBar();

        String actionKey = "";
        String actionInputKey = "";

        if(isNew){
            // nextInt(99999) yields 0 to 99998. For 123 the fields are actions-new[123] and
            // action_inputs-new[123], so both keys of a new action share one number.
            int randomNum = Math.abs(new Random().nextInt(99999));
            actionKey = "actions-new[" + randomNum + "]";
            actionInputKey = "action_inputs-new[" + randomNum + "]";
        } else {
            // For eid 7 the fields are actions[7] and action_inputs[7].
            actionKey = "actions[" + oldAction.eid +"]";
            actionInputKey = "action_inputs[" + oldAction.eid +"]";
        }

        HashMap<String, String> fields = new HashMap<>();
        fields.put("month", month);
        fields.put(actionInputKey, etAction.getText().toString());
        fields.put(actionKey, aSwitch.isChecked() ? "1" : "0");

        actionSaveCallResponse = HTTPClient.getClient(this).saveAction(fields);
        actionSaveCallResponse.enqueue(new Callback<ActionResponse>() {
            @Override
            public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                isConInProgress = false;
                hideProgressBar();

                if(response.isSuccessful()){
                    ActionResponse actionResponse = response.body();

                    // A non-2xx status only hides the progress bar and leaves the screen open, as
                    // does onFailure, which also absorbs a call cancelled during recreation.
                    if(actionResponse.success == 1){
                        finish();
                    } else if(actionResponse.success == Domain.NOT_LOGGED_IN_CODE){
                        logOut();
                    } else {
                        AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                    }
                }
            }

            @Override
            public void onFailure(Call<ActionResponse> call, Throwable t) {
                isConInProgress = false;
                hideProgressBar();
            }
        });

    }
}
