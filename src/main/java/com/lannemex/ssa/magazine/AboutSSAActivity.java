/*
 * Shows an about screen for the MainInfo that the caller puts in the static mainInfo field before
 * starting this activity, since nothing is read from the Intent. onCreate loads the intro image
 * when one is present, and a tap handler plays the intro video. Two more handlers open BioActivity
 * with the boolean "is_nat_bio" set to true or false, which picks the bio that screen shows.
 */
package com.lannemex.ssa.magazine;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.lannemex.ssa.AppHelper;
import com.lannemex.ssa.R;
import com.lannemex.ssa.model.magazine.MainInfo;

public class AboutSSAActivity extends AppCompatActivity {
    private ImageView imageView;
    /**
     * Static handoff from the launching screen. It outlives this activity, keeps whatever value
     * was last assigned, and is null if nothing was set.
     */
    public static MainInfo mainInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_ssa);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("About SSA");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageView = findViewById(R.id.about_ssa_image);
        // The image loads only when the info object and its URL both exist and AppHelper accepts
        // the URL; otherwise the view keeps its layout default.
        if (mainInfo != null && mainInfo.intro_video_image != null) {
            if (AppHelper.isValidURL(mainInfo.intro_video_image)) {
                Glide.with(getApplicationContext())
                        .load(mainInfo.intro_video_image)
                        .into(imageView);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_magazine_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) { // ad a listener on back button click on action bar
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClickAboutSSAVideo(View v) {
        // A missing info object and a URL that AppHelper rejects both end in the same toast.
        if (mainInfo != null && AppHelper.isValidURL(mainInfo.intro_video)) {
            AppHelper.playMP4Video(mainInfo.intro_video, this);
        } else {
            AppHelper.showToast("Invalid Video URL", getApplicationContext());
        }
    }
    public void showNatalieBio(View view) {
        // The flag travels as an Intent extra; BioActivity reads it before it picks its title and
        // the response fields to show.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_nat_bio", true);
        Intent intent = new Intent(getApplicationContext(), BioActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void showMorryBio(View view) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_nat_bio", false);
        Intent intent = new Intent(getApplicationContext(), BioActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
