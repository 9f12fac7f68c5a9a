/*
 * Puts three empty files in the device Downloads folder and checks the download screen against
 * them. The screen lists them, narrows the list to names starting with the typed text whatever its
 * case, and shows all again on cancel. A tapped file opens as audio through the app's FileProvider
 * authority.
 */
package com.lannemex.ssa.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lannemex.ssa.R;
import com.lannemex.ssa.StandInTestBase;
import com.lannemex.ssa.model.Download;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class DownloadTest extends StandInTestBase {

    @Test
    public void downloadsListTheFolderNarrowByTypedPrefixAndOpenThroughTheProvider() throws Exception {
        File folder = downloadsFolder();
        // Empty files are enough, because only their names are listed.
        for (String name : new String[]{"Memory.mp3", "Meditation.mp3", "Focus.mp3"}) {
            assertTrue(new File(folder, name).createNewFile());
        }
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_download);
        EditText search = activity.findViewById(R.id.et_download_search);
        assertEquals(3, list.getAdapter().getCount());

        search.setText("Me");
        assertEquals(2, list.getAdapter().getCount());
        // "Me" keeps Memory.mp3 and Meditation.mp3, while lower-case "med" still keeps
        // Meditation.mp3, so matching ignores case.
        search.setText("med");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Meditation.mp3", ((Download) list.getAdapter().getItem(0)).name);
        search.setText("");
        assertEquals(3, list.getAdapter().getCount());
        search.setText("x");
        assertEquals(0, list.getAdapter().getCount());
        // Cancel brings back all three even though the filter "x" had matched nothing.
        activity.onClickCancelButton(null);
        assertEquals(3, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("audio/*", open.getType());
        assertEquals("com.lannemex.ssa.provider", open.getData().getAuthority());
    }
}
