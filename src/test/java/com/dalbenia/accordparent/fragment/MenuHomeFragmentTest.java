/*
 * Runs the home screen against the test server after a login and checks what it loads and where
 * each menu leads. It covers the header, banners, favourite pages, module menus, counters kept in
 * the session preferences, the gate pass option and the screens started by taps. The tests share
 * the home and server fields: launch sets home, and tap and click read it. Preference edits made
 * before launch steer what the screen does, and launching again replaces home with a new screen.
 */
package com.dalbenia.accordparent.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalbenia.accordparent.TestUtil;
import com.dalbenia.accordparent.activity.DesignMateContentActivity;
import com.dalbenia.accordparent.activity.FeeActivity;
import com.dalbenia.accordparent.activity.GatePassTabbedActivity;
import com.dalbenia.accordparent.activity.NavigationActivity;
import com.dalbenia.accordparent.activity.ProfileTabsActivity;
import com.dalbenia.accordparent.activity.R;
import com.dalbenia.accordparent.activity.SchoolStoreHomeActivity;
import com.dalbenia.accordparent.activity.Theme2HomeActivity;
import com.dalbenia.accordparent.activity.WebViewActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MenuHomeFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by the login before each test; its url is the base of the links the menus build.
     */
    private SchoolServer server;
    private Theme2HomeActivity home;

    @Before
    public void login() throws Exception {
        // Picasso takes its context from this content provider, which Robolectric does not start
        // on its own, so it is registered before any screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dalbenia.accordparent.activity.com.squareup.picasso");
        server = TestUtil.login(context);
    }

    private SharedPreferences session() {
        // The preferences named "" hold the session the app reads and writes; the tests commit()
        // their edits so they are in place before launch.
        return context.getSharedPreferences("", Context.MODE_PRIVATE);
    }

    /** Launches the home and waits until the module menus are in. */
    private Theme2HomeActivity launch() throws Exception {
        home = Robolectric.buildActivity(Theme2HomeActivity.class).setup().get();
        ListView menus = home.findViewById(R.id.lst_menus);
        // The module menus are filled from the server, so this waits for the list's adapter.
        TestUtil.idleUntil(() -> menus.getAdapter() != null);
        return home;
    }

    /** Taps the menu with this title in the module list, as the parent would, and answers the screen it opens. */
    private Intent tap(String title) throws Exception {
        click(title);
        TestUtil.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        // peek waits without consuming the started intent, and get then removes it, so consecutive
        // taps each see their own screen.
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Builds each module's view anew from the adapter and clicks the first direct child whose text
     * equals the title, so every child must be a TextView and the click listeners must be set in
     * getView. Throws an AssertionError naming the title when no menu matches.
     */
    private void click(String title) {
        ListView menus = home.findViewById(R.id.lst_menus);
        for (int i = 0; i < menus.getAdapter().getCount(); i++) {
            ViewGroup module = (ViewGroup) menus.getAdapter().getView(i, null, menus);
            for (int j = 0; j < module.getChildCount(); j++) {
                if (((TextView) module.getChildAt(j)).getText().toString().equals(title)) {
                    module.getChildAt(j).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no menu " + title);
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void showsTheHomeFromTheServer() throws Exception {
        launch();
        assertEquals("Anika Rao", ((TextView) home.findViewById(R.id.title)).getText().toString());
        assertEquals("Class 5 - A", ((TextView) home.findViewById(R.id.classname)).getText().toString());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.banner_view_pager)).getAdapter().getCount());
        // five favourites: two pages, so the dots show
        assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.indicator).getVisibility());
        assertEquals(3, ((ListView) home.findViewById(R.id.lst_menus)).getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_main).getVisibility());
        // The home stores 3 under "Announcement" and 6 under "Event" in the session.
        assertEquals(3, session().getInt("Announcement", 0));
        assertEquals(6, session().getInt("Event", 0));
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.gate_pass).isVisible());

        home.findViewById(R.id.details).performClick();
        assertEquals(ProfileTabsActivity.class.getName(), target(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void bannersStopScrollingOnceTheHomeIsLeft() throws Exception {
        ActivityController<Theme2HomeActivity> controller = Robolectric.buildActivity(Theme2HomeActivity.class).setup();
        ViewPager banners = controller.get().findViewById(R.id.banner_view_pager);
        TestUtil.idleUntil(() -> banners.getAdapter() != null);
        // Pausing leaves the home, after which the banners must not advance.
        controller.pause();

        // the timer would move to the second banner 3.5 s after it started
        long end = System.currentTimeMillis() + 4_000;
        // Each pass moves both wall-clock time and the main looper's clock forward, so a
        // background timer or a delayed post would both have run; 4 s passes the 3.5 s mark.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(0, banners.getCurrentItem());
    }

    @Test
    public void gatePassIsHiddenWithoutVisitorManagement() throws Exception {
        // With BranchIdKey set to "4", the home stores 0 under IsVisitorManagementEnabled and
        // hides gate pass. The -1 default tells a stored 0 apart from a missing key.
        session().edit().putString("BranchIdKey", "4").commit();
        launch();
        assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.gate_pass).isVisible());
        assertEquals(0, session().getInt("IsVisitorManagementEnabled", -1));
    }

    @Test
    public void anInactiveMenuShowsItsMessage() throws Exception {
        // The inactive list is kept in the session as JSON, and tapping that menu shows its
        // message in a dialog instead of opening a screen.
        session().edit().putString("InActiveMenus", "[{\"MasterMobileAppMenuId\":21,\"Message\":\"Fees are closed this week.\"}]").commit();
        launch();
        click("Fee Details");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Fees are closed this week.", message.getText().toString());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void learningOpensSubscribedOrAll() throws Exception {
        launch();
        Intent subscribed = tap("Learning");
        assertEquals(DesignMateContentActivity.class.getName(), target(subscribed));
        assertEquals("Subscribed", subscribed.getStringExtra("To"));

        // With an enrollment id of "102" stored, a fresh launch sends "All" instead of
        // "Subscribed".
        session().edit().putString("studentEnrollmentIdKey", "102").commit();
        launch();
        assertEquals("All", tap("Learning").getStringExtra("To"));
    }

    @Test
    public void namedMenusOpenTheirScreens() throws Exception {
        launch();
        // Each tap consumes its started intent, so the three checks read in order.
        assertEquals(FeeActivity.class.getName(), target(tap("Fee Details")));
        assertEquals(SchoolStoreHomeActivity.class.getName(), target(tap("School Store")));
        assertEquals(GatePassTabbedActivity.class.getName(), target(tap("Gate Pass")));
    }

    @Test
    public void linkMenusOpenTheWebScreenOrAChooser() throws Exception {
        launch();
        // the favourites pager's third cell
        ViewPager favourites = home.findViewById(R.id.pager);
        ViewGroup page = (ViewGroup) favourites.getAdapter().instantiateItem(favourites, 0);
        page.getChildAt(2).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), target(web));
        // The link is the server's url with the student and year ids appended.
        assertEquals(server.url() + "timetable?student=101&year=12", web.getStringExtra("URL"));
        assertEquals("Timetable", web.getStringExtra("Title"));

        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "Chooser";
        // Registering a resolver for the chooser action lets the started chooser resolve, and the
        // link travels inside it as its EXTRA_INTENT.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        Intent choose = tap("Library");
        assertEquals(Intent.ACTION_CHOOSER, choose.getAction());
        assertEquals("https://library.example/catalogue?student=101",
                ((Intent) choose.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void anyOtherMenuOpensNavigationAndClosesHome() throws Exception {
        launch();
        Intent other = tap("Exam Results");
        assertEquals(NavigationActivity.class.getName(), target(other));
        // Other menus open the navigation screen with a key and the menu's title, and the home
        // finishes.
        assertEquals("examresults", other.getStringExtra("ToActivity"));
        assertEquals("Exam Results", other.getStringExtra("MenuTitle"));
        assertTrue(home.isFinishing());
    }
}
