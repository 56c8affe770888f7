/*
 * Shows the user's body-weight check-ins as a scrolling list under a sticky header that carries
 * average, high and low weight statistics. In onCreate the fragment binds to CheckInsSyncService
 * through the application context. Once connected, it queries "weight" check-ins asynchronously.
 * Each result cursor reaches OnQueryResultsListenerImplementation, which swaps it into the list
 * adapter and toggles an empty-state message. On each user profile emission, onResume rebuilds the
 * statistics child fragment and refreshes the list. That child calls back here for range changes
 * and filterData, which reruns the query for the chosen range, while a DataSetObserver on the
 * adapter requeries when its data changes.
 */
package com.tellalio.android.argus.bodyweight;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.adapters.CheckInsCursorListAdapter;
import com.tellalio.android.argus.check_ins.details.CompletionBodyWeightActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;
import com.tellalio.android.argus.insights.CheckInListViewBinder;
import com.tellalio.android.argus.insights.IHRInsightsStatisticsFragment;
import com.tellalio.android.argus.insights.InsightsStatistic;
import com.tellalio.android.argus.insights.TimeSpanFilteringListener;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.main_menu.TimeSpanChangeListenerFactory;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.CommonTags;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;
import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.utils.Utils;

import android.widget.Checkable;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.animator.AnimatorBuilder;
import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

import java.util.ArrayList;
import java.util.TimeZone;

