/*
 * Robolectric tests for the reminder list, its add and edit screen, and the time and date pickers,
 * all backed by the test base's server, whose data holds a "reminders" array. The list controller
 * lives in the list field: next builds each child screen from the intent the parent started, and
 * backToList pauses and resumes the list so it reloads after a child finishes. Checks read row
 * views, toasts, the add screen's text views and the JSON stored on the server.
 */
package com.lannemex.ssa.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.lannemex.ssa.LoginActivity;
import com.lannemex.ssa.R;
import com.lannemex.ssa.StandInTestBase;
import com.lannemex.ssa.model.Reminder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class ReminderTest extends StandInTestBase {
    /**
     * Kept as a controller rather than an activity so backToList can pause and resume it.
     */
    private ActivityController<ReminderActivity> list;

    private ListView listView() {
        return list.get().findViewById(R.id.lv_reminder);
    }

    /**
     * Returns only once the list has an adapter, so callers see the loaded rows.
     */
    private ListView openList() throws Exception {
        signIn();
        list = Robolectric.buildActivity(ReminderActivity.class).setup();
        waitFor(() -> listView().getAdapter() != null);
        return listView();
    }

    /**
     * Takes the last intent started by from, asserts that it targets screen, and builds that
     * screen from the same intent so its extras carry over.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Waits for the child to finish, then pauses and resumes the list and waits for a different
     * adapter object. The old adapter is captured first because the check compares identity, not
     * contents.
     */
    private ListView backToList(Activity screen) {
        waitFor(screen::isFinishing);
        Object shown = listView().getAdapter();
        list.pause().resume();
        waitFor(() -> listView().getAdapter() != shown);
        return listView();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a reminder straight from the server's data, which shows what was sent rather than what
     * the list displays.
     */
    private JsonObject stored(int index) {
        return server.data.getAsJsonArray("reminders").get(index).getAsJsonObject();
    }

    @Test
    public void listShowsTheServersReminders() throws Exception {
        ListView listView = openList();
        assertEquals(1, listView.getAdapter().getCount());
        ViewGroup row = (ViewGroup) listView.getAdapter().getView(0, null, listView);
        assertEquals("Read your goals", ((TextView) row.findViewById(R.id.reminder_item_message)).getText().toString());
        assertEquals("08:00 AM", ((TextView) row.findViewById(R.id.reminder_item_time)).getText().toString());
    }

    @Test
    public void addingOneWithMessageTimeTwoDatesAndATypeMakesItAppear() throws Exception {
        openList();
        list.get().onClickAddReminder(null);
        // Built through a controller so the screen can be recreated further down.
        ActivityController<ReminderAddEditActivity> addScreen = Robolectric.buildActivity(ReminderAddEditActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup();
        ReminderAddEditActivity add = addScreen.get();
        ((EditText) add.findViewById(R.id.et_reminder_message)).setText("Visualise");

        add.onClickReminderTimeButton(null);
        TimeActivity time = next(add, TimeActivity.class);
        TimePicker picker = time.findViewById(R.id.tp_datetime);
        picker.setCurrentHour(13);
        picker.setCurrentMinute(5);
        shadowOf(time).clickMenuItem(R.id.action_reminder_set_date_time);
        // The label shows 13:05 unpadded as "1:5 PM", while the saved hour and minute below are
        // "01" and "05".
        assertEquals("1:5 PM", text(add, R.id.tv_reminder_edit_time));

        add.onClickDateButton(null);
        DateActivity dates = next(add, DateActivity.class);
        ListView picked = dates.findViewById(R.id.lv_picked_dates);
        LocalDate today = LocalDate.now();
        LocalDate later = today.plusDays(30);
        dates.onClickAddDate(null);
        assertEquals(1, picked.getAdapter().getCount());
        // The first add takes the picker's initial date, today.
        assertEquals(today.toString(), picked.getAdapter().getItem(0));
        DatePicker datePicker = dates.findViewById(R.id.dp_date);
        // DatePicker months count from 0, hence the minus one.
        datePicker.updateDate(later.getYear(), later.getMonthValue() - 1, later.getDayOfMonth());
        dates.onClickAddDate(null);
        assertEquals(2, picked.getAdapter().getCount());
        shadowOf(dates).clickMenuItem(R.id.action_reminder_set_date_time);
        // The label shows the earliest picked date in MMM dd form, here today rather than the date
        // 30 days later.
        assertEquals("Next Reminder " + today.format(DateTimeFormatter.ofPattern("MMM dd")),
                text(add, R.id.tv_reminder_edit_date));

        add.onClickMessageTypeButton(null);
        // Message type item 1 is shown as "Email" and saved as delivery_type "2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Email", text(add, R.id.tv_reminder_edit_message_type));

        // Turning the screen keeps what was picked.
        addScreen.recreate();
        add = addScreen.get();
        add.onClickSaveUpdateButton(null);
        assertEquals(2, backToList(add).getAdapter().getCount());
        JsonObject saved = stored(1);
        assertEquals("Visualise", saved.get("value").getAsString());
        // The dates are saved as one comma-joined string in the order they were picked.
        assertEquals(today + "," + later, saved.get("date").getAsString());
        assertEquals("01", saved.get("hour").getAsString());
        assertEquals("05", saved.get("minute").getAsString());
        assertEquals("PM", saved.get("ampm").getAsString());
        assertEquals("2", saved.get("delivery_type").getAsString());
    }

    @Test
    public void eachMissingFieldGivesItsOwnToastAndSendsNothing() throws Exception {
        openList();
        list.get().onClickAddReminder(null);
        ReminderAddEditActivity add = next(list.get(), ReminderAddEditActivity.class);
        // Each step fills one more field and expects the toast for the next missing one, so the
        // checks run in the order message, date, time, type. Every field gets the same text, and
        // the steps show the checks accept it.
        String[][] steps = {{null, "Message text is required!"}, {"et_reminder_message", "Please select Date!"},
                {"tv_reminder_edit_date", "Please select Time!"}, {"tv_reminder_edit_time", "Please select Message Type!"}};
        for (String[] step : steps) {
            if (step[0] != null) {
                // The steps hold view ids as resource names, so they are resolved at run time.
                int id = add.getResources().getIdentifier(step[0], "id", add.getPackageName());
                ((TextView) add.findViewById(id)).setText("1:5 PM");
            }
            add.onClickSaveUpdateButton(null);
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
            // isConInProgress staying false after each toast shows that no request was started.
            assertFalse(add.isConInProgress);
        }
    }

    @Test
    public void editKeepsTheStoredDatesWhenNoneArePickedAndDeleteRemovesIt() throws Exception {
        ListView listView = openList();
        // Row 0 is the server's only reminder, so the edit screen opens on it.
        listView.performItemClick(null, 0, 0);
        ReminderAddEditActivity edit = next(list.get(), ReminderAddEditActivity.class);
        assertEquals("Email", text(edit, R.id.tv_reminder_edit_message_type));
        ((EditText) edit.findViewById(R.id.et_reminder_message)).setText("Read your goals aloud");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        listView = backToList(edit);
        assertEquals("Read your goals aloud", ((Reminder) listView.getAdapter().getItem(0)).value);
        // No dates were picked, so the stored dates are left as they were.
        assertEquals("2026-12-20,2026-12-27", stored(0).get("date").getAsString());

        listView.performItemClick(null, 0, 0);
        ReminderAddEditActivity delete = next(list.get(), ReminderAddEditActivity.class);
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        confirm();
        // After the delete is confirmed the list reloads with no rows.
        assertEquals(0, backToList(delete).getAdapter().getCount());
    }

    @Test
    public void theDatePickerShowsTheGivenDatesAndHandsBackThoseLeftPicked() throws Exception {
        ListView listView = openList();
        listView.performItemClick(null, 0, 0);
        ReminderAddEditActivity edit = next(list.get(), ReminderAddEditActivity.class);
        edit.onClickDateButton(null);
        DateActivity dates = next(edit, DateActivity.class);
        ListView picked = dates.findViewById(R.id.lv_picked_dates);
        assertEquals(2, picked.getAdapter().getCount());
        // Clicking a picked date removes it, leaving the later one.
        picked.performItemClick(null, 0, 0);
        assertEquals(1, picked.getAdapter().getCount());
        shadowOf(dates).clickMenuItem(R.id.action_reminder_set_date_time);
        assertEquals("Next Reminder Dec 27", text(edit, R.id.tv_reminder_edit_date));
        // getDates returns the remaining dates in the stored comma-joined form, here a single
        // date.
        assertEquals("2026-12-27", edit.getDates());
    }

    @Test
    public void aLostSessionLogsOut() {
        // With no signIn the list has no session, so it starts LoginActivity instead of showing
        // reminders.
        list = Robolectric.buildActivity(ReminderActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), startedClass(list.get()));
    }
}
