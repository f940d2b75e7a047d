/*
 * Checks the two classroom list adapters by binding rows built from JSON. Fields that are empty or
 * hold the text "null" are hidden, and rows without a link hide their view-more button. An http
 * link is opened with a view intent, while a link of another scheme only raises a toast. Rows are
 * bound straight through the adapter, without a RecyclerView laying them out.
 */
package com.dalbenia.accordparent.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dalbenia.accordparent.activity.R;
import com.dalbenia.accordparent.model.GoogleClassRoomsAnnouncementsModel;
import com.dalbenia.accordparent.model.GoogleClassRoomsAssignmentsModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GoogleClassRoomsAdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Gson's fromJson(String) reads leniently, so the test data's single quotes and unquoted names
     * are accepted. The type token keeps the element type that erasure would otherwise lose.
     */
    private static <T> ArrayList<T> rows(String json, TypeToken<ArrayList<T>> type) {
        return new Gson().fromJson(json, type.getType());
    }

    /**
     * Creates a holder for view type 0 under a throwaway FrameLayout parent and binds one position
     * to it, as RecyclerView would.
     */
    private <VH extends RecyclerView.ViewHolder> View bind(RecyclerView.Adapter<VH> adapter, int position) {
        VH holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void announcementsHideEmptyFieldsAndOpenTheLink() {
        ArrayList<GoogleClassRoomsAnnouncementsModel> list = rows("[{Title:'Sports day',SDate:'',SubjectName:'null',"
                + "AlternateLink:'https://classroom.example/a/1'},{Title:'No link',SDate:'01 Dec',SubjectName:'Art'}]",
                new TypeToken<ArrayList<GoogleClassRoomsAnnouncementsModel>>() {});
        // The adapters get the application context, so any activity they start is recorded on the
        // application's shadow.
        GoogleClassRoomsAnnouncementsRecyclerAdapter adapter = new GoogleClassRoomsAnnouncementsRecyclerAdapter(context, null, list);

        View first = bind(adapter, 0);
        assertEquals("Sports day", text(first, R.id.txv_title));
        // An SDate of "" and a SubjectName of "null" both count as no value and hide their views.
        assertEquals(View.GONE, first.findViewById(R.id.txv_date).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.txv_subject).getVisibility());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://classroom.example/a/1"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity for this view intent so that it resolves when the click starts it.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(view, browser);
        first.findViewById(R.id.txv_view_more).performClick();
        // The started intent is built by the adapter, so only its data is compared.
        assertEquals(view.getData(), shadowOf((android.app.Application) context).getNextStartedActivity().getData());

        View second = bind(adapter, 1);
        assertEquals("Art", text(second, R.id.txv_subject));
        // The second row has no AlternateLink, so view more is hidden.
        assertEquals(View.GONE, second.findViewById(R.id.txv_view_more).getVisibility());
    }

    @Test
    public void assignmentsHideEmptyFieldsAndRefuseANonHttpLink() {
        ArrayList<GoogleClassRoomsAssignmentsModel> list = rows("[{Title:'Essay',Description:'null',ClassRoomTopicName:'Poems',"
                + "DueDate:'20 Dec',SDate:'15 Dec',SubjectName:'English',Type:'',AlternateLink:'ftp://files/1'},{Title:'Quiz'}]",
                new TypeToken<ArrayList<GoogleClassRoomsAssignmentsModel>>() {});
        GoogleClassRoomsAssignmentsRecyclerAdapter adapter = new GoogleClassRoomsAssignmentsRecyclerAdapter(context, null, list);

        View first = bind(adapter, 0);
        assertEquals(View.GONE, first.findViewById(R.id.txv_desc).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.txv_type).getVisibility());
        // Fields that are shown take a label prefix, such as "Topic Name : " or "Due Date : ".
        assertEquals("Topic Name : Poems", text(first, R.id.txv_topic));
        assertEquals("Due Date : 20 Dec", text(first, R.id.txv_due_date));
        first.findViewById(R.id.txv_view_more).performClick();
        // The ftp link is refused with a toast and nothing is started.
        assertEquals("Not a valid url", ShadowToast.getTextOfLatestToast());

        View second = bind(adapter, 1);
        // Fields missing from the JSON stay null in the model, so a row with only a Title hides
        // its topic and view more.
        assertEquals(View.GONE, second.findViewById(R.id.txv_topic).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.txv_view_more).getVisibility());
    }
}
