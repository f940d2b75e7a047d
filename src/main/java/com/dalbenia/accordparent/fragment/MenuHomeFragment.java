/*
 * Runs the home screen for the user whose ids are stored in shared preferences. Each resume fills
 * a profile header and then starts a chain of Retrofit calls: banners, then favourite menus, then
 * badge counts, then the module menu, each started from the previous callback. Banners autoscroll
 * on a Timer whose task posts back to the main thread. The favourite pager and module list get
 * adapters that call back into moveToMenu, which blocks inactive menus and otherwise routes by
 * menu name, web view URL, redirect URL or NavigationActivity. Every step shares one progress
 * dialog and the ids read in onActivityCreated, which must run before onResume.
 */
package com.dalbenia.accordparent.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalbenia.accordparent.activity.DesignMateContentActivity;
import com.dalbenia.accordparent.activity.FeeActivity;
import com.dalbenia.accordparent.activity.GatePassTabbedActivity;
import com.dalbenia.accordparent.activity.NavigationActivity;
import com.dalbenia.accordparent.activity.ProfileTabsActivity;
import com.dalbenia.accordparent.activity.R;
import com.dalbenia.accordparent.activity.SchoolStoreHomeActivity;
import com.dalbenia.accordparent.activity.SoapObjectProvider;
import com.dalbenia.accordparent.activity.WebViewActivity;
import com.dalbenia.accordparent.adapter.BannersPagerAdapter;
import com.dalbenia.accordparent.adapter.FavouriteViewPagerAdapter;
import com.dalbenia.accordparent.adapter.ModuleAdapter;
import com.dalbenia.accordparent.interfaces.MoveToMenu;
import com.dalbenia.accordparent.model.ApiResponse;
import com.dalbenia.accordparent.model.BadgeCountModel;
import com.dalbenia.accordparent.model.BannersModelClass;
import com.dalbenia.accordparent.model.DesignMateCoursePacksModel;
import com.dalbenia.accordparent.model.MenuModelClass;
import com.dalbenia.accordparent.model.ModuleModelClass;
import com.dalbenia.accordparent.model.StudentInActiveMenusModel;
import com.dalbenia.accordparent.services.ApiClient;
import com.dalbenia.accordparent.services.ApiInterface;
import com.dalbenia.accordparent.utils.NonScrollListView;
import com.dalbenia.accordparent.utils.RoundedTransformation;
import com.dalbenia.accordparent.utils.TransparentProgressDialog;
import com.dalbenia.accordparent.utils.Utility;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment implements MoveToMenu itself and hands itself to both adapters, so taps on
 * favourite or module items arrive in moveToMenu below.
 */
@SuppressWarnings("deprecation")
public class MenuHomeFragment extends Fragment implements MoveToMenu {
    public static final String TAG = MenuHomeFragment.class.getCanonicalName();
    /**
     * Header strings read in onActivityCreated; each lookup falls back to the field's current
     * value, so a missing key leaves it null.
     */
    String profilePicPath, name, branchStr, section, classnameStr;
    TextView branch, classname, title;
    private ImageView icon;
    private RelativeLayout profile;
    private NonScrollListView mMenus;
    private ViewPager pager;
    private CirclePageIndicator mIndicator;
    private LinearLayout mMainLL;
    private RelativeLayout mFavouritesRL;
    private ScrollView mScrl;
    private Activity myActivity;
    private MoveToMenu moveToMenu;
    private Context context;
    private String organizationName;
    private ConnectivityManager conMgr;
    private TransparentProgressDialog mProgressbar;
    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor mEditor;
    /**
     * isVisitorManagementEnabled starts at 0, so the gate pass item stays hidden until a menu
     * response with a flag of 1 arrives; languageId is sent with the favourite and module menu
     * requests.
     */
    private int isVisitorManagementEnabled, languageId;
    private MenuItem gatePassMenuItem;
    /**
     * The ids stay strings and are parsed with Integer.parseInt at each request; the "0" defaults
     * apply only when a key is absent, and a stored value that is not a decimal integer makes
     * parseInt throw NumberFormatException.
     */
    private String userID = "0";
    private String studentEnrollmentID = "0";
    private String orgId = "0";
    private String userTypeId = "0";
    private String branchId = "0";
    private String academicYearId = "0";
    /**
     * Filled together with masterClassId by the learning lookup and passed to the course-pack
     * request.
     */
    private String dbName = "";

