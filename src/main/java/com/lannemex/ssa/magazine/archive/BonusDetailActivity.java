package com.lannemex.ssa.magazine.archive;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.lannemex.ssa.AppHelper;
import com.lannemex.ssa.AudioPlayerActivity;
import com.lannemex.ssa.R;
import com.lannemex.ssa.model.magazine.Content;
import com.lannemex.ssa.model.magazine.MainInfo;

/**
 * Shows one bonus item; the static mainInfo and content must both be non-null before this activity
 * starts, because onCreate reads them directly. A recreated screen takes both from its saved state.
 */
public class BonusDetailActivity extends AppCompatActivity {
    private TextView tvTitle, tvDescription;
    private Button buttonAudio;
    private ImageView imgVideo;
    public static MainInfo mainInfo;
    public static Content content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mainInfo = (MainInfo) savedInstanceState.getSerializable("bonus_main_info");
            content = (Content) savedInstanceState.getSerializable("bonus_content");
        }
        setContentView(R.layout.activity_bonus_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(mainInfo.main_title != null)
            getSupportActionBar().setTitle(mainInfo.main_title);
        else
            getSupportActionBar().setTitle("Bonuses");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = findViewById(R.id.bonus_detail_title);
        tvDescription = findViewById(R.id.bonus_detail_description);
        imgVideo = findViewById(R.id.bonus_detail_img);
        buttonAudio = findViewById(R.id.bonus_detail_audio_button);

        // A null video marks an audio bonus, so only the audio button shows; otherwise only the
        // video image shows.
        if(content.video == null){
            buttonAudio.setVisibility(View.VISIBLE);
            imgVideo.setVisibility(View.GONE);
        }
        else {
            buttonAudio.setVisibility(View.GONE);
            imgVideo.setVisibility(View.VISIBLE);

            // The thumbnail is the intro_video_image, not the item's own; without a valid
            // URL the image view stays empty.
            if(mainInfo != null && mainInfo.intro_video_image != null && AppHelper.isValidURL(mainInfo.intro_video_image)){
                String imageUrl = mainInfo.intro_video_image;
                // load the image over https
                imageUrl = imageUrl.replaceFirst("^http://", "https://");

                Glide.with(getApplicationContext()).load(imageUrl).into(imgVideo);
            }
        }

        // A null title or body leaves the layout's default text.
        if(content.title != null)
            tvTitle.setText(content.title);

        if(content.content != null)
            tvDescription.setText(content.content);



    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("bonus_main_info", mainInfo);
        outState.putSerializable("bonus_content", content);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_magazine_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing without audio; the item title fills both the page and audio titles.
     */
    public void onClickBonusDetailAudio(View v){
        if(content.audio == null) return;

        Bundle params = new Bundle();
        params.putString("page_title", content.title);
        params.putString("audio_title", content.title);
        params.putString("audio_source", content.audio);
        params.putInt("audio_activity", 1);

        Intent audioActivity = new Intent(BonusDetailActivity.this, AudioPlayerActivity.class);
        // NEW_TASK with CLEAR_TASK finishes the current task, so Back from the player does not
        // return here.
        audioActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        audioActivity.putExtras(params);
        startActivity(audioActivity);
    }

    /**
     * Video URLs that fail AppHelper.isValidURL are ignored without feedback.
     */
    public void onClickBonusDetailVideo(View v){
        if(content.video == null) return;

        if(AppHelper.isValidURL(content.video))
            AppHelper.playMP4Video(content.video, this);
    }


}
