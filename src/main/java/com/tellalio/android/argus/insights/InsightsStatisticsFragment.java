/*
 * Shows a set of check-in statistics for a selectable time span (week, month, year or all time),
 * with buttons that step to the previous or next range. The fragment binds to CheckInsSyncService
 * and queries it asynchronously. Results come back through a listener that formats them into one
 * view per statistic. Range selection goes through a span controller that is cached per checkable
 * id and approved by an OnTimeSpanRangeChangedListener taken from the activity. Database change
 * callbacks, a new user profile and premium status updates each trigger a new query or a redraw.
 */
package com.tellalio.android.argus.insights;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.timeline.decorators.UpperCaseDecorator;
import com.tellalio.android.argus.check_ins.timeline.formatters.NumberFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.UnitDependantNumberFormatter;
import com.tellalio.android.argus.db.ObjectDatabase;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.span_range.MonthSpanRangeController;
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;
import com.tellalio.android.argus.utils.span_range.TimeSpanRange;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController;
import com.tellalio.android.argus.utils.span_range.WeekSpanRangeController;
import com.tellalio.android.argus.utils.span_range.YearSpanRangeController;

import hell.layouts.CheckablesGroup;
import hell.views.Checkable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.util.Objects;

import org.apmem.tools.layouts.FlowLayout;

public class InsightsStatisticsFragment extends Fragment implements PremiumStatusHandler.PremiumWatcher, UserProfileRetriever.UserRetrieveListener {

    private static final String LOG_TAG = "InsightsStatisticsFragment";

    /**
     * Placeholder text shown in a statistic's value view when the last query gave no value for it.
     */
    private static final CharSequence EMPTY_STAT = "\u22c5\u22c5\u22c5";

    /**
     * The progress page appears only if a query has not answered within this many milliseconds, so
     * fast results never flash the progress bar.
     */
    private static final long SHOW_PROGRESS_DELAY = 200L;

    /**
     * These keys are shared by newArguments and onSaveInstanceState, so onCreate can read either
     * bundle in the same way.
     */
    static final String ARGUMENT_RETAIN_INSTANCE = "RetainInstance";
    static final String ARGUMENT_STATISTICS = "Statistics";
    static final String ARGUMENT_TYPE = "Type";
    static final String ARGUMENT_SUBTYPE = "Subtype";

    /**
     * Child indexes of the header ViewSwitcher: page 0 holds the statistics and page 1 the
     * progress bar.
     */
    private static final int HEADER_PAGE_STATISTICS = 0;
    private static final int HEADER_PAGE_PROGRESS_BAR = HEADER_PAGE_STATISTICS + 1;

    /**
     * Set when the user picks a span, so the next canEnterSpanRange call skips the login check
     * once; canEnterSpanRange then clears it again.
     */
    private boolean clicked = false;
    private boolean addTintToDateSelector = true;
    /**
     * Static, so the listener given to the latest newArguments call is shared by every instance;
     * runAsyncQueryStatistics reports each queried range to it.
     */
    private static InsightsFragment.HandleFilterationListener mListener;

    /**
     * Only has an effect if called before onViewCreated, which is where the arrow drawables are
     * chosen.
     */
    @SuppressWarnings("unused")
    public void setAddTintToDateSelector(boolean addTintToDateSelector) {
        this.addTintToDateSelector = addTintToDateSelector;
    }

    private InsightsStatistic[] mStatistics;
    private String mType;
    private String mSubtype;
    private Context mApplicationContext;
    /**
     * Span controllers keyed by checkable id; only week, month and year have entries, so looking
     * up the all-time checkable yields null, meaning no range bounds.
     */
    private Map<Integer, TimeSpanRangeController> mCachedControllers;
    /**
     * Held weakly; once the referent is gone, every lookup treats the listener as absent.
     */
    private WeakReference<OnTimeSpanRangeChangedListener> mWeakListener;
    private TimeSpanRangeController mTimeSpanRangeController;
    private CheckablesGroup mSpansGroup;
    private ViewGroup mSpanRangeContainer;
    private FlowLayout mItemsLayout;
    private StatisticViewHolder[] mStatisticViewHolders;
    private ImageButton mPrevSpanRangeImageButton;
    private ImageButton mNextSpanRangeImageButton;
    private TextView mDisplayedSpanRangeTextView;
    private Handler mMainThreadHandler;
    private ViewSwitcher mInsightsViewSwitcher;
    private CheckInsSyncService mSyncService;
    private ServiceConnection mServiceConnection;
    private CheckInsSyncService.OnQueryResultsListener<Number[]> mOnStatisticsQueryResultsListener;
    /**
     * Latest query results, indexed like mStatistics, kept so that redraws such as after a profile
     * load can reuse them without another query.
     */
    private Number[] mLastResults;
    private Handler mHandler;
    private UserProfile mUserProfile;

