/*
 * Shows a list of weight check-ins below a collapsing header that holds average, high and low
 * statistics and a record button. onCreate binds to CheckInsSyncService through the application
 * context. Once connected, an asynchronous "weight" query delivers a cursor to
 * OnQueryResultsListenerImplementation, which places it in a CheckInsCursorAdapter. The adapter's
 * observer answers later data changes with a new query, guarded by mIgnoreOnDataSetChanged while
 * the fragment swaps cursors itself. As a premium watcher, each status update builds the time-span
 * listener that the OnTimeSpanRangeChangedListener methods delegate to. onDestroy unbinds the
 * service and closes the cursor.
 */
package com.tellalio.android.argus.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.adapters.CheckInsCursorListAdapter;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;
import com.tellalio.android.argus.insights.CheckInListViewBinder;
import com.tellalio.android.argus.insights.IHRInsightsStatisticsFragment;
import com.tellalio.android.argus.insights.InsightsStatistic;
import com.tellalio.android.argus.main_menu.TimeSpanChangeListenerFactory;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController;
import com.tellalio.android.instantheartrate.utils.Utils;

import hell.views.Checkable;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;
import it.carlom.stikkyheader.core.animator.AnimatorBuilder;
import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

import java.util.ArrayList;
import java.util.TimeZone;

public class WeightFragment extends Fragment implements OnTimeSpanRangeChangedListener, PremiumStatusHandler.PremiumWatcher {
    private static final String LOG_TAG = "WeightFragment";
    /**
     * Set only while onQueryResults swaps a cursor into the adapter. This keeps the observer from
     * answering that change with another query.
     */
    private boolean mIgnoreOnDataSetChanged = false;
    /**
     * Read when the service connects: if true, onRefresh runs once and the flag goes back to
     * false.
     */
    private boolean mLoadNewest = false;
    private boolean mRefreshInProgress = true;
    /**
     * Holds the service's canLoadOlder value as read before each runAsyncQuery. It is reset to
     * true when onQueryResults creates a new adapter.
     */
    private boolean mCachedCanLoadOlder = true;
    private boolean isPremium = false;
    /**
     * Becomes true once the first premium update has built mTimeSpanRangeChangedListener. Until
     * then, shouldChangeTimeSpanRangeController answers false.
     */
    private boolean isLoaded = false;
    private UserProfile userProfile;

