/*
 * Lists magazine archive issues and lets the user search them on the server. The issue list,
 * bonuses and main info sit in static fields that onCreate reads, and they are written to and
 * reloaded from the saved instance state so a recreated screen can rebuild them. The list always
 * shows temp_list, which holds either the full archive_list or the latest search results, and
 * cancelling puts the full list back. Tapping an issue passes its ID to the static LoadArchive
 * listener and closes the screen. The bonuses menu item copies bonuses and mainInfo into
 * BonusListActivity's static fields before starting it.
 */
package com.lannemex.ssa.magazine.archive;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.lannemex.ssa.AppHelper;
import com.lannemex.ssa.BaseAppCompatActivity;
import com.lannemex.ssa.Domain;
import com.lannemex.ssa.R;
import com.lannemex.ssa.model.magazine.Archive;
import com.lannemex.ssa.model.magazine.ArchiveSearchResponse;
import com.lannemex.ssa.model.magazine.Bonus;
import com.lannemex.ssa.model.magazine.MainInfo;
import com.lannemex.ssa.service.HTTPClient;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArchiveActivity extends BaseAppCompatActivity {
    private ListView listView;
    private ArchiveAdapter archiveAdapter;
    private EditText etSearch;
    /**
     * Static, so it is shared by every instance and outlives this activity; while it is null,
     * tapping an item does nothing and the screen stays open.
     */
    private static LoadArchive listener;
    /**
     * The list now on screen; ListView positions index into it, so it must always be replaced
     * together with a setListView call.
     */
    public List<Archive> temp_list;
    public static List<Archive> archive_list;

    public static Bonus bonuses;
    public static MainInfo mainInfo;

    public static void onSetArchiveListener(LoadArchive listener) {
        ArchiveActivity.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Archive");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etSearch = findViewById(R.id.et_archive_search);
        // Only the keyboard's search action starts a search; returning false for any other action
        // leaves it to the default handling.
        etSearch.setOnEditorActionListener((textView, i, keyEvent) -> {
            if(i == EditorInfo.IME_ACTION_SEARCH){
                search(textView.getText().toString());
                return true;
            }
            return false;
        });

        listView = findViewById(R.id.lv_archive);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The position is looked up in temp_list rather than archive_list because the rows may
            // be search results.
            Archive archive = temp_list.get(i);
            if (archive != null && listener != null) {
                // The screen finishes only after a listener has received the ID.
                listener.onLoadNewArchive(String.valueOf(archive.ID));
                finish();
            }
        });
        // After a restart of the process the statics are empty, so they come from the saved state.
        if (savedInstanceState != null) {
            archive_list = (List<Archive>) savedInstanceState.getSerializable("archive_list");
            bonuses = (Bonus) savedInstanceState.getSerializable("archive_bonuses");
            mainInfo = (MainInfo) savedInstanceState.getSerializable("archive_main_info");
        }
        // temp_list points at the same list object as archive_list, not a copy.
        temp_list = archive_list;
        setListView(temp_list);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast needs the list's runtime class to implement Serializable, as ArrayList does;
        // otherwise it throws ClassCastException.
        outState.putSerializable("archive_list", (Serializable) archive_list);
        outState.putSerializable("archive_bonuses", bonuses);
        outState.putSerializable("archive_main_info", mainInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_archive, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else if(id == R.id.archive_item_bonuses){
            BonusListActivity.bonuses = null;
            BonusListActivity.mainInfo = null;

            // BonusListActivity reads these statics, so they are assigned before startActivity.
            BonusListActivity.bonuses = bonuses;
            BonusListActivity.mainInfo = mainInfo;

            Intent i = new Intent(getApplicationContext(), BonusListActivity.class);
            startActivity(i);
        }

        // For the bonuses item the method falls through to the superclass result instead of
        // returning true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the full archive again by pointing temp_list back at archive_list; a search response
     * that arrives later still replaces it.
     */
    public void onClickCancelButton(View view) {
        temp_list = archive_list;
        setListView(temp_list);
    }

    /**
     * Builds a new adapter on each call rather than updating the old one; the parameter shadows
     * the static archive_list.
     */
    private void setListView(List<Archive> archive_list) {
        ArchiveAdapter adapter = new ArchiveAdapter(this, R.layout.archive_item, archive_list);
        listView.setAdapter(adapter);
    }

    private void search(String keyword){
        // A null or empty phrase is ignored, with no request and no message.
        if(keyword == null || keyword.equals("")) return;

        // isConInProgress is inherited from BaseAppCompatActivity; it is set here and cleared in
        // both callbacks.
        isConInProgress = true;
        showProgressBar();

        HashMap<String, String> searchReq = new HashMap<>();
        // The request body has a single "phrase" entry.
        searchReq.put("phrase", keyword);

        // enqueue runs the call asynchronously, and Retrofit on Android delivers these callbacks
        // on the main thread, so they can update views directly.
        HTTPClient.getClient(this).search(searchReq).enqueue(new Callback<ArchiveSearchResponse>() {
            @Override
            public void onResponse(Call<ArchiveSearchResponse> call, Response<ArchiveSearchResponse> response) {
                isConInProgress = false;
                hideProgressBar();

                if(response.isSuccessful()){
                    ArchiveSearchResponse res = response.body();

                    // success 1 replaces the list with the results, 408 logs out, and any other
                    // code shows a toast, as does an unsuccessful HTTP status.
                    if(res.success == 1){
                        // Results replace only temp_list, so archive_list still holds the full
                        // archive for the cancel button.
                        temp_list = res.blog_list;
                        setListView(temp_list);
                    }
                    else if(res.success == Domain.NOT_LOGGED_IN_CODE){
                        logOut();
                    }
                    else{
                        AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                    }


                } else {
                    AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
                }
            }

            @Override
            public void onFailure(Call<ArchiveSearchResponse> call, Throwable t) {
                isConInProgress = false;
                hideProgressBar();
                AppHelper.showToast("Something went wrong, please try again.", getApplicationContext());
            }
        });
    }
}
