/*
 * Binds each Action to a row with a completion switch and its text, striking the text through when
 * completed is 1. Flipping a switch posts a save request keyed by the action's eid together with
 * actionMonth. The outcome goes to the optional ActionChange listener, and the adapter leaves its
 * list unchanged after a save.
 */
package com.lannemex.ssa.action;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lannemex.ssa.Domain;
import com.lannemex.ssa.R;
import com.lannemex.ssa.model.Action;
import com.lannemex.ssa.model.ActionResponse;
import com.lannemex.ssa.service.HTTPClient;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActionAdapter extends ArrayAdapter<Action> {
    private LayoutInflater inflater;
    private List<Action> actionList;
    /**
     * Null until setOnActionChangeListener is called; every callback checks it, so saves still go
     * out with no listener set.
     */
    private ActionChange actionChange = null;
    /**
     * Read when a toggle builds its request, not when a row is bound, so a later change affects
     * the next toggle on every row.
     */
    public String actionMonth;
    private Context context;


    public ActionAdapter(Context context, int resource, List<Action> objects) {
        super(context, resource, objects);
        this.context = context;
        this.actionList = objects;
        this.inflater = (LayoutInflater)this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnActionChangeListener(ActionChange listener){
        actionChange = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = inflater.inflate(R.layout.action_item, null);
        }

        Switch actionSwitch = convertView.findViewById(R.id.action_switch_item);
        TextView actionText = convertView.findViewById(R.id.action_text_item);

        final Action action = actionList.get(position);

        // a recycled view still carries the listener of its previous item
        actionSwitch.setOnCheckedChangeListener(null);

        if (action != null) {

            if(action.completed == 1){
                actionSwitch.setChecked(true);
                if (action.action.length() > 0) {
                    actionText.setText(action.action);
                    actionText.setPaintFlags(actionText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } else {
                actionSwitch.setChecked(false);
                actionText.setText(action.action);
                // Clears only the strike-through bit and keeps the other paint flags, undoing a
                // strike left on a recycled row.
                actionText.setPaintFlags(actionText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        // Attached after setChecked, so setting the bound state does not fire a save; only a user
        // toggle does.
        actionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // For eid 42 with the switch on, the request carries actions[42]=1 and
                // action_inputs[42] with the unchanged action text, plus month.
                String actionKey = "actions[" + action.eid +"]";
                String actionInputKey = "action_inputs[" + action.eid +"]";

                HashMap<String, String> fields = new HashMap<>();
                fields.put("month", actionMonth);
                fields.put(actionKey, actionSwitch.isChecked() ? "1" : "0");
                fields.put(actionInputKey, action.action);

                Call<ActionResponse> call = HTTPClient.getClient(context).saveAction(fields);
                call.enqueue(new Callback<ActionResponse>() {
                    @Override
                    public void onResponse(Call<ActionResponse> call, Response<ActionResponse> response) {
                        if(response.isSuccessful()){
                            ActionResponse actionResponse = response.body();
                            // Maps the body's success code to the listener: 1 gives (true, false)
                            // and Domain.NOT_LOGGED_IN_CODE gives (false, true). Any other code, a
                            // non-2xx status or a network failure gives (false, false). The
                            // listener is not told which row changed.
                            if(actionResponse.success == 1){
                                if(actionChange != null) actionChange.onItemChange(true, false);
                            } else if(actionResponse.success == Domain.NOT_LOGGED_IN_CODE){
                                if(actionChange != null) actionChange.onItemChange(false, true);
                            } else {
                                if(actionChange != null) actionChange.onItemChange(false, false);
                            }
                        } else {
                            if(actionChange != null) actionChange.onItemChange(false, false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ActionResponse> call, Throwable t) {
                        if(actionChange != null) actionChange.onItemChange(false, false);
                    }
                });
            }
        });


        return convertView;
    }
}
