/*
 * Fills a grid with one cell per label in web. Each cell shows the label and the drawable whose
 * resource id sits at the same index in imagesIds. The length of web sets the cell count, so
 * imagesIds needs at least that many entries. Cells are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.dalbenia.accordparent.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbenia.accordparent.activity.R;

public class GridAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    private final String[] web;
    private final int[] imagesIds;
    private Typeface fontMuseo;
    Context context;

    public GridAdapter(Context context, String[] web, int[] imgId) {
        this.context = context;
        this.web = web;
        imagesIds = imgId;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The typeface is loaded once per adapter and applied to each new cell's label in getView.
        fontMuseo = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

    @Override
    public int getCount() {
        return web.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public static class ViewHolder {
        TextView title;
        ImageView imageView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View grid;
        ViewHolder holder;
        // A cell is inflated only when no recycled view is offered; the holder saves the lookups,
        // and the typeface is set only once per cell.
        if (convertView == null) {
            holder = new ViewHolder();
            grid = inflater.inflate(R.layout.custom_grid, null);
            holder.title = grid.findViewById(R.id.grid_item_label);
            holder.imageView = grid.findViewById(R.id.grid_item_image);
            holder.title.setTypeface(fontMuseo);
            grid.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            grid = convertView;
        }
        // The label and image are set on every call, because a recycled cell still shows the
        // content of its former position.
        holder.title.setText(web[position]);
        holder.imageView.setImageResource(imagesIds[position]);
        return grid;
    }
}
