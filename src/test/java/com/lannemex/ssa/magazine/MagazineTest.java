/*
 * Tests the magazine screens against the server's issues. It covers the section list for the
 * current issue and the paged detail screen, with one page per section type in list order. Audio
 * is saved through DownloadManager and played back from the Downloads folder. The about and bio
 * screens show pictures fetched from the server, archive search reloads the magazine with another
 * issue, and bonuses open their own screens. Several screens keep content in static fields, so
 * some tests rebuild activities from saved Bundles, once after clearing those fields, to show they
 * come back from saved state alone.
 */
package com.lannemex.ssa.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lannemex.ssa.AudioPlayerActivity;
import com.lannemex.ssa.R;
import com.lannemex.ssa.StandInTestBase;
import com.lannemex.ssa.magazine.archive.ArchiveActivity;
import com.lannemex.ssa.magazine.archive.BonusDetailActivity;
import com.lannemex.ssa.magazine.archive.BonusListActivity;
import com.lannemex.ssa.model.magazine.MagazineListItem;
import com.lannemex.ssa.model.magazine.RowType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

public class MagazineTest extends StandInTestBase {

    @Before
    public void signInFirst() throws Exception {
        signIn();
    }

    /**
     * Waits for the adapter, which marks that the issue has loaded.
     */
    private MagazineActivity openMagazine() {
        MagazineActivity magazine = Robolectric.buildActivity(MagazineActivity.class).setup().get();
        ListView list = magazine.findViewById(R.id.mag_list_view);
        waitFor(() -> list.getAdapter() != null);
        return magazine;
    }

    private static ListView list(android.app.Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void magazineListsSectionsInFixedOrderWithPositionsMatchingTheList() {
        // Removing two sections from the second issue in the server data before opening shows
        // which issue is listed, and that absent sections are left out.
        server.data.getAsJsonArray("issues").get(1).getAsJsonObject().remove("coaching_call");
        server.data.getAsJsonArray("issues").get(1).getAsJsonObject().remove("bonus");
        ListView list = list(openMagazine(), R.id.mag_list_view);
        // The five remaining types keep their fixed order, and each item's position is renumbered
        // to its list index, 0 to 4.
        RowType[] expected = {RowType.SubliminalAudio, RowType.AcceleratorArticle, RowType.InspirationShow,
                RowType.AskNatalie, RowType.LoaTip};
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            MagazineListItem item = (MagazineListItem) list.getAdapter().getItem(i);
            assertEquals(expected[i], item.rowType);
            assertEquals(i, item.position);
        }
        // Index 1 is the accelerator article, whose subtitle comes from the issue data.
        assertEquals("Focus on one thing", ((MagazineListItem) list.getAdapter().getItem(1)).subtitle);
        // Looked up through the root view, because the archive button sits outside the list.
        assertEquals(View.VISIBLE, list.getRootView().findViewById(R.id.button_mag_archive).getVisibility());
    }

    @Test
    public void leavingTheAppWhileTheMagazineLoadsStillFillsTheList() {
        ActivityController<MagazineActivity> magazine;
        synchronized (server) { // holds the answer back until the screen has gone
            magazine = Robolectric.buildActivity(MagazineActivity.class).setup();
            magazine.pause().stop().saveInstanceState(new Bundle());
        }
        // Once the lock is released, the held answer reaches a stopped screen and must still fill
        // the list.
        waitFor(() -> list(magazine.get(), R.id.mag_list_view).getAdapter() != null);
    }

    @Test
    public void pagesBuiltAgainFromSavedStatePlayTheVideoAndSaveTheCall() {
        // Resets storage roots and the FileProvider cache so the later save has a Downloads folder
        // to target.
        downloadsFolder();
        MagazineActivity magazine = openMagazine();
        // In the full issue, list position 4 is the inspiration show, so the detail opens on that
        // page.
        list(magazine, R.id.mag_list_view).performItemClick(null, 4, 4);
        Intent intent = shadowOf(magazine).getNextStartedActivity();
        Bundle saved = new Bundle();
        // One instance saves its state into the Bundle, and a second is built from that Bundle, as
        // when the system recreates the screen.
        Robolectric.buildActivity(MagazineDetailActivity.class, intent).setup().saveInstanceState(saved);
        MagazineDetailActivity detail = Robolectric.buildActivity(MagazineDetailActivity.class, intent).setup(saved).get();
        detail.findViewById(R.id.button_i_show_play_video).performClick();
        // The rebuilt screen still plays the show's video from its server path.
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().endsWith("/media/show-102.mp4"));

