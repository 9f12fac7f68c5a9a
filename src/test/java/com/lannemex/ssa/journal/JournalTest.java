/*
 * Tests the journal list and its add/edit screen against the server's entries. It covers listing,
 * required title and comment, adding with the time the server assigns, editing and deleting after
 * a confirm dialog, and a save that completes while the screen is stopped. Lists are opened after
 * signing in, so the app's client holds the session. After an add/edit screen finishes, the list
 * is paused and resumed, then awaited until it carries a new adapter.
 */
package com.lannemex.ssa.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.lannemex.ssa.LoginActivity;
import com.lannemex.ssa.R;
import com.lannemex.ssa.StandInTestBase;
import com.lannemex.ssa.model.Journal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class JournalTest extends StandInTestBase {
    private ActivityController<JournalActivity> list;

    /**
     * Looked up on each call, because list.get() returns whichever activity the controller
     * currently holds.
     */
    private ListView listView() {
        return list.get().findViewById(R.id.lv_journal);
    }

    private ListView openList() throws Exception {
        signIn();
        list = Robolectric.buildActivity(JournalActivity.class).setup();
        // The adapter appears only after the entries have loaded from the server.
        waitFor(() -> listView().getAdapter() != null);
        return listView();
    }

    private JournalAddEditActivity openAddEdit(Intent intent) {
        assertEquals(JournalAddEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(JournalAddEditActivity.class, intent).setup().get();
    }

    private ListView backToList(JournalAddEditActivity screen) {
        waitFor(screen::isFinishing);
        // The reload is detected by the adapter object changing, so the current one is kept for
        // comparison.
        Object shown = listView().getAdapter();
        // Resuming the list makes it fetch the entries again.
        list.pause().resume();
        waitFor(() -> listView().getAdapter() != shown);
        return listView();
    }

    /**
     * Sets both fields together, so each case spells out the whole form.
     */
    private static void fill(JournalAddEditActivity screen, String title, String comment) {
        ((EditText) screen.findViewById(R.id.et_journal_title)).setText(title);
        ((EditText) screen.findViewById(R.id.et_journal_comment)).setText(comment);
    }

    @Test
    public void listShowsTheServersEntries() throws Exception {
        ListView listView = openList();
        assertEquals(1, listView.getAdapter().getCount());
        Journal entry = (Journal) listView.getAdapter().getItem(0);
        assertEquals("First week", entry.title);
        assertEquals("2026-12-01 08:30", entry.time);
    }

    @Test
    public void addingOneMakesItAppearWithTheServersTimeAndMissingFieldsSendNothing() throws Exception {
        openList();
        list.get().onClickAddJournal(null);
        JournalAddEditActivity add = openAddEdit(shadowOf(list.get()).getNextStartedActivity());
        // With the title empty, the title toast wins whatever the comment holds.
        fill(add, "", "Some words");
        add.onClickSaveUpdateButton(null);
        assertEquals("Title required!", ShadowToast.getTextOfLatestToast());
        fill(add, "Second week", "");
        add.onClickSaveUpdateButton(null);
        assertEquals("Comment required!", ShadowToast.getTextOfLatestToast());
        // Neither missing field started a request.
        assertFalse(add.isConInProgress);

        fill(add, "Second week", "Kept the habit.");
        add.onClickSaveUpdateButton(null);
        ListView listView = backToList(add);
        assertEquals(2, listView.getAdapter().getCount());
        Journal entry = (Journal) listView.getAdapter().getItem(1);
        assertEquals("Second week", entry.title);
        // The new entry's time must equal what the server stored for it.
        assertEquals(server.data.getAsJsonArray("journal").get(1).getAsJsonObject().get("time").getAsString(), entry.time);
    }

    @Test
    public void leavingTheAppWhileSavingStillSavesAndCloses() throws Exception {
        signIn();
        ActivityController<JournalAddEditActivity> add = Robolectric.buildActivity(JournalAddEditActivity.class,
                new Intent(app, JournalAddEditActivity.class).putExtra("is_new", true)).setup();
        fill(add.get(), "Second week", "Kept the habit.");
        synchronized (server) { // holds the answer back until the screen has gone
            add.get().onClickSaveUpdateButton(null);
            add.pause().stop().saveInstanceState(new Bundle());
        }
        waitFor(add.get()::isFinishing);
        // The server had one entry, so two shows the save arrived after the screen stopped.
        assertEquals(2, server.data.getAsJsonArray("journal").size());
    }

    @Test
    public void editChangesAnEntryAndDeleteAfterTheDialogRemovesIt() throws Exception {
        ListView listView = openList();
        listView.performItemClick(null, 0, 0);
        JournalAddEditActivity edit = openAddEdit(shadowOf(list.get()).getNextStartedActivity());
        // Tapping the first row opens it for editing, filled with its stored comment.
        assertEquals("Started the morning audio.", ((EditText) edit.findViewById(R.id.et_journal_comment)).getText().toString());
        fill(edit, "First week, edited", "Started the evening audio.");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        listView = backToList(edit);
        assertEquals("First week, edited", ((Journal) listView.getAdapter().getItem(0)).title);

        listView.performItemClick(null, 0, 0);
        JournalAddEditActivity delete = openAddEdit(shadowOf(list.get()).getNextStartedActivity());
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        confirm();
        // Deleting the only entry leaves the reloaded list empty.
        assertEquals(0, backToList(delete).getAdapter().getCount());
    }

    @Test
    public void aLostSessionLogsOut() {
        // Without signIn the request carries no session, and the screen starts login.
        list = Robolectric.buildActivity(JournalActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), startedClass(list.get()));
    }
}
