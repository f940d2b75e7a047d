/*
 * Shows a screen for a tapped home menu. The action-bar title is the intent's MenuTitle extra, and
 * the up arrow closes the screen.
 */
package com.dalbenia.accordparent.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/** The screen a home menu opens: its title is the menu's (MenuTitle). */
public class NavigationActivity extends AppCompatActivity {
    /**
     * Public and static, so it can be read without an instance. Each onCreate points it at the
     * newest instance.
     */
    public static Activity mActivityObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        mActivityObj = this;
        getSupportActionBar().setTitle(getIntent().getStringExtra("MenuTitle"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen, which uncovers whatever screen started it. Other
        // items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
