package com.tellalio.android.argus.insights;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.adapters.CheckInsCursorListAdapter;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.timeline.formatters.NumberFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.UnitDependantNumberFormatter;
import com.tellalio.android.argus.main_menu.PaidFeaturesPolicyProvider;
import com.tellalio.android.argus.mealplans.fragment.InsightOverlayDialog;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.reports.ReportsActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.instantheartrate.view.MainViewGroupNew;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import java.util.Objects;

public class InsightsFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, UserProfileRetriever.UserRetrieveListener {
    private static final String LOG_TAG = "InsightsFragment";
    public static final String SHOW_REPORTS = "showInsightReports";
    private static String SHOW_OVERLAY = "ShowOverlay";

    /**
     * Tag for {@link android.os.Bundle} entry describing whether this particular instance of InsightsFragment
     * should retain between configuration changes.
     */
    static final String ARGUMENT_RETAIN_INSTANCE = "RetainInstance";

    /**
     * Tag for {@link android.os.Bundle} entry specifying Type(s) of check-ins, to query.
     *
     * @see com.tellalio.android.argus.api.model.CheckIn#TYPE
     */
    static final String ARGUMENT_TYPE = "Type";

    /**
     * Tag for {@link android.os.Bundle} entry specifying Subtype of checkins, to query.
     */
    static final String ARGUMENT_SUBTYPE = "Subtype";

    /**
     * Tag for {@link android.os.Bundle} entry specifying statistics of insights.
     */
    static final String ARGUMENT_STATISTICS = "Statistics";

    /**
     * Tag for {@link android.os.Bundle} entry specifying {@link com.tellalio.android.argus.insights.CheckInListViewBinder CheckInListViewBinder}
     */
    static final String ARGUMENT_CHECK_INS_VIEW_BINDER = "ViewBinder";

    private static final String APP_IHR = "IHR";   // Instant heart Rate
    /**
     * Tag for {@link android.app.FragmentTransaction} used to attach {@link InsightsStatisticsFragment} to the body
     * of {@link InsightsFragment}.
     */
    private static final String FRAGMENT_TAG_STATISTICS = "Statistics";

    /**
     * Tag reserved for a blog fragment.
     */
    private static final String FRAGMENT_TAG_BLOG = "Blog";

    private static final int RECONNECT_DELAY = 1000;

    /**
     * Delay before the adapter and the empty view are reapplied to the list view.
     */
    private static final int DELAY = 2500;
    /**
     * Whether service binding and/or query are in progress. False reflects the fact that a progress bar disappeared
     * from screen.
     */
    private boolean mRefreshInProgress = true;
    /**
     * Click on an insight button at top of the Insights/Timeline page
     */
    private boolean insightClick = false;
    /**
     * On Pause is Called
     */
    private boolean onPauseCalled = false;
    /**
     * Whether should show overlay dialog
     */
    private boolean showOverlay = false;
    /**
     * Interface called by {@link InsightsFragment} to handle filteration of different dates
     */
    public interface HandleFilterationListener {
        void filterData(Long start, Long end);
    }

    /**
     * Application's {@link Context}. Used to connect to {@link CheckInsSyncService}. Thus Activity and Fragment
     * are not needed.
     */
    private Context mApplicationContext;

    private CheckInsCursorListAdapter mCursorAdapter;

    /**
     * Listener for the service to deliver query results.
     */
    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> mOnQueryResultsListener;

    private CheckInsSyncService.OnLoadResultsListener mOnLoadMoreResultsListener;

    private CheckInsSyncService.OnLoadResultsListener mOnLoadNewerResultsListener;

    /**
     * Whether loading of older check-ins should be skipped when the cursor already holds some records.
     */
    private boolean mStopLoadingIfSomeAlready = true;

    /**
     * Whether should load newest check-ins from the backend right upon service connect.
     *
     * @see #onRefresh()
     */
    private boolean mLoadNewest = false;

    /**
     * Cached result of whether older records can be loaded.
     */
    private boolean mCachedCanLoadOlder = true;

    /**
     * View to indicate state of unsynced items. Shown only when there is no signed-in session.
     */
    private View mUnsyncedItemsPrompt;

    /**
     * TextView inside {@link #mUnsyncedItemsPrompt unsynced items prompt}. Reused to reduce element lookups.
     */
    private TextView mUnsyncedItemsTextView;

    /**
     * Service used to query the {@link android.content.ContentProvider} for {@link CheckInsCursor} and load
     * check-ins from the backend.
     */
    private CheckInsSyncService mSyncService;

    /**
     * Handler used to post delayed messages into the UI thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper());

    /**
     * Re-runs the query when the adapter's data set changes or is invalidated.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            reQueryIfPossible();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            reQueryIfPossible();
        }

        private void reQueryIfPossible() {
            // Before the first query result, mCursor is null and data changes do not re-query. The
            // ignore flag suppresses the callbacks caused by this fragment's own changeCursor
            // calls.
            if (!mIgnoreOnDataSetChanged && mCursorAdapter != null && mCursor != null) {
                runAsyncQuery(null, null);
            }
        }
    };
    /**
     * Listener that receives count of unsynced check-ins.
     */
    private final CheckInsSyncService.OnPendingSyncCheckInsCountListener mOnPendingSyncCheckInsCountListener =
            pendingCheckInsCount -> InsightsFragment.this.refreshUnsyncedItemsPrompt();

