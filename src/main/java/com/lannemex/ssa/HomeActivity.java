/*
 * Home screen that turns taps on a six-entry grid into navigation: positions 0 to 5 open the
 * magazine, actions, downloads, reminders, the group page in a browser, and the journal, while the
 * toolbar menu opens the profile or starts logout. The switch has no default, so any other
 * position does nothing.
 */
package com.lannemex.ssa;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import com.lannemex.ssa.action.ActionActivity;
import com.lannemex.ssa.download.DownloadActivity;
import com.lannemex.ssa.journal.JournalActivity;
import com.lannemex.ssa.magazine.MagazineActivity;
import com.lannemex.ssa.profile.ProfileActivity;
import com.lannemex.ssa.reminder.ReminderActivity;

/**
 * Home screen: a grid of HomeImageAdapter icons, each position opening one part of the app.
 */
public class HomeActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Set as the action bar so that onCreateOptionsMenu puts menu_home into this toolbar.
        setSupportActionBar(toolbar);

        GridView gridView = findViewById(R.id.gv_home);
        gridView.setAdapter(new HomeImageAdapter(this));
        // HomeImageAdapter has no items, so the position alone picks the screen.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    startActivity(new Intent(this, MagazineActivity.class));
                    break;
                case 1:
                    startActivity(new Intent(this, ActionActivity.class));
                    break;
                case 2:
                    startActivity(new Intent(this, DownloadActivity.class));
                    break;
                case 3:
                    startActivity(new Intent(this, ReminderActivity.class));
                    break;
                case 4:
                    // Only this entry leaves the app: the Domain.FB_GROUP link goes through
                    // AppHelper to an outside browser, and no screen of this app is pushed.
                    AppHelper.openBrowser(this, Domain.FB_GROUP);
                    break;
                case 5:
                    startActivity(new Intent(this, JournalActivity.class));
                    break;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Returning true makes the inflated items show in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.home_item_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
            return true;
        } else if (item.getItemId() == R.id.home_item_logout) {
            // Logout is not immediate here; it goes through the base class's showLogOutAlert.
            showLogOutAlert();
            return true;
        }
        // Ids not matched above, such as other toolbar items, go to the base class.
        return super.onOptionsItemSelected(item);
    }
}
