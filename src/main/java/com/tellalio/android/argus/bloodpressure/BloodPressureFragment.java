/*
 * Shows the user's blood pressure check-ins as a list under a sticky header that holds a child
 * fragment of average heart rate, systolic and diastolic statistics. onCreate binds to
 * CheckInsSyncService through the application context, and every query for "bloodpressure"
 * check-ins runs only once that binding has set syncService. Results arrive in
 * OnQueryResultsListenerImplementation, which swaps the cursor into the adapter and toggles the
 * empty message. The adapter's DataSetObserver re-queries on changes, except while
 * ignoreOnDataSetChanged marks a swap in progress. Time span changes from the statistics fragment
 * re-query through filterData and are refused until isLoaded is set, one second after a profile
 * emission.
 */
package com.tellalio.android.argus.bloodpressure;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinActivity;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.adapters.CheckInsCursorListAdapter;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.timeline.formatters.BloodPressureDiastolicFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.BloodPressureStatolicFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;
import com.tellalio.android.argus.insights.CheckInListViewBinder;
import com.tellalio.android.argus.insights.IHRInsightsStatisticsFragment;
import com.tellalio.android.argus.insights.InsightsStatistic;
import com.tellalio.android.argus.insights.TimeSpanFilteringListener;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.main_menu.TimeSpanChangeListenerFactory;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;
import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.caloriesbuddy.R;
import com.tellalio.android.instantheartrate.utils.Utils;

import android.widget.Checkable;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.animator.AnimatorBuilder;
import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

import java.util.ArrayList;
import java.util.Objects;

public class BloodPressureFragment extends DisposableFragment implements OnTimeSpanRangeChangedListener, PremiumStatusHandler.PremiumWatcher, TimeSpanFilteringListener {

    /**
     * Tag under which the statistics child fragment is added, so addInsightStatistics can find and
     * reuse it instead of stacking a new copy on each call.
     */
    private static final String FRAGMENT_TAG_STATISTICS = "Statistics";
    private static final String LOG_TAG = "BloodPressureFragment";
    /**
     * The listener that handles time span range controller changes.
     */
    private OnTimeSpanRangeChangedListener timeSpanRangeChangedListener;
    /**
     * Listener that is used to get {@link CheckInsCursor} back from the sync service.
     */
    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> onQueryResultsListener;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; every query path checks it,
     * so queries made before binding completes are skipped silently.
     */
    private CheckInsSyncService syncService;
    /**
     * Latest query result, which this fragment closes in onDestroy, or at once if it arrives when
     * no list view exists.
     */
    private CheckInsCursor cursor;
    private View fragmentView;
    private BloodPressureCheckInListViewBinder checkInListViewBinder;
    /**
     * Read and cleared only in onServiceConnected, where true triggers an extra onRefresh.
     */
    private boolean loadNewest;
    private Context applicationContext;
    /**
     * Rebuilt on each addInsights call, but handed only to a statistics fragment that is being
     * newly created.
     */
    private ArrayList<InsightsStatistic> insightsStatistics;

