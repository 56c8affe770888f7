/*
 * Shows one day's food diary: consumed-calorie entries grouped by meal in an expandable list,
 * under a two-page header pager that holds a meal chart and a nutrition pie chart. The fragment
 * binds to CheckInsSyncService. reloadService then queries the day's "calories" and
 * "consumedcalories" check-ins, and the listeners built in createListeners store the results and
 * call refreshData, which redraws the list, the date bar and both charts. Queries run when the
 * service connects, when the day changes, when a "checkin" local broadcast arrives, and two
 * seconds after onResume. Edits and deletions change the shared checkin through CaloriesManager,
 * push it with CheckinSyncServiceAPI, and refresh the screen right away without waiting for a new
 * query.
 */
package com.tellalio.android.argus.calories.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CaloriesCheckInDataModel;
import com.tellalio.android.argus.api.model.CaloriesFoodSearchModel;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CaloriesRecipeRequest;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.activity.AddRecipeItemsActivity;
import com.tellalio.android.argus.calories.activity.CopyMealActivity;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.activity.QuickAddActivity;
import com.tellalio.android.argus.calories.common.CalorieFoodItemWrapper;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.calories.common.TransparentViewStateManager;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.details.sections.descriptors.CheckInFragmentsDescriptor;
import com.tellalio.android.argus.check_ins.details.sections.fragments.CheckinDetailFragment;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.premium.AssetManager;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Implements UserRetrieveListener so that onRetrieved can store the profile and build the query
 * listeners once the profile is known.
 */
