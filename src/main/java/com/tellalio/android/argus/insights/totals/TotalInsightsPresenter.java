/*
 * Drives a TotalInsightsScreen from check-ins read through a bound CheckInsSyncService. onCreate
 * binds the service, and once it is ready refresh queries the stored check-ins. refresh then
 * rebuilds the mItems list that setUpList's adapter shows, sets the oldest check-in's date and
 * updates the load button. loadAllData fetches older pages one request at a time, each success
 * asking for the next, until the service reports no more pages or a request fails, and then
 * refreshes. mLoading keeps a second run from starting and keeps the button disabled meanwhile.
 * onDestroy unbinds and drops the service, so later steps return early.
 */
package com.tellalio.android.argus.insights.totals;

import android.content.Context;

import android.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.check_ins.CheckInsCursorKt;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the totals of the check-ins stored on the device and, on request, loads all older pages
 * from the server first.
 */
public class TotalInsightsPresenter {

    private final TotalInsightsScreen mScreen;
    private final List<TotalsItems.TotalsItem> mItems = new ArrayList<>();
    private TotalsAdapter mAdapter;
    private CheckinsSyncServiceConnectionHelper mConnectionHelper;
    private CheckInsSyncService mService;
    private boolean mLoading;

    public TotalInsightsPresenter(TotalInsightsScreen screen) {
        mScreen = screen;
    }

    private Context context() {
        // Only a Fragment screen supplies a context; for any other screen this is null, and
        // onCreate and refresh then do nothing.
        return mScreen instanceof Fragment ? ((Fragment) mScreen).getContext() : null;
    }

    public void onCreate() {
        Context context = context();
        if (context == null) {
            return;
        }
        mConnectionHelper = new CheckinsSyncServiceConnectionHelper(context);
        // When the service is ready it is stored and the totals are computed from it.
        mConnectionHelper.setOnServiceReadyListener((service, serviceInterface) -> {
            mService = service;
            refresh();
        });
        mConnectionHelper.bindService();
    }

    public void onDestroy() {
        if (mConnectionHelper != null) {
            mConnectionHelper.unbindService();
            mConnectionHelper = null;
        }
        mService = null;
    }

    public void setUpList(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        // The adapter holds mItems itself, so refresh updates it by refilling that same list in
        // place rather than replacing it.
        mAdapter = new TotalsAdapter(mItems);
        list.setAdapter(mAdapter);
    }

    public void onCreateView() {
        // Reapplies the current loading state to a newly created view, for example one created
        // while a run is still going.
        mScreen.showSpinner(mLoading);
        updateLoadButton();
    }

    private void updateLoadButton() {
        // Before the service is bound the button offers loading; once bound it follows
        // canLoadOlder. Example: bound with canLoadOlder false gives a disabled button with the
        // all-data-loaded caption; canLoadOlder true while mLoading gives a disabled button that
        // keeps the load caption.
        boolean canLoad = mService == null || mService.canLoadOlder();
        mScreen.setLoadButtonEnabled(canLoad && !mLoading);
        mScreen.setLoadButtonCaption(canLoad ? R.string.totals_load_all_data : R.string.totals_all_data_loaded);
    }

    /**
     * Loads older pages from the server until there are none, then shows the totals again.
     */
    public void loadAllData() {
        // Ignored before the service is bound or while a run is already in progress.
        if (mService == null || mLoading) {
            return;
        }
        mLoading = true;
        mScreen.showSpinner(true);
        loadNextOlderPage();
    }

    private void loadNextOlderPage() {
        final CheckInsSyncService service = mService;
        if (service == null) {
            return;
        }
        // No older pages are left: the run ends and the totals are recomputed from everything now
        // stored.
        if (!service.canLoadOlder()) {
            mLoading = false;
            mScreen.showSpinner(false);
            refresh();
            return;
        }
        service.loadOlder(new CheckInsSyncService.OnLoadResultsListener() {
            @Override
            public void onLoadResultsSuccess(CheckInsRequest request, CheckIns checkIns) {
                // Each success asks again, so pages load strictly one after another until
                // canLoadOlder turns false.
                loadNextOlderPage();
            }

            @Override
            public void onLoadResultsFailure(CheckInsRequest request, APIException exception) {
                // A failed page ends the run, but the totals still refresh with whatever pages
                // arrived before it.
                mLoading = false;
                mScreen.showSpinner(false);
                refresh();
            }
        });
    }

    /**
     * Computes the totals of all stored check-ins.
     */
    private void refresh() {
        final CheckInsSyncService service = mService;
        final Context context = context();
        if (service == null || context == null) {
            return;
        }
        final UserProfile profile = service.getUserProfile();
        // Without a profile, the distance total is formatted in the default units.
        final UnitsType unitsType = profile != null ? profile.getUnitsOrDefault() : UnitsType.DEFAULT;
        // The captions must stay in the order TotalsItems.compute reads them: workouts, duration,
        // distance, calories, steps.
        final String[] captions = {context.getString(R.string.totals_workouts), context.getString(R.string.totals_duration),
                context.getString(R.string.totals_distance), context.getString(R.string.totals_calories),
                context.getString(R.string.totals_steps)};
        service.queryCheckInsByTypeAsynchronously(null, null, cursor -> {
            // The result arrives in a callback; a null cursor is treated as no check-ins.
            List<CheckIn> checkIns = cursor != null ? CheckInsCursorKt.readCheckIns(cursor) : new ArrayList<>();
            mItems.clear();
            mItems.addAll(TotalsItems.compute(checkIns, unitsType, captions));
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // Long.MAX_VALUE marks an empty result, and in that case the since-date label is left
            // unchanged. Example: timestamps 500 and 200 give 200.
            long oldest = Long.MAX_VALUE;
            for (CheckIn checkIn : checkIns) {
                oldest = Math.min(oldest, checkIn.getTimeStamp());
            }
            if (oldest != Long.MAX_VALUE) {
                mScreen.setIncludesDataSince(DateFormat.getDateInstance().format(new Date(oldest)));
            }
            // This runs last, so the caption reflects canLoadOlder after any pages that were just
            // loaded.
            updateLoadButton();
        });
    }
}