    /**
     * Connection to {@link CheckInsSyncService}.
     */
    private ServiceConnection mServiceConnection;

    /**
     * Whether the list view should disregard
     * {@link DataSetObserver#onChanged() data set change}.
     */
    private boolean mIgnoreOnDataSetChanged = false;

    /**
     * Source cursor for the list view. If not query/queries have been run successfully at least once, the field
     * is null.
     */
    private CheckInsCursor mCursor;

    /**
     * Type(s) of check-ins, required to perform queries into {@link android.content.ContentProvider}.
     */
    private String mType;

    /**
     * Subtype of checkins, required to perform queries into {@link android.content.ContentProvider}.
     */
    private String mSubtype;

    /**
     * Statistics data for Insights.
     */
    private ArrayList<InsightsStatistic> mInsightsStatistics;

    /**
     * {@link com.tellalio.android.argus.insights.CheckInListViewBinder CheckInListViewBinder}, bound to {@link #mInsightsListView}.
     */
    private CheckInListViewBinder mCheckInListViewBinder;

    /**
     * Pull-to-refresh layout for {@link #mInsightsListView}.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ListView mInsightsListView;

    private ViewGroup emptyViewContainer;

    /**
     * Empty view currently added to {@link #emptyViewContainer}, if any.
     */
    private View mListEmptyView;

    private boolean mShowInsightReport = false;

    private Button insightButton;

    Context context;

    AppEventsLogger mEventsLogger;

    public static InsightsFragment newInstance(Bundle arguments) {
        InsightsFragment argusFragment = new InsightsFragment();
        argusFragment.setArguments(arguments);
        return argusFragment;
    }

    /**
     * Builds a set of arguments for {@link com.tellalio.android.argus.insights.InsightsFragment InsightsFragment}, filtering check-ins
     * of specified by the {@code type} {@link com.tellalio.android.argus.api.model.CheckIn#TYPE type}.
     *
     * @param retainInstance     Whether to keep this instance through configuration changes.
     * @param type               The {@link com.tellalio.android.argus.api.model.CheckIn#TYPE type} of check-ins, to query.
     * @param subtype            The {@code subtype} of check-ins, to query.
     * @param statistics         Statistics data for Insights.
     * @param viewBinder         {@link CheckInListViewBinder}, bound to the list view.
     * @param showInsightReports Whether to show the insight reports button at top of Insights page.
     * @return A bundle with arguments.
     */
    public static Bundle newArguments(boolean retainInstance, String type, String subtype, List<InsightsStatistic> statistics,
                                      CheckInListViewBinder viewBinder, boolean showInsightReports) {
        // Type and binder are mandatory. onCreate asserts them again, so a missing value fails
        // with a NullPointerException.
        Objects.requireNonNull(type, "Type cannot be null!");
        Objects.requireNonNull(viewBinder, "List view binder cannot be null!");
        Bundle arguments = new Bundle();
        // Flag that tells whether should retain the instance between configuration changes.
        arguments.putBoolean(ARGUMENT_RETAIN_INSTANCE, retainInstance);
        // Type of check-ins, check-ins to be queried by.
        arguments.putString(ARGUMENT_TYPE, type);
        // Subtype of check-ins, check-ins to be queried by.
        if (subtype != null) {
            arguments.putString(ARGUMENT_SUBTYPE, subtype);
        }
        // Statistics data for Insights.
        if (statistics != null && !statistics.isEmpty()) {
            // putParcelableArrayList requires an ArrayList, so the input is copied. A null or
            // empty list is left out, and then no statistics header is built.
            ArrayList<InsightsStatistic> statisticsList = new ArrayList<>(statistics.size());
            statisticsList.addAll(statistics);
            arguments.putParcelableArrayList(ARGUMENT_STATISTICS, statisticsList);
        }
        // Binder that renders list items.
        arguments.putSerializable(ARGUMENT_CHECK_INS_VIEW_BINDER, viewBinder);

        // Show insight reports button if true
        arguments.putBoolean(SHOW_REPORTS, showInsightReports);
        return arguments;
    }

    /**
     * Shows the insight overlay dialog.
     * @param context context of activity being called
     */
    public void showOverLay(Context context){
        new InsightOverlayDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen).show();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(LOG_TAG, "onAttach(Activity)");
        super.onAttach(activity);
        // Preparing beforehand to use it later.
        mApplicationContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEventsLogger = AppEventsLogger.newLogger(getActivity());

