/*
 * List adapter with one row per module: the module name in bold, then each of its menus below it.
 * Tapping a menu hands that menu to the MoveToMenu callback, which opens its screen. Every row is
 * built new on each call, whether or not a recycled view is given.
 */
package com.dalbenia.accordparent.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalbenia.accordparent.activity.R;
import com.dalbenia.accordparent.interfaces.MoveToMenu;
import com.dalbenia.accordparent.model.MenuModelClass;
import com.dalbenia.accordparent.model.ModuleModelClass;

import java.util.ArrayList;

/** The home's module list: each module's name over its menus; a tap on a menu opens it. */
public class ModuleAdapter extends BaseAdapter {
    private final Context context;
    private final Activity activity;
    private final ArrayList<ModuleModelClass> modules;
    private final MoveToMenu moveToMenu;

    public ModuleAdapter(Context context, Activity activity, ArrayList<ModuleModelClass> modules, MoveToMenu moveToMenu) {
        this.context = context;
        this.activity = activity;
        this.modules = modules;
        this.moveToMenu = moveToMenu;
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a fresh row with fresh views and listeners is built each
        // time, and no earlier state can carry over.
        ModuleModelClass module = modules.get(position);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels, not density-independent units.
        row.setPadding(16, 16, 16, 8);
        TextView name = new TextView(activity);
        name.setText(module.getModuleName());
        name.setTypeface(Typeface.DEFAULT_BOLD);
        // The colour is read from the resource set of the given context.
        name.setTextColor(ContextCompat.getColor(context, R.color.ColorPrimary));
        row.addView(name);
        for (MenuModelClass menu : module.getMenus()) {
            TextView item = new TextView(activity);
            item.setText(menu.getMenuTitle());
            item.setPadding(32, 12, 16, 12);
            // Each lambda captures its own menu, so a tap opens the menu it shows.
            item.setOnClickListener(v -> moveToMenu.moveToMenu(menu));
            row.addView(item);
        }
        return row;
    }
}
