/*
 * Foreground service that owns a single MediaPlayer streaming a URL. Commands arrive as started
 * intents and onStartCommand dispatches on their action. Every command restarts a one-second
 * Handler loop that, while isPlaying is true, broadcasts the duration and position under
 * SSA_BROADCAST_ACTION. isPlaying becomes true once playback starts and false on pause, stop,
 * error or a permanent focus loss; it also gates seeking. Audio-focus changes pause, duck, resume
 * or end playback. Play and resume put up the foreground notification, and pause leaves the
 * foreground but keeps the notification.
 */
package com.lannemex.ssa;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.IOException;

public class BackgroundMusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener{
    private NotificationManager notifManager;
    public static final String ACTION_PLAY = "com.lannemex.ssa.action.PLAY";
    public static final String ACTION_PAUSE = "com.lannemex.ssa.action.PAUSE";
    public static final String ACTION_STOP = "com.lannemex.ssa.action.STOP";
    public static final String ACTION_SEEK = "com.lannemex.ssa.action.SEEK";
    public static final String ACTION_LOOP = "com.lannemex.ssa.action.LOOP";
    /**
     * Action of the progress broadcast that AudioPlayerActivity registers for.
     */
    public static final String SSA_BROADCAST_ACTION = "com.lannemex.ssa.seekbarupdate";
    /**
     * The broadcast intent, refilled on each tick. onStartCommand's parameter of the same name
     * shadows it, so command extras never land here.
     */
    Intent intent;
    /**
     * Created on the main thread, where services are created, so each tick runs there and can read
     * the player without locking.
     */
    private Handler handler = new Handler();
    private MediaPlayer mMediaPlayer = null;
    /**
     * Set true only after start() succeeds; the seek command and the broadcast loop both depend on
     * it.
     */
    private boolean isPlaying = false;
    private WifiManager.WifiLock wifiLock;
    private String audioTitle;
    /**
     * Every startForeground call uses this id, so resuming replaces the notification rather than
     * adding a second one.
     */
    private static final int NOTIFICATION_ID = 1010;