public class WeightFragment extends Fragment implements OnTimeSpanRangeChangedListener,
        PremiumStatusHandler.PremiumWatcher, TimeSpanFilteringListener {

    private static final String LOG_TAG = "WeightFragment";

    /**
     * Tag under which the statistics child fragment is registered, so addInsightStatistics can
     * find and reuse an existing instance instead of creating a second one on every profile
     * emission.
     */
    private static final String FRAGMENT_TAG_STATISTICS = "Statistics";
    private View fragmentView;
    private Context applicationContext;
    private CheckInsCursorListAdapter mCursorAdapter;
    /**
     * Latest cursor delivered by the sync service; it is swapped into the adapter in
     * onQueryResults and closed in onDestroy.
     */
    private CheckInsCursor mCursor;
    private CheckInListViewBinder mCheckInListViewBinder;

    private ListView mInsightsListView;
    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> mOnQueryResultsListener;
    private ServiceConnection mServiceConnection;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; while it is null, onRefresh
     * and runAsyncQuery do nothing.
     */
    private CheckInsSyncService mSyncService;
    /**
     * Rebuilt by setTimeSpanRangeChangedListener on each premium update and profile emission;
     * onChangeTimeSpanRangeController uses it without a null check, so it has to be set before the
     * child fragment reports a range change.
     */
    private OnTimeSpanRangeChangedListener mTimeSpanRangeChangedListener;

    private ArrayList<InsightsStatistic> mInsightsStatistics;
    /**
     * One instance serves every row; each row's clickable views carry their view holder as tag, so
     * the shared listener can find the row position.
     */
    OnClickView clickView = new OnClickView();

    private RelativeLayout emptyTextMessage;
    private UserProfile userProfile;

    public static Fragment newInstance() {
        Bundle bundle = new Bundle();
        Fragment f = new WeightFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * True only while onQueryResults calls changeCursor, so observer callbacks fired by the
     * fragment's own swap don't start a new query, which would otherwise repeat query, swap, query
     * without end.
     */
    private boolean mIgnoreOnDataSetChanged = false;

    private boolean mLoadNewest = false;
    private boolean mRefreshInProgress = true;
    /**
     * Records service.canLoadOlder() at each query and is reset to true when a fresh adapter is
     * created.
     */
    private boolean mCachedCanLoadOlder = true;
    private boolean isPremium = false;
    /**
     * False from each profile emission until one second later; while false,
     * shouldChangeTimeSpanRangeController refuses every range change.
     */
    private boolean isLoaded = false;
    /**
     * Becomes true once the adapter has shown at least one row, and is reset only on the next
     * profile emission; an empty result for a narrower range then keeps the list rather than
     * showing the empty message.
     */
    private boolean measurementTaken = false;

    /**
     * Registered on every adapter built by createCheckInsAdapter, so both change and invalidation
     * of the adapter's data lead to a fresh query.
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

        // Requeries only when an adapter and a cursor already exist; the two nulls request the
        // unbounded weight query rather than a time span.
        private void reQueryIfPossible() {
            if (!mIgnoreOnDataSetChanged) {
                if ((mCursorAdapter != null) && (mCursor != null)) {
                    runAsyncQuery(null, null);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        fragmentView = inflater.inflate(R.layout.fragment_weight_insight, container, false);

        Context context = fragmentView.getContext();
        mCheckInListViewBinder = new WeightCheckInListViewBinder();


        mInsightsListView = (ListView) fragmentView.findViewById(R.id.list_view_insights);
        // Header dividers are switched off again in onQueryResults whenever the empty-state
        // message is shown.
        mInsightsListView.setHeaderDividersEnabled(true);

        Drawable separatorDrawable =
                mCheckInListViewBinder.createSeparatorDrawable(context);
        // When the binder returns no drawable, the list keeps its default divider; otherwise the
        // separator is drawn one pixel high.
        if (separatorDrawable != null) {
            mInsightsListView.setDivider(separatorDrawable);
            mInsightsListView.setDividerHeight(1);
        }

        // An adapter from an earlier view is reused with whatever cursor it already holds; on
        // first creation mCursor is usually still null, so the list stays empty until
        // onQueryResults swaps a cursor in.
        mCursorAdapter = (mCursorAdapter != null) ? mCursorAdapter : createCheckInsAdapter(getActivity(), mCursor);
        // The service may not be bound yet at this point, so this can pass null;
        // onServiceConnected sets the loader again once binding completes.
        mCursorAdapter.setCheckInsFragmentsLoader(mSyncService);

        mInsightsListView.setAdapter(mCursorAdapter);

        emptyTextMessage = (RelativeLayout) fragmentView.findViewById(R.id.emptyMessage);
        emptyTextMessage.setVisibility(View.GONE);

        // The footer is inflated without a parent and made non-clickable; its inner layout gets a
        // listener that does nothing, so taps on it are consumed there.
        View footerView = inflater.inflate(R.layout.footer_food_diary, null, false);
        LinearLayout FooterLayout = (LinearLayout) footerView.findViewById(R.id.footerView);
        footerView.setClickable(false);
        footerView.setEnabled(false);
        FooterLayout.setOnClickListener(clicked -> {
            // do nothing
        });
        mInsightsListView.addFooterView(footerView);

        View chartHeaderView = fragmentView.findViewById(R.id.headerView);

        //Setup Back Arrow Button
        CenteredCustomFontView backArrow = (CenteredCustomFontView) fragmentView.findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));

        if (backArrow != null) {
            backArrow.setOnClickListener(clicked -> {
                KeyboardUtils.hideKeyboard(getActivity());
                getActivity().finish();
            });
        }
        // Starts the body-weight completion flow, which creates a new "weight" check-in.
        Button btnRecord = (Button) fragmentView.findViewById(R.id.btnRecord);
        if (btnRecord != null) {
            btnRecord.setOnClickListener(clicked -> {
                CompletionBodyWeightActivity.startAndCreateCheckIn("weight", null);
            });
        }
        // The header view is pinned above the list and collapses as the list scrolls, down to a
        // minimum of 77 dp. mMaterialLikeAnimator fades the statistics and moves the record
        // button, and touches behind the header are not passed through to the list.
        StikkyHeaderBuilder.stickTo(mInsightsListView)
                .setHeader(chartHeaderView)
                .minHeightHeader(Utils.getInstance(getActivity()).dp2px(77))
                .animator(mMaterialLikeAnimator)
                .allowTouchBehindHeader(false)
                .build();
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns early before a view exists, and reads units from userProfile, so it needs a non-null
     * profile; it is called from each profile emission in onResume.
     */
    void addInsights() {
        if (fragmentView == null)
            return;
        LinearLayout container = (LinearLayout) fragmentView.findViewById(R.id.header_insight_container);


        // One formatter, set to the user's units, is shared by all three statistics, and each of
        // them aggregates the "value" column.
        WeightFormatter formatter = new WeightFormatter();
        formatter.setUnitsType(userProfile.getUnitsOrDefault());
        // A new list is built on every call, but addInsightStatistics only hands it to a newly
        // created child fragment; an instance found by tag keeps the list it was created with.
        mInsightsStatistics = new ArrayList<>();


        mInsightsStatistics.add(new InsightsStatistic(getString(R.string.insights_title_average_weight),
                StatisticMethod.AVERAGE, StatisticType.VALUE, "value", formatter));
        mInsightsStatistics.add(new InsightsStatistic(getString(R.string.insights_title_high_weight),
                StatisticMethod.MAX, StatisticType.VALUE, "value", formatter));
        mInsightsStatistics.add(new InsightsStatistic(getString(R.string.insights_title_low_weight),
                StatisticMethod.MIN, StatisticType.VALUE, "value", formatter));


        addInsightStatistics(container, getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding through the application context keeps the connection independent of the hosting
        // activity. It is released explicitly in onDestroy.
        applicationContext = AppContextProvider.getContext();
        // The listener and connection are created before binding because the connection callback
        // can arrive at any later point and uses both.
        mOnQueryResultsListener = new OnQueryResultsListenerImplementation();
        mServiceConnection = new ServiceConnectionImplementation();
        // BIND_AUTO_CREATE starts the service if it isn't running; BIND_ABOVE_CLIENT and
        // BIND_IMPORTANT are platform flags that rank the service's importance above this
        // client's.
        applicationContext.bindService(
                new Intent(applicationContext, CheckInsSyncService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT
                        | Context.BIND_IMPORTANT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the connection after unbinding is what the connection callbacks check, so a late
        // connect is ignored and a disconnect doesn't rebind.
        if (mServiceConnection != null) {
            applicationContext.unbindService(mServiceConnection);
            mServiceConnection = null;
        }
        if (mCursor != null)
            mCursor.close();
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus data) {
        // A null status leaves isPremium unchanged, but the range listener is rebuilt in either
        // case.
        if (data != null) {
            isPremium = PremiumStatus.isPremium(data);
        }
        setTimeSpanRangeChangedListener();
    }

    private void setTimeSpanRangeChangedListener() {
        // getResources needs the fragment to be attached; the calls come from update and the
        // profile subscription, both of which run while the fragment is resumed.
        mTimeSpanRangeChangedListener = TimeSpanChangeListenerFactory
                .promptingUpgradeTo("com.tellalio.android.caloriesbuddy")
                .create(getResources());
    }

    @Override
    public void onPause() {
        // Removing the observer here and adding it in onResume means premium updates arrive only
        // while the fragment is resumed.
        PremiumStatusHandler.removePremiumObserver(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        PremiumStatusHandler.addPremiumObserver(this);
        // Each emitted profile resets the load flags, rebuilds the range listener and statistics
        // header, and queries again, in that order, because addInsights needs the new profile.
        TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(
                currentUserProfile -> {
                    userProfile = currentUserProfile;
                    measurementTaken = false;
                    isLoaded = false;
                    setTimeSpanRangeChangedListener();
                    addInsights();
                    onRefresh();

                    // time span changes are ignored until the first load has settled
                    new Handler().postDelayed(() -> isLoaded = true, 1000);

                }
        );
    }

    /**
     * Runs the unbounded weight query. Before the service is bound it does nothing, and
     * onServiceConnected then queries by itself when no cursor is held yet.
     */
    public void onRefresh() {
        Log.d(LOG_TAG, "onRefresh()");
        String type = "weight";

        if (mSyncService != null)
            mSyncService.queryCheckInsByTypeAsynchronously(type, null, mOnQueryResultsListener);
    }

    /**
     * Before the first load has settled, it returns false so the controller is left unchanged;
     * afterwards the decision belongs to the upgrade-prompting listener.
     */
    @Override
    public boolean shouldChangeTimeSpanRangeController(Activity activity, Fragment statsFragment, TimeSpanRangeController controller) {
        if (isLoaded)
        {
            return mTimeSpanRangeChangedListener.shouldChangeTimeSpanRangeController(activity, statsFragment, controller);
        } else {
            return false;
        }
    }

    @Override
    public void onChangeTimeSpanRangeController(Activity activity,
                                                Fragment statsFragment, TimeSpanRangeController controller) {
        mTimeSpanRangeChangedListener.onChangeTimeSpanRangeController(activity,
                statsFragment,
                controller
        );
    }

    @Override
    public void setupTimeSpanRangeViewForController(Activity activity, Fragment statsFragment, TimeSpanRangeController controller, Checkable dropDown) {
        // Guarded because the child fragment can ask for its view setup before the first premium
        // update or profile emission has built the listener.
        if (mTimeSpanRangeChangedListener != null) {
            mTimeSpanRangeChangedListener.setupTimeSpanRangeViewForController(activity,
                    statsFragment,
                    controller,
                    dropDown);
        }
    }

    // Use mInsightStatistics to add statistics to linear layout

    private void addInsightStatistics(LinearLayout container,
                                      Context context) {
        // Passed to the child fragment so it uses its non-compressed layout.
        boolean compressed = false;

        // The two frames are added only once per container; the id check keeps repeated profile
        // emissions from stacking duplicates. The statistics fragment goes into list_view_header,
        // and the blog frame is added empty here.
        if (container.findViewById(R.id.list_view_header) == null) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setId(R.id.list_view_header);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        container.addView(frameLayout);
        FrameLayout frameLayoutBlog = new FrameLayout(context);
        frameLayoutBlog.setId(R.id.list_view_header_blog);
        frameLayoutBlog.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));


        container.addView(frameLayoutBlog);
        }

        Fragment insightStatisticsFragment =
                getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_STATISTICS);

        // A new child fragment is created only when none is registered under the tag, and this
        // fragment is set as its range-change listener so span changes come back here.
        if (insightStatisticsFragment == null) {
            insightStatisticsFragment =
                    IHRInsightsStatisticsFragment.newInstance(
                            compressed,
                            "weight",
                            null, mInsightsStatistics);

            ((IHRInsightsStatisticsFragment) insightStatisticsFragment)
                    .setOnInsightStatisticsFragmentSpanRangeControllerChangeListener(this);
        }

        // The replace runs even when an existing fragment was found, putting it into the same
        // container again.
        replaceFragment(insightStatisticsFragment,
                R.id.list_view_header,
                FRAGMENT_TAG_STATISTICS);
    }


    private void replaceFragment(Fragment fragment, int containerId, String tag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment, tag);
        // Allowing state loss keeps a commit after the state is saved, such as from a late profile
        // emission, from throwing; such a transaction may not survive state restoration.
        transaction.commitAllowingStateLoss();
    }

    private void runAsyncQuery(Long toTimestamp, Long fromTimestamp) {
        // Service and listener are read into locals and checked together, so the query runs only
        // when both exist.
        CheckInsSyncService service = mSyncService;

        CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> listener = mOnQueryResultsListener;

        if ((service != null) && (listener != null)) {
            Log.d(LOG_TAG, "runAsyncQuery() executed");

            // Records the service's canLoadOlder state at each query.
            mCachedCanLoadOlder = service.canLoadOlder();
            String type = "weight";
            // The bounds are passed as to, then from. filterData supplies both, while every other
            // caller passes null for both.
            service.queryCheckInsByTypeAsynchronously(type, null, toTimestamp, fromTimestamp, listener);
        }
    }

    private CheckInsCursorListAdapter createCheckInsAdapter(Context context, CheckInsCursor cursor) {
        CheckInsCursorAdapter result = new CheckInsCursorAdapter(context, cursor);

        // The shared observer makes changes in this adapter's data trigger a requery.
        result.registerDataSetObserver(mDataSetObserver);

        return result;
    }

    @Override
    public void filterData(TimeSpanFilteringInput input) {
        // Null input is ignored; otherwise the range's to and from timestamps bound the new query.
        if (input != null) {
            runAsyncQuery(input.getSpanRange().getToTimestamp(), input.getSpanRange().getFromTimestamp());
        }
    }


    private HeaderStikkyAnimator mMaterialLikeAnimator = new HeaderStikkyAnimator() {
        @Override
        public AnimatorBuilder getAnimatorBuilder() {
            // As the header collapses, the statistics container fades toward fully transparent.
            return AnimatorBuilder.create()
                    .applyFade(getHeader().findViewById(R.id.header_insight_container), 0f);
        }

        @Override
        protected void onAnimatorReady() {
            super.onAnimatorReady();
        }


        @Override
        public void onScroll(int scrollY) {
            super.onScroll(scrollY);
            Button btnRecord = (Button) getHeader().findViewById(R.id.btnRecord);
            RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) btnRecord.getLayoutParams();
            // The bottom margin is max(40 dp + scrollY / 2, 2 dp), using integer halving. For
            // example, at 2 px per dp, scrollY -100 gives 80 - 50 = 30 px, and scrollY -200 gives
            // -20, which is clamped to 4 px.
            imageViewLayoutParams.setMargins(
                    imageViewLayoutParams.leftMargin, imageViewLayoutParams.topMargin, imageViewLayoutParams.rightMargin,
                    Math.max(Utils.getInstance(getActivity()).dp2px(40) + scrollY / 2, Utils.getInstance(getActivity()).dp2px(2)));
            btnRecord.setLayoutParams(imageViewLayoutParams);
        }
    };


    private class OnQueryResultsListenerImplementation
            implements CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {
        /**
         * Counts consecutive null results; any non-null result resets it.
         */
        private int mRetryCount = 0;

        @Override
        public void onQueryResults(CheckInsCursor data) {
            Log.d(LOG_TAG, "On Query Results");
            if (data == null) {
                // With the count at 0, 1 and 2 a requery runs, so three retries happen; a fourth
                // null in a row is dropped with no further query.
                if (mRetryCount < 3) {
                    runAsyncQuery(null, null);
                    mRetryCount++;
                }
                return;
            }
            mRetryCount = 0;
            // A non-null cursor goes into the existing adapter, or a new adapter is built if only
            // the list exists; with neither, the cursor is closed and dropped.
            mCursor = data;
            if (mCursorAdapter != null) {
                // Wraps only the swap, so observer callbacks from changeCursor are ignored and
                // later external changes requery again.
                mIgnoreOnDataSetChanged = true;
                mCursorAdapter.changeCursor(mCursor);
                mIgnoreOnDataSetChanged = false;
            } else if (mInsightsListView != null) {
                mCachedCanLoadOlder = true;
                // The new adapter starts with the cached load-older flag reset to true.
                mCursorAdapter = createCheckInsAdapter(mInsightsListView.getContext(), mCursor);
            } else {
                if (mCursor.isClosed() == false) {
                    mCursor.close();
                }
                // Clearing the field means a later onServiceConnected sees no cursor and queries
                // again.
                mCursor = null;
            }

            // Once any row has been shown, the empty message stays hidden until the next profile
            // emission resets the flag.
            if (mCursorAdapter != null && mCursorAdapter.getCount() > 0) {
                measurementTaken = true;
            }

            // The empty message appears only for an empty cursor when no rows were seen since the
            // last profile emission, and header dividers are hidden along with it.
            if (mCursor != null) {
                if (mCursor.getCount() == 0 && !measurementTaken) {
                    emptyTextMessage.setVisibility(View.VISIBLE);
                    mInsightsListView.setHeaderDividersEnabled(false);
                } else {
                    emptyTextMessage.setVisibility(View.GONE);
                    mInsightsListView.setHeaderDividersEnabled(true);
                }
            }

            if (mRefreshInProgress) {

            } else {
                if (mCursor == null) {

                } else if (mCursor != null) {

                }
            }
        }
    }

    private class ServiceConnectionImplementation implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");
            // The connection is null only after onDestroy has unbound it; a connect arriving
            // after that is ignored.
            if (mServiceConnection != null) {
                // The binder is cast to CheckInsSyncServiceBinder, which hands out the service
                // instance used for all queries.
                CheckInsSyncServiceBinder binder = (CheckInsSyncServiceBinder) rawBinder;
                CheckInsSyncService service = binder.getService();

                mSyncService = service;

                // An adapter created before binding got a null loader in onCreateView, so it
                // receives the service here.
                if (mCursorAdapter != null) {
                    mCursorAdapter.setCheckInsFragmentsLoader(binder.getService());
                }
                // Runs the initial unbounded query only when no cursor is held yet; a cursor kept
                // from earlier is not requeried here.
                if (mCursor == null) {
                    runAsyncQuery(null, null);
                }

                CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> listener = mOnQueryResultsListener;

                // The pending flag is cleared before refreshing, so the newest-load request runs
                // once.
                if (mLoadNewest && (service != null) && (listener != null)) {
                    mLoadNewest = false;

                    onRefresh();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");

            // Once cleared, runAsyncQuery and onRefresh skip their queries until the next connect.
            mSyncService = null;

            if (mCursorAdapter != null) {
                // The adapter's loader is cleared together with the service reference.
                mCursorAdapter.setCheckInsFragmentsLoader(null);
            }
            // After an unexpected disconnect the service is bound again, unless the fragment has
            // already been destroyed and the connection released.
            if (mServiceConnection != null) {
                applicationContext.bindService(
                        new Intent(applicationContext, CheckInsSyncService.class),
                        mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT
                                | Context.BIND_IMPORTANT);
            }
        }
    }

    private class CheckInsCursorAdapter extends CheckInsCursorListAdapter {
        private LayoutInflater mLayoutInflater;

        public CheckInsCursorAdapter(Context context, CheckInsCursor c) {
            super(context, c);

            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckInListViewBinder.CheckInViewHolder result;

            // A new row gets its holder stored as tag on the root, go button and image button, and
            // all three share one click listener that reads the holder back to find the row.
            if (convertView == null) {
                result = mCheckInListViewBinder.createView(mLayoutInflater, parent);
                result.rootView.setTag(result);
                result.gobtn.setTag(result);
                result.mImageButton.setTag(result);
                result.rootView.setOnClickListener(clickView.getOnClick());
                result.gobtn.setOnClickListener(clickView.getOnClick());
                result.mImageButton.setOnClickListener(clickView.getOnClick());
            } else {
                // Recycled rows reuse the holder stored on their root view.
                result = (CheckInListViewBinder.CheckInViewHolder) convertView.getTag();
            }

            // Text fields are cleared before rendering, so a recycled row can't show text left
            // from its previous item.
            CommonTags.clearTextFields(result);
            // The position is updated on every bind, so a recycled row's clicks resolve to the
            // item it now shows.
            result.setPosition(position);
            ICheckIn checkIn = getItem(position);
            mCheckInListViewBinder.renderView(checkIn, result);
            // The tags view is set to GONE before CommonTags.displayTags runs for this check-in.
            result.tagsView.setVisibility(View.GONE);
            CommonTags.displayTags(result, checkIn);

            return result.rootView;
        }
    }

    private class WeightCheckInListViewBinder extends CheckInListViewBinder {
        @Override
        public WeightCheckInListViewBinder.WeightViewHolder createView(LayoutInflater inflater, ViewGroup parent) {
            // Must run before mTintDrawableHelper is used below.
            ensureFieldsAreInitialized(inflater.getContext());

            View view =
                    inflater.inflate(R.layout.insights_list_item, parent, false);
            WeightViewHolder result = new WeightViewHolder(view);

            int controlColor = mTintDrawableHelper.getControlNormalColor();
            // The go-to drawable gets the normal control colour for its first two colour arguments
            // and black as the third, the disabled colour.
            int disabledColor = ContextCompat.getColor(inflater.getContext(),android.R.color.black);
            Drawable goToDrawable =
                    mTintDrawableHelper.getControlDrawable(controlColor,
                            controlColor,
                            disabledColor,
                            R.drawable.button_go_to_mtrl_am_alpha);

            result.goToUriImageButton.setImageDrawable(goToDrawable);

            // Sleep-time icons from the shared row layout are hidden for weight rows.
            result.sleeptimeIcons.setVisibility(View.GONE);

            return result;
        }

        @Override
        public void renderView(ICheckIn item, CheckInListViewBinder.CheckInViewHolder holder) {
            // A formatter is built per row; without a profile it keeps its defaults and only a
            // debug line is logged.
            WeightFormatter weightFormatter = new WeightFormatter();
            if (userProfile != null) {
                weightFormatter.setPreciseFormat(true, 1);
                weightFormatter.setUnitsType(userProfile.getUnitsOrDefault());
            } else {
                Log.d("User Profile is null!!");
            }

            WeightViewHolder result = (WeightViewHolder) holder;

            // Must run before the date formats below are used.
            ensureFieldsAreInitialized(result.rootView.getContext());

            // A null item blanks the title, subtitle and description.
            if (item == null) {
                result.titleTextView.setText(null);
                result.subtitleTextView.setText(null);
                result.descriptionTextView.setText(null);
            } else {
                // Both date formats take the time zone DateUtils establishes for this item, so
                // getFormattedTimestamp formats the timestamp in that zone.
                TimeZone itemTimeZone = DateUtils.establishTimeZone(item);

                mCurrentYearDateFormat.setTimeZone(itemTimeZone);
                mOtherYearDateFormat.setTimeZone(itemTimeZone);

                long timeStamp = item.getTimeStamp();
                result.titleTextView.setText(weightFormatter.format(item.getValue()));
                String formattedTimestamp = getFormattedTimestamp(timeStamp);
                result.descriptionTextView.setText(formattedTimestamp);
                // The note icon shows the "on" drawable only for a non-empty note.
                if(!TextUtils.isEmpty(item.getNote()))
                {
                    result.noteCheckable.setBackgroundResource(R.drawable.icon_note_on);
                }
                else
                {
                    result.noteCheckable.setBackgroundResource(R.drawable.icon_note_off);
                }

                new TintDrawableHelper(getActivity());

                result.space.setVisibility(View.GONE);
            }
        }

        @Override
        public CharSequence getUnsyncedItemsText(Context context, int count) {
            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            return context.getResources().
                    getQuantityString(R.plurals.unsynced_items_instant_heart_rate, count, count);
        }

        /**
         * This method and the two below supply the drawable, layout and message that the base
         * binder uses for its empty view.
         */
        @Override
        protected int getEmptyViewDrawableId() {
            return R.drawable.heartrate_measurement_mockup;
        }

        @Override
        protected int getEmptyViewLayoutId() {
            return R.layout.clean_slate_insights;
        }

        @Override
        protected int getEmptyViewMessageId() {
            return R.string.message_empty_insights_heartrate;
        }

        /**
         * Holds the views of one weight row, looked up once when the row is created.
         */
        private class WeightViewHolder extends CheckInViewHolder {

            public final TextView titleTextView;
            public final TextView subtitleTextView;
            public final TextView descriptionTextView;
            public final ImageView noteCheckable;
            public final ImageButton goToUriImageButton;
            public final View sleeptimeIcons;
            public final View space;

            public WeightViewHolder(View rootView) {
                super(rootView);

                titleTextView = (TextView) rootView.findViewById(R.id.text_view_title);
                subtitleTextView = (TextView) rootView.findViewById(R.id.text_view_subtitle);
                descriptionTextView = (TextView) rootView.findViewById(R.id.text_view_description);
                noteCheckable = (ImageView) rootView.findViewById(R.id.checkable_note);
                goToUriImageButton = (ImageButton) rootView.findViewById(R.id.img_go_to);
                sleeptimeIcons = rootView.findViewById(R.id.sleeptime_icons_container);
                space = rootView.findViewById(R.id.space);
            }
        }
    }

    public class OnClickView {

        public View.OnClickListener getOnClick() {
            // Reads the row holder from the clicked view's tag and opens the detail screen for the
            // check-in at that position; it does nothing when there is no adapter or no item.
            return (View clicked) -> {

                CheckInListViewBinder.CheckInViewHolder holder = (CheckInListViewBinder.CheckInViewHolder) clicked.getTag();
                if (mCursorAdapter != null) {
                    ICheckIn item = mCursorAdapter.getItem(holder.getPosition());

                    if (item != null) {
                        CheckinDetailActivity.start(item);
                    }
                }
            };
        }
    }
}