        // Used for fragments, restored by the system.
        Bundle arguments = savedInstanceState != null ? savedInstanceState : getArguments();
        // getArguments() should return Bundle
        Objects.requireNonNull(arguments, "Arguments cannot be null at this point!");
        // Tells whether the instance should stay through configuration changes and acquires delivered service and
        // asynchronous query results.
        setRetainInstance(arguments.getBoolean(ARGUMENT_RETAIN_INSTANCE, false));
        if (arguments.containsKey(SHOW_OVERLAY)){
            showOverlay = arguments.getBoolean(SHOW_OVERLAY);
        }
        // Determine type(s) of check-ins, check-ins to be queried for.
        mType = arguments.getString(ARGUMENT_TYPE);
        // Determine subtype of check-ins, check-ins to be queried for.
        mSubtype = arguments.getString(ARGUMENT_SUBTYPE);
        // Statistics data for Insights.
        mInsightsStatistics = arguments.getParcelableArrayList(ARGUMENT_STATISTICS);
        // Binder that renders list items.
        mCheckInListViewBinder = (CheckInListViewBinder) arguments.getSerializable(ARGUMENT_CHECK_INS_VIEW_BINDER);
        mShowInsightReport = arguments.getBoolean(SHOW_REPORTS);
        Objects.requireNonNull(mType, "Type cannot be null!");
        Objects.requireNonNull(mCheckInListViewBinder, "List view binder cannot be null!");
        mOnQueryResultsListener = new OnQueryResultsListenerImplementation();
        mOnLoadMoreResultsListener = new OnLoadMoreResultsListenerImplementation();
        mOnLoadNewerResultsListener = new OnLoadNewerResultsListenerImplementation();
        // Start binding the Sync Service, to load new check-ins and update the Cursor when changed.
        mServiceConnection = new ServiceConnectionImplementation();
        // Binding through the application context lets the binding survive activity recreation for
        // a retained instance. BIND_AUTO_CREATE starts the service if it is not running.
        mApplicationContext.bindService(new Intent(mApplicationContext, CheckInsSyncService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(ARGUMENT_TYPE, mType);
        if (mSubtype != null) {
            outState.putString(ARGUMENT_SUBTYPE, mSubtype);
        }
        if (mInsightsStatistics != null && !mInsightsStatistics.isEmpty()) {
            outState.putParcelableArrayList(ARGUMENT_STATISTICS, mInsightsStatistics);
        }
        outState.putSerializable(ARGUMENT_CHECK_INS_VIEW_BINDER, mCheckInListViewBinder);
        outState.putBoolean(ARGUMENT_RETAIN_INSTANCE, getRetainInstance());
        outState.putBoolean(SHOW_REPORTS, mShowInsightReport);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Infrastructure for streamlined listing of check-ins.
        return inflater.inflate(R.layout.fragment_insights, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        disableBottomMarginIfNoAds();

        // Refresh/swipe layout, allows reloading of check-ins.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Pull-to-refresh is enabled only with a session, matching the session check in onRefresh.
        mSwipeRefreshLayout.setEnabled(SessionController.getDefaultSession() != null);
        // Reflect the refreshing state that may have started before the view was created.
        mSwipeRefreshLayout.setRefreshing(mRefreshInProgress);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // View for case when there are no check-ins, to be shown as empty view for the list view.
        emptyViewContainer = (ViewGroup) view.findViewById(R.id.container_list_view_no_results);
        context = view.getContext();
        // Endless list view, supports loading of older check-ins.
        mInsightsListView = (ListView) view.findViewById(R.id.list_view_insights);
        setUpEndlessList(mInsightsListView);
        // To let Insights fragment draw separator below itself, yet before the first item.
        mInsightsListView.setHeaderDividersEnabled(true);
        // Decorates list items
        Drawable divider = mCheckInListViewBinder.createSeparatorDrawable(context);
        if (divider != null) {
            mInsightsListView.setDivider(divider);
            mInsightsListView.setDividerHeight(1);
        }

        // If should show Insights Statistics, build layout & show the statistics
        if (mInsightsStatistics != null && !mInsightsStatistics.isEmpty()) {
            addInsightStatistics(context);
        }

        //Check for cursor adapter it should not be null
        if (mCursorAdapter == null) {
            // The adapter is created with mCursor, which may still be null before the first query
            // result.
            mCursorAdapter = createCheckInsAdapter(mInsightsListView.getContext(), mCursor);
        }
        // mSyncService may be null until the service connects. onServiceConnected then sets the
        // loader on the adapter.
        mCursorAdapter.setCheckInsFragmentsLoader(mSyncService);
        mInsightsListView.setAdapter(mCursorAdapter);
        //Refresh Unsynced Items
        refreshUnsyncedItemsPrompt();

        insightButton = (Button) view.findViewById(R.id.generate_report);
        if(insightButton != null){
            if(mShowInsightReport){
                String action = "CM".equalsIgnoreCase(APP_IHR) ? "heartrate" : "sleepreport";
                insightButton.setOnClickListener(v -> {
                    // The first tap sets insightClick and blocks further taps. onPause converts
                    // this into onPauseCalled, and onResume clears it, so taps made while leaving
                    // the screen are ignored and at most one report screen opens.
                    if(!insightClick && !onPauseCalled){
                        insightClick = true;
                        goToInsightReports(action, System.currentTimeMillis());
                    }
                });
            }else {
                insightButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Resuming fragment
     */
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume because the premium status may have changed while the fragment was
        // away.
        setInsightText();

        disableBottomMarginIfNoAds();
        onPauseCalled = false;
        if (showOverlay) {
            showOverLay(getActivity());
        }
    }

    /**
     * Pause Fragment & set public variables
     */
    @Override
    public void onPause() {
        super.onPause();
        // The overlay shows on resumes until the first pause, so returning to the screen later
        // does not show it again.
        showOverlay = false;
        // Only a pause that follows a tap blocks taps, and only until the next onResume.
        if(insightClick) {
            onPauseCalled = true;
            insightClick = false;
        }
    }

    /**
     * Function to set Text acccording to the first button on insights page
     */
     void setInsightText() {
        if (insightButton != null && mShowInsightReport){

            if (!PremiumStatus.isPremium(UserProfile.getPremiumStatus())) {
                HashMap<String, Object> responseObject = AZB.Get4thTab();
                if (responseObject != null){
                    if(responseObject.containsKey("btnMsg")){
                        insightButton.setText(R.string.generate_monthly_report);
                    }
                } else {
                    insightButton.setText(R.string.generate_monthly_report);
                }
            } else {
                insightButton.setText(R.string.generate_monthly_report);
            }
        }
    }


    /**
     * Start {@link com.tellalio.android.argus.reports.ReportsActivity} if Premium
     * else start {@link com.tellalio.android.argus.premium.PremiumPurchaseActivity}
     * @param action report action
     * @param timeInMillis of action needed
     */
    private void goToInsightReports(String action, long timeInMillis) {
        // Premium users go straight to reports. Everyone else sees the purchase screen, and the
        // choice is logged as an app event.
        if (PremiumStatus.isPremium(UserProfile.getPremiumStatus())) {
            ReportsActivity.start(getContext(), action, timeInMillis);
        } else {
            PremiumPurchaseActivity.start(getContext());
            Bundle parameters = new Bundle();
            if ("com.tellalio.android.caloriesbuddy".equalsIgnoreCase("com.tellalio.android.sleeptime")) {
                parameters.putString(MainViewGroupNew.SELECTION_SCREEN, "Sleep Insight Report");
            } else {
                parameters.putString(MainViewGroupNew.SCREEN, "Insight screen");
                parameters.putString(MainViewGroupNew.PREMIUM_SELECTED, "true");
                parameters.putString(MainViewGroupNew.SELECTION_SCREEN, "Go to Insight Reports");
            }
            mEventsLogger.logEvent(MainViewGroupNew.APPLICATION_PREMIUM_SELECT_EVENT, parameters);
        }
    }

    /**
     * Sets the height of {@code R.id.insights_footer} depending on whether adverts are shown under
     * {@link R.layout#fragment_insights}.
     */
    private void disableBottomMarginIfNoAds() {
        // getView() is null before onCreateView and after onDestroyView, and onRetrieved can call
        // this at either time.
        if (getView() == null)
            return;

        View footer = getView().findViewById(R.id.insights_footer);
        if (footer == null)
            return;

        boolean hasAds = PaidFeaturesPolicyProvider.from(getActivity()).shouldShowAds();
        ViewGroup.LayoutParams params = footer.getLayoutParams();
        // getDimension returns pixels as a float, and the cast drops the fraction.
        params.height = (int)
                getResources().getDimension(hasAds ? R.dimen.insights_footer_margin_with_ads : R.dimen.insights_footer_margin_with_no_ads);
        footer.setLayoutParams(params);
    }

    /**
     * Enables endless scrolling for the provided {@code listView}.
     *
     * @param listView The list view to enable endless scrolling for.
     * @see OnQueryResultsListenerImplementation#onQueryResults(CheckInsCursor) First initialization logic.
     */
    private void setUpEndlessList(ListView listView) {
        // Support endless list view.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Not used.
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No need to check unless can load older.
                if (mSyncService == null || !mSyncService.canLoadOlder()) {
                    return;
                }
                // Determines whether last record has just appeared.
                boolean lastVisible = firstVisibleItem + visibleItemCount == totalItemCount;
                // "Load more" is only action when last item is visible.
                if (lastVisible && visibleItemCount > 1) {
                    // Allow loading older check-ins even if some are already present.
                    mStopLoadingIfSomeAlready = false;
                    runAsyncQuery(null, null);
                }
            }
        });
    }

    /**
     * Adds to {@link #mInsightsListView} title view with summarized {@code insightsStatistics}.
     *
     * @param context The context, to instantiate layouts.
     */
    private void addInsightStatistics(Context context) {
        // To hold both header with unsynced items indication and Insights statistics.
        LinearLayout headerHolder = new LinearLayout(context);
        headerHolder.setOrientation(LinearLayout.VERTICAL);

        // Prompts unsynced items and not registered user.
        mUnsyncedItemsPrompt = LayoutInflater.from(context).inflate(R.layout.header_unsynced_items_prompt,
                headerHolder, false);
        // Margin above the prompt.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams unsyncedItemsPromptLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Converts 20 dp to pixels. Example: density 2.0 gives 40 px.
        unsyncedItemsPromptLayoutParams.topMargin = (int) (20 * density);
        mUnsyncedItemsPrompt.setLayoutParams(unsyncedItemsPromptLayoutParams);
        headerHolder.addView(mUnsyncedItemsPrompt);
        mUnsyncedItemsTextView = (TextView) mUnsyncedItemsPrompt
                .findViewById(R.id.text_view_unsynced_items);
        // Obtain "Sign in" action and change its color.
        View signIn = mUnsyncedItemsPrompt.findViewById(R.id.action_sign_in);
        if (signIn instanceof TextView) {
            TextView signInTextView = (TextView) signIn;
            ColorStateList textColor = signInTextView.getTextColors();
            // Falls back to white when the text has no color list. Otherwise the text's own
            // default color is used so the tint matches it.
            int imageTint = Color.WHITE;
            if (textColor != null) {
                imageTint = textColor.getDefaultColor();
            }
            TintDrawableHelper mTintDrawableHelper = new TintDrawableHelper(context);
            signInTextView.setTextColor(mTintDrawableHelper.getDefaultColorStateList(
                    imageTint, imageTint, null
            ));
        }
        if (signIn != null) {
            signIn.setOnClickListener(view ->
                    AuthenticationActivity.start(context, AuthenticationActivity.Params.ALLOW_SKIP));
        }

        // Holds Insights statistics view.
        FrameLayout header = new FrameLayout(context);
        // Container id for the statistics fragment.
        header.setId(R.id.list_view_header);
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        headerHolder.addView(header);

        // Holds Blog post articles
        FrameLayout headerBlog = new FrameLayout(context);
        headerBlog.setId(R.id.list_view_header_blog);
        headerBlog.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        headerHolder.addView(headerBlog);

        // Make #headerHolder fill width of the list view in all orientations.
        headerHolder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mInsightsListView.addHeaderView(headerHolder);

        // Reuse the fragment found by the FRAGMENT_TAG_STATISTICS tag, otherwise create a new one.
        Fragment insightsStatisticsFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_STATISTICS);

        if (insightsStatisticsFragment == null) {
            insightsStatisticsFragment = new InsightsStatisticsFragment();
            insightsStatisticsFragment.setArguments(InsightsStatisticsFragment.newArguments(
                    false, mType, mSubtype, mInsightsStatistics, (start, end) -> runAsyncQuery(start, end)));
        }

        // Adds Insights statistics.
        replaceFragment(insightsStatisticsFragment, R.id.list_view_header, FRAGMENT_TAG_STATISTICS);

        setupArticles();
    }

