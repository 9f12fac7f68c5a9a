/*
 * Plays one streamed audio track through BackgroundMusicService. Button taps, the loop box and
 * seek-bar releases are sent to the service as started intents, each with an action string. The
 * service sends back a broadcast about once a second, and the receiver turns it into the seek
 * bar's maximum and position. The receiver is registered in onResume and unregistered in onPause.
 * onPause saves the titles, source, loop state and button state to shared preferences, and the
 * next onCreate reads them back and then clears them.
 */
package com.lannemex.ssa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannemex.ssa.download.DownloadActivity;
import com.lannemex.ssa.magazine.MagazineActivity;

public class AudioPlayerActivity extends BaseAppCompatActivity {
    /**
     * Preferences file that carries this screen's state from onPause to the next onCreate;
     * onCreate clears it after reading, so it never outlives one pause and recreate cycle.
     */
    private static final String MY_PREFS_NAME = "com.lannemex.ssa.shareper";
    private String pageTitle;
    private String audioTitle;
    private String audioSource;
    /**
     * Chooses where Up and playAnother go: 1 opens the magazine screen, 2 opens downloads, and any
     * other value, including this default 0, opens home.
     */
    private int activityNumber = 0;
    /**
     * Reused for every command. play() creates it only when null, so it otherwise reuses the last
     * command's intent, replaces its action and merges its own extras into those already there.
     */
    private Intent intent;
    private TextView tvAudioTitle = null;
    private SeekBar seekBar = null;
    private ImageButton buttonPlay = null, buttonPause = null;
    private CheckBox cbLoop = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        buttonPlay = findViewById(R.id.button_play);
        buttonPause = findViewById(R.id.button_pause);
        // Start in the paused look; the saved state or play() may switch to the pause button
        // below.
        buttonPlay.setVisibility(View.VISIBLE);
        buttonPause.setVisibility(View.GONE);

        cbLoop = findViewById(R.id.cb_loop);
        cbLoop.setChecked(false);
        // Each click sends the box's current state as ACTION_LOOP; the service applies it only
        // when a player already exists.
        cbLoop.setOnClickListener(v -> {
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("loop_status", cbLoop.isChecked());
            intent = new Intent(getApplicationContext(), BackgroundMusicService.class);
            intent.setAction(BackgroundMusicService.ACTION_LOOP);
            intent.putExtras(mBundle);
            startService(intent);
        });

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        // The key is missing on first launch and after every clear below, so the default true
        // applies. Only onPause writes false, so the restore branch runs only when this screen was
        // paused and then created again.
        if (prefs.getBoolean("ed_new", true)) {
            // No saved state, so everything comes from the launching intent
            pageTitle = extras.getString("page_title");
            audioTitle = extras.getString("audio_title");
            audioSource = extras.getString("audio_source");
        } else {
            // Each of the three fields prefers the launching intent. The saved value is used only
            // when the intent has no extras, and a missing saved value leaves the field null.
            if (extras != null) {
                pageTitle = extras.getString("page_title");
            } else {
                String strName = prefs.getString("ed_page_title", null);
                if (strName != null)
                    pageTitle = strName;
            }
            if (extras != null) {
                audioTitle = extras.getString("audio_title");
            } else {
                String strName = prefs.getString("ed_audio_title", null);
                if (strName != null)
                    audioTitle = strName;
            }
            if (extras != null) {
                audioSource = extras.getString("audio_source");
            } else {
                String strName = prefs.getString("ed_audio_source", null);
                if (strName != null)
                    audioSource = strName;
            }

            boolean checked = prefs.getBoolean("ed_loop", false);
            cbLoop.setChecked(checked);

            // Holds the play button's visibility at pause time. The default 0 equals View.VISIBLE,
            // which means paused, so play shows; GONE means playing, so pause shows. Any other
            // value keeps the paused look set above.
            int visibility = prefs.getInt("ed_play", 0);
            if (visibility == View.VISIBLE) {
                buttonPlay.setVisibility(View.VISIBLE);
                buttonPause.setVisibility(View.GONE);
            } else if (visibility == View.GONE) {
                buttonPlay.setVisibility(View.GONE);
                buttonPause.setVisibility(View.VISIBLE);
            }
        }
        if (pageTitle != null)
            getSupportActionBar().setTitle(pageTitle);

        // If everything is loaded and set, then remove everything from shared prefs
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        // Clearing also removes ed_new, so a later fresh launch takes the first branch again.
        editor.clear();
        editor.apply();