    /**
     * bindService and unbindService both go through this one context, as Android requires the
     * unbind to use the context that bound.
     */
    private Context mApplicationContext;
    /**
     * Non-null only between onCreate and onDestroy. The connection callbacks check it so that work
     * arriving after destruction is skipped and no rebind happens.
     */
    private ServiceConnection mServiceConnection;
    private CheckInsSyncService mSyncService;
    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> mOnQueryResultsListener;
    private ListView mInsightsListView;
    private CheckInsCursorListAdapter mCursorAdapter;
    private CheckInsCursor mCursor;
    private CheckInListViewBinder mCheckInListViewBinder;
    /**
     * Answers both change and invalidation of the adapter's data by re-running the weight query.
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
            // Both an adapter and a cursor must exist, so a notification before the first query
            // result does nothing.
            if (!mIgnoreOnDataSetChanged && mCursorAdapter != null && mCursor != null) {
                runAsyncQuery();
            }
        }
    };


    private View fragmentView = null;
    private OnTimeSpanRangeChangedListener mTimeSpanRangeChangedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        fragmentView = inflater.inflate(R.layout.fragment_weight_insight, container, false);
        final Context context = fragmentView.getContext();
        // The binder must exist before the separator and adapter, since the separator comes from
        // it and every row's getView uses it.
        mCheckInListViewBinder = new WeightCheckInListViewBinder();
        mInsightsListView = (ListView) fragmentView.findViewById(R.id.list_view_insights);
        mInsightsListView.setHeaderDividersEnabled(true);

        Drawable separatorDrawable = mCheckInListViewBinder.createSeparatorDrawable(context);
        // A null drawable leaves the ListView's default divider in place.
        if (separatorDrawable != null) {
            mInsightsListView.setDivider(separatorDrawable);
            mInsightsListView.setDividerHeight(1);
        }
        // Reuses an adapter made earlier, for example by onQueryResults, so its cursor and
        // observer registration carry over. Otherwise a new one is built around the current
        // cursor, which may still be null.
        mCursorAdapter = mCursorAdapter != null ? mCursorAdapter : createCheckInsAdapter(getActivity(), mCursor);
        // mSyncService is null until the service connects, and onServiceConnected sets the loader
        // again at that point.
        mCursorAdapter.setCheckInsFragmentsLoader(mSyncService);
        mInsightsListView.setAdapter(mCursorAdapter);

        View footerView = inflater.inflate(R.layout.footer_food_diary, null, false);
        mInsightsListView.addFooterView(footerView);
        // The header is part of the fragment layout, not a list header. The sticky-header builder
        // below makes it float over mInsightsListView.
        View headerView = fragmentView.findViewById(R.id.headerView);
        Button recordButton = (Button) fragmentView.findViewById(R.id.btnRecord);
        // The record button is optional in the layout. When present, it opens
        // UserActivityResolverActivity in "LOG" mode for the weight activity definition.
        if (recordButton != null) {
            recordButton.setOnClickListener(v -> {
                final ActivityDefinition acivityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType("weight", null);
                UserActivityResolverActivity.start(getActivity(), acivityDefinition, null, "LOG");
            });
        }

        // The header collapses as the list scrolls, down to a minimum of 77dp converted to pixels,
        // while mMaterialLikeAnimator drives the fade and button movement. Touches behind the
        // header do not reach the list.
        StikkyHeaderBuilder.stickTo(mInsightsListView)
                .setHeader(headerView)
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because the fragment is attached during onCreate.
        mApplicationContext = getActivity().getApplicationContext();
        mOnQueryResultsListener = new OnQueryResultsListenerImplementation();
        mServiceConnection = new ServiceConnectionImplementation();
        // BIND_AUTO_CREATE starts the service if needed, and the other flags raise its priority
        // relative to this client. The connection callback comes later, so mSyncService stays null
        // until then.
        mApplicationContext.bindService(new Intent(mApplicationContext, CheckInsSyncService.class), mServiceConnection,
                Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
    }

    @Override
    public void onDestroy() {
        // Nulling the connection tells ServiceConnectionImplementation's callbacks that the
        // fragment is gone, so a late disconnect does not rebind.
        if (mServiceConnection != null) {
            mApplicationContext.unbindService(mServiceConnection);
            mServiceConnection = null;
        }
        mSyncService = null;
        // The fragment closes the last cursor it received, and the isClosed check avoids closing
        // it twice.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
        super.onDestroy();
    }

    @Override
    public void update(LooperAwareObservable<PremiumStatus> obs, PremiumStatus status) {
        if (status != null) {
            isPremium = PremiumStatus.isPremium(status);
        }
        setTimeSpanRangeChangedListener();
    }

    private void setTimeSpanRangeChangedListener() {
        // Built the same way whatever isPremium holds. getResources() requires the fragment to be
        // attached.
        mTimeSpanRangeChangedListener = TimeSpanChangeListenerFactory
                .promptingUpgradeTo("com.tellalio.android.caloriesbuddy")
                .create(getResources());
        isLoaded = true;
    }

    private static final String FRAGMENT_TAG_STATISTICS = "Statistics";

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so premium updates arrive only while the
        // fragment is resumed.
        PremiumStatusHandler.removePremiumObserver(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        PremiumStatusHandler.addPremiumObserver(this);
        throw new IllegalArgumentException("This class is no longer supported!");

    }

    private ArrayList<InsightsStatistic> mInsightsStatistics;

    /**
     * Returns early until onCreateView has set fragmentView. Otherwise it builds three statistics
     * over the check-ins' "value" field: average, maximum and minimum. All three share one
     * WeightFormatter set to the profile's units, and they are then placed in the header.
     */
    void addInsights() {
        if (fragmentView == null) {
            return;
        }
        WeightFormatter formatter = new WeightFormatter();
        formatter.setUnitsType(userProfile.getUnitsOrDefault());
        mInsightsStatistics = new ArrayList<>();
        mInsightsStatistics.add(
                new InsightsStatistic(
                        getString(R.string.insights_title_average_weight),
                        StatisticMethod.AVERAGE,
                        StatisticType.VALUE,
                        "value",
                        formatter
                )
        );
        mInsightsStatistics.add(
                new InsightsStatistic(
                        getString(R.string.insights_title_high_weight),
                        StatisticMethod.MAX,
                        StatisticType.VALUE,
                        "value",
                        formatter
                )
        );
        mInsightsStatistics.add(
                new InsightsStatistic(
                        getString(R.string.insights_title_low_weight),
                        StatisticMethod.MIN,
                        StatisticType.VALUE,
                        "value",
                        formatter
                )
        );

        addInsightStatistics((LinearLayout) fragmentView.findViewById(R.id.header_insight_container), getActivity());
    }