    /**
     * Replaces all children, associates with the {@code container} id. Does not restores {@code container}
     * state after.
     *
     * @param fragment  The new fragment to replace old with.
     * @param container Container id.
     * @param tag       Tag of the new fragment.
     * @see #FRAGMENT_TAG_STATISTICS Possible usages.
     */
    private void replaceFragment(Fragment fragment, int container, String tag) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(container, fragment, tag);
        // commit is asynchronous. It is called from onViewCreated, which runs before the state is
        // saved, so it does not hit the state-loss IllegalStateException.
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mSwipeRefreshLayout = null;
        mInsightsListView = null;
        mUnsyncedItemsTextView = null;
        mUnsyncedItemsPrompt = null;

        if (mCursorAdapter != null) {
            // Changing the cursor fires the data set observer. The flag keeps that callback from
            // issuing a new query while the view is being torn down, and it must be cleared again
            // right after so later changes still re-query.
            mIgnoreOnDataSetChanged = true;
            mCursorAdapter.changeCursor(null);
            mIgnoreOnDataSetChanged = false;
        }
        mCursorAdapter = null;

        // The cursor is closed only after the adapter has let go of it, so the adapter never holds
        // a closed cursor.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        super.onDestroy();

        // The isClosed guard makes repeating the close from onDestroyView harmless.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;

