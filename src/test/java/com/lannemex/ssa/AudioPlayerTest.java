/*
 * Robolectric tests that run AudioPlayerActivity together with BackgroundMusicService. Each test
 * starts the screen with title, source and audio_activity extras, then hands the service commands
 * the screen sends to a service built once per test. The tests check the shadow media player,
 * audio manager, looper and views. One 180-second source is registered and every MediaPlayer
 * created is recorded, so playback, focus, errors and restore can be driven through the screen's
 * own methods.
 */
package com.lannemex.ssa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannemex.ssa.download.DownloadActivity;
import com.lannemex.ssa.magazine.MagazineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private static final String SOURCE = "https://media.example/winter.mp3";
    /**
     * Filled by the create listener in creation order, so players.get(0) is the first player the
     * service made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ServiceController<BackgroundMusicService> service;

    /**
     * 180000 is the source's duration in milliseconds and 0 its preparation delay, so the player
     * prepares at once and the full length is 180000.
     */
    @Before
    public void registerTheSource() {
        // Stands for the device's player: Robolectric plays only the sources it is told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOURCE), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        service = Robolectric.buildService(BackgroundMusicService.class).create();
    }

    /**
     * setup runs the screen through create, start and resume, then its commands reach the service;
     * the controller is returned so a test can later pause it.
     */
    private ActivityController<AudioPlayerActivity> start(int audioActivity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class)
                .putExtra("page_title", "Bonus").putExtra("audio_title", "Winter Meditation")
                .putExtra("audio_source", SOURCE).putExtra("audio_activity", audioActivity);
        ActivityController<AudioPlayerActivity> player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
        deliverCommands();
        return player;
    }

    private AudioPlayerActivity open(int audioActivity) {
        return start(audioActivity).get();
    }

    /** Hands the commands that the screen sent to the service, as the system does. */
    private void deliverCommands() {
        Intent command;
        while ((command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Robolectric does not run started services itself, so each command goes to
            // onStartCommand with no flags and start id 1.
            service.withIntent(command).startCommand(0, 1);
        }
        // Idling runs whatever the commands posted to the main looper before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playFromExtrasPlaysThatSourceInTheForegroundService() {
        AudioPlayerActivity player = open(1);
        // A foreground notification shows that the service was promoted; a GONE play button shows
        // that the screen is in its playing state.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(SOURCE), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.button_play).getVisibility());
        assertEquals("Winter Meditation", ((TextView) player.findViewById(R.id.audio_one_tv)).getText().toString());
    }

    @Test
    public void pauseResumeSeekLoopAndProgressReachThePlayerAndTheBar() {
        AudioPlayerActivity player = open(1);
        MediaPlayer mediaPlayer = players.get(0);
        // The lock held at first play; after pause and resume it is expected not to be held.
        WifiManager.WifiLock firstLock = ReflectionHelpers.getField(service.get(), "wifiLock");
        player.pauseAudio(null);
        deliverCommands();
        assertFalse(mediaPlayer.isPlaying());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        player.playAudio(null);
        deliverCommands();
        // The newest recorded player is still the first one, so resuming did not create a new
        // player.
        assertSame(mediaPlayer, players.get(players.size() - 1));
        assertTrue(mediaPlayer.isPlaying());
        assertFalse(firstLock.isHeld());
        assertFalse(shadowOf(service.get()).isForegroundStopped());

        SeekBar seekBar = player.findViewById(R.id.seek_bar);
        seekBar.setMax(180000);
        seekBar.setProgress(90000);
        // 90000 of 180000 is halfway; the seek is sent only when the touch ends, so that listener
        // is called directly, and the position must land within 1000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        deliverCommands();
        assertEquals(90000, mediaPlayer.getCurrentPosition(), 1000);

        player.findViewById(R.id.cb_loop).performClick();
        deliverCommands();
        assertTrue(mediaPlayer.isLooping());

        // A wrong max of 1 and a second of idling check that the screen's periodic update sets the
        // max back to 180000 and the progress to the player's position.
        seekBar.setMax(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(180000, seekBar.getMax());
        assertEquals(mediaPlayer.getCurrentPosition(), seekBar.getProgress(), 1000);
    }

    @Test
    public void playAnotherStopsAndOpensTheScreenThatAudioActivityNames() {
        // audio_activity 2 leads to DownloadActivity, while 1 leads to MagazineActivity, checked
        // below.
        AudioPlayerActivity player = open(2);
        player.playAnother(null);
        deliverCommands();
        assertFalse(players.get(0).isPlaying());
        assertTrue(player.isFinishing());
        assertEquals(DownloadActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        open(1).playAnother(null);
        assertEquals(MagazineActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // As the system does once the service has stopped itself: the loop and audio focus end.
        service.destroy();
        // Read by reflection to check that after destroy the periodic updateSeekBarUI task is no
        // longer queued on the service's handler.
        Handler handler = ReflectionHelpers.getField(service.get(), "handler");
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(service.get(), "updateSeekBarUI")));
        // The service is its own focus listener, and destroy must abandon focus with it.
        assertSame(service.get(), shadowOf(audioManager()).getLastAbandonedAudioFocusListener());
    }

    private AudioManager audioManager() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void focusRegainedAfterDuckingPlaysAtFullVolumeAgain() {
        open(1);
        // Taken from the service's last focus request, so the test can call it as the system
        // would.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager()).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // A can-duck loss lowers the volume to 0.1; GAIN must bring it back to 1.
        assertEquals(0.1f, shadowOf(players.get(0)).getLeftVolume(), 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(players.get(0)).getLeftVolume(), 0);
    }

    @Test
    public void aStreamErrorReleasesThePlayerAndStopsTheService() {
        // An I/O error 1000 ms into playback; idling two seconds lets the shadow player reach it.
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(SOURCE)).scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_IO, 0);
        open(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // END is the shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void reopeningWithoutExtrasRestoresTitleSourceLoopAndButtons() {
        // The loop is turned on and the screen is paused, leaving state that a fresh screen with
        // no extras must restore.
        ActivityController<AudioPlayerActivity> player = start(1);
        player.get().findViewById(R.id.cb_loop).performClick();
        deliverCommands();
        player.pause();

        // The intent has no extras, so the title, page title, loop and pause button can only come
        // from what was kept before.
        AudioPlayerActivity reopened = Robolectric.buildActivity(AudioPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class)).setup().get();
        assertEquals("Winter Meditation", ((TextView) reopened.findViewById(R.id.audio_one_tv)).getText().toString());
        assertEquals("Bonus", reopened.getSupportActionBar().getTitle());
        assertTrue(((CheckBox) reopened.findViewById(R.id.cb_loop)).isChecked());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.button_pause).getVisibility());
        reopened.playAudio(null);
        // Playing again sends the service the remembered source as audio_url.
        assertEquals(SOURCE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("audio_url"));
    }
}