    /**
     * Both lists are replaced by the response body on each successful load rather than filled in
     * place.
     */
    private ArrayList<ModuleModelClass> modules = new ArrayList<>();
    private ArrayList<MenuModelClass> favouriteMenus = new ArrayList<>();
    /**
     * Menus the student may not open, each paired with the message shown instead; moveToMenu
     * matches them by menu id.
     */
    private ArrayList<StudentInActiveMenusModel> studentInActiveMenus = new ArrayList<>();
    private ViewPager mBannerViewPager;
    private CirclePageIndicator mCircleIndicator;
    private ArrayList<BannersModelClass> listOfBanners;
    private Timer timer;
    /**
     * The index of the next banner the autoscroll moves to; the runnable wraps it to 0 when it
     * reaches the banner count.
     */
    private int currentPage;

    //predefined delay and period before autoscrolling banners
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;

    /**
     * Set from the first row of the learning lookup and used only by the course-pack request.
     */
    private int masterClassId;

    public MenuHomeFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_menu_home,
                container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment, and the gate pass
        // item is never looked up.
        setHasOptionsMenu(true);
        myActivity = getActivity();
        // The application context is used for preferences, toasts and intents; dialogs get
        // myActivity because an AlertDialog needs an activity window.
        context = myActivity.getApplicationContext();
        // Both adapters receive this reference, so their item taps reach moveToMenu in this
        // fragment.
        moveToMenu = this;
        mSharedPref = context.getSharedPreferences("", Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();
        organizationName = mSharedPref.getString("OrganisationNameKey", organizationName);
        userID = mSharedPref.getString("UseridKey", userID);
        studentEnrollmentID = mSharedPref.getString("studentEnrollmentIdKey", studentEnrollmentID);
        academicYearId = mSharedPref.getString("academicyearIdKey", academicYearId);
        orgId = mSharedPref.getString("orgnizationIdKey", orgId);
        userTypeId = mSharedPref.getString("UserTypeIdKey", userTypeId);
        branchId = mSharedPref.getString("BranchIdKey", branchId);
        languageId = mSharedPref.getInt("ChangedLanguageId", 0);
        // The "[]" default makes Gson return an empty list, so moveToMenu blocks nothing when the
        // key is absent.
        String inactivemenus = mSharedPref.getString("InActiveMenus", "[]");
        profilePicPath = mSharedPref.getString("ProfilePicPath", profilePicPath);
        name = mSharedPref.getString("Name", name);
        branchStr = mSharedPref.getString("branchnameKey", branchStr);
        section = mSharedPref.getString("SectionNameKey", section);
        classnameStr = mSharedPref.getString("Class", classnameStr);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // StudentInActiveMenusModel objects rather than generic maps.
        studentInActiveMenus = new Gson().<ArrayList<StudentInActiveMenusModel>>fromJson(inactivemenus, new TypeToken<ArrayList<StudentInActiveMenusModel>>() {
        }.getType());
    }