    /**
     * Does nothing until the service is connected. Unlike runAsyncQuery, it does not refresh
     * mCachedCanLoadOlder first.
     */
    public void onRefresh() {
        Log.d(LOG_TAG, "onRefresh()");
        if (mSyncService != null) {
            mSyncService.queryCheckInsByTypeAsynchronously(
                    "weight",
                    null,
                    mOnQueryResultsListener
            );
        }
    }

    @Override
    public boolean shouldChangeTimeSpanRangeController(Activity activity, Fragment fragment, TimeSpanRangeController controller) {
        // Before the first premium update the delegate does not exist, so no controller change is
        // allowed.
        if (isLoaded) {
            return mTimeSpanRangeChangedListener.shouldChangeTimeSpanRangeController(activity, fragment, controller);
        } else {
            return false;
        }
    }

    @Override
    public void onChangeTimeSpanRangeController(Activity activity, Fragment fragment, TimeSpanRangeController controller) {
        mTimeSpanRangeChangedListener.onChangeTimeSpanRangeController(activity, fragment, controller);
    }

    @Override
    public void setupTimeSpanRangeViewForController(Activity activity, Fragment fragment, TimeSpanRangeController controller, Checkable range) {
        // Guards against calls that arrive before the first premium update has built the delegate.
        if (mTimeSpanRangeChangedListener != null)
            mTimeSpanRangeChangedListener.setupTimeSpanRangeViewForController(activity, fragment, controller, range);
    }

    /**
     * Adds two full-width FrameLayouts with fixed IDs to the header container, but only the first
     * one receives a fragment here.
     */
    private void addInsightStatistics(LinearLayout headerContainer, Context context) {
        FrameLayout layoutHeader = new FrameLayout(context);
        layoutHeader.setId(R.id.list_view_header);
        layoutHeader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerContainer.addView(layoutHeader);

        FrameLayout layoutHeaderBlog = new FrameLayout(context);
        layoutHeaderBlog.setId(R.id.list_view_header_blog);
        layoutHeaderBlog.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerContainer.addView(layoutHeaderBlog);

        // An existing fragment found by tag is reused, so a restored child fragment is not
        // duplicated. Only a newly created one is given this fragment as its span-range listener.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_STATISTICS);
        if (fragment == null) {
            fragment = IHRInsightsStatisticsFragment.newInstance(false, "weight", null, mInsightsStatistics);
            ((IHRInsightsStatisticsFragment) fragment).setOnInsightStatisticsFragmentSpanRangeControllerChangeListener(this);
        }
        replaceFragment(fragment, R.id.list_view_header, FRAGMENT_TAG_STATISTICS);

    }


    private void replaceFragment(Fragment fr, int containerId, String fragmentTag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(containerId, fr, fragmentTag);
        // commitAllowingStateLoss lets the replace run even after state has been saved, accepting
        // that the change may be lost on restore.
        ft.commitAllowingStateLoss();
    }