        // Pointing the static current item at the first row, the coaching call, before saving
        // again puts the call page, and its save button, in the rebuilt screen.
        MagazineDetailActivity.currentItem = (MagazineListItem) list(magazine, R.id.mag_list_view).getAdapter().getItem(0);
        saved = new Bundle();
        Robolectric.buildActivity(MagazineDetailActivity.class, intent).setup().saveInstanceState(saved);
        detail = Robolectric.buildActivity(MagazineDetailActivity.class, intent).setup(saved).get();
        detail.findViewById(R.id.button_coaching_call_save_audio).performClick();
        // One queued request shows the call's audio was handed to DownloadManager.
        assertEquals(1, shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void pagesOpenOnTheTappedSectionAndShowEachTypesFields() {
        MagazineActivity magazine = openMagazine();
        ListView list = list(magazine, R.id.mag_list_view);
        // Tapping list position 5 must open the pager on page 5, whose question and answer fields
        // are checked next.
        list.performItemClick(null, 5, 5);
        Intent intent = shadowOf(magazine).getNextStartedActivity();
        MagazineDetailActivity detail = Robolectric.buildActivity(MagazineDetailActivity.class, intent).setup().get();
        ViewPager pager = detail.findViewById(R.id.container);
        assertEquals(5, pager.getCurrentItem());
        // Seven pages, one per section type, in the same order as the full list.
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals("How do I stay motivated?", text(detail, R.id.tv_ask_nat_question));
        assertEquals("Start with why.", text(detail, R.id.tv_ask_nat_answer));

        // Each pair is a page index and a field on that page, with the expected text at the same
        // index in values. Page 0 is the coaching call, 1 the subliminal audio, 2 the bonus, 3 the
        // article, 4 the show and 6 the LoaTip page.
        int[][] fields = {{0, R.id.tv_coaching_call_sub_title}, {0, R.id.tv_coaching_call_call_info},
                {1, R.id.tv_sub_audio_title}, {2, R.id.tv_bonus_description}, {3, R.id.tv_article_description},
                {4, R.id.tv_i_show_title}, {6, R.id.tv_loa_quote}, {6, R.id.tv_loa_tip}};
        String[] values = {"Dr. Lee", "Recorded live on December 3.", "Abundance", "Winter workbook inside.",
                "Focus brings results.", "Morning Rituals", "Believe and act as if it were impossible to fail.", "Visualise daily."};
        for (int i = 0; i < fields.length; i++) {
            pager.setCurrentItem(fields[i][0]);
            // A condition that is already true makes waitFor idle the main looper once, so the
            // pager builds the views of the page just selected.
            waitFor(() -> true);
            assertEquals(values[i], text(detail, fields[i][1]));
        }

        pager.setCurrentItem(4);
        waitFor(() -> true);
        detail.findViewById(R.id.button_i_show_play_video).performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        // The show's video opens as video/mp4 data taken from its server path.
        assertEquals("video/mp4", video.getType());
        assertTrue(video.getDataString().endsWith("/media/show-102.mp4"));

        pager.setCurrentItem(0);
        waitFor(() -> true);
        detail.findViewById(R.id.button_coaching_call_play_audio).performClick();
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
        // Call audio plays in the app's own player, with its source passed in the audio_source
        // extra.
        assertTrue(player.getStringExtra("audio_source").endsWith("/media/call-102.mp3"));
    }

    @Test
    public void savedAudioIsRecordedAsADownloadAndAFileInTheFolderPlaysFromTheDevice() throws Exception {
        File folder = downloadsFolder();
        MagazineActivity magazine = openMagazine();
        // Opens the detail from list position 1, the subliminal audio, which setCurrentItem then
        // makes sure is the current page.
        list(magazine, R.id.mag_list_view).performItemClick(null, 1, 1);
        MagazineDetailActivity detail = Robolectric.buildActivity(MagazineDetailActivity.class,
                shadowOf(magazine).getNextStartedActivity()).setup().get();
        ((ViewPager) detail.findViewById(R.id.container)).setCurrentItem(1);
        waitFor(() -> true);
        detail.findViewById(R.id.button_sub_audio_save_audio).performClick();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        // The request writes into the public Downloads folder, under a name that ends in the audio
        // title shown on this page.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/December Issue-Abundance Audio.mp3"));

        // A finished download: the file stands in the folder, so the page plays it from the device.
        assertTrue(new File(folder, "December Issue-Abundance Audio.mp3").createNewFile());
        // Built with no intent, this screen can only rely on what MagazineDetailActivity keeps in
        // its static fields from the earlier screen.
        MagazineDetailActivity reopened = Robolectric.buildActivity(MagazineDetailActivity.class).setup().get();
        ((ViewPager) reopened.findViewById(R.id.container)).setCurrentItem(1);
        waitFor(() -> true);
        // With the file in the folder, the save button is hidden and play uses the device copy.
        assertEquals(View.INVISIBLE, reopened.findViewById(R.id.button_sub_audio_save_audio).getVisibility());
        reopened.findViewById(R.id.button_sub_audio_play_audio).performClick();
        Intent play = shadowOf(reopened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The device copy is played through a content URI from the app's provider, not a file
        // path.
        assertEquals("content", play.getData().getScheme());
        assertEquals("com.lannemex.ssa.provider", play.getData().getAuthority());
    }

    /** Waits for the image view to show the picture that the server serves at the path. */
    private void waitForServedImage(ImageView view, String path) throws Exception {
        // Reads the served picture's first pixel on the test thread with ImageIO, so the check
        // needs no knowledge of the picture.
        int served = ImageIO.read(new URL(server.baseUrl() + path)).getRGB(0, 0);
        // Matching the pixel, not just the drawable type, tells the served picture apart from any
        // other bitmap the view might show.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) == served);
    }

    /**
     * NATIVE graphics mode gives decoded bitmaps real pixel data, which waitForServedImage
     * compares.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aboutOpensTheChosenBioWithTheServersTextAndVolumeKeysResizeItWithinBounds() throws Exception {
        MagazineActivity magazine = openMagazine();
        shadowOf(magazine).clickMenuItem(R.id.magazine_item_about_info);
        AboutSSAActivity about = Robolectric.buildActivity(AboutSSAActivity.class,
                shadowOf(magazine).getNextStartedActivity()).setup().get();
        waitForServedImage(about.findViewById(R.id.about_ssa_image), "/media/intro-102.png");
        about.showMorryBio(null);
        Intent intent = shadowOf(about).getNextStartedActivity();
        // The extra's default here is true, so reading false proves the about screen set it to
        // false for this bio.
        assertFalse(intent.getBooleanExtra("is_nat_bio", true));
        BioActivity bio = Robolectric.buildActivity(BioActivity.class, intent).setup().get();
        TextView tvBio = bio.findViewById(R.id.tv_bio);
        waitFor(() -> "Morry writes the accelerator articles.".equals(tvBio.getText().toString()));
        assertEquals("Morry's Bio", bio.getSupportActionBar().getTitle());
        waitForServedImage(bio.findViewById(R.id.img_bio), "/media/morry.png");

        // A hundred presses are more than the steps needed, so the text size must stop at its
        // upper bound of 59 pixels, and a hundred down presses must stop it at 42.
        for (int i = 0; i < 100; i++) {
            bio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        }
        assertEquals(59f, tvBio.getTextSize(), 0.01);
        for (int i = 0; i < 100; i++) {
            bio.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        assertEquals(42f, tvBio.getTextSize(), 0.01);

        // The about screen's video handler opens the issue's intro video from the server.
        about.onClickAboutSSAVideo(null);
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().endsWith("/media/intro-102.mp4"));
    }

    @Test
    public void archiveSearchListsTheServersMatchesAndATappedIssueReloadsTheMagazine() {
        MagazineActivity magazine = openMagazine();
        magazine.onClickArchiveButton(null);
        ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class,
                shadowOf(magazine).getNextStartedActivity()).setup().get();
        ListView list = list(archive, R.id.lv_archive);
        assertEquals(1, list.getAdapter().getCount());

        EditText search = archive.findViewById(R.id.et_archive_search);
        search.setText("nothing like this");
        // The search is sent through the editor's search action, and the list changes once the
        // server answers.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getCount() == 0);
        // Cancel brings back the one issue listed before searching.
        archive.onClickCancelButton(null);
        assertEquals(1, list.getAdapter().getCount());
        search.setText("habits");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getCount() == 1 && list.getAdapter() != null);

        // Tapping the found issue finishes the archive, and the magazine screen, still alive,
        // reloads with that issue.
        list.performItemClick(null, 0, 0);
        assertTrue(archive.isFinishing());
        ListView sections = list(magazine, R.id.mag_list_view);
        waitFor(() -> "November Issue".equals(magazine.getSupportActionBar().getTitle()));
        // That issue has three sections, the last being the LoaTip row.
        assertEquals(3, sections.getAdapter().getCount());
        assertEquals(RowType.LoaTip, ((MagazineListItem) sections.getAdapter().getItem(2)).rowType);
    }

    @Test
    public void aBonusOpensItsDetailAndItsAudioOpensThePlayerWithItsExtras() {
        MagazineActivity magazine = openMagazine();
        magazine.onClickArchiveButton(null);
        // Built with no intent, so the archive's content comes from its static fields, the ones
        // cleared further down.
        ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
        shadowOf(archive).clickMenuItem(R.id.archive_item_bonuses);
        BonusListActivity bonuses = Robolectric.buildActivity(BonusListActivity.class,
                shadowOf(archive).getNextStartedActivity()).setup().get();
        ListView list = bonuses.findViewById(R.id.lv_bonus_list);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        ActivityController<BonusDetailActivity> detailScreen = Robolectric.buildActivity(BonusDetailActivity.class,
                shadowOf(bonuses).getNextStartedActivity()).setup();
        BonusDetailActivity detail = detailScreen.get();
        Bundle savedDetail = new Bundle();
        // The detail's state is saved now, while its static fields are still set, for the restore
        // at the end.
        detailScreen.saveInstanceState(savedDetail);
        assertEquals("Winter Meditation", text(detail, R.id.bonus_detail_title));
        assertEquals("A ten minute meditation.", text(detail, R.id.bonus_detail_description));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bonus_detail_audio_button).getVisibility());
        detail.onClickBonusDetailAudio(null);
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Winter Meditation", player.getStringExtra("audio_title"));
        assertTrue(player.getStringExtra("audio_source").endsWith("/media/winter.mp3"));
        assertEquals(1, player.getIntExtra("audio_activity", 0));

        // The second bonus has a video and no audio. Its detail, again built with no intent, hides
        // the audio button and opens the video by data URI.
        list.performItemClick(null, 1, 1);
        BonusDetailActivity video = Robolectric.buildActivity(BonusDetailActivity.class).setup().get();
        assertEquals(View.GONE, video.findViewById(R.id.bonus_detail_audio_button).getVisibility());
        video.onClickBonusDetailVideo(null);
        assertNotNull(shadowOf(video).getNextStartedActivity().getData());

        // After the process is restarted, the screens come back from their saved state alone.
        Bundle savedArchive = new Bundle();
        // The archive's state is saved before its static fields are cleared.
        Robolectric.buildActivity(ArchiveActivity.class).setup().saveInstanceState(savedArchive);
        // With every static field cleared, the saved Bundles are the only source left, as in a new
        // process.
        BonusDetailActivity.content = null;
        BonusDetailActivity.mainInfo = null;
        ArchiveActivity.archive_list = null;
        ArchiveActivity.bonuses = null;
        ArchiveActivity.mainInfo = null;
        detail = Robolectric.buildActivity(BonusDetailActivity.class).setup(savedDetail).get();
        assertEquals("Winter Meditation", text(detail, R.id.bonus_detail_title));
        // The restored archive still lists its one issue.
        archive = Robolectric.buildActivity(ArchiveActivity.class).setup(savedArchive).get();
        assertEquals(1, list(archive, R.id.lv_archive).getAdapter().getCount());
        shadowOf(archive).clickMenuItem(R.id.archive_item_bonuses);
        // The bonuses menu in the restored archive fills BonusListActivity.bonuses with both
        // bonuses.
        assertEquals(2, BonusListActivity.bonuses.content.size());
    }
}