    /**
     * Binds the views and fills the header, then starts the load chain: banners, then favourite
     * menus, then badge counts, then the module menu. It runs on every onResume, so getView() must
     * be non-null and the progress dialog is created again each time.
     */
    private void initializations() {
        // A new dialog is created on every resume, and the callbacks below dismiss whichever
        // instance the field holds when they run.
        mProgressbar = new TransparentProgressDialog(myActivity, R.drawable.spinner_loading_imag);
        title = getView().findViewById(com.mukesh.R.id.title);
        classname = getView().findViewById(R.id.classname);
        branch = getView().findViewById(R.id.branch);
        icon = getView().findViewById(com.mukesh.R.id.icon);
        profile = getView().findViewById(R.id.details);
        mMainLL = getView().findViewById(R.id.ll_main);
        mFavouritesRL = getView().findViewById(R.id.rl_favourites);
        pager = getView().findViewById(R.id.pager);
        mIndicator = getView().findViewById(R.id.indicator);
        mScrl = getView().findViewById(R.id.scrl);
        mMenus = getView().findViewById(R.id.lst_menus);
        mMenus.setDividerHeight(0);

        mBannerViewPager = getView().findViewById(R.id.banner_view_pager);
        mCircleIndicator = getView().findViewById(R.id.circle_indicator);
        // The main block stays hidden until getMenus receives a successful response and shows it.
        mMainLL.setVisibility(View.GONE);
        profile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent editActivity = new Intent(context,
                        ProfileTabsActivity.class);
                startActivity(editActivity);
            }
        });
        title.setText(name);
        // String concatenation turns a missing class or section into the text "null", for example
        // "null - A".
        classname.setText(classnameStr + " - " + section);
        branch.setText(branchStr);
        // A real picture is loaded only when the path is non-null, non-empty and not the literal
        // text "null"; any other path falls back to the default student image. Both are rounded
        // and resized to 100 by 100.
        if (profilePicPath != null && !profilePicPath.equalsIgnoreCase("null")
                && profilePicPath.length() > 0) {
            Picasso.get().load(profilePicPath).error(R.drawable.nopicture)
                    .transform(new RoundedTransformation(100, 2)).resize(100, 100)
                    .centerCrop().into(icon);
        } else {
            Picasso.get().load(R.drawable.default_student)
                    .transform(new RoundedTransformation(100, 2)).resize(100, 100)
                    .centerCrop().into(icon);
        }
        // Starts the chain here; the direct badge call in onResume runs separately from it.
        getFavouriteMenuList();
    }


    private void loadStudentBadgeData() {
        // The check needs an active network that is both available and connected. Otherwise only a
        // toast appears, and neither badge counts nor menus are requested on this path.
        conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            getStudentBadgeCounts();
        } else {
            Toast.makeText(context, "Check your Network Connection",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void getStudentBadgeCounts() {
        // Sends the enrollment, academic year and organisation ids with the school API key; the
        // response is delivered to the callback below.
        Call<BadgeCountModel> badgeCountData = ApiClient.getClient1(context).create(ApiInterface.class).GetStudentBadgeCounts(Integer.parseInt(studentEnrollmentID), Integer.parseInt(academicYearId), Integer.parseInt(orgId), Utility.getSchoolApiKey(context));
        badgeCountData.enqueue(new Callback<BadgeCountModel>() {
            @Override
            public void onResponse(Call<BadgeCountModel> call, Response<BadgeCountModel> response) {
                if (response != null && response.body() != null){
                    BadgeCountModel badgeCountModel = response.body();
                    // Each count is stored under its own preference key, with the gallery count
                    // stored under "Event". commit writes synchronously, so the values are saved
                    // before getMenuData runs.
                    mEditor.putInt("Announcement", badgeCountModel.getAnnouncementCount());
                    mEditor.putInt("Message", badgeCountModel.getMessagesCount());
                    mEditor.putInt("Assignments", badgeCountModel.getAssignmentCount());
                    mEditor.putInt("Diary", badgeCountModel.getDairyCount());
                    mEditor.putInt("Event", badgeCountModel.getGalleryCount());
                    mEditor.commit();
                    // The module menu is requested only after the badge counts are stored, so the
                    // menu adapter built later can read the new values.
                    getMenuData();
                }else{
                    // A response with no body takes the same route as a failed call: dismiss the
                    // dialog and show the generic alert.
                    if (myActivity != null) {
                        if (mProgressbar != null) {
                            if (mProgressbar.isShowing()) {
                                mProgressbar.dismiss();
                            }
                        }
                    }
                    Utility.showAlertDialog(myActivity);
                }
            }

            @Override
            public void onFailure(Call<BadgeCountModel> call, Throwable t) {
                if (myActivity != null) {
                    if (mProgressbar != null) {
                        if (mProgressbar.isShowing()) {
                            mProgressbar.dismiss();
                        }
                    }
                }
                Utility.showAlertDialog(myActivity);
            }
        });
    }

    private void getMenuData() {
        // This local variable shadows the conMgr field; the connectivity test is the same as in
        // loadStudentBadgeData.
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            getMenus();
        } else {
            Toast.makeText(context, "Check your Network Connection",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void getMenus() {
        // Sends the organisation, user type, branch and language ids, so the module list depends
        // on the stored user type and chosen language.
        Call<ArrayList<ModuleModelClass>> menuDataCall = ApiClient.getClient1(context).create(ApiInterface.class).GetMenuList(Integer.parseInt(orgId), Integer.parseInt(userTypeId), Integer.parseInt(branchId), languageId, Utility.getSchoolApiKey(context));
        menuDataCall.enqueue(new Callback<ArrayList<ModuleModelClass>>() {
            @Override
            public void onResponse(Call<ArrayList<ModuleModelClass>> call, Response<ArrayList<ModuleModelClass>> response) {
                if (response != null && response.body() != null) {
                    // The previous list is emptied before the field switches to the response list,
                    // which the new adapter then holds.
                    modules.clear();
                    modules = response.body();
                    ModuleAdapter adapter = new ModuleAdapter(context, myActivity,
                            modules, moveToMenu);
                    mMenus.setAdapter(adapter);
                    // Scrolls the page back to the top so the refreshed list is shown from its
                    // first module.
                    mScrl.smoothScrollTo(0, 0);
                    ModuleModelClass mmc = null;
                    // Only the first module's flag decides gate pass visibility. It is saved for
                    // other screens and applied to the menu item when the options menu already
                    // exists.
                    if (modules != null && modules.size() > 0) {
                        mmc = modules.get(0);
                        if (mmc != null) {
                            isVisitorManagementEnabled = mmc.getIsVisitorManagementEnabled();
                            mEditor.putInt("IsVisitorManagementEnabled", isVisitorManagementEnabled);
                            mEditor.commit();
                            // The item is null if the options menu has not been created yet;
                            // onCreateOptionsMenu then applies the stored flag later.
                            if (gatePassMenuItem != null) {
                                if (isVisitorManagementEnabled == 1) {
                                    gatePassMenuItem.setVisible(true);
                                } else {
                                    gatePassMenuItem.setVisible(false);
                                }
                            }
                        }
                    }
                    // The main block becomes visible only here, after a successful menu response,
                    // and the load dialog is closed.
                    mMainLL.setVisibility(View.VISIBLE);
                    if (mProgressbar != null) {
                        if (mProgressbar.isShowing()) {
                            mProgressbar.dismiss();
                        }
                    }
                } else {
                    if (myActivity != null) {
                        if (mProgressbar != null) {
                            if (mProgressbar.isShowing()) {
                                mProgressbar.dismiss();
                            }
                        }
                    }
                    Utility.showAlertDialog(myActivity);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ModuleModelClass>> call, Throwable t) {
                if (mProgressbar != null) {
                    if (mProgressbar.isShowing()) {
                        mProgressbar.dismiss();
                    }
                }
                Utility.showAlertDialog(myActivity);
            }
        });
    }

    /**
     * Checks connectivity, then starts the banner request, which leads on to favourites, badges
     * and menus.
     */
    private void getFavouriteMenuList() {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            // Banners go first; a banner response leads to getFavouriteMenus whether or not it
            // returned any banners.
            getBannersByBranch();
        } else {
            Toast.makeText(context, "Check your Network Connection",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void getFavouriteMenus() {
        Call<ArrayList<MenuModelClass>> menuDataCall = ApiClient.getClient1(context).create(ApiInterface.class).GetFavouriteMenuList(Integer.parseInt(orgId), Integer.parseInt(userTypeId), Integer.parseInt(branchId), languageId, Utility.getSchoolApiKey(context));
        menuDataCall.enqueue(new Callback<ArrayList<MenuModelClass>>() {
            @Override
            public void onResponse(Call<ArrayList<MenuModelClass>> call, Response<ArrayList<MenuModelClass>> response) {
                if (response != null && response.body() != null) {
                    favouriteMenus.clear();
                    // The response list replaces the field, and the new pager adapter is built
                    // over it.
                    favouriteMenus = response.body();
                    FavouriteViewPagerAdapter adapter = new FavouriteViewPagerAdapter(context, myActivity,
                            favouriteMenus, moveToMenu);
                    pager.setAdapter(adapter);
                    mIndicator.setViewPager(pager);
                    // With no favourites the whole section is hidden; the page indicator appears
                    // only for five or more, so 4 favourites hide it and 5 show it.
                    if (favouriteMenus.size() > 0) {
                        mFavouritesRL.setVisibility(View.VISIBLE);
                        if (favouriteMenus.size() > 4) {
                            mIndicator.setVisibility(View.VISIBLE);
                        } else {
                            mIndicator.setVisibility(View.GONE);
                        }
                    } else {
                        mFavouritesRL.setVisibility(View.GONE);
                    }
                    // Badge counts, and then the module menu, are requested only after a
                    // favourites response with a body.
                    loadStudentBadgeData();
                } else {
                    if (mProgressbar != null) {
                        if (mProgressbar.isShowing()) {
                            mProgressbar.dismiss();
                        }
                    }
                    Utility.showAlertDialog(myActivity);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<MenuModelClass>> call, Throwable t) {
                if (mProgressbar != null) {
                    if (mProgressbar.isShowing()) {
                        mProgressbar.dismiss();
                    }
                }
                Utility.showAlertDialog(myActivity);
            }
        });
    }

    /**
     * The dialog shown here is dismissed when the banner response arrives, before favourites are
     * requested. A null or empty banner list still continues to the favourites. Only a failed call
     * stops the chain with an alert.
     */
    private void getBannersByBranch() {
        if (mProgressbar != null) {
            if (!mProgressbar.isShowing()) {
                mProgressbar.show();
            }
        }
        int moduleId = 19;
        Call<ArrayList<BannersModelClass>> bannerListData = ApiClient.getClient1(context).create(ApiInterface.class).getBannersByBranch(moduleId, Integer.parseInt(branchId), Utility.getSchoolApiKey(context));
        bannerListData.enqueue(new Callback<ArrayList<BannersModelClass>>() {
            @Override
            public void onResponse(Call<ArrayList<BannersModelClass>> call, Response<ArrayList<BannersModelClass>> response) {
                if (mProgressbar != null) {
                    if (mProgressbar.isShowing()) {
                        mProgressbar.dismiss();
                    }
                }
                if (response != null && response.body() != null) {
                    listOfBanners = response.body();
                    // The pager adapter and the autoscroll timer are set up only when at least one
                    // banner is returned, so an empty list starts no timer.
                    if (listOfBanners != null && listOfBanners.size() > 0) {
                        BannersPagerAdapter adapterBanner = new BannersPagerAdapter(myActivity, context, listOfBanners);
                        mBannerViewPager.setAdapter(adapterBanner);
                        enableAutoScroll();
                    }
                }
                getFavouriteMenus();
            }

            @Override
            public void onFailure(Call<ArrayList<BannersModelClass>> call, Throwable t) {
                if (mProgressbar != null) {
                    if (mProgressbar.isShowing()) {
                        mProgressbar.dismiss();
                    }
                }
                Utility.showAlertDialog(myActivity);
            }
        });
    }

    /**
     * A Timer thread fires the task, and posting to a Handler created here runs update on the
     * calling thread. Retrofit on Android delivers its callbacks on the main thread, so the
     * ViewPager is only touched there.
     */
    private void enableAutoScroll() {
        final Handler handler = new Handler();
        final Runnable update = new Runnable() {
            public void run() {
                // With 3 banners, currentPage runs 0, 1, 2; when it reaches 3 it is reset to 0, so
                // the pager loops back to the first banner.
                if (currentPage == listOfBanners.size()) {
                    currentPage = 0;
                }
                // The post-increment moves the pager to the current index and then advances the
                // counter, so the next tick goes to the following banner.
                mBannerViewPager.setCurrentItem(currentPage++, true);
            }
        };

        // Each banner load replaces the previous timer, and onPause cancels it.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(); // This will create a new Thread
        // With DELAY_MS of 500 and PERIOD_MS of 3000, the first move happens after half a second
        // and then every three seconds, at 0.5 s, 3.5 s, 6.5 s and so on.
        timer.schedule(new TimerTask() { // task to be scheduled

            @Override
            public void run() {
                handler.post(update);
            }
        }, DELAY_MS, PERIOD_MS);
    }

    @Override
    public void onResume() {
        // initializations needs getView(), which is set once onCreateView has returned, and it
        // must run before mSharedPref is read below.
        initializations();
        String username = mSharedPref.getString("usernamekey", "");

        Bundle params = new Bundle();
        params.putString("user_name", username);
        // Logs a PAGE_MENU_HOME analytics event carrying the stored user name, or an empty string
        // when none is stored.
        FirebaseAnalytics.getInstance(myActivity).logEvent("PAGE_MENU_HOME", params);

        // This badge request is separate from the one the favourites callback makes. Each
        // successful badge response calls getMenuData, so a single resume can request the module
        // menu twice.
        loadStudentBadgeData();
        super.onResume();
    }

    @Override
    public void onPause() {
        // mProgressbar is not null-checked here because onResume always creates it before a pause
        // can happen.
        if (mProgressbar.isShowing()) {
            mProgressbar.dismiss();
        }
        // onResume loads the banners again, which starts a new timer.
        if (timer != null) {
            timer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only items already in the menu are adjusted; nothing is inflated here. Home and search
        // are hidden on this screen.
        if (menu != null) {
            MenuItem homeitem = menu.findItem(R.id.action_home);
            MenuItem search = menu.findItem(R.id.action_search);
            if (homeitem != null) {
                homeitem.setVisible(false);
            }
            if (search != null) {
                search.setVisible(false);
            }
            // Kept in a field so the menu callback in getMenus can show or hide the item once the
            // flag arrives.
            gatePassMenuItem = menu.findItem(R.id.gate_pass);
            if (gatePassMenuItem != null) {
                if (isVisitorManagementEnabled == 1) {
                    gatePassMenuItem.setVisible(true);
                } else {
                    gatePassMenuItem.setVisible(false);
                }
            }
        }
    }

    @Override
    public void moveToMenu(MenuModelClass mmc) {
        int id = mmc.getMenuId();
        String msg = "";
        boolean isNeedtoshow = false;

        // Stops at the first inactive entry whose id matches, and uses that entry's message.
        for (StudentInActiveMenusModel menu : studentInActiveMenus) {
            if (id == menu.getMasterMobileAppMenuId()) {
                isNeedtoshow = true;
                msg = menu.getMessage();
                break;
            }
        }

        // The dialog cannot be cancelled by tapping outside it; only Ok closes it, and no screen
        // is opened.
        if (isNeedtoshow) {
            new AlertDialog.Builder(myActivity)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setTitle("Alert")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).show();
        } else {

            // Routing order matters. The four named screens take precedence over any URL, a web
            // view URL takes precedence over a redirect URL, and only a menu with neither goes to
            // NavigationActivity.
            String url = mmc.getRedirectURL();
            String webview = mmc.getWebViewURL();
            String toActivity = mmc.getMenuName();

            // Names are compared case-insensitively, so "FeeDetails" matches "feedetails"; a null
            // name skips all four checks.
            if (toActivity != null && toActivity.equalsIgnoreCase("designmatecontent")) {
                if (Utility.hasNetworkConnection(context)) {
                    new GetStudentDetailsLearning().execute();
                } else {
                    Toast.makeText(context, "Check your Network Connection",
                            Toast.LENGTH_SHORT).show();
                }
            } else if (toActivity != null && toActivity.equalsIgnoreCase("feedetails")) {
                startActivity(new Intent(context, FeeActivity.class));
            } else if (toActivity != null && toActivity.equalsIgnoreCase("schoolstore")) {
                startActivity(new Intent(context, SchoolStoreHomeActivity.class));
            } else if (toActivity != null && toActivity.equalsIgnoreCase("gate_pass")) {
                startActivity(new Intent(context, GatePassTabbedActivity.class));
            } else if (webview != null && webview.length() > 0 && !webview.equalsIgnoreCase("null")) {

                // Both kinds of URL go through Utility.formURL before use; the web view variant
                // opens in-app with the menu title as the screen title.
                webview = Utility.formURL(context, webview);
                Intent detailIntent = new Intent(context,
                        WebViewActivity.class);
                detailIntent.putExtra("URL", webview);
                detailIntent.putExtra("Title", mmc.getMenuTitle());
                startActivity(detailIntent);

            } else if ((url != null) && (url.length() > 0) && (!url.equalsIgnoreCase("null"))) {
                url = Utility.formURL(context, url);
                Intent browserIntent = new Intent("android.intent.action.VIEW");
                browserIntent.setData(Uri.parse(url));

                // The chooser is started only if something can handle the VIEW intent; if nothing
                // can, the tap does nothing.
                Intent chooser = Intent.createChooser(browserIntent,
                        "Choose");
                if (chooser.resolveActivity(context.getPackageManager()) != null) {
                    startActivity(chooser);
                }
            } else {

                // Fallback route. The menu name and title go to NavigationActivity as extras, and
                // the host activity is then finished, so this screen leaves the back stack.
                Intent intent = new Intent(context,
                        NavigationActivity.class);
                intent.putExtra("ToActivity", toActivity);
                intent.putExtra("MenuTitle", mmc.getMenuTitle());
                startActivity(intent);
                myActivity.finish();
            }
        }
    }

    /**
     * An inner non-static class, so it reads the fragment's ids, context and dialog directly. It
     * writes masterClassId and dbName before getCoursePacks reads them.
     */
    public class GetStudentDetailsLearning extends AsyncTask<String, String, String> {
        /**
         * Set on the background thread and read in onPostExecute; it stays null when the SOAP call
         * throws.
         */
        SoapObject soapObject;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the dialog can be shown
            // safely here.
            if (!mProgressbar.isShowing()) {
                mProgressbar.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Exceptions are only printed. The resulting null soapObject is what makes
                // onPostExecute show the alert; the returned string is not used.
                soapObject = SoapObjectProvider.GetStudentDetailsLearning(context, Integer.parseInt(studentEnrollmentID), Integer.parseInt(academicYearId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before parsing, and getCoursePacks shows it again while its
            // own request runs.
            if (mProgressbar.isShowing()) {
                mProgressbar.dismiss();
            }

            if (soapObject != null) {
                try {
                    if (soapObject.getProperty("GetStudentDetails_LearningResult") != null) {
                        String str = soapObject.getProperty(
                                "GetStudentDetails_LearningResult").toString();
                        JSONArray jsonArr = new JSONArray(str);
                        // Only the first row is read. If the array is empty, masterClassId and
                        // dbName keep whatever they held before, and getCoursePacks still runs.
                        if (jsonArr.length() > 0) {
                            JSONObject jsonObj = jsonArr.getJSONObject(0);
                            masterClassId = jsonObj.getInt("MasterClassID");
                            dbName = jsonObj.getString("DBName");
                        }
                        if (Utility.hasNetworkConnection(context)) {
                            getCoursePacks();
                        } else {
                            Toast.makeText(context, "Check your Network Connection", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Utility.showAlertDialog(myActivity);
                    }
                } catch (Exception e) {
                    Utility.showAlertDialog(myActivity);
                    e.printStackTrace();
                }
            } else {
                Utility.showAlertDialog(myActivity);
            }
        }
    }

    private void getCoursePacks() {
        if (mProgressbar != null) {
            if (!mProgressbar.isShowing()) {
                mProgressbar.show();
            }
        }
        // Uses ApiClient.getClient() without a context, and the request carries no school API key,
        // unlike the other requests here.
        ApiInterface apiLearningService = ApiClient.getClient()
                .create(ApiInterface.class);
        Call<ApiResponse<DesignMateCoursePacksModel>> apiCall = apiLearningService
                .getDesignMateSubscribedCoursePacks(masterClassId, Integer.parseInt(studentEnrollmentID), dbName);
        apiCall.enqueue(new Callback<ApiResponse<DesignMateCoursePacksModel>>() {

            @Override
            public void onResponse(Call<ApiResponse<DesignMateCoursePacksModel>> call, Response<ApiResponse<DesignMateCoursePacksModel>> response) {
                if (mProgressbar != null) {
                    if (mProgressbar.isShowing()) {
                        mProgressbar.dismiss();
                    }
                }
                // Status 1 with at least one course pack opens the "Subscribed" view. Status 1
                // with an empty result, or any other status, opens "All"; for example, status 0
                // goes to "All" whatever the result holds.
                if (response.body() != null) {
                    int status = response.body().getStatus();
                    Intent learningIntent = new Intent(context, DesignMateContentActivity.class);
                    if (status == 1) {
                        if (response.body().getResult().size() > 0) {
                            learningIntent.putExtra("To", "Subscribed");
                        } else {
                            learningIntent.putExtra("To", "All");
                        }
                    } else {
                        learningIntent.putExtra("To", "All");
                    }
                    // The content activity opens whenever the body is present; only a missing body
                    // or a failed call leads to the alert.
                    startActivity(learningIntent);
                } else {
                    Utility.showAlertDialog(myActivity);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<DesignMateCoursePacksModel>> call, Throwable t) {
                if (mProgressbar != null) {
                    if (mProgressbar.isShowing()) {
                        mProgressbar.dismiss();
                    }
                }
                Utility.showAlertDialog(myActivity);
            }
        });
    }
}
