/*
 * Splits the favourite menus into pages of four horizontal cells. Each cell shows a menu title,
 * and a tap hands that menu to the MoveToMenu callback, which opens the screen. Page n holds menus
 * 4n to 4n+3, and the last page holds whatever is left.
 */
package com.dalbenia.accordparent.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.dalbenia.accordparent.activity.R;
import com.dalbenia.accordparent.interfaces.MoveToMenu;
import com.dalbenia.accordparent.model.MenuModelClass;

import java.util.ArrayList;

/** The favourite menus, four to a page; a tap on one opens it. */
public class FavouriteViewPagerAdapter extends PagerAdapter {
    private static final int PER_PAGE = 4;
    private final Context context;
    private final Activity activity;
    private final ArrayList<MenuModelClass> menus;
    private final MoveToMenu moveToMenu;

    public FavouriteViewPagerAdapter(Context context, Activity activity, ArrayList<MenuModelClass> menus, MoveToMenu moveToMenu) {
        this.context = context;
        this.activity = activity;
        this.menus = menus;
        this.moveToMenu = moveToMenu;
    }

    @Override
    public int getCount() {
        // Rounds up: 9 menus give (9 + 3) / 4 = 3 pages, 8 give 2, and 0 give no pages.
        return (menus.size() + PER_PAGE - 1) / PER_PAGE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(activity);
        // With 9 menus, page 2 runs i from 8 up to min(9, 12) = 9, so that page holds a single
        // cell.
        for (int i = position * PER_PAGE; i < Math.min(menus.size(), (position + 1) * PER_PAGE); i++) {
            MenuModelClass menu = menus.get(i);
            TextView cell = new TextView(activity);
            cell.setText(menu.getMenuTitle());
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(ContextCompat.getColor(context, R.color.ColorPrimary));
            cell.setOnClickListener(v -> moveToMenu.moveToMenu(menu));
            // A width of 0 with weight 1 gives each cell an equal share of the page's width, so
            // one cell alone fills the whole page.
            page.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