    @Override
    public void onCreate() {
        super.onCreate();
        // Audio focus is requested here, once per service life and before any player exists, so an
        // early gain callback finds no player and does nothing.
        intent = new Intent(SSA_BROADCAST_ACTION);

        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Removing before posting leaves one pending tick; without it each command would start
        // another loop and the broadcasts would multiply.
        handler.removeCallbacks(updateSeekBarUI);
        handler.postDelayed(updateSeekBarUI, 1000);

        if (intent.getAction().equals(ACTION_PLAY)) {
            String url = intent.getExtras().getString("audio_url");
            String title = intent.getExtras().getString("audio_title");
            // An empty URL is ignored and no player is created.
            if (!url.equals("")) {
                // An existing player is resumed as it is; the new URL and title are not read.
                if (mMediaPlayer != null) {
                    playAudioAfterPaused();
                } else {
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        mMediaPlayer.setDataSource(url); // Using internet URL
                        mMediaPlayer.setOnPreparedListener(this);
                        mMediaPlayer.setOnErrorListener(this);
                        mMediaPlayer.setOnCompletionListener(this);
                        /* Keeps the CPU running while playing with the screen off */
                        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                        // onPrepared starts playback later. Until then isPlaying is false, so
                        // seeks are ignored and ticks broadcast nothing.
                        mMediaPlayer.prepareAsync(); // prepare async to not block main thread
                        /* Keep Wi-Fi on while streaming in the background */
                        wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                                .createWifiLock(WifiManager.WIFI_MODE_FULL, "ssaAudioLock");
                        // Acquired only after setDataSource succeeds, so a failed source takes no
                        // Wi-Fi lock.
                        wifiLock.acquire();

                        Intent notificationIntent = new Intent(getApplicationContext(), AudioPlayerActivity.class);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

                        // Kept so that playAudioAfterPaused can rebuild the notification with the
                        // same text.
                        audioTitle = title;
                        // Ends in startForeground, which makes this a foreground service while the
                        // stream prepares.
                        createNotification(getApplicationContext(), title);
                    } catch (IOException e) {
                        // On failure only a log entry is written.
                        Log.e(">>> data source ", e.toString());
                    }

                }
            }
        } else if (intent.getAction().equals(ACTION_STOP)) {
            // Leaves the foreground and removes the notification. The player is stopped, and the
            // service stops itself, so onDestroy releases the player.
            if (mMediaPlayer != null) {
                // Cleared first so that the next tick stops broadcasting.
                isPlaying = false;
                mMediaPlayer.stop();
                stopForeground(true);
            }
            // stopSelf with startId stops only if no later command has arrived; a newer start
            // keeps the service running.
            stopSelf(startId);
        } else if (intent.getAction().equals(ACTION_PAUSE)) {
            pauseAudio();
        } else if (intent.getAction().equals(ACTION_SEEK)) {
            // Ignored while preparing or paused; a seek while playing moves the position and keeps
            // playing.
            if (mMediaPlayer != null && isPlaying) {
                int audioProgress = intent.getExtras().getInt("audio_progress");
                mMediaPlayer.seekTo(audioProgress);
                mMediaPlayer.start();
            }
        } else if (intent.getAction().equals(ACTION_LOOP)) {
            if (mMediaPlayer != null) {
                boolean isLoop = intent.getExtras().getBoolean("loop_status");
                // Also covers a player that is still preparing, so looping can be set before
                // playback starts.
                mMediaPlayer.setLooping(isLoop);
            }
        }
        return Service.START_NOT_STICKY; // No more system recreation will be done for this
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not used
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after stopSelf or stopService. It ends the update loop, gives up audio focus,
        // releases the player and Wi-Fi lock and removes the notification.
        handler.removeCallbacks(updateSeekBarUI);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        if (mMediaPlayer != null) {
            isPlaying = false;
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        if (wifiLock != null) {
            wifiLock.release();
        }
        stopForeground(true);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start(); // once media player has been initialised, we start it here
        // From here the tick loop starts broadcasting the position.
        isPlaying = true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        isPlaying = false;
        // The error is handled here: the failed player is released and the service stops, as
        // onDestroy no longer sees the player.
        mp.release();
        // Nulling the field lets a later play command build a fresh player instead of resuming
        // this released one.
        mMediaPlayer = null;
        stopSelf();
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With looping on, MediaPlayer repeats the track and does not call this; otherwise the end
        // of the track stops the service and onDestroy releases the player.
        stopSelf(); // If music is finished, stop the service
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resume playback at full volume as we have focus
                if (mMediaPlayer != null) {
                    // Restores full volume after ducking, then resumes if the player is not
                    // already playing.
                    mMediaPlayer.setVolume(1f, 1f);
                    playAudioAfterPaused();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Focus is lost for good, stop playback and clean up
                if (mMediaPlayer != null) {
                    // The player is released and nulled before stopSelf, so onDestroy skips it and
                    // only frees the Wi-Fi lock and the notification.
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    isPlaying = false;
                    stopSelf();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Pause playback
                pauseAudio();
                // isPlaying becomes false, so a later focus gain resumes playback.
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lower the volume while another sound plays briefly
                if (mMediaPlayer != null) {
                    try {
                        // Ducks only while sound is playing; isPlaying can throw
                        // IllegalStateException in some player states, and that is caught here.
                        if (mMediaPlayer.isPlaying())
                            mMediaPlayer.setVolume(0.1f, 0.1f);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void pauseAudio() {
        if (mMediaPlayer != null) {
            try {
                // Cleared before pause() so the tick loop stops broadcasting even if pause throws.
                isPlaying = false;
                mMediaPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // With false the notification stays visible after the service leaves the foreground.
            stopForeground(false);
        }
    }

    private void playAudioAfterPaused() {
        // Does nothing when already playing. Otherwise it swaps the held Wi-Fi lock for a new one,
        // restarts the player and returns the service to the foreground.
        if (!isPlaying) {
            if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
            wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(WifiManager.WIFI_MODE_FULL, "ssaAudioLock");
            wifiLock.acquire();
            try {
                // If start throws, isPlaying stays false and no notification is posted.
                mMediaPlayer.start();
                isPlaying = true;
                createNotification(getApplicationContext(), audioTitle);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reposts itself every second for as long as the service lives. It broadcasts only while
     * isPlaying, so a paused player sends nothing and the seek bar keeps its last state.
     */
    private final Runnable updateSeekBarUI = new Runnable() {
        @Override
        public void run() {
            if (isPlaying) {
                if (mMediaPlayer != null) {
                    // Stays 0 if a query throws, so that broadcast shows an empty bar.
                    int duration = 0;
                    int currentPosition = 0;
                    try {
                        duration = mMediaPlayer.getDuration();
                        currentPosition = mMediaPlayer.getCurrentPosition();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("progress", duration);
                    intent.putExtra("currentPosition", currentPosition);
                } else {
                    intent.putExtra("progress", 0);
                    intent.putExtra("currentPosition", 0);
                }
                sendBroadcast(intent); // To call the music controller broadcast receiver
            }
            // Reposts even when nothing was sent; only onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    public void createNotification(Context context, String message) {
        // The manager is looked up once and cached for later calls.
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        String CHANNEL_ID = "1001";

        // The channel is created only on the first call; later calls find it and reuse it.
        // setSound(null, null) makes its notifications silent.
        if (notifManager.getNotificationChannel(CHANNEL_ID) == null) {
            CharSequence name = "default_channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setSound(null, null);
            notifManager.createNotificationChannel(mChannel);
        }


        Intent notificationIntent = new Intent(context, AudioPlayerActivity.class);
        // Tapping brings an existing player screen to the top instead of stacking another. The
        // intent carries no extras, so a newly created screen restores from saved preferences and
        // does not restart playback.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

        notificationBuilder.setContentTitle("Playing...")
                .setSmallIcon(R.drawable.play)
                .setContentText(message).setAutoCancel(true)
                .setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();
        // From API 33 the media-playback service type is passed; below that the overload without a
        // type is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        }
    }
}
