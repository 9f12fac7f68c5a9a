/*
 * Lists downloaded audio files, lets the user narrow the list by typing a name prefix, and opens a
 * tapped file in an external audio player. onCreate builds downloadList once from the files the
 * model locator returns, then points tempList at that same list and shows it. The search watcher
 * filters tempList into the reused searchedList, and the cancel handler points tempList back at
 * downloadList. Every change of the shown data goes through setListView, which builds a new
 * adapter over the given list instead of updating the current one.
 */
package com.lannemex.ssa.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.lannemex.ssa.BaseAppCompatActivity;
import com.lannemex.ssa.R;
import com.lannemex.ssa.model.AppModelLocator;
import com.lannemex.ssa.model.Download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseAppCompatActivity {
    /**
     * tempList refers to downloadList itself, not a copy, and is what the search filters and what
     * is shown when the box is empty; searchedList is cleared and refilled on each non-empty
     * search.
     */
    public List<Download> downloadList, tempList, searchedList;

    private DownloadAdapter downloadAdapter;

    private EditText etSearch;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Downloads");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchedList = new ArrayList<>();
        etSearch = findViewById(R.id.et_download_search);
        // Filtering runs after every edit of the search box; the other two callbacks are left
        // empty.
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int length = str.length();

                // An empty box shows the unfiltered list again without running the loop.
                if (length == 0) {
                    setListView(tempList);
                } else {
                    // Prefix match, case-insensitive
                    searchedList.clear();
                    for (int i = 0; i < tempList.size(); i++) {
                        Download download = tempList.get(i);
                        // Names shorter than the typed text are skipped so substring cannot run
                        // past the end; typing "abc" skips a file named "ab", while typing "ab"
                        // matches "ABx.mp3" because "AB" equalsIgnoreCase "ab".
                        if (length <= download.name.length()) {
                            if (str.equalsIgnoreCase(download.name.substring(0, length))) {
                                searchedList.add(download);
                            }
                        }
                    }
                    setListView(searchedList);
                }
            }
        });

        listView = findViewById(R.id.lv_download);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the current adapter, so position refers to whichever list
                // is showing, filtered or not.
                Download download = (Download) parent.getItemAtPosition(position);
                if (download != null) {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    File file = new File(download.location);

                    // The file is shared as a content URI from the app's FileProvider, whose
                    // authority is the package name plus ".provider", instead of a raw file path.
                    Uri uri = FileProvider.getUriForFile(
                            getApplicationContext(),
                            getApplicationContext().getPackageName() + ".provider", file);
                    intent.setDataAndType(uri, "audio/*");
                    // Without this flag the receiving app could not open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(intent);
                }
            }
        });

        downloadList = new ArrayList<>();
        File[] fileArray = AppModelLocator.getInstance().getDownloadedAudioFiles();
        // A null array from the model is treated as no files, leaving an empty list.
        int size = fileArray == null ? 0 : fileArray.length;
        for (int i = 0; i < size; i++) {
            Download download = new Download();
            download.name = fileArray[i].getName();
            download.location = fileArray[i].getAbsolutePath();
            downloadList.add(download);
        }
        tempList = downloadList;

        setListView(tempList);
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

        // The up arrow enabled in onCreate closes this screen; other menu items go to the base
        // class.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the full list again by pointing tempList back at downloadList; the text in the search
     * box is not changed here.
     */
    public void onClickCancelButton(View view) {
        tempList = downloadList;
        setListView(tempList);
    }

    /**
     * Each call wraps the given list in a fresh DownloadAdapter and sets it on the ListView, so
     * the adapter shares the list object with this activity.
     */
    private void setListView(List<Download> list) {
        downloadAdapter = new DownloadAdapter(
                getApplicationContext(),
                R.layout.archive_item,
                list
        );
        listView.setAdapter(downloadAdapter);
    }

}