        // The pending-count listener lambda captures this fragment, so it is removed before the
        // service reference is dropped. Otherwise the service would keep the fragment reachable.
        if (mSyncService != null) {
            mSyncService.removeOnPendingSyncCheckInsCountListener(mOnPendingSyncCheckInsCountListener);
        }
        // unbindService needs the same connection object that was bound in onCreate, so it runs
        // before mServiceConnection is nulled. Nulling it afterwards makes late connection
        // callbacks return early and stops the rebind in onServiceDisconnected.
        mApplicationContext.unbindService(mServiceConnection);
        mSyncService = null;
        mServiceConnection = null;
        // With these null, runAsyncQuery and onRefresh become no-ops for any callback that arrives
        // after destruction.
        mOnQueryResultsListener = null;
        mOnLoadMoreResultsListener = null;
        mOnLoadNewerResultsListener = null;
    }

    @Override
    public void onStart() {
        Log.d(LOG_TAG, "onStart()");
        super.onStart();

        // Check for updated (renewed) user profile
        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        // The result is delivered to onRetrieved on this fragment.
        userProfileRetriever.setRetrieveListener(this);
        userProfileRetriever.retrieveCurrentProfile();
    }

    @Override
    public void onStop() {
        Log.d(LOG_TAG, "onStop()");
        super.onStop();

        // Drops pending blocks posted by onRetrieved so they do not run while the fragment is
        // stopped.
        mHandler.removeCallbacksAndMessages(null);
    }



    /**
     * Updates or hides the unsynced items prompt, depending on the session and the sync service.
     */
    private void refreshUnsyncedItemsPrompt() {
        // Nothing to update until the prompt is created.
        if (mUnsyncedItemsPrompt == null) {
            return;
        }
        // The prompt shows only without a session and with a connected service, because the
        // pending count comes from the service.
        boolean isEmpty = SessionController.getDefaultSession() == null && mSyncService != null;
        if (isEmpty) {
            // Update text.
            if (mUnsyncedItemsTextView != null) {
                // mSyncService is not null here because isEmpty requires it.
                int pendingSyncCheckInsCount = mSyncService.getPendingCheckInsCount();
                CharSequence text = mCheckInListViewBinder.getUnsyncedItemsText(mUnsyncedItemsTextView.getContext(),
                        pendingSyncCheckInsCount);
                mUnsyncedItemsTextView.setText(text);
            }
            // Show header if it's not displayed yet.
            if (mUnsyncedItemsPrompt.getVisibility() != View.VISIBLE) {
                mUnsyncedItemsPrompt.setVisibility(View.VISIBLE);
            }
        } else {
            // Hide header if it's displayed.
            if (mUnsyncedItemsPrompt.getVisibility() != View.GONE) {
                mUnsyncedItemsPrompt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh() {
        Log.d(LOG_TAG, "onRefresh()");
        CheckInsSyncService syncService = mSyncService;
        // Without a session a refresh only clears the indicator. Clearing mRefreshInProgress also
        // lets later query results load older check-ins.
        if (SessionController.getDefaultSession() == null) {
            mRefreshInProgress = false;
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        CheckInsSyncService.OnLoadResultsListener listener = mOnLoadNewerResultsListener;
        // The service is not connected yet or the fragment is destroyed. The request stays pending
        // until the service connects.
        if (syncService == null || listener == null) {
            mLoadNewest = true;
            return;
        }
        // A swipe has already shown the indicator. A programmatic refresh shows it only while the
        // initial refresh is still pending.
        if (mSwipeRefreshLayout != null && !mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(mRefreshInProgress);
        }
        syncService.loadNewest(listener);
    }

    /**
     * Sets the filter properties, as provided by the arguments, to the data and performs an asynchronous query.
     * Does nothing unless {@link CheckInsSyncService} is connected.
     *
     * @param startFilter The start date, to limit results to.
     * @param endFilter   The end date, to limit results to.
     * @see #onCreate(Bundle) Service connection.
     * @see #mType Type of check-ins to query.
     */
    private void runAsyncQuery(Long startFilter, Long endFilter) {
        CheckInsSyncService syncService = mSyncService;
        CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> listener = mOnQueryResultsListener;
        if (syncService != null && listener != null) {
            Log.d(LOG_TAG, "runAsyncQuery() executed");
            mCachedCanLoadOlder = syncService.canLoadOlder();
            syncService.queryCheckInsByTypeAsynchronously(mType, mSubtype, startFilter, endFilter, listener);
        }
    }

    /**
     * Creates {@link CheckInsCursorAdapter} by the provided {@code cursor} and removes the
     * {@link #emptyViewContainer empty view} from the list view if the adapter doesn't want it.
     *
     * @param context The context for the adapter.
     * @param cursor  The source cursor, may be null.
     * @return The created adapter.
     */
    private CheckInsCursorListAdapter createCheckInsAdapter(Context context, CheckInsCursor cursor) {
        CheckInsCursorListAdapter checkInsCursorAdapter = new CheckInsCursorAdapter(context, cursor);
        // Caution: we cannot use CheckInsCursorListAdapter#getCount() here, as adapter may contain header
        // and thus is non-empty.
        if (!checkInsCursorAdapter.getEmptyView() && emptyViewContainer.getParent() != null) {
            ((ViewGroup) emptyViewContainer.getParent()).removeView(emptyViewContainer);
        }
        // Every adapter gets the observer, so a data change re-runs the unfiltered query unless
        // mIgnoreOnDataSetChanged is set.
        checkInsCursorAdapter.registerDataSetObserver(mDataSetObserver);
        return checkInsCursorAdapter;
    }

    @Override
    public void onRetrieved(final UserProfile userProfile) {

        // Runs after RECONNECT_DELAY (1000 ms). The nested block waits another DELAY (2500 ms), so
        // the adapter and empty view are reapplied about 3.5 s after the profile arrives. onStop
        // cancels only the outer block through mHandler.
        mHandler.postDelayed(() -> {
            if (mInsightsListView != null) {
                // Redraw the visible rows.
                mInsightsListView.invalidateViews();
            }

            CheckInsSyncService syncService = mSyncService;
            CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> listener = mOnQueryResultsListener;

            // Reapply the adapter and, if there are no results, the empty view after a delay.
            Handler delayHandler = new Handler();
            delayHandler.postDelayed(() -> {
                // Ensures there is anything to display.
                if (mCursorAdapter != null) {
                    // Adds a list view empty view if have no results to display.
                    if (mCursorAdapter.getCount() == 0) {
                        if (mListEmptyView == null || mListEmptyView.getParent() != emptyViewContainer) {
                            mListEmptyView = mCheckInListViewBinder.createListEmptyView(LayoutInflater.from(context),
                                    emptyViewContainer);
                            emptyViewContainer.addView(mListEmptyView);
                        }
                        mInsightsListView.setEmptyView(emptyViewContainer);
                    }
                    mInsightsListView.setAdapter(mCursorAdapter);
                }
            }, DELAY);

            if (syncService != null && listener != null) {
                // Cleared so a later service connection does not trigger a second refresh for the
                // same request.
                mLoadNewest = false;
                onRefresh();
            } else {
                mLoadNewest = true;
            }
            // Make sure prompt is shown if needed.
            refreshUnsyncedItemsPrompt();
            // Update units on insight statistics section
            if (mInsightsStatistics != null) {
                for (InsightsStatistic insightsStatistic : mInsightsStatistics) {
                    NumberFormatter valueFormatter = insightsStatistic.getValueFormatter();
                    if (valueFormatter instanceof UnitDependantNumberFormatter) {
                        ((UnitDependantNumberFormatter) valueFormatter).setUnitsType(userProfile.getUnitsOrDefault());
                    }
                }
            }
        }, RECONNECT_DELAY);

        disableBottomMarginIfNoAds();
    }

    /**
     * Sets up blog articles. Currently does nothing.
     */
    private void setupArticles() {
    }

    /**
     * Delegate receiving results of loading older check-ins from the backend.
     */
    private class OnLoadMoreResultsListenerImplementation implements CheckInsSyncService.OnLoadResultsListener {
        /**
         * Marks refreshing as finished.
         */
        private void updateRefreshInProgress() {
            mRefreshInProgress = false;
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(mRefreshInProgress);
            }
        }

        @Override
        public void onLoadResultsSuccess(CheckInsRequest request, CheckIns pages) {
            updateRefreshInProgress();
        }

        @Override
        public void onLoadResultsFailure(CheckInsRequest request, APIException exception) {
            updateRefreshInProgress();
        }
    }

    /**
     * Delegate receiving results of loading newest check-ins, page by page.
     */
    private class OnLoadNewerResultsListenerImplementation implements CheckInsSyncService.OnLoadResultsListener {
        /**
         * Marks refreshing as finished.
         */
        private void updateRefreshInProgress() {
            mRefreshInProgress = false;
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(mRefreshInProgress);
            }
        }

        @Override
        public void onLoadResultsSuccess(CheckInsRequest request, CheckIns pages) {
            CheckInsSyncService syncService = mSyncService;
            // Keeps requesting newest pages while the backend reports more. The refresh indicator
            // stays on until the last page or a failure arrives.
            if (syncService != null && pages != null && pages.hasMore()) {
                // If has more pages try to load newest again.
                syncService.loadNewest(this);
            } else {
                // A query runs here only when no cursor has been delivered yet.
                if (mCursor == null) {
                    runAsyncQuery(null, null);
                }
                updateRefreshInProgress();
            }
        }

        @Override
        public void onLoadResultsFailure(CheckInsRequest request, APIException exception) {
            // A failure on any page ends the refresh without querying.
            updateRefreshInProgress();
        }
    }

    /**
     * Delegate to receive asynchronous query results from the service.
     */
    private class OnQueryResultsListenerImplementation
            implements CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {
        /**
         * How many times have tried to repeat query by itself, in result of <code>null</code> response. To prevent
         * recursive query execution.
         */
        private int mRetryCount = 0;

        @Override
        public void onQueryResults(CheckInsCursor cursor) {
            if (cursor == null) {
                // Retries a null result at most three times in a row, then gives up silently. The
                // counter rises even when runAsyncQuery does nothing because the service is gone,
                // and any non-null result resets it to zero.
                if (mRetryCount < 3) {
                    runAsyncQuery(null, null);
                    mRetryCount++;
                }
                return;
            } else {
                // A valid result starts a fresh retry budget of three.
                mRetryCount = 0;
            }

            mCursor = cursor;
            // Three cases decide who owns the new cursor: the existing adapter takes it over, a
            // new adapter is built if the list view still exists, and otherwise the cursor is
            // closed because nothing would ever close it.
            if (mCursorAdapter != null) {
                // Ignore data set change in the observer to prevent infinite recursion.
                mIgnoreOnDataSetChanged = true;
                mCursorAdapter.changeCursor(mCursor);
                mIgnoreOnDataSetChanged = false;

                // Make sure prompt is shown if needed.
                refreshUnsyncedItemsPrompt();
            } else if (mInsightsListView != null) {
                // No way to determine that there may be older items and should try to load them.
                mCachedCanLoadOlder = true;
                mCursorAdapter = createCheckInsAdapter(mInsightsListView.getContext(), mCursor);
                // Make sure prompt is shown if needed.
                refreshUnsyncedItemsPrompt();
            } else {
                // No view to show the results in.
                if (!mCursor.isClosed()) {
                    mCursor.close();
                }
                mCursor = null;
            }

            // Load older check-ins only when not refreshing and, unless requested, when there are no records yet.
            if (mRefreshInProgress) {
                return;
            }
            if (mCursor == null) {
                return;
            }
            // Records are present and no scroll asked for more, so nothing else is loaded. A
            // scroll to the end clears this flag for exactly one result, and the else branch sets
            // it back.
            if (mStopLoadingIfSomeAlready && mCursor.getCount() > 0) {
                return;
            } else {
                // Reset it back.
                mStopLoadingIfSomeAlready = true;
            }
            CheckInsSyncService syncService = mSyncService;
            if (syncService == null) {
                return;
            }
            mCachedCanLoadOlder = syncService.canLoadOlder();
            if (!mCachedCanLoadOlder) {
                return;
            }

            if (mSwipeRefreshLayout != null) {
                // The early return above means the flag is always false here, so this call hides
                // the refresh indicator before the older load starts.
                mSwipeRefreshLayout.setRefreshing(mRefreshInProgress);
            }
            syncService.loadOlder(mOnLoadMoreResultsListener);
        }
    }

    /**
     * Receives callbacks when the service is bound and unbound.
     */
    private class ServiceConnectionImplementation implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");
            // Ignore connections after the fragment is destroyed.
            if (mServiceConnection == null) {
                return;
            }
            // The cast assumes CheckInsSyncService returns a CheckInsSyncServiceBinder from
            // onBind. Any other binder type throws ClassCastException.
            CheckInsSyncServiceBinder syncServiceBinder = (CheckInsSyncServiceBinder) binder;
            // Save it into field to acquire.
            CheckInsSyncService syncService = syncServiceBinder.getService();
            mSyncService = syncService;
            if (mSyncService != null) {
                mSyncService.addOnPendingSyncCheckInsCountListener(mOnPendingSyncCheckInsCountListener);
            }
            if (mCursorAdapter != null) {
                mCursorAdapter.setCheckInsFragmentsLoader(syncServiceBinder.getService());
            }
            // Query if there are no results yet.
            if (mCursor == null) {
                runAsyncQuery(null, null);
            }
            CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> listener = mOnQueryResultsListener;
            // Load new items from the backend if requested.
            if (mLoadNewest && syncService != null && listener != null) {
                mLoadNewest = false;
                // The whole refresh path runs, including the session check.
                onRefresh();
            }
            // Make sure prompt is shown if needed.
            refreshUnsyncedItemsPrompt();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");
            // Stops the adapter from using a service that is no longer connected until the next
            // onServiceConnected sets it again.
            mSyncService = null;
            if (mCursorAdapter != null) {
                mCursorAdapter.setCheckInsFragmentsLoader(null);
            }
            // Try to bind again unless the fragment is destroyed.
            if (mServiceConnection != null) {
                // The same connection object is rebound, so onServiceConnected runs again when the
                // service comes back. This is skipped once onDestroy has nulled the connection.
                mApplicationContext.bindService(new Intent(mApplicationContext, CheckInsSyncService.class),
                        mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
            }
        }
    }

    /**
     * Cursor adapter that uses {@link CheckInListViewBinder} to bring check-ins viewed interactive.
     */
    private class CheckInsCursorAdapter extends CheckInsCursorListAdapter {
        /**
         * Opens check-in details on click.
         */
        private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tag is being set.
                CheckInListViewBinder.CheckInViewHolder viewHolder = (CheckInListViewBinder
                        .CheckInViewHolder) view.getTag();
                // Shares the tap guard with the report button, so one tap opens at most one screen
                // until the fragment pauses and resumes.
                if (mCursorAdapter != null && !insightClick && !onPauseCalled) {
                    // The position comes from the holder set in getView, because holders move
                    // between rows as views are recycled.
                    ICheckIn checkIn = mCursorAdapter.getItem(viewHolder.getPosition());
                    // getItem may return null for a position without a check-in, and then the tap
                    // does nothing.
                    if(checkIn != null) {
                        insightClick = true;
                        CheckinDetailActivity.start(checkIn);
                    }
                }
            }
        };

        /**
         * Need to privately hold onto the layout inflater in order to create views inflated using the container
         * param passed to #getView(int, View, ViewGroup).
         *
         * @see #getView(int, View, android.view.ViewGroup)
         */
        private LayoutInflater mLayoutInflater;

        public CheckInsCursorAdapter(Context context, CheckInsCursor cursor) {
            super(context, cursor);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckInListViewBinder.CheckInViewHolder viewHolder;

            // If the view is being created for the first time and not reused.
            if (convertView == null) {
                //Inflate the view and create the view holder.
                viewHolder = mCheckInListViewBinder.createView(mLayoutInflater, parent);
                //Attach the holder on the root view.
                viewHolder.rootView.setTag(viewHolder);
                // The listener is attached once, when the view is created, because it reads the
                // current row from the tag rather than capturing a position.
                viewHolder.rootView.setOnClickListener(mOnItemClickListener);
            }
            // Otherwise reuse the holder from the cached view.
            else {
                //We can reuse the root view and the holder attached to it.
                viewHolder = (CheckInListViewBinder.CheckInViewHolder) convertView.getTag();
            }
            // Used later, outside of this method.
            viewHolder.setPosition(position);
            // Get the data item for this position.
            ICheckIn checkIn = getItem(position);
            // Applies the data and populates the view.
            mCheckInListViewBinder.renderView(checkIn, viewHolder);

            return viewHolder.rootView;
        }
    }
}