public class ConsumedCaloriesDiaryFragment
        extends CheckinDetailFragment implements UserProfileRetriever.UserRetrieveListener {
    // String Indices for Calories
    public static final String CURRENT_DATE_KEY = "CURRENT_DATE_KEY";
    /**
     * Intent extra key that tells EditEntryActivity which state to open in; onChildClick sends
     * CaloriesManager.SAVE under it.
     */
    public static final String STATE_EXTRA_KEY = "state";
    /**
     * Extra key for the meal type sent to CopyMealActivity; the add-food button passes the same
     * literal "food_type" directly.
     */
    protected static final String FOOD_TYPE_EXTRA_KEY = "food_type";
    /**
     * Non-premium users may save a meal as a recipe only while the server returns fewer than this
     * many recipes: 4 existing passes, 5 shows the upgrade alert.
     */
    private static final int NON_PREMIUM_RECIPE_LIMIT = 5;
    public static final String TAG = ConsumedCaloriesDiaryFragment.class.getSimpleName();

    private final static String LOG_TAG = TAG;
    /**
     * Shared counter across all instances; each constructor increments it, so the first fragment
     * gets instance 1, the next 2, and so on.
     */
    private static int instanceId = 0;
    private final int instance;
    /**
     * Created in createHeaderView, or lazily by getMealChartFragment if that runs first;
     * onDestroyView sets it to null.
     */
    protected DashboardPagerAdapter dashboardPagerAdapter;
    protected ExpandableListView mainView;
    protected ViewPager dashboardViewPager;
    /**
     * The day's consumed-calories check-in. The query listener replaces it, and edits, deletions
     * and the add-food intent read or mutate this same object.
     */
    protected CheckIn checkin;
    protected DairyCaloriesAdapter caloriesAdapter;
    protected View.OnClickListener previousDayPressed;
    protected View.OnClickListener nextDayPressed;
    /**
     * Set only by the service connection; stays null until the bind completes, and again after a
     * disconnect or onDestroyView, so reloadService does nothing in those windows.
     */
    protected CheckInsSyncService checkInsSyncService;
    protected UserProfile userProfile;
    /**
     * The current date of the dashboard calendar
     */
    protected Date currentDate = new Date();
    /**
     * If true, a Checkin will be created for the current date if checkin==null
     */
    public boolean createCheckinForDateIfNotExists = false;
    private View view;
    private LinearLayout mDotView;
    private TextView lblDate;
    private View pageIndicator1;
    private View pageIndicator2;
    private CenteredCustomFontView btnNext;
    private CenteredCustomFontView btnPrevious;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Page index last reported by onPageSelected; the idle-scroll handler uses it to pick which
     * indicator dot is filled.
     */
    private int focusedPage = 0;
    /**
     * activeCalories from the day's "calories" check-in; reset to 0 on every exercise query so a
     * day without exercise does not keep the previous day's value.
     */
    private Integer totalExerciseCalories = 0;
    /**
     * Set by onActivityResult after it has already refreshed, so the following onResume skips its
     * own reload; onPause clears it again.
     */
    private boolean isRefreshHandled = false;
    /**
     * mIndex and mTopOffset save the first visible row and its pixel offset, so
     * setSelectionFromTop can restore the scroll after the adapter is replaced.
     */
    private int mIndex = 0;
    private int mTopOffset = 0;
    /**
     * Read in onCreateView to add the footer, so getDetailFragmentTag must be called before the
     * view is created for the footer to appear.
     */
    private boolean isDetailFragment = false; //true, if this fragment is for DetailFragment only

    /**
     * Milliseconds onResume waits before re-querying the sync service.
     */
    private long DELAY = 2000;

    /**
     * Group and child of the last tapped entry; onActivityResult uses it to find the item that was
     * being edited.
     */
    private Pair<Integer, Integer> selectedRow;
    /**
     * Request code for both QuickAddActivity and EditEntryActivity; onActivityResult only acts on
     * this code.
     */
    private static int RESULT_CODE_EDIT = 1006;

    /**
     * The service is bound and unbound through the application context, so both calls must go
     * through this same field.
     */
    private Context applicationContext;
    private ServiceConnection serviceConnection;

    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryResultsListener;
    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryExercisesResultsListener;

    /**
     * Re-queries the service whenever any "checkin" local broadcast arrives, but only while the
     * fragment is at least CREATED.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                // Cleared so that a day with no stored check-in is shown as empty rather than
                // written to the service as a new check-in.
                createCheckinForDateIfNotExists = false;
                reloadService();
            }
        }
    };

    /**
     * Gives each new fragment the next number from the shared counter.
     */
    public ConsumedCaloriesDiaryFragment() {
        this.instance = ++instanceId;
    }

    /**
     * Sets today as the starting date in the arguments; onCreate reads it when there is no saved
     * state.
     */
    public static ConsumedCaloriesDiaryFragment newInstance() {
        ConsumedCaloriesDiaryFragment fragment = new ConsumedCaloriesDiaryFragment();
        Bundle args = new Bundle();
        args.putSerializable(CURRENT_DATE_KEY, new Date());
        fragment.setArguments(args);
        fragment.setRetainInstance(false);
        return fragment;
    }

    /**
     * Besides returning the tag, this marks the fragment as detail-only, which makes onCreateView
     * add the footer.
     */
    @Override
    public String getDetailFragmentTag() {
        isDetailFragment = true;
        return TAG;
    }

    /**
     * Opens the diary on the day of the first check-in in the extras list, stored under
     * CURRENT_DATE_KEY for onCreate to read. The list must hold at least one item.
     */
    @Override
    public void fillData(Bundle extras, CheckInFragmentsDescriptor descriptor) {
        super.fillData(extras, descriptor);
        ArrayList checkins = extras.getParcelableArrayList("CHECKINS_KEY");
        extras.putSerializable(CURRENT_DATE_KEY, new Date(((ICheckIn) checkins.get(0)).getTimeStamp()));
    }

    /**
     * The query listeners read userProfile when they update the meal chart, so they are built only
     * after the profile has arrived.
     */
    @Override
    public void onRetrieved(UserProfile user) {
        this.userProfile = user;
        createListeners();
    }

    /**
     * Saved state takes priority over the arguments. With no saved state, the arguments must be
     * present, as newInstance ensures; a missing date keeps the default of now.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (savedInstanceState == null) {
            savedInstanceState = bundle;
        }
        if (savedInstanceState.getSerializable(CURRENT_DATE_KEY) != null) {
            //restore current date from saved state
            currentDate = (Date) savedInstanceState.getSerializable(CURRENT_DATE_KEY);
        }
    }

    /**
     * Starts listening for "checkin" broadcasts and requests the current profile; the retrieval is
     * disposed when the fragment detaches.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity());
        localBroadcastManager.registerReceiver(
                receiver, new IntentFilter("checkin"));
        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        disposeOnDetach(userProfileRetriever.retrieveCurrentProfile());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Builds both listeners that reloadService passes to the sync service; each one reads its
     * cursor, closes it, and updates the screen.
     */
    protected void createListeners() {
        onQueryExercisesResultsListener = cursor -> {
            // The exercise listener reads only row 0. It pushes the activeCalories value straight
            // into the meal chart, because the diary query may finish first and has already drawn
            // the chart.
            totalExerciseCalories = 0;
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        ICheckIn iCheckin = cursor.getObjectAtPosition(0);
                        if (iCheckin != null) {
                            CheckIn checkIn = new CheckIn(
                                    iCheckin.getPrimaryValues(),
                                    iCheckin.getSecondaryValues());
                            if (checkIn.containsProperty("activeCalories")) {
                                totalExerciseCalories = checkIn.getPropertyAsInteger("activeCalories");
                                ConsumedCaloriesMealChartFragment mealChartFragment = getMealChartFragment();
                                if (mealChartFragment != null) {
                                    mealChartFragment.setExerciseCalories(totalExerciseCalories);
                                    mealChartFragment.fetchData(userProfile);
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether or not reading failed, so the cursor is closed unless it was
                    // already closed.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }

        };
        onQueryResultsListener = cursor -> {
            // The diary listener keeps the last non-null row of the cursor: with three rows, the
            // third becomes the checkin.
            checkin = null;
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        for (int i = 0; i < cursor.getCount(); i++) {
                            ICheckIn iCheckin = cursor.getObjectAtPosition(i);
                            if (iCheckin != null) {
                                checkin = new CheckIn(
                                        iCheckin.getPrimaryValues(),
                                        iCheckin.getSecondaryValues());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
            // With no stored row, an empty check-in for currentDate is built from CaloriesManager.
            // It is written to the service only when the create flag is set and the service is
            // bound.
            if (checkin == null) {
                checkin = CaloriesManager
                        .createCheckinForFood(currentDate);
                if (createCheckinForDateIfNotExists && checkInsSyncService != null) {
                    checkInsSyncService.putCheckIns(checkin, true);
                }
            }
            // Runs for every query result, including an empty one, so the list always reflects the
            // queried day.
            refreshData();
        };

    }

    /**
     * Page 0 of the pager is the meal chart. Creating the adapter here lets callers that run
     * before createHeaderView still get a fragment.
     */
    private ConsumedCaloriesMealChartFragment getMealChartFragment() {
        if (dashboardPagerAdapter == null) {
            dashboardPagerAdapter = new DashboardPagerAdapter(getChildFragmentManager());
        }
        return (ConsumedCaloriesMealChartFragment) dashboardPagerAdapter.getItem(0);
    }

    /**
     * Finds the date label, the day arrows, the pager and the dots in the inflated header, wires
     * day navigation and page changes, and returns that same header.
     */
    protected View createHeaderView(View convertView, View view) {
        mDotView = (LinearLayout) convertView.findViewById(R.id.layoutdots);
        lblDate = (TextView) convertView.findViewById(R.id.txt_date);
        // Starts with today's date; refreshDateBar later replaces it with currentDate.
        String strCurrentDate = DateUtils.getFormattedForCurrentTimeZone("EEEE  MMM dd, yyyy");
        lblDate.setText(strCurrentDate);
        btnNext = (CenteredCustomFontView) convertView.findViewById(R.id.right_button);
        btnPrevious = (CenteredCustomFontView) convertView.findViewById(R.id.left_button);
        btnNext.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        // The arrow text is a glyph from ArgusIconMap, shown in the view's custom font.
        btnNext.setText(ArgusIconMap.getInstance().get("next").toString());
        btnPrevious.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        btnPrevious.setText(ArgusIconMap.getInstance().get("prev").toString());

        /*
         * Previous and next day button listeners
         */
        previousDayPressed = v -> previousDayPressed();
        nextDayPressed = v -> nextDayPressed();

        btnPrevious.setOnClickListener(previousDayPressed);
        btnNext.setOnClickListener(nextDayPressed);
        // A new adapter is made here, so the chart fragments bound to this pager are new
        // instances, replacing any the lazy getter made earlier.
        dashboardPagerAdapter = new DashboardPagerAdapter(getChildFragmentManager());
        // The pager id comes from the com.tellalio.android.caloriesbuddy resource class, not this
        // package's R.
        dashboardViewPager = (ViewPager) convertView.findViewById(com.tellalio.android.caloriesbuddy.R.id.viewpager);
        dashboardViewPager.setAdapter(dashboardPagerAdapter);
        // With two pages, a limit of 1 keeps the page that is not shown alive, so both chart
        // fragments stay attached.
        dashboardViewPager.setOffscreenPageLimit(1);
        pageIndicator1 = convertView.findViewById(R.id.view1);
        pageIndicator2 = convertView.findViewById(R.id.view2);

        dashboardViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                focusedPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // When scrolling stops, the dot for focusedPage is drawn filled and the other hollow,
            // and then the pager snaps to that page.
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (focusedPage == 0) {
                        pageIndicator1.setBackgroundResource(R.drawable.pageing_indicator_circle);
                        pageIndicator2.setBackgroundResource(R.drawable.holo_circle);
                    } else if (focusedPage == 1) {
                        pageIndicator1.setBackgroundResource(R.drawable.holo_circle);
                        pageIndicator2.setBackgroundResource(R.drawable.pageing_indicator_circle);
                    }
                }
                dashboardViewPager.setCurrentItem(focusedPage);
            }

        });

        dashboardPagerAdapter.notifyDataSetChanged();
        return convertView;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d("Diary ASD", "Create View");
        // Removes child fragments left from a previous view before the new pager adds its own.
        clearFragmentTransactions();
        view = inflater.inflate(getMainLayout(), container, false);
        mainView = (ExpandableListView) view.findViewById(R.id.dairy_list_view);
        setupListView();
        // BIND_AUTO_CREATE starts the service if needed; the other two flags raise its priority
        // relative to this client. onServiceConnected then stores the service and runs the first
        // query.
        serviceConnection = new ConsumedCaloriesDiaryFragment.ServiceConnectionImplementation();
        applicationContext = getActivity().getApplicationContext();
        if (applicationContext != null) {
            applicationContext.bindService(
                    new Intent(applicationContext, CheckInsSyncService.class),
                    serviceConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
        }
        // The header is inflated without a parent and added as the list's header row, so it
        // scrolls with the diary.
        View header = inflater.inflate(R.layout.cell_calories_pager, null);
        View headerView = createHeaderView(header, view);
        if (headerView != null) {
            mainView.addHeaderView(headerView);
        }
        if (isDetailFragment) {
            //add footer layout
            View footer = inflater.inflate(R.layout.calories_footer_layout, null, false);
            mainView.addFooterView(footer);
        }
        // Makes sure the host's dimming overlay is hidden when the view is first shown.
        showTransparentView(false);
        return view;
    }

    /**
     * Removes all child fragments.
     */
    private void clearFragmentTransactions() {
        if (getChildFragmentManager().getFragments() != null) {
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                trans.remove(fragment);
            }
            trans.commitAllowingStateLoss();
        }
    }

    /**
     * Unless onActivityResult already refreshed, this redraws right away from the checkin already
     * held and re-queries the service two seconds later.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isRefreshHandled) {
            return;
        }
        new Handler().postDelayed(() -> reloadService(), DELAY);
        refreshData();
    }

    /**
     * Saves the scroll position so the next refresh can restore it.
     */
    @Override
    public void onPause() {
        super.onPause();
        isRefreshHandled = false;
        mIndex = mainView.getFirstVisiblePosition();
        View v = mainView.getChildAt(0);
        mTopOffset = (v == null) ? 0 : v.getTop();
    }


    /**
     * Both queries use the day index that CaloriesManager derives from currentDate. "calories"
     * feeds the exercise listener and "consumedcalories" feeds the diary listener.
     */
    protected void reloadService() {
        if (this.checkInsSyncService != null && this.currentDate != null) {
            this.checkInsSyncService.queryCheckInsByTypeAsynchronously(
                    "calories", null, CaloriesManager.countTimeStampInDays(currentDate.getTime(), null),
                    onQueryExercisesResultsListener);
            checkInsSyncService.queryCheckInsByTypeAsynchronously(
                    "consumedcalories", null, CaloriesManager.countTimeStampInDays(currentDate.getTime(), null),
                    onQueryResultsListener);
        }
    }


    /**
     * The white divider sits between groups and the divider colour between children; the height of
     * 1 is in pixels.
     */
    protected void setupListView() {
        mainView.setChildDivider(ContextCompat.getDrawable(requireContext(), R.color.divider_color));
        mainView.setDivider(getResources().getDrawable(R.color.white));
        mainView.setDividerHeight(1);
    }

    /**
     * Subclasses can override this layout and the meal fragment layout below.
     */
    protected int getMainLayout() {
        return R.layout.fragment_consumed_calories;
    }

    protected int getMealFragmentLayoutId() {
        return R.layout.cell_group_header;
    }


    /**
     * Steps the date back one day, tells the meal chart, and re-queries; the date label changes
     * when the query result reaches refreshData.
     */
    private void previousDayPressed() {
        currentDate = DateUtils.getFromDate(currentDate, "D", -1);

        final ConsumedCaloriesMealChartFragment frag = getMealChartFragment();

        if (frag != null) {
            frag.setDate(currentDate);
        }
        reloadService();
    }

    /**
     * Same as the previous-day handler, one day forward; refreshDateBar hides this button once the
     * date reaches today.
     */
    private void nextDayPressed() {
        currentDate = DateUtils.getFromDate(currentDate, "D", 1);
        final ConsumedCaloriesMealChartFragment frag = getMealChartFragment();
        if (frag != null) {
            frag.setDate(currentDate);
        }
        reloadService();
    }


    /**
     * Compares day indices, not timestamps: any time on today's date counts as today, and then the
     * next button is hidden.
     */
    private void refreshDateBar() {
        String strCurrentDate = DateUtils.getFormatedDateString(currentDate, "EEEE  MMM dd, yyyy");
        this.lblDate.setText(strCurrentDate);
        if (CaloriesManager.countTimeStampInDays(currentDate.getTime(), null) == CaloriesManager.countTimeStampInDays(new Date().getTime(),
                null)) {
            this.btnNext.setVisibility(View.INVISIBLE);
        } else {
            this.btnNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The budget from CaloriesManager plus the meal chart's exercise calories: a budget of 2000
     * plus 300 exercise gives 2300. Without a chart fragment, only the budget is returned.
     */
    int getTotalCalories(UserProfile userProfile) {
        ConsumedCaloriesMealChartFragment fragment = getMealChartFragment();
        if (fragment == null) {
            return CaloriesManager.getBudgetCalorie(userProfile);
        } else {
            final int exerciseCalories = fragment.getExerciseCalories();
            return exerciseCalories + CaloriesManager.getBudgetCalorie(userProfile);
        }
    }

    /**
     * Overridable factory for the list adapter; refreshData calls it each time it rebuilds the
     * list.
     */
    public DairyCaloriesAdapter getDairyAdapter(Map<String, CaloriesCheckInDataModel> adapterData) {
        return new ConsumedCaloriesDiaryFragment.DairyCaloriesAdapter(adapterData,
                getActivity());
    }

    /**
     * A null type is treated as "food". "quick" entries open QuickAddActivity; everything else
     * opens EditEntryActivity with the id, falling back to parentId, plus the type, the SAVE state
     * and the item as JSON. Returns true to consume the click.
     */
    protected boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                   int childPosition, long id) {
        if (caloriesAdapter != null) {
            selectedRow = new Pair<>(groupPosition, childPosition);
            FoodSearchData foodSearchData = (FoodSearchData) caloriesAdapter.getChild(
                    groupPosition, childPosition);
            if ((foodSearchData.getType() == null ? "food" : foodSearchData.getType())
                    .equalsIgnoreCase("quick")) {
                Intent quickAddIntent = new Intent(getActivity(), QuickAddActivity.class);
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    quickAddIntent.putExtra("data",
                            objectMapper.writeValueAsString(foodSearchData));
                    startActivityForResult(quickAddIntent, RESULT_CODE_EDIT);

                } catch (JsonProcessingException e) {
                    Log.e(LOG_TAG, "JsonProcessingException while listview click", e);
                }
            } else {
                Intent editIntent = new Intent(getActivity(), EditEntryActivity.class);
                ObjectMapper objectMapper = new ObjectMapper();
                try {
                    editIntent.putExtra("id",
                            foodSearchData.getId() == null ? foodSearchData.getParentId()
                                    : foodSearchData.getId());
                    editIntent.putExtra("type",
                            foodSearchData.getType() != null ? foodSearchData.getType() : "food");
                    editIntent.putExtra(STATE_EXTRA_KEY, CaloriesManager.SAVE);
                    editIntent.putExtra("data",
                            objectMapper.writeValueAsString(foodSearchData));
                    startActivityForResult(editIntent, RESULT_CODE_EDIT);
                } catch (JsonProcessingException e) {
                    Log.e(LOG_TAG, "JsonProcessingException while listview click", e);
                }
            }
        }
        return true;
    }

    /**
     * The long-click listener gives a flat position that counts the header row, so the confirm
     * handler converts it to a packed group and child before it fetches the item. Group rows are
     * ignored.
     */
    protected boolean onChildLongPressed(final AdapterView<?> parent, View view, final int position, long id) {
        int typeOfComponent = ExpandableListView.getPackedPositionType(id);
        if (typeOfComponent == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.delete_message);
            builder.setNegativeButton(R.string.action_no, (dialog, which) -> dialog.cancel());
            builder.setPositiveButton(R.string.action_yes, (dialog, which) -> {
                ExpandableListView listView = (ExpandableListView) parent;
                ExpandableListAdapter adapter = listView.getExpandableListAdapter();
                long value = listView.getExpandableListPosition(position);
                int groupPosition = ExpandableListView.getPackedPositionGroup(value);
                int childPosition = ExpandableListView.getPackedPositionChild(value);
                mIndex = mainView.getFirstVisiblePosition();
                View v = mainView.getChildAt(0);
                mTopOffset = (v == null) ? 0 : v.getTop();
                FoodSearchData foodSearchData = (FoodSearchData) adapter.getChild(
                        groupPosition, childPosition);
                // Deletion is a flag on the item; editCheckin applies it to the checkin, which is
                // then synced and redrawn.
                foodSearchData.setDeleted(true);
                CaloriesManager.editCheckin(checkin, foodSearchData);
                CheckinSyncServiceAPI.createOrUpdateCheckin(getActivity(), checkin);
                refreshData();
            });
            builder.show();
        }
        return true;
    }

    /**
     * Rebuilds the whole list from checkin grouped by meal type while keeping the scroll position,
     * then updates both charts and decides whether the nutrition page is shown.
     */
    protected void refreshData() {
        mIndex = mainView.getFirstVisiblePosition();
        View topChild = mainView.getChildAt(0);
        mTopOffset = (topChild == null) ? 0 : topChild.getTop();

        refreshDateBar();

        HashMap<String, CaloriesCheckInDataModel> data = CaloriesManager.logsGroupByMealType(checkin);

        caloriesAdapter = getDairyAdapter(data);
        mainView.setAdapter(caloriesAdapter);
        caloriesAdapter.notifyDataSetChanged();
        mainView.setSelectionFromTop(mIndex, mTopOffset);
        // Expands groups 0 to 3, so MEAL_ORDER needs at least four entries.
        mainView.expandGroup(0);
        mainView.expandGroup(1);
        mainView.expandGroup(2);
        mainView.expandGroup(3);

        // Returning true consumes group clicks, so the meal groups cannot be collapsed.
        mainView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);

        mainView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) ->
                onChildClick(parent, v, groupPosition, childPosition, id));

        mainView.setOnItemLongClickListener((parent, view, position, id) -> onChildLongPressed(parent, view, position, id));
        final ConsumedCaloriesMealChartFragment mealChartFrag = getMealChartFragment();
        if (mealChartFrag != null && isAdded() && getActivity() != null) {
            mealChartFrag.setCheckIn(checkin);
            mealChartFrag.setGroupedMeal(data);
            mealChartFrag.setExerciseCalories(totalExerciseCalories);
            mealChartFrag.fetchData(userProfile);
        }
        final ConsumedCaloriesPieChartFragment pieChartFrag = getPieChartFragment();
        if (pieChartFrag != null && isAdded() && getActivity() != null) {
            pieChartFrag.setCheckin(checkin);
            pieChartFrag.refresh();

        }
        // Nutrition values are parsed from their string form, and a missing value counts as 0.
        // With carbs 20, protein 0 and fat 0, the sum is 20, which is above 0, so the second page
        // and its dots appear. A zero sum or missing data calls showOnePage.
        if (checkin != null) {
            if (checkin.containsProperty("nutrition")) {
                Map<String, Object> mapData = (Map<String, Object>) checkin.getProperty("nutrition");
                if (mapData != null && mapData.size() > 0) {
                    float carbs = 0.0f, protien = 0.0f, fat = 0.0f;
                    carbs = mapData.get(CaloriesManager.TOTAL_CARBS) != null ? Float
                            .parseFloat(mapData.get(CaloriesManager.TOTAL_CARBS).toString()) : 0;
                    protien = mapData.get(CaloriesManager.PROTEIN) != null ? Float.parseFloat(mapData
                            .get(CaloriesManager.PROTEIN).toString()) : 0;
                    fat = mapData.get(CaloriesManager.TOTAL_FAT) != null ? Float.parseFloat(mapData
                            .get(CaloriesManager.TOTAL_FAT).toString()) : 0;
                    if ((carbs + protien + fat) > 0) {
                        dashboardPagerAdapter.setNumberOfPages(2);
                        mDotView.setVisibility(View.VISIBLE);
                        // The listener returns false, so touches still reach the pager and swiping
                        // keeps working.
                        dashboardViewPager.setOnTouchListener((v, event) -> false);
                    } else {
                        showOnePage();
                    }
                } else {
                    showOnePage();
                }
            } else {
                showOnePage();
            }
        }
    }

    /**
     * No-op hook that subclasses can override to hide the second page.
     */
    protected void showOnePage() {
    }

    /**
     * Page 1 of the pager is the pie chart.
     */
    protected ConsumedCaloriesPieChartFragment getPieChartFragment() {
        return (ConsumedCaloriesPieChartFragment) dashboardPagerAdapter
                .getItem(1);
    }

    /**
     * Handles only a successful edit result. If a "unit" extra is present, the row in selectedRow
     * is updated with the unit, weight, servings, name and nutrition; otherwise the returned item
     * is written as it is. Either way, isRefreshHandled stops onResume from reloading.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                if (data.getStringExtra("data") != null) {
                    FoodSearchData editedData = objectMapper.readValue(
                            data.getStringExtra("data"), FoodSearchData.class);
                    if (data.getStringExtra("unit") != null) {
                        Bundle bundle = data.getExtras();
                        String unit = bundle.getString("unit");
                        String weight = bundle.getString("servingWeight");
                        // numberOfServings must be present; requireNonNull throws otherwise, and
                        // only IOException is caught below. A value such as "1.5" then parses to
                        // 1.5 servings.
                        String servingCount = Objects
                                .requireNonNull(bundle.getString("numberOfServings"));
                        if (selectedRow != null && caloriesAdapter != null) {
                            isRefreshHandled = true;
                            FoodSearchData foodSearchData = (FoodSearchData) caloriesAdapter
                                    .getChild(selectedRow.first, selectedRow.second);
                            ServingSizeData servingSizeData = new ServingSizeData();
                            servingSizeData.setUnit(unit);
                            servingSizeData.setServingWeight(weight);
                            foodSearchData.setServingSize(servingSizeData);
                            foodSearchData.setNumberOfServings(Double.parseDouble(servingCount));
                            foodSearchData.setName(editedData.getName());
                            foodSearchData.setNutrition(editedData.getNutrition());
                            CaloriesManager.editCheckin(checkin, foodSearchData);
                            CheckinSyncServiceAPI.createOrUpdateCheckin(getActivity(), checkin);
                            refreshData();
                        }
                    } else {
                        isRefreshHandled = true;
                        CaloriesManager.editCheckin(checkin, editedData);
                        CheckinSyncServiceAPI.createOrUpdateCheckin(getActivity(), checkin);
                        refreshData();
                    }
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Exception while handling onactivity result ", e);
            }
        }
    }

    /**
     * Groups follow CaloriesManager.MEAL_ORDER, and each name is looked up in adapterData, so
     * every meal type in that order must have an entry in the map.
     */
    public class DairyCaloriesAdapter extends BaseExpandableListAdapter {

        public Map<String, CaloriesCheckInDataModel> adapterData;
        public Context context;

        public DairyCaloriesAdapter(Map<String, CaloriesCheckInDataModel> adapterData,
                                    Context context) {
            super();
            this.adapterData = adapterData;
            this.context = context;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String mealType = CaloriesManager.MEAL_ORDER[groupPosition];
            return this.adapterData.get(mealType).getData().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * The item view and its CalorieFoodItemWrapper are reused through the view tag; the
         * progress row is hidden so only the food details show.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            CalorieFoodItemWrapper wrapper;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.cell_child_recent_list, null);
                wrapper = new CalorieFoodItemWrapper(convertView, getActivity(),
                        false);
                convertView.setTag(wrapper);
            } else {
                wrapper = (CalorieFoodItemWrapper) convertView.getTag();
            }
            final RelativeLayout progressLayout = (RelativeLayout) convertView
                    .findViewById(R.id.progressLayout);
            final RelativeLayout foodLayout = (RelativeLayout) convertView
                    .findViewById(R.id.foodLayout);

            progressLayout.setVisibility(View.GONE);
            foodLayout.setVisibility(View.VISIBLE);

            String mealType = CaloriesManager.MEAL_ORDER[groupPosition];
            wrapper.populateFrom(this.adapterData.get(mealType)
                    .getData().get(childPosition));
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            String mealType = CaloriesManager.MEAL_ORDER[groupPosition];
            return this.adapterData.get(mealType).getData().size();
        }

        /**
         * True when childPosition is past the last entry: with 3 entries, child 3 is the add-food
         * cell. A negative group returns false.
         */
        public boolean isAddFoodCell(int groupPosition, int childPosition) {
            if (groupPosition < 0)
                return false;
            String mealType = CaloriesManager.MEAL_ORDER[groupPosition];
            if (childPosition > this.adapterData.get(mealType).getData().size() - 1) {
                return true;
            } else
                return false;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return CaloriesManager.MEAL_ORDER[groupPosition];
        }

        @Override
        public int getGroupCount() {
            return CaloriesManager.MEAL_ORDER.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * getTotalCal must print as a whole number: 450 parses, but 450.5 would make parseInt
         * throw.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.cell_group_diary_list, null);
            }

            String mealType = CaloriesManager.MEAL_ORDER[groupPosition];
            CaloriesCheckInDataModel dataModel = this.adapterData.get(mealType);
            int totalCalories = Integer.parseInt(dataModel.getTotalCal().toString());
            TextView txtMealType = (TextView) convertView
                    .findViewById(R.id.cell_diary_meal_type);
            TextView txtAddDiray = (TextView) convertView.findViewById(R.id.add_diary);
            TextView txtCalories = (TextView) convertView
                    .findViewById(R.id.cell_dairy_calories);
            CenteredCustomFontView importCell = (CenteredCustomFontView) convertView
                    .findViewById(R.id.import_cell);


            importCell.setText(ArgusIconMap.getInstance().get("layers").toString());

            // The import icon, which opens the copy or save popup, appears only when the meal has
            // entries.
            if (getChildrenCount(groupPosition) > 0) {
                importCell.setVisibility(View.VISIBLE);
            } else {
                importCell.setVisibility(View.GONE);
            }

            final String mealTypePassedToPopup = mealType;
            final CaloriesCheckInDataModel data = dataModel;

            importCell.setOnClickListener(v -> showPopup(mealTypePassedToPopup, data));
            // AddFoodActivity gets the lowercase meal name and the current checkin as a
            // Parcelable, so the new food is added to this day's check-in.
            txtAddDiray.setOnClickListener(v -> {
                Intent quickIntent = new Intent(getActivity(), AddFoodActivity.class);
                quickIntent.putExtra("food_type", CaloriesManager.MEAL_ORDER[groupPosition].toLowerCase());
                quickIntent.putExtra("checkin", (android.os.Parcelable) checkin);
                startActivity(quickIntent);
            });
            txtMealType.setText(CaloriesManager.MEAL_ORDER[groupPosition].toUpperCase());
            txtCalories.setText(totalCalories + "");
            return convertView;
        }

        /**
         * Stable ids are declared, and the ids are simply the group and child positions.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Premium users go straight to the recipe screen. Others first fetch their saved recipes: a
     * success goes to the limit check in saveMeal, and a failure logs the error and opens the
     * premium purchase screen. The popup closes at once, without waiting for the request.
     */
    private void saveMealClick(final List<FoodSearchData> foodSearchData, PopupWindow popUp) {
        if (PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
            showRecipeIntent(foodSearchData);
        } else {
            API.getInstance().asyncCallRequest(
                    new CaloriesRecipeRequest("", "GET"),
                    new API.OnAPIAsyncResponse<CaloriesFoodSearchModel>() {

                        @Override
                        public void onAPIRequestSuccess(
                                final APIRequest<CaloriesFoodSearchModel> request,
                                final CaloriesFoodSearchModel responseJSON) {
                            saveMeal(responseJSON, foodSearchData);
                        }

                        @Override
                        public void onAPIRequestFailure(
                                final APIRequest<CaloriesFoodSearchModel> request,
                                final APIException exception) {
                            Log.e(LOG_TAG,
                                    "Exception in failure of CaloriesRecipeRequest : ",
                                    exception);
                            FragmentActivity activity = getActivity();
                            AssetManager.logEvent(activity,
                                    ConsumedCaloriesDiaryFragment.class.getName(), "0", "");
                            CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();
                            if (ContextUtils.isNotFinishing(activity)) {
                                cleverTapEventsLogger
                                        .logPremiumPageEvents("Premium Page Viewed",
                                                "Calories Save Meal");
                                PremiumPurchaseActivity.start(activity);
                            }
                        }
                    }
            );
        }
        popUp.dismiss();
        showTransparentView(false);
    }


    /**
     * Acts only while the activity is not finishing; any exception from the response is logged
     * rather than thrown.
     */
    private void saveMeal(CaloriesFoodSearchModel responseJSON, List<FoodSearchData> foodSearchData) {
        try {
            if (ContextUtils.isNotFinishing(getActivity())) {
                List<?> fooddata = new ArrayList<>(responseJSON.getData());
                if (fooddata.size() >= NON_PREMIUM_RECIPE_LIMIT) {
                    CaloriesManager.showAlertDialog(getString(R.string.recipe_limit),
                            getString(R.string.upgrade_recipes), getActivity(),
                            ConsumedCaloriesDiaryFragment.class.getName(), "");
                } else {
                    showRecipeIntent(foodSearchData);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception while handling success response: ", e);
        }
    }

    /**
     * The list is cast to ArrayList for DataWrapper, so the meal data must be an ArrayList.
     * "recipe" false goes with the list.
     */
    private void showRecipeIntent(List<FoodSearchData> foodSearchData) {
        Intent recipeIntent = new Intent(getActivity(), AddRecipeItemsActivity.class);
        DataWrapper dataToSend = new DataWrapper((ArrayList<FoodSearchData>) foodSearchData);
        recipeIntent.putExtra("data", dataToSend);
        recipeIntent.putExtra("recipe", false);
        startActivity(recipeIntent);
    }

    /**
     * Dims the host, then shows a popup as wide as the display and 450 pixels tall at the bottom
     * of the fragment view, with the copy-meal and save-meal actions for one meal's entries.
     */
    public void showPopup(final String mealType, final CaloriesCheckInDataModel data) {
        showTransparentView(true);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.calories_dialog_view, null);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = (display.getWidth());
        int height = 250 + 200;
        final PopupWindow popUp = new PopupWindow(popupView, width, height, true);
        popUp.setOutsideTouchable(true);
        popUp.setFocusable(true);
        popUp.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popUp.setContentView(popupView);
        popUp.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        RelativeLayout llCopyMeal = (RelativeLayout) popupView.findViewById(R.id.copyMeal);
        RelativeLayout llSaveMeal = (RelativeLayout) popupView.findViewById(R.id.saveMeal);
        final CenteredCustomFontView btn = (CenteredCustomFontView) popupView.findViewById(R.id.save_btn);
        btn.setText(ArgusIconMap.getInstance().get("import").toString());
        final List foodSearchData = data.getData();

        llCopyMeal.setOnClickListener(v -> {
            Intent copyMealIntent = new Intent(getActivity(), CopyMealActivity.class);
            copyMealIntent.putExtra(FOOD_TYPE_EXTRA_KEY, mealType.toLowerCase());
            DataWrapper dataToSend = new DataWrapper((ArrayList<FoodSearchData>) foodSearchData);
            copyMealIntent.putExtra("data", dataToSend);
            startActivity(copyMealIntent);
            new CleverTapEventsLogger().logEvent("Calories - Copy Meal");
            popUp.dismiss();
            showTransparentView(false);
        });

        // The save row and the import button both lead to the same save-meal flow.
        llSaveMeal.setOnClickListener(v -> saveMealClick(foodSearchData, popUp));
        btn.setOnClickListener(v -> saveMealClick(foodSearchData, popUp));

        // Any dismissal, including a tap outside the popup, removes the dimming overlay.
        popUp.setOnDismissListener(() -> showTransparentView(false));
    }

    /**
     * Does nothing unless the host activity implements TransparentViewStateManager; true maps to
     * VISIBLE and false to GONE.
     */
    private void showTransparentView(boolean show) {
        if (!(getActivity() instanceof TransparentViewStateManager)) {
            return;
        }
        int visibility = View.GONE;
        if (show) {
            visibility = View.VISIBLE;
        }
        ((TransparentViewStateManager) getActivity()).showTransparentView(visibility);
    }

    /**
     * Unbinds the service and stops the receiver. Setting serviceConnection to null makes later
     * connection callbacks neither query nor rebind.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (serviceConnection != null) {
            applicationContext.unbindService(serviceConnection);
        }
        localBroadcastManager.unregisterReceiver(receiver);

        // Release references held by this fragment
        checkInsSyncService = null;
        serviceConnection = null;
        onQueryResultsListener = null;
        // Emptying the fragment list before notifying makes getCount return 0, so the pager drops
        // its pages before its adapter is removed.
        dashboardPagerAdapter.clear();
        dashboardPagerAdapter.notifyDataSetChanged();
        dashboardPagerAdapter = null;
        caloriesAdapter = null;
        dashboardViewPager.setAdapter(null);
        dashboardViewPager.clearOnPageChangeListeners();
        dashboardViewPager = null;
        nextDayPressed = null;
        previousDayPressed = null;
        System.gc();
    }

    /**
     * Hook that getItem calls each time it hands out a fragment; it does nothing here.
     */
    protected void fragmentCreatedAtIndex(
            int index, Fragment fragment) {
    }

    @Override
    public Editability getEditability() {
        return Editability.NONE;
    }

    @Override
    public boolean shouldShowFragment() {
        return true;
    }

    /**
     * Holds exactly two fragments made at construction, meal chart then pie chart. getItem returns
     * the same instance for a position every time, and getCount is the list size, so 2 until clear
     * runs.
     */
    protected class DashboardPagerAdapter extends FragmentPagerAdapter {
        private final ConsumedCaloriesMealChartFragment mMealFragment;
        private final ConsumedCaloriesPieChartFragment mPieChartFragment;
        private int numberOfPages = 2;
        private List<Fragment> fragments;

        public DashboardPagerAdapter(FragmentManager fm) {
            super(fm);
            mMealFragment = ConsumedCaloriesMealChartFragment
                    .newInstance(getMealFragmentLayoutId());
            mPieChartFragment = ConsumedCaloriesPieChartFragment.newInstance(
                    getPieChartFragmentLayoutId());
            fragments = new ArrayList<>(Arrays.asList(
                    mMealFragment,
                    mPieChartFragment
            ));
        }

        public int getNumberOfPages() {
            return numberOfPages;
        }

        public void setNumberOfPages(int numberOfPages) {
            this.numberOfPages = numberOfPages;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            fragmentCreatedAtIndex(position, fragment);
            return fragment;
        }

        /**
         * Existing pages are kept as they are when notifyDataSetChanged runs, rather than being
         * recreated.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_UNCHANGED;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void clear() {
            fragments.clear();
        }
    }

    protected int getPieChartFragmentLayoutId() {
        return R.layout.fragment_piechart_view;
    }

    /**
     * Stores the bound service and runs the first query. Both callbacks check serviceConnection,
     * so events that arrive after onDestroyView neither query nor rebind.
     */
    private class ServiceConnectionImplementation implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(LOG_TAG + "ASD", "ServiceConnection.onServiceConnected(ComponentName, IBinder)");
            if (serviceConnection != null) {
                final CheckInsSyncService syncService = ((CheckInsSyncServiceBinder) service)
                        .getService();
                checkInsSyncService = syncService;
                reloadService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");
            // The service field is cleared first so reloadService does nothing until the rebind
            // succeeds.
            checkInsSyncService = null;
            // Try to reconnect while the connection is still in use
            if (serviceConnection != null) {
                applicationContext.bindService(new Intent(applicationContext,
                                CheckInsSyncService.class), serviceConnection,
                        Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
            }
        }

    }

}