    /**
     * The arguments bundle is empty; the fragment needs no parameters.
     */
    public static Fragment newInstance() {
        final Bundle args = new Bundle();
        final Fragment fragment = new BloodPressureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registered on each adapter made by createCheckInsAdapter, so any change or invalidation of
     * the list data leads to a new full query.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {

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

        // Both the adapter and a cursor must exist before re-querying; runAsyncQuery additionally
        // needs a bound syncService.
        private void reQueryIfPossible() {
            // Changes caused by swapping the cursor in place are ignored.
            if (ignoreOnDataSetChanged) {
                return;
            }
            if (cursorAdapter != null && cursor != null) {
                runAsyncQuery(null, null);
            }
        }
    };
    /**
     * True only around changeCursor in onQueryResults; without it, each result would notify the
     * observer, which would query again and loop forever.
     */
    private boolean ignoreOnDataSetChanged;
    private ServiceConnection serviceConnection;
    private CheckInsCursorListAdapter cursorAdapter;
    private ListView insightsListView;
    private RelativeLayout emptyTextMessage;
    /**
     * Reset on each profile emission and set once the adapter has rows; while true, the empty
     * message stays hidden even if a later cursor, such as one for a filtered range, is empty.
     */
    private boolean measurementTaken;
    /**
     * Gate for shouldChangeTimeSpanRangeController: cleared on each profile emission and set by a
     * Handler 1000 ms later.
     */
    private boolean isLoaded;
    /**
     * Fades the span checkables group to zero alpha as the header collapses; if the header lacks
     * that group, the builder has no animations.
     */
    private final HeaderStikkyAnimator materialLikeAnimator = new HeaderStikkyAnimator() {
        @Override
        public AnimatorBuilder getAnimatorBuilder() {
            View spanGroup = getHeader().findViewById(R.id.checkables_group_insights_statistic_spans);

            return spanGroup != null ? AnimatorBuilder.create().applyFade(spanGroup, 0f) :
                    AnimatorBuilder.create();
        }

        @Override
        protected void onAnimatorReady() {
            super.onAnimatorReady();
        }

        @Override
        public void onScroll(final int onScrollYDistance) {
            super.onScroll(onScrollYDistance);
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        fragmentView = inflater.inflate(com.tellalio.android.argus.R.layout.fragment_bloodpressure_insight,
                container,
                false);
        Context context = fragmentView.getContext();

        // Create the checkin list view binder that will be used as a view holder factory.
        checkInListViewBinder = new BloodPressureCheckInListViewBinder();
        // Initialize part of a header view and UI list view element.
        insightsListView = (ListView) fragmentView.findViewById(com.tellalio.android.argus.R.id.list_view_insights);
        // This will add separators for header (and footer) view.
        insightsListView.setHeaderDividersEnabled(true);
        // The divider is replaced only when the binder supplies a drawable; otherwise the ListView
        // keeps its default divider.
        Drawable drawable = checkInListViewBinder.createSeparatorDrawable(context);
        if (drawable != null) {
            insightsListView.setDivider(drawable);
            insightsListView.setDividerHeight(1);
        }

        // The adapter outlives the view, so a recreated view reuses it; on first creation the
        // cursor may still be null if no query result has arrived.
        cursorAdapter = cursorAdapter == null ?
                createCheckInsAdapter(getActivity(), cursor) :
                cursorAdapter;
        // syncService may still be null here because binding is asynchronous; onServiceConnected
        // sets the loader once the service arrives.
        cursorAdapter.setCheckInsFragmentsLoader(syncService);
        insightsListView.setAdapter(cursorAdapter);

        emptyTextMessage = (RelativeLayout) fragmentView.findViewById(com.tellalio.android.argus.R.id.emptyTextMessage);
        emptyTextMessage.setVisibility(View.GONE);

        // The footer is made non-clickable and disabled so it does not respond like a list row.
        View footer = inflater.inflate(com.tellalio.android.argus.R.layout.footer_food_diary, null, false);
        footer.setClickable(false);
        footer.setEnabled(false);
        insightsListView.addFooterView(footer);

        final View root = fragmentView.findViewById(com.tellalio.android.argus.R.id.header_nav_bar);

        // requireNonNull throws if the fragment is not attached to a context at this point.
        root.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), com.tellalio.android.argus.R.color.blood_pressure_dark));

        View headerView = fragmentView.findViewById(com.tellalio.android.argus.R.id.headerView);

