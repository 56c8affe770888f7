/*
 * Holds the loaded reports of one kind in memory and fetches them through the API in pages of
 * PAGE_SIZE. loadLatest replaces the list with the newest page, and loadOlder appends the page
 * older than the last report's creation time. Only one request runs at a time: a success tells
 * every watcher, and a failure goes only to the failure listener.
 */
package com.tellalio.android.argus.reports;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.SessionController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reports of one kind the user already has, newest first, loaded from the server page by page.
 * Watchers are told after every change.
 */
public class ArchivedReportsCollection {

    static final int PAGE_SIZE = 20;

    /**
     * Told when the reports changed.
     */
    public interface DataWatcher {
        void onDataChanged();
    }

    private final App mApp;
    private final UserProfile mProfile;
    private final List<ReportData> mReports = new ArrayList<>();
    private final List<DataWatcher> mWatchers = new ArrayList<>();
    private API.OnAPIAsyncResponse<List<ReportData>> mFailureListener;
    private boolean mLoading;
    /**
     * Cleared once a page returns fewer than PAGE_SIZE reports, which is taken as the end of the
     * archive.
     */
    private boolean mCanLoadOlder = true;

    public ArchivedReportsCollection(App app, UserProfile profile) {
        mApp = app;
        mProfile = profile;
    }

    public void addDataWatcher(DataWatcher watcher) {
        mWatchers.add(watcher);
    }

    public void clearDataWatchers() {
        mWatchers.clear();
    }

    /**
     * Gets the failures of loading (the successes go to the watchers).
     */
    public void setFailureListener(API.OnAPIAsyncResponse<List<ReportData>> failureListener) {
        mFailureListener = failureListener;
    }

    public boolean isEmpty() {
        return mReports.isEmpty();
    }

    public int size() {
        return mReports.size();
    }

    public ReportData get(int position) {
        return mReports.get(position);
    }

    public List<ReportData> getReports() {
        return Collections.unmodifiableList(mReports);
    }

    /**
     * Loads the newest page again, replacing what is shown.
     */
    public void loadLatest() {
        load(null, true);
    }

    /**
     * Loads the page older than the oldest report shown.
     */
    public void loadOlder() {
        // With nothing loaded there is no creation time to page from, so loadLatest has to run
        // first.
        if (!mCanLoadOlder || mReports.isEmpty()) {
            return;
        }
        Long oldest = mReports.get(mReports.size() - 1).getCreated();
        load(oldest, false);
    }

    private void load(Long createdBefore, final boolean replace) {
        // A call made while a request is running is dropped, not queued; e.g. loadOlder during
        // loadLatest does nothing.
        if (mLoading) {
            return;
        }
        mLoading = true;
        ReportsRequest request = ReportsRequest.list(SessionController.getDefaultSession(), mApp.getReportType(), createdBefore, PAGE_SIZE);
        API.getInstance().asyncCallRequest(request, new API.OnAPIAsyncResponse<List<ReportData>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<ReportData>> request, List<ReportData> result) {
                mLoading = false;
                if (replace) {
                    // Clearing happens only on success, so a failed refresh keeps the reports
                    // already shown. A replacing load that returns null leaves the list empty.
                    mReports.clear();
                }
                if (result != null) {
                    mReports.addAll(result);
                }
                // For example, 20 reports keep older pages loadable, while 7 reports or a null
                // result stop loadOlder.
                mCanLoadOlder = result != null && result.size() >= PAGE_SIZE;
                // Watchers are called over a copy, so one of them may add or clear watchers while
                // being told without breaking the loop.
                for (DataWatcher watcher : new ArrayList<>(mWatchers)) {
                    watcher.onDataChanged();
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<ReportData>> request, APIException exception) {
                // The flag is reset on failure too, so a later call can retry, and the watchers
                // hear nothing.
                mLoading = false;
                if (mFailureListener != null) {
                    mFailureListener.onAPIRequestFailure(request, exception);
                }
            }
        });
    }
}