        tvAudioTitle = findViewById(R.id.audio_one_tv);
        tvAudioTitle.setText(audioTitle);

        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Bundle mBundle = new Bundle();
                // Only the release of a drag is sent. The bar's maximum is the track duration from
                // the receiver, so progress is already a millisecond position for seekTo; for
                // example, 60000 seeks to one minute.
                mBundle.putInt("audio_progress", seekBar.getProgress());
                intent = new Intent(getApplicationContext(), BackgroundMusicService.class);
                intent.setAction(BackgroundMusicService.ACTION_SEEK);
                intent.putExtras(mBundle);
                startService(intent);
            }
        });

        // A launch with extras always restarts. The loop box is reset, the running service is
        // stopped so that its onDestroy releases the old player, and play() then starts the new
        // source on a fresh service. A restore without extras leaves the running player alone.
        if (extras != null) {
            cbLoop.setChecked(false);
            intent = new Intent(getApplicationContext(), BackgroundMusicService.class);
            stopService(intent);
            play();
        }

        if (extras != null) {
            // getInt returns 0 when the key is absent, which sends Up to home.
            activityNumber = extras.getInt("audio_activity");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_magazine_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // No stop command is sent and this screen is not finished, so playback continues in
            // the service.
            startActivityAfterMusicStopped();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (broadcastReceiver != null) {
            // Unregister the broadcast
            unregisterReceiver(broadcastReceiver);
        }

        // The play button's visibility is stored as the playing or paused flag that onCreate reads
        // back.
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString("ed_page_title", pageTitle);
        editor.putString("ed_audio_title", audioTitle);
        editor.putString("ed_audio_source", audioSource);
        editor.putBoolean("ed_new", false); // False means it is not a new one, and thus will not load on first time launch, instead will load data using shared prefs
        editor.putBoolean("ed_loop", cbLoop.isChecked());
        editor.putInt("ed_play", buttonPlay.getVisibility());
        editor.apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (broadcastReceiver != null) {
            // Listen for the service's seek bar updates
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(broadcastReceiver, new IntentFilter(BackgroundMusicService.SSA_BROADCAST_ACTION));
            } else {
                registerReceiver(broadcastReceiver, new IntentFilter(BackgroundMusicService.SSA_BROADCAST_ACTION), Context.RECEIVER_NOT_EXPORTED);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Stuff for the audio

    public void playAudio(View v) {
        play();
    }

    public void pauseAudio(View v) {
        // The buttons switch at once, before the service has paused.
        buttonPlay.setVisibility(View.VISIBLE);
        buttonPause.setVisibility(View.GONE);

        intent = new Intent(getApplicationContext(), BackgroundMusicService.class);
        intent.setAction(BackgroundMusicService.ACTION_PAUSE);
        startService(intent);
    }

    public void playAnother(View v) {
        // ACTION_STOP makes the service stop itself, and its onDestroy releases the player.
        intent = new Intent(getApplicationContext(), BackgroundMusicService.class);
        intent.setAction(BackgroundMusicService.ACTION_STOP);
        startService(intent);

        // finish() only marks this screen to close, so the startActivity call after it still runs.
        finish();
        startActivityAfterMusicStopped();
    }

    private void play() {
        // An invalid source returns before the buttons change, so the screen stays in its paused
        // look.
        if (!AppHelper.isValidURL(audioSource)) {
            return;
        }

        if (intent == null) {
            intent = new Intent(getApplicationContext(), BackgroundMusicService.class);
        }

        buttonPlay.setVisibility(View.GONE);
        buttonPause.setVisibility(View.VISIBLE);

        Bundle mBundle = new Bundle();
        mBundle.putString("audio_url", audioSource);
        mBundle.putString("audio_title", audioTitle);
        // If the service already holds a player, it resumes that player and ignores this URL and
        // title.
        intent.setAction(BackgroundMusicService.ACTION_PLAY);
        intent.putExtras(mBundle);
        startService(intent);
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The guard covers a broadcast that arrives before onCreate has found the seek bar.
            if (seekBar == null) {
                return;
            }
            // The extra named progress carries the track duration in milliseconds and becomes the
            // maximum. For example, a duration of 180000 and a position of 45000 put the thumb a
            // quarter of the way along.
            int progress = intent.getIntExtra("progress", 0);
            int currentPosition = intent.getIntExtra("currentPosition", 0);
            seekBar.setMax(progress);
            seekBar.setProgress(currentPosition);
        }
    };

    /**
     * Only starts the chosen screen; the music is not stopped here.
     */
    private void startActivityAfterMusicStopped() {
        if (activityNumber == 1) {
            startActivity(new Intent(getApplicationContext(), MagazineActivity.class));
        } else if (activityNumber == 2) {
            startActivity(new Intent(getApplicationContext(), DownloadActivity.class));
        } else {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        }
    }
}
