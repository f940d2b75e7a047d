/*
 * Pager adapter with one page per banner. Each page is an ImageView made on demand, filled by
 * Picasso from the banner's image path and added to the pager's container. The same view object is
 * returned as the page key, then removed when the pager drops it.
 */
package com.dalbenia.accordparent.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.dalbenia.accordparent.activity.R;
import com.dalbenia.accordparent.model.BannersModelClass;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** One page a banner, its image loaded through Picasso. */
public class BannersPagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final ArrayList<BannersModelClass> banners;

    public BannersPagerAdapter(Activity activity, Context context, ArrayList<BannersModelClass> banners) {
        this.activity = activity;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Picasso loads the image asynchronously. If the load fails, the noimage drawable is shown
        // instead.
        Picasso.get().load(banners.get(position).getBannerImagePath()).error(R.drawable.noimage).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a page matches its key only
        // when the two are the same object.
        return view == object;
    }
}
