package com.tellalio.android.argus.reports;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.utils.span_range.TimeSpanRange;

import java.util.List;

/**
 * Asks the server for a new insight report of one kind over a month or a time span. Reports are a
 * premium feature: without an active premium status no request is sent and the callback gets a
 * failure.
 */
public class ReportRequester {

    private final App mApp;
    private final long mFrom;
    private final long mTo;

    public ReportRequester(App app, MonthAndYear month) {
        mApp = app;
        mFrom = month.getStartTimestamp();
        mTo = month.getEndTimestamp();
    }

    public ReportRequester(App app, TimeSpanRange timeSpanRange) {
        mApp = app;
        Long from = timeSpanRange.getFromTimestamp();
        Long to = timeSpanRange.getToTimestamp();
        mFrom = from != null ? from : 0L;
        mTo = to != null ? to : System.currentTimeMillis();
    }

    public void requestNewReport(UserProfile userProfile, API.OnAPIAsyncResponse<List<ReportData>> callback) {
        if (!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
            callback.onAPIRequestFailure(null, new APIException("Monthly reports need an active premium subscription"));
            return;
        }
        ReportsRequest request = ReportsRequest.generate(SessionController.getDefaultSession(), mApp.getReportType(), mFrom, mTo,
                userProfile != null ? userProfile.getEmail() : null);
        API.getInstance().asyncCallRequest(request, callback);
    }
}
