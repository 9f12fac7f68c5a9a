/*
 * Fetches both bios from the remote service and shows one of them. The choice comes from the
 * "is_nat_bio" extra, which onCreate reads before loadBios runs, so the callback can pick the
 * matching image and text fields. The progress bar and the inherited isConInProgress flag are set
 * before the request and cleared in both callbacks. The volume keys are taken over to step the bio
 * text size one pixel at a time within fixed bounds.
 */
package com.lannemex.ssa.magazine;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.lannemex.ssa.AppHelper;
import com.lannemex.ssa.BaseAppCompatActivity;
import com.lannemex.ssa.R;
import com.lannemex.ssa.model.BioResponse;
import com.lannemex.ssa.service.HTTPClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BioActivity extends BaseAppCompatActivity {
    private ImageView bioImage;
    private TextView tvBio;

    /**
     * Defaults to true, so an Intent with no extras shows the first bio. When extras exist but
     * lack the key, getBoolean returns false and the second bio is shown.
     */
    private boolean isNatBio = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bio);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        bioImage = findViewById(R.id.img_bio);
        tvBio = findViewById(R.id.tv_bio);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isNatBio = bundle.getBoolean("is_nat_bio");
        }

        // The title follows the same flag that later picks the response fields, so both stay
        // consistent only because the extras are read first.
        if (isNatBio)
            getSupportActionBar().setTitle(getResources().getString(R.string.natalie_bio));
        else
            getSupportActionBar().setTitle(getResources().getString(R.string.morry_bio));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadBios();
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

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both volume keys return true for down and up events alike, so the system never receives
        // them and the stream volume does not change. Only ACTION_DOWN changes the size, so each
        // press steps once.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    runOnUiThread(() -> {
                        // getTextSize reports pixels, so setting the size with COMPLEX_UNIT_PX
                        // keeps the step at exactly one pixel instead of scaling it by screen
                        // density.
                        float newSize = tvBio.getTextSize() + 1;
                        // Growth stops below 60: at 59 px the candidate 60 fails the test, so 59
                        // px is the largest size reached.
                        if (newSize < 60) {
                            tvBio.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                        }
                    });
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    runOnUiThread(() -> {
                        float newSize = tvBio.getTextSize() - 1;
                        // Shrinking stops above 41: at 42 px the candidate 41 fails the test, so
                        // 42 px is the smallest size reached.
                        if (newSize > 41) {
                            tvBio.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                        }
                    });
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }


    private void loadBios() {
        // The flag and the progress bar are set before the request so the base class sees a load
        // in progress until a callback clears it.
        isConInProgress = true;
        showProgressBar();
        HTTPClient.RemoteService remoteService = HTTPClient.getClient(this);
        remoteService.bios().enqueue(new Callback<BioResponse>() {
            @Override
            public void onResponse(Call<BioResponse> call, Response<BioResponse> response) {
                isConInProgress = false;
                hideProgressBar();
                // A non-2xx reply leaves the image and text as they were and shows no message;
                // only the progress bar is hidden.
                if (response.isSuccessful()) {
                    BioResponse bioResponse = response.body();
                    if (isNatBio) {
                        // The image loads only for a URL that AppHelper accepts, with the animated
                        // placeholder shown until Glide finishes.
                        if (AppHelper.isValidURL(bioResponse.nat_image)) {
                            Glide.with(getApplicationContext())
                                    .load(bioResponse.nat_image)
                                    .placeholder(R.drawable.progress_animation)
                                    .into(bioImage);
                        }

                        // Null text keeps whatever the layout already shows.
                        if (bioResponse.nat_text != null) {
                            tvBio.setText(bioResponse.nat_text);
                        }
                    } else {
                        if (AppHelper.isValidURL(bioResponse.morry_image)) {
                            Glide.with(getApplicationContext())
                                    .load(bioResponse.morry_image)
                                    .placeholder(R.drawable.progress_animation)
                                    .into(bioImage);
                        }

                        if (bioResponse.morry_text != null) {
                            tvBio.setText(bioResponse.morry_text);
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<BioResponse> call, Throwable t) {
                // A failed request is silent apart from hiding the progress bar.
                isConInProgress = false;
                hideProgressBar();
            }
        });
    }
}