    private View view;

    /**
     * Posted with a delay by runAsyncQueryStatistics and removed when results arrive, so it only
     * runs for slow queries.
     */
    private Runnable mShowProgressBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (mInsightsViewSwitcher != null && mInsightsViewSwitcher.getDisplayedChild() != HEADER_PAGE_PROGRESS_BAR) {
                mInsightsViewSwitcher.setDisplayedChild(HEADER_PAGE_PROGRESS_BAR);
            }
        }
    };

    /**
     * True only when the fragment is added, not hidden, and its inflated root view exists and is
     * VISIBLE.
     */
    private boolean isFragmentVisible() {
        return isAdded() && !isHidden() && view != null && view.getVisibility() == View.VISIBLE;
    }

    private UpperCaseDecorator mUpperCaseDecorator = new UpperCaseDecorator();

    /**
     * The type is required; a null or empty statistics list leaves the key out, and onCreate then
     * falls back to an empty array.
     */
    public static Bundle newArguments(boolean retainInstance, @NonNull String type, @Nullable String subtype, List<InsightsStatistic> statistics, InsightsFragment.HandleFilterationListener listener) {
        Objects.requireNonNull(type, "Type cannot be null!");
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARGUMENT_RETAIN_INSTANCE, retainInstance);
        arguments.putString(ARGUMENT_TYPE, type);
        mListener = listener;
        if (subtype != null) {
            arguments.putString(ARGUMENT_SUBTYPE, subtype);
        }
        if (statistics != null && !statistics.isEmpty()) {
            ArrayList<InsightsStatistic> statisticsList = new ArrayList<>(statistics.size());
            statisticsList.addAll(statistics);
            arguments.putParcelableArrayList(ARGUMENT_STATISTICS, statisticsList);
        }
        return arguments;
    }

    public InsightsStatisticsFragment() {
        super();
        // Both handlers are bound to the looper of the thread that constructs the fragment.
        mMainThreadHandler = new Handler();
        mHandler = new Handler(Looper.myLooper());
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(LOG_TAG, "onAttach(Activity)");
        super.onAttach(activity);
        // Stored here because onCreate needs it to bind the service, and onCreate runs after
        // onAttach.
        mApplicationContext = activity.getApplicationContext();
        if (activity instanceof OnTimeSpanRangeChangedListener) {
            setOnInsightStatisticsFragmentSpanRangeControllerChangeListener((OnTimeSpanRangeChangedListener) activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state takes priority over the original arguments; both use the same keys.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        Objects.requireNonNull(args, "Arguments cannot be null!");
        setRetainInstance(args.getBoolean(ARGUMENT_RETAIN_INSTANCE, false));
        ArrayList<InsightsStatistic> statistics = args.getParcelableArrayList(ARGUMENT_STATISTICS);
        if (statistics == null) {
            statistics = new ArrayList<>();
        }
        //noinspection ConstantConditions
        mStatistics = new InsightsStatistic[statistics.size()];
        statistics.toArray(mStatistics);
        //noinspection ConstantConditions
        mType = args.getString(ARGUMENT_TYPE);
        mSubtype = args.getString(ARGUMENT_SUBTYPE);
        mCachedControllers = new HashMap<>();
        mCachedControllers.put(R.id.checkable_span_week, new WeekSpanRangeController());
        mCachedControllers.put(R.id.checkable_span_month, new MonthSpanRangeController());
        mCachedControllers.put(R.id.checkable_span_year, new YearSpanRangeController());
        // Week is the default selection until onViewCreated picks the first span the listener
        // allows.
        mTimeSpanRangeController = mCachedControllers.get(R.id.checkable_span_week);
        mOnStatisticsQueryResultsListener = new OnStatisticsQueryResultsListenerImplementation();
        mServiceConnection = new ServiceConnectionImplementation();
        // Binding is asynchronous; queries wait until ServiceConnectionImplementation receives the
        // service and runs the first one.
        mApplicationContext.bindService(new Intent(mApplicationContext, CheckInsSyncService.class), mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The logged-in profile is fetched on every resume; onRetrieved then redraws the values
        // with that profile's units.
        UserProfileRetriever retriever = new UserProfileRetriever();
        retriever.setRetrieveListener(this);
        retriever.retrieve(UserProfileSources.LOGGED);
        setupSpanRangeViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGUMENT_TYPE, mType);
        if (mSubtype != null) {
            outState.putString(ARGUMENT_SUBTYPE, mSubtype);
        }
        // The statistics array is written back as a parcelable list, so a recreated fragment
        // rebuilds the same items in the same order.
        ArrayList<InsightsStatistic> statistics = new ArrayList<>(mStatistics.length);
        Collections.addAll(statistics, mStatistics);
        outState.putParcelableArrayList(ARGUMENT_STATISTICS, statistics);
        outState.putBoolean(ARGUMENT_RETAIN_INSTANCE, getRetainInstance());
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        super.onDestroy();
        // The database listener is removed before unbinding so that later check-in changes no
        // longer trigger queries.
        if (mSyncService != null) {
            mSyncService.removeOnCheckInsChangeListener(mOnCheckInOnDatabaseChangeListener);
        }
        //noinspection ConstantConditions
        mApplicationContext.unbindService(mServiceConnection);
        mSyncService = null;
        // Clearing the connection makes any late callbacks in ServiceConnectionImplementation
        // ignore the service and skip rebinding.
        mServiceConnection = null;
    }

    @Override
    public void onDetach() {
        // Paired with addPremiumObserver in onViewCreated.
        PremiumStatusHandler.removePremiumObserver(this);

        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_insights_statistics, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInsightsViewSwitcher = (ViewSwitcher) view.findViewById(R.id.view_switcher_statistics);
        mSpansGroup = (CheckablesGroup) view.findViewById(R.id.checkables_group_insights_statistic_spans);
        mSpanRangeContainer = (ViewGroup) view.findViewById(R.id.container_span_range);
        // Premium status updates re-run setupSpanRangeViews through update().
        PremiumStatusHandler.addPremiumObserver(this);
        setupSpanRangeViews();
        int initialCheckedId = R.id.checkable_span_week;
        TimeSpanRangeController controller = null;
        boolean canChangeTimeSpanRange = false;
        // No checkable is checked yet, so an initial span is chosen: week, then month, then year,
        // taking the first one canEnterSpanRange allows.
        if (mSpansGroup.getCheckedId() == -1) {
            int[] ids = new int[]{R.id.checkable_span_week, R.id.checkable_span_month, R.id.checkable_span_year};
            initialCheckedId = R.id.checkable_span_all;
            for (int id : ids) {
                controller = mCachedControllers.get(id);
                canChangeTimeSpanRange = canEnterSpanRange(controller);
                if (canChangeTimeSpanRange) {
                    initialCheckedId = id;
                    break;
                }
            }
            // No range allowed: fall back to the all-time span
            if (!canChangeTimeSpanRange) {
                controller = null;
            }
            // The selected checkable is also disabled so that it cannot be selected again while
            // active.
            View checkableView = mSpansGroup.findViewById(initialCheckedId);
            ((Checkable) checkableView).setChecked(true);
            checkableView.setEnabled(false);
        }
        // alwaysQuery is true so the first query runs even when the chosen controller equals the
        // week default set in onCreate.
        setupSpanRangeController(controller, canChangeTimeSpanRange, true);
        mSpansGroup.setOnItemCheckedChangeListener(new CheckablesGroup.OnItemCheckedChangeListener() {
            boolean ignoreCheckedChange = false;

            // Leaves only the selected checkable checked and disabled, and every other one
            // unchecked and enabled; the flag makes onCheckedChanged ignore the check changes this
            // method causes.
            private void handleCheckablesState(@NonNull CheckablesGroup checkablesGroup, @IdRes int selectedCheckableId) {
                ignoreCheckedChange = true; // To prevent repeatly running this method
                for (Checkable checkable : checkablesGroup.getCheckables()) {
                    View asView = (View) checkable;
                    boolean enabled = asView.getId() != selectedCheckableId;
                    if (asView.isEnabled() != enabled) {
                        asView.setEnabled(enabled);
                    }
                    if (checkable.isChecked() == enabled) {
                        checkable.setChecked(!enabled);
                    }
                }
                ignoreCheckedChange = false;
            }

            @Override
            public void onCheckedChanged(@NonNull CheckablesGroup checkablesGroup, @IdRes int checkedId) {
                if (ignoreCheckedChange) {
                    return;
                }
                TimeSpanRangeController selectedController = mCachedControllers.get(checkedId);
                // Marks this as a user choice so canEnterSpanRange bypasses the logged-in check
                // this one time.
                clicked = true;
                boolean canChangeTimeSpanRange = canEnterSpanRange(selectedController);

                if (canChangeTimeSpanRange) {
                    handleCheckablesState(checkablesGroup, checkedId);
                    setupSpanRangeController(selectedController, true, false);
                } else {
                    // The map has no entry for the all-time id, so defaultController is null, and
                    // checkableIdForSpanRangeController(null) resolves to the all-time checkable.
                    TimeSpanRangeController defaultController = mCachedControllers.get(R.id.checkable_span_all);
                    @IdRes int defaultCheckableId = checkableIdForSpanRangeController(defaultController);
                    handleCheckablesState(checkablesGroup, defaultCheckableId);
                    setupSpanRangeController(defaultController, false, false);
                }
            }
        });
        mPrevSpanRangeImageButton = (ImageButton) view.findViewById(R.id.image_button_prev_span_range);
        mNextSpanRangeImageButton = (ImageButton) view.findViewById(R.id.image_button_next_span_range);
        TintDrawableHelper helper = new TintDrawableHelper(view.getContext());

        int normalColor = helper.getControlNormalColor();

        // When tinting, both drawable states use the control's normal color; otherwise the raw
        // mask drawables are shown.
        if (addTintToDateSelector) {
            Drawable colored = helper.getControlDrawable(
                    normalColor, normalColor,
                    null, R.drawable.action_arrow_left_mask
            );
            mPrevSpanRangeImageButton.setImageDrawable(colored);
            colored = helper.getControlDrawable(
                    normalColor, normalColor,
                    null, R.drawable.action_arrow_right_mask
            );
            mNextSpanRangeImageButton.setImageDrawable(colored);
        } else {
            mPrevSpanRangeImageButton.setImageDrawable(getResources().getDrawable(R.drawable.action_arrow_left_mask));
            mNextSpanRangeImageButton.setImageDrawable(getResources().getDrawable(R.drawable.action_arrow_right_mask));
        }

        mDisplayedSpanRangeTextView = (TextView) view.findViewById(R.id.text_view_displayed_span_range);
        final InsightsStatisticsFragment fragment = this;
        // A query runs only when the controller actually moved to another range, so clicks at the
        // end of the available ranges do nothing.
        mPrevSpanRangeImageButton.setOnClickListener(v -> {
            if (fragment.mTimeSpanRangeController != null && fragment.mTimeSpanRangeController.moveToPrevSpanRange()) {
                fragment.runAsyncQueryStatistics();
            }
        });
        mNextSpanRangeImageButton.setOnClickListener(v -> {
            if (fragment.mTimeSpanRangeController != null && fragment.mTimeSpanRangeController.moveToNextSpanRange()) {
                fragment.runAsyncQueryStatistics();
            }
        });
        LayoutInflater layoutInflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemsLayout = (FlowLayout) view.findViewById(R.id.flow_layout_statistics);
        // Each item gets weight 1 against a default of 3 in a horizontal flow.
        mItemsLayout.setWeightDefault(3);
        mItemsLayout.setGravity(Gravity.FILL);
        // horizontal
        mItemsLayout.setOrientation(0);
        // One holder per statistic in the same order as mStatistics, so result index i always
        // fills holder i.
        mStatisticViewHolders = new StatisticViewHolder[mStatistics.length];

        for (int i = 0; i < mStatistics.length; i++) {
            View itemView = layoutInflater.inflate(R.layout.item_insights_statistic, null, false);
            TextView titleTextView = (TextView) itemView.findViewById(R.id.text_view_statistic_title);
            TextView valuesTextView = (TextView) itemView.findViewById(R.id.text_view_statistic_value);
            CharSequence title = mStatistics[i].getTitle();
            titleTextView.setText(title);
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setWeight(1f);
            itemView.setLayoutParams(layoutParams);
            mStatisticViewHolders[i] = new StatisticViewHolder(itemView, titleTextView, valuesTextView);
            mItemsLayout.addView(itemView);
        }

        // Starts on the progress page; refreshResultsViews switches to the statistics once results
        // arrive.
        mInsightsViewSwitcher.setDisplayedChild(HEADER_PAGE_PROGRESS_BAR);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped so late query results only update the formatters, because
        // refreshResultsViews returns early while the holders or the switcher are null.
        mInsightsViewSwitcher = null;
        mSpansGroup = null;
        mSpanRangeContainer = null;
        mItemsLayout = null;
        mStatisticViewHolders = null;
        mPrevSpanRangeImageButton = null;
        mNextSpanRangeImageButton = null;
        mDisplayedSpanRangeTextView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setOnInsightStatisticsFragmentSpanRangeControllerChangeListener(OnTimeSpanRangeChangedListener listener) {
        mWeakListener = new WeakReference<>(listener);
    }

    private void refreshDisplayedSpanRangeString() {
        if (mSpanRangeContainer != null) {
            // INVISIBLE rather than GONE keeps the space of the range row when there is no range,
            // as in the all-time span.
            int visibility = mTimeSpanRangeController != null ? View.VISIBLE : View.INVISIBLE;
            if (mSpanRangeContainer.getVisibility() != visibility) {
                mSpanRangeContainer.setVisibility(visibility);
            }
        }
        if (mDisplayedSpanRangeTextView != null) {
            CharSequence text = mTimeSpanRangeController != null ? mTimeSpanRangeController.formatSpanRange() : null;
            mDisplayedSpanRangeTextView.setText(text);
        }
    }

    /**
     * Returns false for a user who is not logged in unless the call follows a click; otherwise the
     * listener decides, and no listener means allowed.
     */
    private boolean canEnterSpanRange(@Nullable TimeSpanRangeController controller) {
        //noinspection ConstantConditions,ConstantConditions
        OnTimeSpanRangeChangedListener listener = mWeakListener != null ? mWeakListener.get() : null;
        if (!SessionController.isUserLoggedIn() && !clicked) {
            return false;
        }
        // Consumes the click flag so that later automatic checks apply the login rule again.
        clicked = false;
        return listener == null || listener.shouldChangeTimeSpanRangeController(getActivity(), this, controller);
    }

    /**
     * Lets the listener configure all four span checkables; the all-time checkable is passed a
     * null controller because the map has no entry for it. Does nothing while the fragment is not
     * visible or the listener is absent.
     */
    public void setupSpanRangeViews() {
        if (!isFragmentVisible()) {
            return;
        }
        OnTimeSpanRangeChangedListener listener = mWeakListener != null ? mWeakListener.get() : null;
        if (listener == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        int[] checkableIds = new int[]{
                R.id.checkable_span_week,
                R.id.checkable_span_month,
                R.id.checkable_span_year,
                R.id.checkable_span_all
        };
        for (int checkableId : checkableIds) {
            View view = mSpansGroup.findViewById(checkableId);
            listener.setupTimeSpanRangeViewForController(activity, InsightsStatisticsFragment.this, mCachedControllers.get(checkableId), (Checkable) view);
        }

    }

    /**
     * Null or any other controller type maps to the all-time checkable.
     */
    private int checkableIdForSpanRangeController(TimeSpanRangeController controller) {
        return controller instanceof WeekSpanRangeController ? R.id.checkable_span_week : controller instanceof MonthSpanRangeController ? R.id.checkable_span_month :
                controller instanceof YearSpanRangeController ? R.id.checkable_span_year : R.id.checkable_span_all;
    }

    /**
     * Queries only if the controller changed or alwaysQuery is set; when notifyListener is set,
     * the listener is told about the resulting current controller either way.
     */
    private void setupSpanRangeController(@Nullable TimeSpanRangeController controller, boolean notifyListener, boolean alwaysQuery) {
        //noinspection ConstantConditions
        OnTimeSpanRangeChangedListener listener = mWeakListener != null ? mWeakListener.get() : null;
        if (mTimeSpanRangeController != controller || alwaysQuery) {
            mTimeSpanRangeController = controller;
            runAsyncQueryStatistics();
        }
        if (notifyListener && listener != null) {
            listener.onChangeTimeSpanRangeController(getActivity(), InsightsStatisticsFragment.this, mTimeSpanRangeController);
        }
    }

    private void runAsyncQueryStatistics() {
        CheckInsSyncService.OnQueryResultsListener<Number[]> listener = mOnStatisticsQueryResultsListener;
        //noinspection ConstantConditions
        if (mSyncService == null || listener == null) {
            return;
        }

        // Removing and reposting restarts the delay, so a quick series of queries shows the
        // progress page only if the last one is slow.
        mMainThreadHandler.removeCallbacks(mShowProgressBarRunnable);
        mMainThreadHandler.postDelayed(mShowProgressBarRunnable, SHOW_PROGRESS_DELAY);
        // The navigation arrows and every span checkable stay disabled until refreshResultsViews
        // enables them again from the results.
        if (mNextSpanRangeImageButton != null) {
            mNextSpanRangeImageButton.setEnabled(false);
        }
        if (mPrevSpanRangeImageButton != null) {
            mPrevSpanRangeImageButton.setEnabled(false);
        }
        if (mSpansGroup != null) {
            for (Checkable checkable : mSpansGroup.getCheckables()) {
                View atView = (View) checkable;
                atView.setEnabled(false);
            }
        }
        Log.d(LOG_TAG, "runAsyncQueryStatistics() executed");
        TimeSpanRange spanRange = mTimeSpanRangeController != null ? mTimeSpanRangeController.getSpanRange() : null;
        Long from;
        Long to;
        // The range timestamps go through DateUtils.resetFromDate and resetToDate before being
        // turned back into millis; with no controller both bounds are null, which means an
        // all-time query.
        if (spanRange != null) {
            Date fromDate = new Date(spanRange.getFromTimestamp());
            Date toDate = new Date(spanRange.getToTimestamp());
            fromDate = DateUtils.resetFromDate(fromDate);
            toDate = DateUtils.resetToDate(toDate);
            from = fromDate.getTime();
            to = toDate.getTime();
        } else {
            from = null;
            to = null;
        }
        mSyncService.queryCheckInsStatisticsAsynchronously(mStatistics, mType, mSubtype, from, to, mOnStatisticsQueryResultsListener);
        if (mListener != null) {
            // The static listener receives the upper bound first, then the lower bound.
            mListener.filterData(to, from);
        }
    }

    private void refreshResultsViews() {
        // The unit type is applied before the views are checked, so formatters follow the profile
        // even while no view exists; without a profile UnitsType.DEFAULT is used.
        for (InsightsStatistic statistic : mStatistics) {
            NumberFormatter formatter = statistic.getValueFormatter();
            if (formatter instanceof UnitDependantNumberFormatter) {
                UnitsType unitType = mUserProfile == null ? UnitsType.DEFAULT : mUserProfile.getUnitsOrDefault();
                ((UnitDependantNumberFormatter) formatter).setUnitsType(unitType);
            }
        }
        if (mStatisticViewHolders == null || mInsightsViewSwitcher == null) {
            return;
        }
        // A null result array is treated as empty, so every statistic then shows the placeholder.
        if (mLastResults == null) {
            mLastResults = new Number[0];
        }
        for (int i = 0; i < mStatisticViewHolders.length; i++) {
            CharSequence valuesText = EMPTY_STAT;
            // With three statistics and results {12.5, null}, the first value is formatted and the
            // second and third show EMPTY_STAT.
            if (i < mLastResults.length && mLastResults[i] != null) {
                mStatistics[i].getValueFormatter().setPreciseFormat(true, 1);
                valuesText = mStatistics[i].getValueFormatter().format(mLastResults[i].doubleValue(), mUpperCaseDecorator);
            }
            mStatisticViewHolders[i].valueTextView.setText(valuesText);
        }
        boolean nextSpanRangeAvailable = false;
        boolean prevSpanRangeAvailable = false;
        // With no controller, both arrows stay disabled.
        if (mTimeSpanRangeController != null) {
            nextSpanRangeAvailable = mTimeSpanRangeController.hasNextSpanRange();
            prevSpanRangeAvailable = mTimeSpanRangeController.hasPrevSpanRange();
        }
        refreshDisplayedSpanRangeString();
        if (mNextSpanRangeImageButton != null) {
            mNextSpanRangeImageButton.setEnabled(nextSpanRangeAvailable);
        }
        if (mPrevSpanRangeImageButton != null) {
            mPrevSpanRangeImageButton.setEnabled(prevSpanRangeAvailable);
        }
        if (mSpansGroup != null) {
            for (Checkable checkable : mSpansGroup.getCheckables()) {
                View atView = (View) checkable;
                // Re-enables every span checkable except the checked one, which stays disabled as
                // the active selection.
                boolean enabled = atView.getId() != mSpansGroup.getCheckedId();
                atView.setEnabled(enabled);
            }
        }
        if (mInsightsViewSwitcher.getDisplayedChild() != HEADER_PAGE_STATISTICS) {
            mInsightsViewSwitcher.setDisplayedChild(HEADER_PAGE_STATISTICS);
        }
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus status) {
        // A premium status change can change which spans are allowed, so the span checkables are
        // configured again.
        setupSpanRangeViews();
    }

    private class ServiceConnectionImplementation implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");
            //noinspection ConstantConditions
            if (mServiceConnection != null) {
                mSyncService = ((CheckInsSyncServiceBinder) service).getService();
                // From here on, any check-in added, changed or removed in the database re-runs the
                // statistics query.
                mSyncService.addOnCheckInsChangeListener(mOnCheckInOnDatabaseChangeListener);
                runAsyncQueryStatistics();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");
            // Clearing the service makes runAsyncQueryStatistics return at once until the binding
            // is restored.
            mSyncService = null;
            //noinspection ConstantConditions
            if (mServiceConnection != null) {
                // Rebinds with the same flags as onCreate while the fragment has not been
                // destroyed.
                mApplicationContext.bindService(new Intent(mApplicationContext, CheckInsSyncService.class), mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
            }
        }
    }

    /**
     * Each of the three callbacks re-queries the whole range, whichever objects changed.
     */
    private ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> mOnCheckInOnDatabaseChangeListener = new ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn>() {
        @Override
        public void onObjectsAdded(List<ICheckIn> objects) {
            runAsyncQueryStatistics();
        }

        @Override
        public void onObjectsChanged(List<ICheckIn> objects) {
            runAsyncQueryStatistics();
        }

        @Override
        public void onObjectsRemoved(List<ICheckIn> objects) {
            runAsyncQueryStatistics();
        }
    };

    private static class StatisticViewHolder {
        public final View containerView;
        public final TextView titleTextView;
        public final TextView valueTextView;

        public StatisticViewHolder(View containerView, TextView titleTextView, TextView valueTextView) {
            this.containerView = containerView;
            this.titleTextView = titleTextView;
            this.valueTextView = valueTextView;
        }
    }

    /**
     * Cancelling the pending progress runnable means results that arrive within
     * SHOW_PROGRESS_DELAY never show the progress page.
     */
    private class OnStatisticsQueryResultsListenerImplementation implements CheckInsSyncService.OnQueryResultsListener<Number[]> {
        @Override
        public void onQueryResults(Number[] results) {
            mMainThreadHandler.removeCallbacks(mShowProgressBarRunnable);
            mLastResults = results;
            refreshResultsViews();
        }
    }

    @Override
    public void onRetrieved(UserProfile profile) {
        mUserProfile = profile;
        // The redraw is posted to mHandler and reuses mLastResults, so only the unit formatting
        // changes and no new query runs.
        mHandler.post(() -> refreshResultsViews());
    }
}