        CenteredCustomFontView backArrow = (CenteredCustomFontView) fragmentView.findViewById(R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        // The back arrow finishes the whole host activity rather than popping this fragment.
        backArrow.setOnClickListener(view -> Objects.requireNonNull(getActivity()).finish());

        final Button btnRecord = (Button) fragmentView.findViewById(com.tellalio.android.argus.R.id.btnRecord);
        if (btnRecord != null) {
            // Opens check-in entry for the "bloodpressure" type; the button is optional in the
            // layout.
            btnRecord.setOnClickListener(v -> AddMultiCheckinActivity.start(getActivity(), "bloodpressure"));
        }

        // Pins the header above the list while it scrolls, collapsing it to no less than 190 dp
        // converted to pixels; the animator fades the span group meanwhile, and touches behind the
        // header are not passed to the list.
        StikkyHeaderBuilder.stickTo(insightsListView)
                .setHeader(headerView)
                .minHeightHeader(Utils.getInstance(getActivity()).dp2px(190))
                .animator(materialLikeAnimator)
                .allowTouchBehindHeader(false)
                .build();

        return fragmentView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding goes through the application context, and unbindService in onDestroy must
        // use this same context.
        applicationContext = AppContextProvider.getContext();

        // Create the main query listener that performs an operation ..
        // .. on the QueryService result (database (DB) result).
        onQueryResultsListener = new OnQueryResultsListenerImplementation();

        // Create a connection to CheckInsSyncService (just a connection).
        serviceConnection = new ServiceConnectionImplementation();

        // Bind to the query service which will call onServiceConnected callback passing ..
        // .. the service binder as a parameter.
        applicationContext.bindService(
                new Intent(applicationContext, CheckInsSyncService.class),
                serviceConnection,
                Context.BIND_IMPORTANT |
                        Context.BIND_ABOVE_CLIENT |
                        Context.BIND_AUTO_CREATE
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbind service (if it was initialized).
        if (serviceConnection != null) {
            // Unbinding needs the live reference, so it comes before nulling; the null is what
            // tells the connection callbacks to stop using or rebinding the service.
            applicationContext.unbindService(serviceConnection);
            serviceConnection = null;
        }

        // The adapter may still hold this cursor, but the fragment is going away and nothing will
        // read it.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus arg) {
        setTimeSpanRangeChangedListener();
    }

    private void setTimeSpanRangeChangedListener() {
        // The factory is given a package name to prompt an upgrade to, plus this fragment's
        // resources.
        timeSpanRangeChangedListener = TimeSpanChangeListenerFactory
                .promptingUpgradeTo("com.tellalio.android.caloriesbuddy")
                .create(getResources());
    }

    @Override
    public void onPause() {
        // Paired with the addPremiumObserver call in onResume, so the fragment gets premium
        // updates only while resumed.
        PremiumStatusHandler.removePremiumObserver(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        PremiumStatusHandler.addPremiumObserver(this);
        // Each user profile emission resets the loading flags, rebuilds the listener and
        // statistics, and refreshes the list; the subscription is disposed on detach.
        disposeOnDetach(TestProfileRepositoryImpl.INSTANCE.getUser().subscribe((userProfile) -> {
            measurementTaken = false;
            isLoaded = false;
            super.onResume();
            setTimeSpanRangeChangedListener();
            addInsights();
            onRefresh();
            // The listener has already been created above, so once this gate opens,
            // shouldChangeTimeSpanRangeController can delegate to it.
            new Handler().postDelayed(() -> isLoaded = true, 1000);
        }));
        super.onResume();
    }

    void addInsights() {
        // fragmentView is assigned in onCreateView and never cleared, so this only skips calls
        // made before the first view exists.
        if (fragmentView == null) return;
        // Add statistic fields
        HeartRateFormatter heartRateFormatter = new HeartRateFormatter();
        BloodPressureStatolicFormatter systolicFormatter = new BloodPressureStatolicFormatter();
        BloodPressureDiastolicFormatter diastolicFormatter = new BloodPressureDiastolicFormatter();
        // Three averages over the check-ins' values keyed "heartrate", "systolic" and "diastolic",
        // each shown through its own formatter.
        insightsStatistics = new ArrayList<>();
        insightsStatistics.add(new InsightsStatistic("Avg Heart Rate", StatisticMethod.AVERAGE, StatisticType.VALUE, "heartrate", heartRateFormatter));
        insightsStatistics.add(new InsightsStatistic("Avg Systolic", StatisticMethod.AVERAGE, StatisticType.VALUE, "systolic", systolicFormatter));
        insightsStatistics.add(new InsightsStatistic("Avg Diastolic", StatisticMethod.AVERAGE, StatisticType.VALUE, "diastolic", diastolicFormatter));


        // The statistics frames are created inside this header container, which lives in the
        // sticky header view.
        addInsightStatistics((LinearLayout) fragmentView.findViewById(com.tellalio.android.argus.R.id.header_insight_container), getActivity());
    }

    /**
     * Queries the full, unfiltered set through the three-argument overload; unlike runAsyncQuery,
     * it does not check the listener for null.
     */
    public void onRefresh() {
        Log.d(LOG_TAG, "onRefresh()");
        // Only run the refresh operation if sync service was bound ..
        // .. (ServiceConnection.onServiceConnected must be called).
        if (syncService != null) {
            syncService.queryCheckInsByTypeAsynchronously(
                    "bloodpressure",
                    null,
                    onQueryResultsListener);
        }
    }

    /**
     * Delegates to {@link #timeSpanRangeChangedListener} once loading has finished; refuses the change before that.
     */
    @Override
    public boolean shouldChangeTimeSpanRangeController(final Activity hostActivity,
                                                       final Fragment source,
                                                       final TimeSpanRangeController newTimeSpanRangeController) {
        // Before the gate opens, changes are refused, so for the first second after a profile
        // emission the span cannot change; after that the listener built in the same emission
        // decides.
        if (isLoaded)
            return timeSpanRangeChangedListener.shouldChangeTimeSpanRangeController(hostActivity, source, newTimeSpanRangeController);
        else
            return false;
    }

    /**
     * Delegates to {@link #timeSpanRangeChangedListener}.
     */
    @Override
    public void onChangeTimeSpanRangeController(final Activity hostActivity,
                                                final Fragment source,
                                                final TimeSpanRangeController newTimeSpanRangeController) {

        // No null check here, unlike setupTimeSpanRangeViewForController; this relies on update or
        // a profile emission having built the listener first.
        timeSpanRangeChangedListener.onChangeTimeSpanRangeController(hostActivity, source, newTimeSpanRangeController);
    }

    /**
     * Delegates to {@link #timeSpanRangeChangedListener} if it's not null.
     */
    @Override
    public void setupTimeSpanRangeViewForController(final Activity hostActivity,
                                                    final Fragment source,
                                                    final TimeSpanRangeController timeSpanRangeController,
                                                    final Checkable imageTextCheckable) {

        // The listener can still be null if this is called before the first profile emission or
        // premium notification.
        if (timeSpanRangeChangedListener != null) {
            timeSpanRangeChangedListener.setupTimeSpanRangeViewForController(hostActivity, source, timeSpanRangeController, imageTextCheckable);
        }
    }

    /**
     * Creates and adds header views that hold the statistics.
     */
    private void addInsightStatistics(LinearLayout viewContainer, Context context) {

        // The header frames are created once per container and reused by later calls.
        if (viewContainer.findViewById(com.tellalio.android.argus.R.id.list_view_header) == null) {
            // Create a header that will contain statistics.
            FrameLayout listHeaderView = new FrameLayout(context);
            // The IDs let later calls find these frames with findViewById, and let
            // replaceStatisticsFragment target list_view_header.
            listHeaderView.setId(com.tellalio.android.argus.R.id.list_view_header);
            listHeaderView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            // Add the newly created view to the UI.
            viewContainer.addView(listHeaderView);

            // A second empty frame with its own ID is added below the statistics frame.
            FrameLayout listHeaderBlog = new FrameLayout(context);
            listHeaderBlog.setId(com.tellalio.android.argus.R.id.list_view_header_blog);
            listHeaderBlog.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            viewContainer.addView(listHeaderBlog);
        }

        // Create an inflate statistics fragment if it doesn't exist yet.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(
                FRAGMENT_TAG_STATISTICS
        );

        // A fragment found by tag is reused as is, so the statistics list and the span listener
        // are set only when the fragment is first created.
        if (fragment == null) {
            fragment = IHRInsightsStatisticsFragment.newInstance(false, "bloodpressure", null, insightsStatistics);
            ((IHRInsightsStatisticsFragment) fragment)
                    .setOnInsightStatisticsFragmentSpanRangeControllerChangeListener(this);
        }

        // Replace the above specified UI element with a statistics fragment.
        replaceStatisticsFragment(fragment);
    }

    /**
     * Performs the UI element replacement with the fragment provided.
     */
    private void replaceStatisticsFragment(final Fragment statisticsFragment) {
        // The child fragment manager ties the statistics fragment's lifecycle to this fragment.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(
                com.tellalio.android.argus.R.id.list_view_header,
                statisticsFragment,
                FRAGMENT_TAG_STATISTICS);
        // This runs from the profile subscription, possibly after state is saved; allowing state
        // loss avoids an exception, but the transaction may not survive a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Arguments pass to the service in to-then-from order; reQueryIfPossible and the retry path
     * pass both as null, giving no range.
     */
    private void runAsyncQuery(Long to, Long from) {
        if (syncService != null && onQueryResultsListener != null) {
            Log.d(LOG_TAG, "runAsyncQuery() executed");
            syncService.queryCheckInsByTypeAsynchronously(
                    "bloodpressure",
                    null, to, from,
                    onQueryResultsListener);
        }
    }

    private CheckInsCursorListAdapter createCheckInsAdapter(Context context, CheckInsCursor cursor) {
        // Registering the observer here means every adapter this fragment creates re-queries when
        // its data changes.
        CheckInsCursorListAdapter adapter = new BloodPressureFragment.CheckInsCursorAdapter(context, cursor);

        adapter.registerDataSetObserver(dataSetObserver);

        return adapter;
    }

    @Override
    public void filterData(final TimeSpanFilteringInput filteringInput) {
        // Null input is ignored; otherwise the span's to and from timestamps bound the query.
        if (filteringInput != null) {
            runAsyncQuery(
                    filteringInput.getSpanRange().getToTimestamp(),
                    filteringInput.getSpanRange().getFromTimestamp()
            );
        }
    }

    /**
     * Rows are built and rendered by checkInListViewBinder, and each row's view holder is kept in
     * its root view's tag.
     */
    private class CheckInsCursorAdapter extends CheckInsCursorListAdapter {
        private final LayoutInflater layoutInflater;
        /**
         * One listener is shared by all rows; it reads the row position from the holder in the
         * view's tag and looks up the item through the cursorAdapter field.
         */
        private final View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Detect what checkin was pressed and show detailed information for it.
                CheckInListViewBinder.CheckInViewHolder viewHolder = (CheckInListViewBinder.CheckInViewHolder) view.getTag();
                if (cursorAdapter != null) {
                    ICheckIn item = cursorAdapter.getItem(viewHolder.getPosition());
                    if (item != null) {
                        CheckinDetailActivity.start(item);
                    }
                }
            }
        };

