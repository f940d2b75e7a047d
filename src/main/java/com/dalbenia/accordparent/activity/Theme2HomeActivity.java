/*
 * Home screen. It puts the home menu fragment in its container and inflates the action-bar menu.
 * The gate pass item in that menu opens the gate pass screen, and every other item goes to the
 * default handling.
 */
package com.dalbenia.accordparent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.dalbenia.accordparent.fragment.MenuHomeFragment;

/** The app's home screen: hosts the home menu fragment under the action bar's menu. */
public class Theme2HomeActivity extends AppCompatActivity {
    /**
     * Public and static, so it can be read without an instance. Each onCreate points it at the
     * newest instance.
     */
    public static Activity mActivityObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme2_home);
        mActivityObj = this;
        // Only on the first creation: after recreation, the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new MenuHomeFragment(), MenuHomeFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the gate pass item is handled here; the return of true marks it as consumed.
        if (item.getItemId() == R.id.gate_pass) {
            startActivity(new Intent(this, GatePassTabbedActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
