/*
 * Lists an issue's bonus items from the static bonuses set before the screen starts. A tap copies
 * the chosen content item and mainInfo into BonusDetailActivity's statics, then starts that
 * screen.
 */
package com.lannemex.ssa.magazine.archive;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.lannemex.ssa.BaseAppCompatActivity;
import com.lannemex.ssa.R;
import com.lannemex.ssa.model.magazine.Bonus;
import com.lannemex.ssa.model.magazine.MainInfo;

/**
 * Lists the bonus items of an issue. The static bonuses and mainInfo are set before each start; a
 * tapped item is handed to BonusDetailActivity the same way.
 */
public class BonusListActivity extends BaseAppCompatActivity {
    /**
     * Must be set before each start; onCreate and later row taps both read it.
     */
    public static Bonus bonuses;
    public static MainInfo mainInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Bonuses");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = findViewById(R.id.lv_bonus_list);
        // With no bonuses or no content, the toolbar still shows but the list stays empty and
        // cannot be tapped.
        if (bonuses == null || bonuses.content == null) return;

        listView.setAdapter(new BonusAdapter(this, R.layout.bonus_item, bonuses.content));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Filled before startActivity so that they hold this row's item when the detail screen
            // is created.
            BonusDetailActivity.content = bonuses.content.get(position);
            BonusDetailActivity.mainInfo = mainInfo;
            startActivity(new Intent(getApplicationContext(), BonusDetailActivity.class));
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