        public CheckInsCursorAdapter(final Context context,
                                     final CheckInsCursor cursor) {
            super(context, cursor);

            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position,
                            final View convertView,
                            final ViewGroup parent) {
            CheckInListViewBinder.CheckInViewHolder viewHolder;

            // A null convertView means a new row; otherwise the recycled view already carries its
            // holder and click listener.
            if (convertView == null) {
                // Create a view and its view holder.
                viewHolder = checkInListViewBinder.createView(layoutInflater, parent);

                viewHolder.rootView.setTag(viewHolder);

                // Add a click listener to show detail view on the click.
                viewHolder.rootView.setOnClickListener(onItemClickListener);
            } else {
                // Take an existing view holder.
                viewHolder = (CheckInListViewBinder.CheckInViewHolder) convertView.getTag();
            }

            // Recycled rows change position, so the holder's position is updated on every bind;
            // the click listener depends on it.
            viewHolder.setPosition(position);

            // Render the view with the given model.
            ICheckIn model = getItem(position);

            checkInListViewBinder.renderView(model, viewHolder);

            return viewHolder.rootView;
        }
    }

    private class OnQueryResultsListenerImplementation implements CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {
        /**
         * Counts consecutive null results and goes back to zero on the first non-null one.
         */
        private int retryCount = 0;

        @Override
        public void onQueryResults(CheckInsCursor result) {
            Log.d(LOG_TAG, "On Query Results");
            // Example: retryCount 0, 1 and 2 each trigger a retry, so three nulls in a row cause
            // three retries; a fourth null does nothing until a real result resets the count.
            if (result == null) {
                // Retry a limited number of times when no cursor was returned.
                if (retryCount < 3) {
                    runAsyncQuery(null, null);
                    ++retryCount;
                }

                return;
            }

            retryCount = 0;
            cursor = result;

            // Three cases: swap the cursor into an existing adapter, create an adapter if the view
            // exists, or discard the cursor when there is nowhere to show it.
            if (cursorAdapter != null) {
                // Change the cursor to notify view (list view) to re-render w/ the new data changes.
                ignoreOnDataSetChanged = true;
                cursorAdapter.changeCursor(cursor);
                ignoreOnDataSetChanged = false;
            } else if (insightsListView != null) {
                // Create the adapter if the list view can be accessed, i.e. view is not null.
                cursorAdapter = createCheckInsAdapter(insightsListView.getContext(), cursor);
            } else {
                // Close the cursor here as it won't be used at all.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                cursor = null;
            }

            // The adapter's row count, not the cursor's, marks that a measurement has been seen.
            if (cursorAdapter != null) {
                if (cursorAdapter.getCount() > 0) {
                    measurementTaken = true;
                }

            }
            // A non-null cursor here means an adapter exists, and adapters are only created once
            // onCreateView has run, so emptyTextMessage and insightsListView are set.
            if (cursor != null) {
                // Example: an empty first result shows the message and turns off header dividers;
                // an empty result after rows were seen keeps the list and dividers.
                if (cursor.getCount() == 0 && !measurementTaken) {
                    emptyTextMessage.setVisibility(View.VISIBLE);
                    insightsListView.setHeaderDividersEnabled(false);
                } else {
                    emptyTextMessage.setVisibility(View.GONE);
                    insightsListView.setHeaderDividersEnabled(true);
                }

            }
        }
    }

    // ====================================================================== //
    // Helper private classes.
    // ====================================================================== //
    private class ServiceConnectionImplementation implements ServiceConnection {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");

            // serviceConnection is null once the fragment has been destroyed.
            if (serviceConnection != null) {
                // The binder must be a CheckInsSyncServiceBinder; any other binder makes this cast
                // throw.
                CheckInsSyncServiceBinder binder = (CheckInsSyncServiceBinder) service;
                CheckInsSyncService syncService = binder.getService();

                // The local variable shadows the field, so the field is assigned through the outer
                // instance.
                BloodPressureFragment.this.syncService = syncService;

                if (cursorAdapter != null) {
                    // Covers an adapter created in onCreateView before the service was bound, when
                    // its loader was set to null.
                    cursorAdapter.setCheckInsFragmentsLoader(binder.getService());
                }

                // Issues the first load when no result exists yet, because an onRefresh from
                // onResume is skipped while syncService is still null.
                if (cursor == null) {
                    runAsyncQuery(null, null);
                }

                CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> listener =
                        BloodPressureFragment.this.onQueryResultsListener;
                if (loadNewest && syncService != null && listener != null) {
                    loadNewest = false;

                    onRefresh();
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");

            // Clearing this turns every query path into a no-op until the service connects again.
            syncService = null;

            if (cursorAdapter != null) {
                cursorAdapter.setCheckInsFragmentsLoader(null);
            }

            // Rebinding happens only while the fragment still holds its connection. After
            // onDestroy has unbound and nulled it, a disconnect is left alone.
            if (serviceConnection != null) {
                // Rebinds with the same connection object and flags as onCreate, so
                // onServiceConnected runs again and restores syncService.
                applicationContext.bindService(
                        new Intent(applicationContext, CheckInsSyncService.class),
                        serviceConnection,
                        Context.BIND_IMPORTANT |
                                Context.BIND_ABOVE_CLIENT |
                                Context.BIND_AUTO_CREATE
                );
            }
        }
    }


}
