/*
 * Loads the current magazine, or one chosen by id, from the remote service and turns the response
 * into a ListView of rows. loadMagazine flattens the response's separate sections into one ordered
 * list of MagazineListItem, tags each with a RowType and its index, and hands the list to
 * MagazineAdapter. Other screens get their data through static fields set just before
 * startActivity: a row tap fills MagazineDetailActivity, the menu fills AboutSSAActivity, and the
 * archive button fills ArchiveActivity, which can call loadMagazine back with an id. The inherited
 * isConInProgress flag and the progress bar bracket each request and carry a pending load across
 * recreation.
 */
package com.lannemex.ssa.magazine;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.lannemex.ssa.AppHelper;
import com.lannemex.ssa.BaseAppCompatActivity;
import com.lannemex.ssa.Domain;
import com.lannemex.ssa.HomeActivity;
import com.lannemex.ssa.R;
import com.lannemex.ssa.magazine.archive.ArchiveActivity;
import com.lannemex.ssa.model.magazine.Archive;
import com.lannemex.ssa.model.magazine.Bonus;
import com.lannemex.ssa.model.magazine.MagazineListItem;
import com.lannemex.ssa.model.magazine.MagazineResponse;
import com.lannemex.ssa.model.magazine.MainInfo;
import com.lannemex.ssa.model.magazine.RowType;
import com.lannemex.ssa.service.HTTPClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MagazineActivity extends BaseAppCompatActivity {
    /**
     * Kept so onSaveInstanceState can cancel the request that is still in flight.
     */
    private Call<MagazineResponse> magazineResponseCall;

    /**
     * Null until the first successful response, so the click listener ignores taps before then.
     */
    private List<MagazineListItem> magazineListItems;
    private List<Archive> archive_list;
    private MainInfo mainInfo;
    private ListView listView;
    private Button buttonArchive;
    private Bonus bonuses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        buttonArchive = findViewById(R.id.button_mag_archive);
        // Hidden until a response lists at least one archive entry.
        buttonArchive.setVisibility(View.GONE);

        listView = findViewById(R.id.mag_list_view);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (magazineListItems != null) {
                // position indexes magazineListItems directly, which works because the adapter is
                // built on this same list.
                MagazineListItem magazineListItem = magazineListItems.get(position);
                // The detail screen receives the tapped item, the whole list and the main info
                // through statics, so all three must be assigned before startActivity.
                MagazineDetailActivity.currentItem = null;
                MagazineDetailActivity.currentItem = magazineListItem;
                MagazineDetailActivity.magazineListItems = null;
                MagazineDetailActivity.magazineListItems = magazineListItems;
                MagazineDetailActivity.mainInfo = null;
                MagazineDetailActivity.mainInfo = mainInfo;
                Intent intent = new Intent(getApplicationContext(), MagazineDetailActivity.class);
                startActivity(intent);
            }
        });

        // null asks for the default magazine through magazine(); an id goes through magazineById
        // instead.
        loadMagazine(null);

        // The archive screen can now call loadMagazine with an id, which reloads this list in
        // place from magazineById.
        ArchiveActivity.onSetArchiveListener(this::loadMagazine);
    }

    /**
     * An in-flight request is cancelled on save when the screen is being recreated, and its flag is
     * stored so onRestoreInstanceState starts a fresh load. Retrofit reports the cancel through
     * onFailure, which clears the flag and the progress bar.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is saved before the cancel, so it still records that a load was pending.
        outState.putBoolean("magazine_loading", isConInProgress);
        if (isConInProgress && isChangingConfigurations()) {
            magazineResponseCall.cancel();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only a load that the save cut off is started again here.
        if (savedInstanceState.getBoolean("magazine_loading")) {
            loadMagazine(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_magazine, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) { // ad a listener on back button click on action bar
            // Home starts HomeActivity instead of calling finish, as the other magazine screens
            // do.
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            return true;
        }

        // After starting AboutSSAActivity this branch falls through to super, so the event is not
        // reported as consumed here.
        if (id == R.id.magazine_item_about_info) {
            AboutSSAActivity.mainInfo = null;
            AboutSSAActivity.mainInfo = mainInfo;
            startActivity(new Intent(getApplicationContext(), AboutSSAActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The button becomes visible only after a response with archive entries, so these statics
     * carry that response's archive list, main info and bonuses.
     */
    public void onClickArchiveButton(View v) {
        ArchiveActivity.bonuses = null;
        ArchiveActivity.archive_list = null;
        ArchiveActivity.bonuses = bonuses;
        ArchiveActivity.archive_list = archive_list;
        ArchiveActivity.mainInfo = null;
        ArchiveActivity.mainInfo = mainInfo;
        startActivity(new Intent(getApplicationContext(), ArchiveActivity.class));
    }

    private void loadMagazine(String id) {
        // "Back" shows while loading and stays if the response has no main title.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Back");
        isConInProgress = true;
        showProgressBar();
        HTTPClient.RemoteService remoteService = HTTPClient.getClient(this);
        if (id == null) {
            // The Call is stored before enqueue so that a save during the request can cancel it.
            magazineResponseCall = remoteService.magazine();
        } else {
            HashMap<String, String> param = new HashMap<>();
            param.put("id", id);
            magazineResponseCall = remoteService.magazineById(param);
        }
        magazineResponseCall.enqueue(new Callback<MagazineResponse>() {
            @Override
            public void onResponse(Call<MagazineResponse> call, Response<MagazineResponse> response) {
                isConInProgress = false;
                hideProgressBar();
                if (response.isSuccessful()) {
                    MagazineResponse magazineResponse = response.body();
                    // Magazine retrieved successfully
                    if (magazineResponse.success == 1) {
                        mainInfo = magazineResponse.main_info;
                        if (mainInfo.main_title != null) {
                            getSupportActionBar().setTitle(mainInfo.main_title);
                        }

                        archive_list = magazineResponse.archive_list;
                        // archive_list must be non-null here. An empty list hides the button
                        // again, which matters when a reload by id returns no entries.
                        if (archive_list.size() > 0) {
                            buttonArchive.setVisibility(View.VISIBLE);
                        } else {
                            buttonArchive.setVisibility(View.GONE);
                        }
                        // A response without bonuses keeps the ones from an earlier load.
                        if (magazineResponse.bonuses != null) {
                            bonuses = magazineResponse.bonuses;
                        }
                        // Sections are appended in a fixed order: coaching call, subliminal audio,
                        // bonus, accelerator article, inspiration show, ask section, LOA tip. Each
                        // is skipped when it is missing or its title (for LOA, its quote) is null
                        // or empty. position always equals the list size, so add(position, ...)
                        // appends, and each item's position matches its row index. For example,
                        // with no coaching call the subliminal audio becomes row 0 and the bonus
                        // becomes row 1.
                        magazineListItems = new ArrayList<>();
                        int position = 0;
                        if (magazineResponse.coaching_call != null) {
                            if (magazineResponse.coaching_call.title != null) {
                                if (!magazineResponse.coaching_call.title.equals("")) {
                                    // The guest name serves as the row's second line.
                                    magazineResponse.coaching_call.subtitle = magazineResponse.coaching_call.guestname;
                                    magazineResponse.coaching_call.rowType = RowType.CoachingCall;
                                    magazineResponse.coaching_call.position = position;
                                    magazineListItems.add(position, magazineResponse.coaching_call);
                                    position = position + 1;
                                }
                            }
                        }
                        if (magazineResponse.subliminal_audio != null) {
                            if (magazineResponse.subliminal_audio.title != null) {
                                if (!magazineResponse.subliminal_audio.title.equals("")) {
                                    magazineResponse.subliminal_audio.position = position;
                                    magazineResponse.subliminal_audio.rowType = RowType.SubliminalAudio;
                                    magazineListItems.add(position, magazineResponse.subliminal_audio);
                                    position = position + 1;
                                }
                            }
                        }
                        if (magazineResponse.bonus != null) {
                            if (magazineResponse.bonus.title != null) {
                                if (!magazineResponse.bonus.title.equals("")) {
                                    // Only the first line of name becomes the subtitle:
                                    // "Guide\r\nWorkbook" gives "Guide". The length check covers
                                    // text made only of line breaks, for which split returns an
                                    // empty array. name must be non-null.
                                    String names[] = magazineResponse.bonus.name.split("\\r?\\n");
                                    if (names.length > 0) {
                                        magazineResponse.bonus.subtitle = names[0];
                                    }
                                    magazineResponse.bonus.position = position;
                                    magazineResponse.bonus.rowType = RowType.Bonus;
                                    magazineListItems.add(position, magazineResponse.bonus);
                                    position = position + 1;
                                }
                            }
                        }
                        if (magazineResponse.accelerator_article != null) {
                            if (magazineResponse.accelerator_article.title != null) {
                                if (!magazineResponse.accelerator_article.title.equals("")) {
                                    // Same first-line trim, applied to the article's own subtitle,
                                    // which is then overwritten in place.
                                    String[] subtitles = magazineResponse.accelerator_article.subtitle.split("\\r?\\n");
                                    if (subtitles.length > 0) {
                                        magazineResponse.accelerator_article.subtitle = subtitles[0];
                                    }
                                    magazineResponse.accelerator_article.position = position;
                                    magazineResponse.accelerator_article.rowType = RowType.AcceleratorArticle;
                                    magazineListItems.add(position, magazineResponse.accelerator_article);
                                    position = position + 1;
                                }
                            }
                        }
                        if (magazineResponse.inspiration_show != null) {
                            if (magazineResponse.inspiration_show.title != null) {
                                if (!magazineResponse.inspiration_show.title.equals("")) {
                                    // The show's own title moves to the subtitle and a fixed
                                    // heading replaces it. description and thumb are copied into
                                    // the shared text and image fields.
                                    magazineResponse.inspiration_show.subtitle = magazineResponse.inspiration_show.title;
                                    magazineResponse.inspiration_show.title = "Inspiration Show";
                                    magazineResponse.inspiration_show.text = magazineResponse.inspiration_show.description;
                                    magazineResponse.inspiration_show.image = magazineResponse.inspiration_show.thumb;
                                    magazineResponse.inspiration_show.position = position;
                                    magazineResponse.inspiration_show.rowType = RowType.InspirationShow;
                                    magazineListItems.add(position, magazineResponse.inspiration_show);
                                    position = position + 1;
                                }
                            }
                        }
                        if (magazineResponse.ask_natalie != null) {
                            if (magazineResponse.ask_natalie.title != null) {
                                if (!magazineResponse.ask_natalie.title.equals("")) {
                                    // An empty but non-null subtitle keeps the adapter's second
                                    // line visible but blank.
                                    magazineResponse.ask_natalie.subtitle = "";
                                    magazineResponse.ask_natalie.position = position;
                                    magazineResponse.ask_natalie.rowType = RowType.AskNatalie;
                                    magazineListItems.add(position, magazineResponse.ask_natalie);
                                    position = position + 1;
                                }
                            }
                        }
                        if (magazineResponse.loa != null) {
                            // This row is gated on its quote because its title is always replaced
                            // by the fixed heading below.
                            if (magazineResponse.loa.quote != null) {
                                if (!magazineResponse.loa.quote.equals("")) {
                                    magazineResponse.loa.title = "LOA Tip & Inspiration Quote";
                                    magazineResponse.loa.subtitle = "";
                                    magazineResponse.loa.position = position;
                                    magazineResponse.loa.rowType = RowType.LoaTip;
                                    // This is the last section, so position is not advanced.
                                    magazineListItems.add(position, magazineResponse.loa);
                                }
                            }
                        }
                        // A fresh adapter per response replaces the previous rows entirely.
                        MagazineAdapter magazineAdapter = new MagazineAdapter(getApplicationContext(), R.layout.magazine_item, magazineListItems);
                        listView.setAdapter(magazineAdapter);
                    } else if (magazineResponse.success == Domain.NOT_LOGGED_IN_CODE) {
                        logOut();
                    } else {
                        AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                    }
                } else {
                    AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                }
            }

            @Override
            public void onFailure(Call<MagazineResponse> call, Throwable t) {
                isConInProgress = false;
                hideProgressBar();
                // A cancelled call, such as one dropped in onSaveInstanceState, ends here without
                // a message; any other failure shows the toast.
                if (!call.isCanceled()) AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
            }
        });
    }
}
