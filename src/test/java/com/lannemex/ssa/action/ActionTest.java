/*
 * Tests the action list and its add/edit screen against the server's actions. It covers listing
 * with a completion percentage, toggling a row's switch, adding, editing, deleting after a confirm
 * dialog, a save that completes while the app is stopped, and a missing session. The list
 * controller is kept in a field. After an add/edit screen finishes, the same list is paused and
 * resumed so it reloads, and the tests wait until the adapter object is replaced before reading
 * rows.
 */
package com.lannemex.ssa.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.lannemex.ssa.LoginActivity;
import com.lannemex.ssa.R;
import com.lannemex.ssa.StandInTestBase;
import com.lannemex.ssa.model.Action;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ActionTest extends StandInTestBase {
    /**
     * Shared between helpers so backToList can pause and resume the same list screen that started
     * the add/edit screen.
     */
    private ActivityController<ActionActivity> list;

    private ListView openList() {
        list = Robolectric.buildActivity(ActionActivity.class).setup();
        ListView listView = list.get().findViewById(R.id.lv_action);
        // The adapter is set only once the server's answer is handled, so its presence marks a
        // loaded list.
        waitFor(() -> listView.getAdapter() != null);
        return listView;
    }

    private String text(int id) {
        return ((TextView) list.get().findViewById(id)).getText().toString();
    }

    /** Opens the add or edit screen as the list starts it. */
    private ActionAddEditActivity openAddEdit(Intent intent) {
        assertEquals(ActionAddEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActionAddEditActivity.class, intent).setup().get();
    }

    private ListView backToList(ActionAddEditActivity screen) {
        // The add/edit screen finishes once its change is answered; waiting first keeps the reload
        // from racing the change.
        waitFor(screen::isFinishing);
        ListView listView = list.get().findViewById(R.id.lv_action);
        // The shown adapter is remembered so the reload can be detected by identity, since a
        // reload installs a new adapter object.
        Object shown = listView.getAdapter();
        // Pausing and then resuming runs the list's resume path, which fetches the actions again.
        list.pause().resume();
        waitFor(() -> listView.getAdapter() != shown);
        return listView;
    }

    private JsonArray actions() {
        return server.data.getAsJsonArray("actions");
    }

    @Test
    public void listShowsTheServersActionsTitleAndPercentage() throws Exception {
        signIn();
        ListView listView = openList();
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("Write three goals for the month", ((Action) listView.getAdapter().getItem(1)).action);
        assertTrue(text(R.id.tv_action_title).endsWith(" Actions"));
        assertEquals("50%", text(R.id.tv_action_percentage));
    }

    @Test
    public void aRowsSwitchSavesAndTheReturnedPercentageIsShown() throws Exception {
        signIn();
        ListView listView = openList();
        // Builds a detached row for item 1 through the adapter; its switch still carries the
        // listener that sends the change.
        Switch row = listView.getAdapter().getView(1, null, listView).findViewById(R.id.action_switch_item);
        row.setChecked(true);
        waitFor(() -> "100%".equals(text(R.id.tv_action_percentage)));
        // The server's copy of the second action now records completed as 1.
        assertEquals(1, actions().get(1).getAsJsonObject().get("completed").getAsInt());

        // From here the app talks to a server that answers every request with 500 and no body, so
        // unchecking must end in the retry toast.
        serveOnly(500, "");
        row.setChecked(false);
        waitForToast("Something went wrong, please try again.");
    }

    @Test
    public void leavingTheAppWhileSavingStillSavesAndCloses() throws Exception {
        signIn();
        openList();
        list.get().onClickAddAction(null);
        // The add screen is built from the intent that the list started, as the list would launch
        // it.
        ActivityController<ActionAddEditActivity> add = Robolectric.buildActivity(ActionAddEditActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup();
        ((EditText) add.get().findViewById(R.id.action_add_et)).setText("Read one book");
        synchronized (server) { // holds the answer back until the screen has gone
            add.get().onClickSaveUpdateButton(null);
            add.pause().stop().saveInstanceState(new Bundle());
        }
        waitFor(add.get()::isFinishing);
        // The list held two actions, so three on the server shows the save landed after the screen
        // had stopped.
        assertEquals(3, actions().size());
    }

    @Test
    public void addingAnActionMakesItAppearAndAnEmptyOneSendsNothing() throws Exception {
        signIn();
        openList();
        list.get().onClickAddAction(null);
        ActionAddEditActivity add = openAddEdit(shadowOf(list.get()).getNextStartedActivity());
        // Saving with the field empty must toast and send nothing, as isConInProgress staying
        // false confirms.
        add.onClickSaveUpdateButton(null);
        assertEquals("Action required!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isConInProgress);

        ((EditText) add.findViewById(R.id.action_add_et)).setText("Read one book");
        add.onClickSaveUpdateButton(null);
        ListView listView = backToList(add);
        assertEquals(3, listView.getAdapter().getCount());
        // The new action comes last, at index 2 after the server's two.
        assertEquals("Read one book", ((Action) listView.getAdapter().getItem(2)).action);
    }

    @Test
    public void editChangesTheTextAndDeleteAfterTheDialogRemovesIt() throws Exception {
        signIn();
        ListView listView = openList();
        // Tapping a row opens the add/edit screen filled with that action's text.
        listView.performItemClick(null, 0, 0);
        ActionAddEditActivity edit = openAddEdit(shadowOf(list.get()).getNextStartedActivity());
        EditText text = edit.findViewById(R.id.action_add_et);
        assertEquals("Listen to the subliminal audio every morning", text.getText().toString());
        text.setText("Listen every evening");
        // The edit is saved through the menu item rather than the save button.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        listView = backToList(edit);
        assertEquals("Listen every evening", ((Action) listView.getAdapter().getItem(0)).action);

        listView.performItemClick(null, 0, 0);
        ActionAddEditActivity delete = openAddEdit(shadowOf(list.get()).getNextStartedActivity());
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        confirm();
        listView = backToList(delete);
        // Deleting the first of two actions leaves one row.
        assertEquals(1, listView.getAdapter().getCount());
    }

    @Test
    public void aLostSessionLogsOut() {
        // Without signIn the client holds no session, so the list's request fails and the screen
        // sends the user to login.
        list = Robolectric.buildActivity(ActionActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), startedClass(list.get()));
    }
}