    private void runAsyncQuery() {
        // Copies both fields to locals so the null checks and the calls use the same references.
        CheckInsSyncService syncService = mSyncService;
        CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> queryResultsListener = mOnQueryResultsListener;
        if (syncService != null && queryResultsListener != null) {
            Log.d(LOG_TAG, "runAsyncQuery() executed");
            // Records canLoadOlder before each query is started.
            mCachedCanLoadOlder = syncService.canLoadOlder();
            syncService.queryCheckInsByTypeAsynchronously(
                    "weight",
                    null,
                    queryResultsListener
            );
        }
    }

    /**
     * Every adapter made here is registered with mDataSetObserver, which turns later data changes
     * into re-queries.
     */
    private CheckInsCursorListAdapter createCheckInsAdapter(Context context, CheckInsCursor cursor) {
        final CheckInsCursorAdapter adapter = new CheckInsCursorAdapter(context, cursor);
        adapter.registerDataSetObserver(mDataSetObserver);
        return adapter;
    }


    private HeaderStikkyAnimator mMaterialLikeAnimator = new HeaderStikkyAnimator() {
        @Override
        public AnimatorBuilder getAnimatorBuilder() {
            // The statistics container inside the header fades to alpha 0 as the header collapses.
            return AnimatorBuilder.create()
                    .applyFade(getHeader().findViewById(R.id.header_insight_container), 0);
        }

        @Override
        protected void onAnimatorReady() {
            super.onAnimatorReady();
        }

        @Override
        public void onScroll(int scrolled) {
            super.onScroll(scrolled);
            // The button is looked up on every scroll event. Casting its params to
            // RelativeLayout.LayoutParams requires its parent to be a RelativeLayout.
            Button button = getHeader().findViewById(R.id.btnRecord);
            // With a density of 2 (40dp = 80px, 2dp = 4px) and scrolled = -100, the margin is
            // max(80 + -50, 4) = 30px. At scrolled = -200 it would be -20px, so it is clamped to
            // 4px.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
            // Move the record button up with half the scroll offset, keeping at least 2dp of bottom margin
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, Math.max(Utils.getInstance(getActivity()).dp2px(40) + scrolled / 2, Utils.getInstance(getActivity()).dp2px(2)));
            button.setLayoutParams(params);
        }
    };


    public static Fragment newInstance() {
        // Arguments are an empty Bundle, and the fragment reads none of them.
        Bundle args = new Bundle();
        WeightFragment fragment = new WeightFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private class ServiceConnectionImplementation implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");
            // Ignores a connection that arrives after onDestroy has nulled mServiceConnection.
            if (mServiceConnection != null) {
                // The cast throws ClassCastException if the service returns any other binder type.
                final CheckInsSyncServiceBinder syncBinder = (CheckInsSyncServiceBinder) binder;
                final CheckInsSyncService syncService = syncBinder.getService();
                mSyncService = syncService;
                if (mCursorAdapter != null) {
                    mCursorAdapter.setCheckInsFragmentsLoader(syncBinder.getService());
                }
                // Only a connection without a cursor starts a query. After a reconnect, an
                // existing cursor is kept as it is.
                if (mCursor == null) {
                    runAsyncQuery();
                }
                final CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> queryResultsListener =
                        mOnQueryResultsListener;
                if (mLoadNewest && syncService != null && queryResultsListener != null) {
                    mLoadNewest = false;
                    WeightFragment.this.onRefresh();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName component) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");
            // The adapter's loader is cleared so it stops referring to the disconnected service.
            mSyncService = null;
            if (mCursorAdapter != null) {
                mCursorAdapter.setCheckInsFragmentsLoader(null);
            }
            // Rebinds with the same flags, but only while the fragment has not been destroyed.
            if (mServiceConnection != null) {
                mApplicationContext.bindService(
                        new Intent(mApplicationContext, CheckInsSyncService.class),
                        mServiceConnection,
                        Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT
                );
            }
        }
    }

    private class OnQueryResultsListenerImplementation implements CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {
        /**
         * Counts consecutive null results, and any non-null cursor resets it.
         */
        private int mRetryCount = 0;

        @Override
        public void onQueryResults(CheckInsCursor cursor) {
            if (cursor != null) {
                mRetryCount = 0;

                mCursor = cursor;

                // There are three cases. If an adapter exists, the cursor is swapped in. If only
                // the list exists, a new adapter is built around the cursor. If neither exists,
                // nothing can show the cursor, so it is closed and dropped.
                if (mCursorAdapter != null) {
                    // The flag surrounds changeCursor so any observer notification it raises does
                    // not start another query, which would then trigger itself again.
                    mIgnoreOnDataSetChanged = true;
                    mCursorAdapter.changeCursor(mCursor);
                    mIgnoreOnDataSetChanged = false;
                } else if (mInsightsListView != null) {
                    mCachedCanLoadOlder = true;
                    mCursorAdapter = createCheckInsAdapter(
                            mInsightsListView.getContext(), mCursor
                    );

                } else {
                    if (!mCursor.isClosed()) {
                        mCursor.close();
                    }
                    mCursor = null;
                }

                if (mRefreshInProgress) {
                    if (mCursor == null) {

                    }
                }


            } else if (mRetryCount < 3) {
                // After a null result the query reruns up to three times. The counts go 0, 1, 2,
                // each starting a retry; a fourth null in a row finds 3 and stops.
                runAsyncQuery();
                ++mRetryCount;
            }
        }
    }

    /**
     * Renders rows through the fragment's mCheckInListViewBinder and opens a detail screen when a
     * row is clicked.
     */
    private class CheckInsCursorAdapter extends CheckInsCursorListAdapter {
        private LayoutInflater mLayoutInflater;

        public CheckInsCursorAdapter(Context context, CheckInsCursor cursor) {
            super(context, cursor);
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * One listener is shared by all rows. It reads the holder from the view tag to get the
         * clicked position, then fetches the item through mCursorAdapter.
         */
        private final View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckInListViewBinder.CheckInViewHolder holder =
                        (CheckInListViewBinder.CheckInViewHolder) v.getTag();
                if (mCursorAdapter != null) {
                    final ICheckIn checkIn = mCursorAdapter.getItem(holder.getPosition());
                    if (checkIn != null) {
                        CheckinDetailActivity.start(checkIn);
                    }
                }
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CheckInListViewBinder.CheckInViewHolder holder;
            // Rows are recycled: a holder is created only when there is no convertView, and it is
            // stored as the root view's tag so a recycled view returns it.
            if (convertView == null) {
                holder = mCheckInListViewBinder.createView(
                        mLayoutInflater, parent
                );
                holder.rootView.setTag(holder);
                holder.rootView.setOnClickListener(mOnItemClickListener);
            } else {
                holder = (CheckInListViewBinder.CheckInViewHolder)
                        convertView.getTag();
            }
            // The position is set on every bind, recycled or not, because the click listener reads
            // it.
            holder.setPosition(position);
            final ICheckIn checkIn = getItem(position);
            mCheckInListViewBinder.renderView(checkIn, holder);
            return holder.rootView;
        }
    }

    private class WeightCheckInListViewBinder extends CheckInListViewBinder {
        @Override
        public WeightViewHolder createView(LayoutInflater inflater, ViewGroup parent) {
            // Field setup must run before mTintDrawableHelper is used below.
            ensureFieldsAreInitialized(inflater.getContext());

            final View rootView = inflater.inflate(
                    R.layout.insights_list_item, parent, false
            );
            final WeightViewHolder holder = new WeightViewHolder(rootView);

            int controlNormalColor = mTintDrawableHelper.getControlNormalColor();

            Drawable drawable = mTintDrawableHelper.getControlDrawable(
                    controlNormalColor,
                    controlNormalColor, inflater.getContext().getResources().getColor(android.R.color.black), R.drawable.button_go_to_mtrl_am_alpha);
            holder.goToUriImageButton.setImageDrawable(drawable);
            // Every weight row has the note indicator disabled and the sleep-time icons hidden.
            holder.noteCheckable.setEnabled(false);
            holder.sleeptimeIcons.setVisibility(View.GONE);
            return holder;
        }

        @Override
        protected int getEmptyViewLayoutId() {
            return R.layout.clean_slate_insights;
        }

        @Override
        protected int getEmptyViewMessageId() {
            return R.string.message_empty_insights_heartrate;
        }

        @Override
        protected int getEmptyViewDrawableId() {
            return R.drawable.heartrate_measurement_mockup;
        }

        @Override
        public void renderView(
                ICheckIn checkIn, CheckInViewHolder holder
        ) {

            // A new formatter is created per row. Without a profile its units are left as the
            // formatter sets them.
            WeightFormatter formatter = new WeightFormatter();

            if (userProfile != null) {
                formatter.setUnitsType(userProfile.getUnitsOrDefault());
            } else {
                Log.d("User Profile is null!!");
            }
            final WeightViewHolder impl =
                    (WeightViewHolder) holder;
            // Field setup must happen before the date formats below are used.
            ensureFieldsAreInitialized(impl.rootView.getContext());

            // A null check-in blanks title, subtitle and description, so a recycled row shows no
            // stale text.
            if (checkIn == null) {
                impl.titleTextView.setText(null);
                impl.subtitleTextView.setText(null);
                impl.descriptionTextView.setText(null);
            } else {
                // Both date formats take the check-in's own time zone, so the timestamp is shown
                // in that zone.
                final TimeZone timeZone =
                        DateUtils.establishTimeZone(checkIn);
                mCurrentYearDateFormat.setTimeZone(timeZone);
                mOtherYearDateFormat.setTimeZone(timeZone);

                final long timeStamp = checkIn.getTimeStamp();
                impl.titleTextView.setText(formatter.format(checkIn.getValue()));
                final String formattedTimestamp = getFormattedTimestamp(timeStamp);
                impl.descriptionTextView.setText(formattedTimestamp);


                // The note icon is on only when the check-in has a non-empty note.
                if (!TextUtils.isEmpty(checkIn.getNote())) {
                    impl.noteCheckable.setBackgroundResource(R.drawable.icon_note_on);
                } else {
                    impl.noteCheckable.setBackgroundResource(R.drawable.icon_note_off);

                }

                impl.space.setVisibility(View.GONE);

            }

        }

        @Override
        public CharSequence getUnsyncedItemsText(Context context, int unsyncedSessionsCount) {
            // Android picks the plural form from the count, and the same count fills the format
            // argument.
            String unsyncedItemsText = context.getResources().
                    getQuantityString(R.plurals.unsynced_items_instant_heart_rate,
                            unsyncedSessionsCount,
                            unsyncedSessionsCount
                    );
            return unsyncedItemsText;
        }


        /**
         * Looks up each row's subviews once at inflation, so renderView reuses them for recycled
         * rows.
         */
        private class WeightViewHolder extends CheckInViewHolder {
            public final TextView titleTextView;
            public final TextView subtitleTextView;
            public final TextView descriptionTextView;
            public final ImageButton goToUriImageButton;
            public final View space;
            public final View sleeptimeIcons;
            public final ImageButton noteCheckable;


            public WeightViewHolder(View rootView) {
                super(rootView);
                titleTextView = rootView.findViewById(R.id.text_view_title);
                subtitleTextView = rootView.findViewById(R.id.text_view_subtitle);
                descriptionTextView = rootView.findViewById(R.id.text_view_description);
                noteCheckable = rootView.findViewById(R.id.checkable_note);
                goToUriImageButton = rootView.findViewById(R.id.img_go_to);
                space = rootView.findViewById(R.id.space);
                sleeptimeIcons = rootView.findViewById(R.id.sleeptime_icons_container);
            }
        }
    }
}
