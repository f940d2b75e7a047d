/*
 * Binds classroom announcement models to recycler rows that show a title, a date and a subject,
 * each rendered from HTML, plus a "view more" control that opens the announcement's alternate link
 * in an external viewer. The constructor keeps the caller's list and loads one typeface from
 * assets, which every ViewHolder applies to its text views. onBindViewHolder hides any field that
 * is null, empty or the literal text "null", and it stores the whole model as the tag of the
 * view-more view. The click listener, set once per holder, reads that tag back to find the URL.
 */
package com.dalbenia.accordparent.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dalbenia.accordparent.activity.R;
import com.dalbenia.accordparent.model.GoogleClassRoomsAnnouncementsModel;

import java.util.ArrayList;

public class GoogleClassRoomsAnnouncementsRecyclerAdapter extends RecyclerView.Adapter<GoogleClassRoomsAnnouncementsRecyclerAdapter.ViewHolder> {

    /**
     * The field holds a reference to the caller's list, so changes the caller makes to that list
     * are what the adapter shows; getItemCount treats a null list as empty.
     */
    private ArrayList<GoogleClassRoomsAnnouncementsModel> announcementList = new ArrayList<>();
    private Activity activity;
    private Typeface mLatoFont;
    private Context mContext;

    public GoogleClassRoomsAnnouncementsRecyclerAdapter(Context context, Activity activity, ArrayList<GoogleClassRoomsAnnouncementsModel> announcementList) {
        mContext = context;
        this.activity = activity;
        this.announcementList = announcementList;
        // The typeface is loaded once here, not once per row, because creating it reads the font
        // file from assets; the inner ViewHolder reaches it through the enclosing adapter.
        mLatoFont = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Regular.ttf");
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTitle, mDate, mSubjectName, mViewMore;

        public ViewHolder(View v) {
            super(v);
            mTitle = v.findViewById(R.id.txv_title);
            mDate = v.findViewById(R.id.txv_date);
            mSubjectName = v.findViewById(R.id.txv_subject);
            mViewMore = v.findViewById(R.id.txv_view_more);
            mTitle.setTypeface(mLatoFont);
            mDate.setTypeface(mLatoFont);
            mSubjectName.setTypeface(mLatoFont);
            // The listener is attached once per holder, not on every bind, so it cannot capture a
            // row; it takes the current row's model from the view's tag, which onBindViewHolder
            // sets.
            mViewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = ((GoogleClassRoomsAnnouncementsModel) view.getTag()).getAlternateLink();
                    // The URL passes the same null, empty and "null" checks used when binding. A
                    // link that has no scheme fails the "http" prefix test and shows a toast; both
                    // http and https links pass.
                    if (url != null && url.length() > 0 && !url.equalsIgnoreCase("null")) {
                        if (url.startsWith("http")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // This flag is needed because mContext is a plain Context rather
                                // than an Activity, and starting an activity from a non-Activity
                                // context requires a new task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // resolveActivity returns null when no installed app can handle
                                // the URL; in that case the click does nothing.
                                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                                    mContext.startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            Toast.makeText(mContext,"Not a valid url",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_google_class_rooms_announcements, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GoogleClassRoomsAnnouncementsModel announcementsModel = announcementList.get(position);
        String title = announcementsModel.getTitle();
        String date = announcementsModel.getsDate();
        String subjectName = announcementsModel.getSubjectName();
        String link = announcementsModel.getAlternateLink();

        // Every field follows this pattern: it is shown and filled only when it holds real text,
        // and otherwise set to GONE. This stops a recycled row from keeping an earlier row's text
        // and collapses the empty space in the layout.
        if (title != null && title.length() > 0 && !title.equalsIgnoreCase("null")) {
            holder.mTitle.setVisibility(View.VISIBLE);
            holder.mTitle.setText(Html.fromHtml(title));
        } else {
            holder.mTitle.setVisibility(View.GONE);
        }

        if (date != null && date.length() > 0 && !date.equalsIgnoreCase("null")) {
            holder.mDate.setVisibility(View.VISIBLE);
            holder.mDate.setText(Html.fromHtml(date));
        } else {
            holder.mDate.setVisibility(View.GONE);
        }

        if (subjectName != null && subjectName.length() > 0 && !subjectName.equalsIgnoreCase("null")) {
            holder.mSubjectName.setVisibility(View.VISIBLE);
            holder.mSubjectName.setText(Html.fromHtml(subjectName));
        } else {
            holder.mSubjectName.setVisibility(View.GONE);
        }

        // When the link is missing, the tag is not refreshed, but the view is GONE, so it cannot
        // be clicked.
        if (link != null && link.length() > 0 && !link.equalsIgnoreCase("null")) {
            holder.mViewMore.setVisibility(View.VISIBLE);
            holder.mViewMore.setTag(announcementsModel);
        } else {
            holder.mViewMore.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (announcementList == null) {
            return 0;
        }
        return announcementList.size();
    }

}
