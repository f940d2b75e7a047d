/*
 * Binds classroom assignment models to recycler rows that show title, description, topic, due
 * date, date, subject and type, each parsed as HTML, and a "view more" control that opens the
 * assignment's alternate link. The constructor keeps the caller's list and loads one typeface from
 * assets, which each ViewHolder applies to its seven text fields. onBindViewHolder hides every
 * field that is null, empty or the literal text "null", and it stores the model as the view-more
 * view's tag. The click listener, set once per holder, reads that tag to get the URL.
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
import com.dalbenia.accordparent.model.GoogleClassRoomsAssignmentsModel;

import java.util.ArrayList;

public class GoogleClassRoomsAssignmentsRecyclerAdapter extends RecyclerView.Adapter<GoogleClassRoomsAssignmentsRecyclerAdapter.ViewHolder> {

    /**
     * The field holds the caller's list by reference, so its contents decide what is bound;
     * getItemCount reports 0 when the list is null.
     */
    private ArrayList<GoogleClassRoomsAssignmentsModel> assignmentList = new ArrayList<>();
    private Activity activity;
    private Typeface mLatoFont;
    private Context mContext;

    public GoogleClassRoomsAssignmentsRecyclerAdapter(Context context, Activity activity, ArrayList<GoogleClassRoomsAssignmentsModel> assignmentList) {
        mContext = context;
        this.activity = activity;
        this.assignmentList = assignmentList;
        // The typeface is created once per adapter, because loading it reads the font from assets;
        // all holders share this instance.
        mLatoFont = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Regular.ttf");
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTitle, mDate, mSubjectName, mType, mDescription, mTopic, mDueDate, mViewMore;

        public ViewHolder(View v) {
            super(v);
            mTitle = v.findViewById(R.id.txv_title);
            mDescription = v.findViewById(R.id.txv_desc);
            mTopic = v.findViewById(R.id.txv_topic);
            mDueDate = v.findViewById(R.id.txv_due_date);
            mDate = v.findViewById(R.id.txv_date);
            mSubjectName = v.findViewById(R.id.txv_subject);
            mType = v.findViewById(R.id.txv_type);
            mViewMore = v.findViewById(R.id.txv_view_more);
            // Only the title gets the bold style; the other text fields use the regular face. The
            // view-more view keeps its layout typeface.
            mTitle.setTypeface(mLatoFont, Typeface.BOLD);
            mDescription.setTypeface(mLatoFont);
            mTopic.setTypeface(mLatoFont);
            mDueDate.setTypeface(mLatoFont);
            mDate.setTypeface(mLatoFont);
            mSubjectName.setTypeface(mLatoFont);
            mType.setTypeface(mLatoFont);
            // The listener is registered once in the holder, so it cannot know its row; it reads
            // the model that onBindViewHolder last put in the view's tag.
            mViewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = ((GoogleClassRoomsAssignmentsModel) view.getTag()).getAlternateLink();
                    // The link is checked again at click time. A value that does not start with
                    // "http", such as a link with no scheme, produces a toast instead of opening.
                    if (url != null && url.length() > 0 && !url.equalsIgnoreCase("null")) {
                        if (url.startsWith("http")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                // The new-task flag is required here because mContext may not be
                                // an Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // If no installed app resolves the URL, nothing is started and no
                                // message is shown.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_google_class_rooms_assignments, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GoogleClassRoomsAssignmentsModel assignmentsModel = assignmentList.get(position);
        String title = assignmentsModel.getTitle();
        String description = assignmentsModel.getDescription();
        String topicName = assignmentsModel.getClassRoomTopicName();
        String dueDate = assignmentsModel.getDueDate();
        String date = assignmentsModel.getsDate();
        String subjectName = assignmentsModel.getSubjectName();
        String type = assignmentsModel.getType();
        String link = assignmentsModel.getAlternateLink();

        // Each field is shown only when it has real text and is set to GONE otherwise. This clears
        // text left over from a recycled row and removes the gap in the layout.
        if (title != null && title.length() > 0 && !title.equalsIgnoreCase("null")) {
            holder.mTitle.setVisibility(View.VISIBLE);
            holder.mTitle.setText(Html.fromHtml(title));
        } else {
            holder.mTitle.setVisibility(View.GONE);
        }

        if (description != null && description.length() > 0 && !description.equalsIgnoreCase("null")) {
            holder.mDescription.setVisibility(View.VISIBLE);
            holder.mDescription.setText(Html.fromHtml(description));
        } else {
            holder.mDescription.setVisibility(View.GONE);
        }

        if (topicName != null && topicName.length() > 0 && !topicName.equalsIgnoreCase("null")) {
            holder.mTopic.setVisibility(View.VISIBLE);
            // A bold label is placed before the topic inside the same HTML string. For example,
            // the topic "Algebra" renders as a bold "Topic Name : " followed by plain "Algebra".
            // Any tags inside the topic text are parsed as HTML too.
            holder.mTopic.setText(Html.fromHtml("<b>Topic Name : </b>" + topicName));
        } else {
            holder.mTopic.setVisibility(View.GONE);
        }

        if (dueDate != null && dueDate.length() > 0 && !dueDate.equalsIgnoreCase("null")) {
            holder.mDueDate.setVisibility(View.VISIBLE);
            // The due date gets a bold "Due Date : " label in the same way; the date string is
            // shown exactly as the model holds it.
            holder.mDueDate.setText(Html.fromHtml("<b>Due Date : </b>" + dueDate));
        } else {
            holder.mDueDate.setVisibility(View.GONE);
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

        if (type != null && type.length() > 0 && !type.equalsIgnoreCase("null")) {
            holder.mType.setVisibility(View.VISIBLE);
            holder.mType.setText(Html.fromHtml(type));
        } else {
            holder.mType.setVisibility(View.GONE);
        }

        // A missing link leaves an old tag in place, but the view is GONE, so that tag can never
        // be clicked.
        if (link != null && link.length() > 0 && !link.equalsIgnoreCase("null")) {
            holder.mViewMore.setVisibility(View.VISIBLE);
            holder.mViewMore.setTag(assignmentsModel);
        } else {
            holder.mViewMore.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView never calls onBindViewHolder
        // against it.
        if (assignmentList == null) {
            return 0;
        }
        return assignmentList.size();
    }

}
