/*
 * Drives the reports screen: user settings, a month to report on, requesting a new report, and a
 * paged list of earlier reports. onCreate starts an asynchronous user profile load. When
 * onRetrieved receives the profile, it builds the SettingsHelper and the
 * ArchivedReportsCollection, fills the settings options and wires the archived list.
 * generateReport sends a request for the selected month. On success it reloads the list after a
 * delay and then either opens the report's share link or confirms the request. The screen
 * reference is set by attach and cleared by detach, and every asynchronous callback checks
 * isAttached before touching it. detach also disposes pending subscriptions and removes the list's
 * data watchers.
 */
package com.tellalio.android.argus.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.settings.MonthPickerActivity;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;
import com.tellalio.android.argus.utils.span_range.TimeSpanRange;
import com.facebook.appevents.AppEventsLogger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ReportsPresenter implements UserProfileRetriever.UserRetrieveListener {
    /**
     * Key in freeInsightReport for the limit-exceeded prompt, whose value is a list of maps
     * carrying title and body.
     */
    private static final String Limit_EXCEEDED = "limitExceeded";
    private static final String LOG_TAG = ReportsPresenter.class.getSimpleName();
    public static final String PREF = "APP_Preferences";
    /**
     * Preference flag that records the free report prompt as already shown, so it appears at most
     * once.
     */
    private static final String SET_FREE_INSIGHT_REPORT = "FirsTimeShowDialog";
    private static final String KEY_FIRST_FREE_PROMPT = "firstFreePrompt";
    private static final String PREFS_FROM_DATE = "Prefs_From_Date";
    private static final String PREFS_TO_DATE = "Prefs_To_Date";
    private static final String KEY_SELECTION_SCREEN = "Selection Screen";
    private static final String REPORT_TAB = "Reports Tab";
    private static final String AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select";
    /**
     * Wait before reloading archived reports after a new report is requested: 5000 ms, so five
     * seconds.
     */
    private static final int DELAY_TO_RELOAD_REPORTS_MS = 5000;
    private static final String KEY_INSIGHT_REPORT_LENGTH_LIMIT = "insightReportLengthLimit";
    /**
     * Prompt configuration. Each key maps to a list whose first map may carry title and body texts
     * that replace the string resources.
     */
    private HashMap<String,Object> freeInsightReport;
    private String title;
    private String message;
    private Calendar calendar;
    private CompositeDisposable disposables;

    /**
     * Set by attach and cleared by detach; null means the fragment is stopped, and callbacks must
     * not use it.
     */
    private ReportsScreen screen;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Set once in the constructor and never cleared; used only to show prompts.
     */
    private ReportsScreen view;

    private ArchivedReportsAdapter mAdapter;
    private Date fromDateValue;
    private Date toDateValue;
    private final App app;
    public boolean showInsightPrompt = false;

    private ArchivedReportsCollection archivedReports;
    private SettingsHelper settingsHelper;
    private SelectedMonth selectedMonth = new SelectedMonth();
    private MonthAndYear preselectedValue;
    private String trialDays = "7";
    private AppEventsLogger mEventsLogger;
    private UserProfileRetriever mUserProfileRetriever;


    public ReportsPresenter(ReportsScreen view, App application,Context con) {

        Asserts.assertNotNull("app", application);
        disposables = new CompositeDisposable();
        this.view=view;
        app = application;
        context = con;
        prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        mEventsLogger = AppEventsLogger.newLogger(context);

    }
    /**
     * Keeps the preselected month until the profile arrives. The retrieval subscription is added
     * to disposables, so a detach before completion cancels it.
     */
    public void onCreate(MonthAndYear time) {
        preselectedValue = time;

        mUserProfileRetriever = new UserProfileRetriever();
        mUserProfileRetriever.setRetrieveListener(this);
        disposables.add(mUserProfileRetriever.retrieveFromProfileRepository());


    }

    /**
     * Requires an attached screen: getContext returns null otherwise and requireNonNull throws.
     * The month option and the archived list are both built here, because each needs the profile.
     */
    @Override
    public void onRetrieved(final UserProfile profile)
    {

        settingsHelper = new SettingsHelper(profile, Objects.requireNonNull(getContext()));
        archivedReports = new ArchivedReportsCollection(app, profile);
        setUpUserData(preselectedValue);
        setUpArchivedReportsList();
    }


    /**
     * Shows the free report prompt only when the stored flag is still false, insightsPremium is
     * true and the configuration has a firstFreePrompt entry. The resource texts are loaded first
     * as defaults; configured title or body replace them. The flag is then saved, so later calls
     * do nothing.
     */
    protected void showFreeInsightReportDialog(boolean insightsPremium) {

        boolean train = prefs.getBoolean(SET_FREE_INSIGHT_REPORT, false);
        if (!train && insightsPremium) {

            if (freeInsightReport != null) {
                if (freeInsightReport.containsKey(KEY_FIRST_FREE_PROMPT)) {
                    ArrayList<Map<String, Object>> firstPrompt = (ArrayList<Map<String, Object>>) freeInsightReport.get(KEY_FIRST_FREE_PROMPT);
                    title = context.getString(R.string.free_report_title);
                    message = context.getString(R.string.free_report_message);
                    fetchTitleBodyFromAZB(firstPrompt);
                    prefs.edit().putBoolean(SET_FREE_INSIGHT_REPORT, true).apply();
                }
            }
        }
    }

    public void attach(ReportsScreen screen) {
        Asserts.assertNotNull("screen", screen);
        this.screen = screen;
    }

    /**
     * Clearing disposables cancels the profile load and any pending sync-service connection.
     * Nulling screen makes later callbacks return early.
     */
    public void detach() {
        disposables.clear();
        if(archivedReports!=null)
        archivedReports.clearDataWatchers();
        screen = null;
    }

    /**
     * A date that was never stored reads as 0, which becomes the epoch.
     */
    private void setUpDateValues() {

        long fromVal = prefs.getLong(PREFS_FROM_DATE, 0);
        long toVal = prefs.getLong(PREFS_TO_DATE, 0);
        fromDateValue = new Date(fromVal);
        toDateValue = new Date(toVal);
    }


    /**
     * Returns the millisecond difference: positive if d1 is later. For example, d1 at 5000 ms and
     * d2 at 2000 ms gives 3000.
     */
    public static long compareTo(Date d1, Date d2) {

        return d1.getTime() - d2.getTime();

    }



    /**
     * The analytics event is logged on every tap. The request itself is sent only once the profile
     * has loaded; before that nothing else happens. The range comes from the month currently shown
     * in the month option.
     */
    public void generateReport() {

        CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();

        cleverTapEventsLogger.insightReportRequestedEvent("Insight Report Requested", getSupportedAppTypeForCleverTap());

        ReportRequester requester = new ReportRequester(app,selectedMonth.selectedValue);
        if (settingsHelper != null && settingsHelper.getUserProfile() != null)
        requester.requestNewReport(settingsHelper.getUserProfile(),createGenerateReportCallback());
    }

    /**
     * Same flow as the first free prompt, using the limit-exceeded key and resource texts. It does
     * nothing when the configuration or the key is absent.
     */
    private void showLimitExceedsPopUp() {

        if (freeInsightReport != null) {

            if (freeInsightReport.containsKey(Limit_EXCEEDED)) {

                ArrayList<Map<String, Object>> firstPrompt = (ArrayList<Map<String, Object>>) freeInsightReport.get(Limit_EXCEEDED);
                title = context.getString(R.string.limit_exceed_report_title);
                message = context.getString(R.string.limit_exceed_report_message);

                fetchTitleBodyFromAZB(firstPrompt);
            }
        }

    }

    /**
     * Builds the report range from the stored from and to dates, each passed through DateUtils
     * first. It uses the same success and failure handling as generateReport.
     */
    private void generateReports() {

        if (settingsHelper != null && settingsHelper.getUserProfile() != null)
            new ReportRequester(app,new TimeSpanRange(
                    DateUtils.resetTimeInDate(fromDateValue).getTime(),
                    DateUtils.resetToDate(toDateValue).getTime())).requestNewReport(settingsHelper.getUserProfile(), createGenerateReportCallback());

    }

    private void showToastMessage() {
        Toast.makeText(context, context.getString(R.string.date_setup_message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads only the first map, so the list must not be empty. Texts already in title and message
     * stay unless the map has title or body keys. The prompt goes through view, not screen, so it
     * does not depend on attachment.
     */
    private void fetchTitleBodyFromAZB(ArrayList<Map<String, Object>> Message) {

        HashMap<String, Object> free = (HashMap) Message.get(0);

        if (free.containsKey("title")) {
            title = free.get("title").toString();
        }
        if (free.containsKey("body")) {
            message = free.get("body").toString();

        }

        view.showInsightsPrompt(title, message, false);
    }

    /**
     * Holds the chosen month, which starts as the current month, and mirrors it into the option's
     * value text once that view is bound. Binding the view re-applies the current value at once.
     */
    private class SelectedMonth {
        private TextView view;
        private MonthAndYear selectedValue = MonthAndYear.now();

        public void setValue(final MonthAndYear value) {
            selectedValue = value;
            if(view != null) {
                view.setText(value.toFormattedString());
            }
        }

        public void setTextView(final TextView view) {
            this.view = view;
            setValue(selectedValue);
        }
    }


    /**
     * Re-creates the logger if it is missing, then logs the premium-select event tagged with the
     * reports tab as the source screen.
     */
    protected void sendFacebookEvent() {
        if (mEventsLogger == null) {
            mEventsLogger = AppEventsLogger.newLogger(context);
        }

        Bundle params = new Bundle();
        params.putString(KEY_SELECTION_SCREEN, REPORT_TAB);


        mEventsLogger.logEvent(AA_APPLICATION_PREMIUM_SELECT, params);

    }

    /**
     * A missing month despite an OK result is logged, and the previous selection is kept.
     */
    public void onGenerateReportDatePickResult(int requestCode, int resultCode, Intent data) {
        if(requestCode != MonthPickerActivity.REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            return;
        }

        MonthAndYear date = MonthAndYear.fromIntent(data);
        if(date == null) {
            final String errorMessage = "Date picker dialog did not pass any results, even though user seems to have tapped OK. Implementation error?";
            Log.e(LOG_TAG, errorMessage);
            return;
        }

        selectedMonth.setValue(date);
    }

    /**
     * Returns without changes if the screen is detached or the settings child fragment is not
     * found. Adds name, email, birthday and gender rows, then a month row with id 1024 whose click
     * opens the month picker. The highlight colour is best-effort; any failure just leaves the
     * default colour. The value text is bound to selectedMonth, and the month passed in becomes
     * the selection. Option value changes are then routed to settingsHelper.
     */
    private void setUpUserData(final MonthAndYear time) {
        if(!isAttached()) {
            return;
        }

        final SettingsFragment settingsFragment = screen.getSettingsFragment();
        if(settingsFragment == null) {
            return;
        }

        settingsHelper.addEditableFullName(settingsFragment);
        settingsHelper.addEditableEmail(settingsFragment);
        settingsHelper.addBirthDay(settingsFragment);
        settingsHelper.addGender(settingsFragment);


        View builtInOptionForDate = settingsFragment.addOptionWithTextValue(
                1024,
                true /* Enabled */,
                getContext().getString(R.string.reports_month_of_report_headline),
                time.toFormattedString(),
                Uri.EMPTY);

        builtInOptionForDate.setOnClickListener(v -> openMonthPicker());

        View valueView = builtInOptionForDate.findViewById(R.id.text_view_value);
        if(valueView instanceof TextView) {
            TextView valueText = (TextView)valueView;
            try {
                valueText.setTextColor(ContextCompat.getColor(screen.getContext(), R.color.report_selected_month));
            } catch (Throwable t) {
                // don't bother
            }
            selectedMonth.setTextView(valueText);
        }
        valueView.requestFocus();
        selectedMonth.setValue(time);

        settingsFragment.setOnOptionValueChangeListener(settingsHelper);
    }

    /**
     * Non-premium users get no picker. Otherwise it connects to the check-in sync service and asks
     * for the months that have check-ins for this app. If there are any and the screen is still
     * attached, the picker is started for a result from the screen's Activity. The connection
     * subscription is kept in disposables, so detach cancels it.
     */
    private void openMonthPicker() {
        if (!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
            return;
        }

        final CheckinsSyncServiceConnectionHelper connectionHelper = new CheckinsSyncServiceConnectionHelper(context);
        final Disposable disposable = connectionHelper.connect().subscribe(
                serviceAndConnection -> {
                    final CheckInsSyncService syncService = serviceAndConnection.first;
                    syncService.queryMonthAndYearCheckinsAsync(app, monthAndYears -> {
                        if(monthAndYears.isEmpty()) {
                            final String errorMessage = "No available months detected. It should never happen - there must have been at least one checkin that could be included in an insights report. Otherwise we wouldn't be able to navigate to this screen at all. Month picker not opened so as to prevent a crash." + "Most likely an implementation error";
                            Log.e(LOG_TAG, errorMessage);
                        } else if (isAttached()) {
                            final Context context = screen.getContext();
                            if (context instanceof Activity) {
                                MonthPickerActivity.startForResult((Activity) context, monthAndYears, null);
                            } else {
                                final String errorMessage = "Context of the screen is not an Activity - month picker not opened";
                                Log.w(LOG_TAG, errorMessage);
                            }
                        }
                        // Unbinds in every branch: empty list, detached screen, or picker started.
                        connectionHelper.unbindService();
                    });
                }, Log::e);
        disposables.add(disposable);
    }

    private boolean isAttached() {
        return screen != null;
    }

    /**
     * Re-enables clicks on earlier reports, which onArchivedReportClicked turned off when one was
     * shared.
     */
    public void onResume() {
        setClickPreviousItemsEnabled(true);

    }

    /**
     * Nested scrolling is off because paging is driven by the outer scroll view, whose
     * bottom-reached event loads older reports. Two watchers follow every data change: the
     * adapter, and a caption updater that toggles between NO_DATA and DATA_PRESENT. loadLatest
     * fetches the first page after the listeners are in place.
     */
    private void setUpArchivedReportsList() {

        final RecyclerView reportsList = screen.getReportsList();

        ViewCompat.setNestedScrollingEnabled(reportsList, false);

        reportsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        mAdapter = new ArchivedReportsAdapter(getContext(), archivedReports, this::onArchivedReportClicked);
        reportsList.setAdapter(mAdapter);

        screen.getMainScrollView().setOnBottomReachedListener(() -> archivedReports.loadOlder());

        archivedReports.addDataWatcher(mAdapter);

        archivedReports.addDataWatcher(() -> {
            final ArchivedReportsListState newState = archivedReports.isEmpty()?
                    ArchivedReportsListState.NO_DATA : ArchivedReportsListState.DATA_PRESENT;
            updateNoArchivedReportsCaption(newState);
        });

        archivedReports.setFailureListener(createFailedToFetchPreviousReportsCallback());

        archivedReports.loadLatest();
    }

    /**
     * Hides the caption when there are reports. Otherwise it shows one of two texts, depending on
     * whether the list is empty by itself or because loading failed.
     */
    private void updateNoArchivedReportsCaption(final ArchivedReportsListState newListState) {
        final TextView label = screen.getNoArchivedReportsCaption();

        switch(newListState) {
            case DATA_PRESENT:
                label.setVisibility(View.GONE);
                break;
            case NO_DATA:
            case NO_DATA_DUE_TO_FAILURE:
                final int captionInt = newListState == ArchivedReportsListState.NO_DATA?
                        R.string.no_prior_reports_generated : R.string.no_prior_reports_could_be_loaded;
                label.setText(captionInt);
                label.setVisibility(View.VISIBLE);
                break;
        }
    }

    private Context getContext() {
        return isAttached()? screen.getContext() : null;
    }

    private void setClickPreviousItemsEnabled(boolean enabled) {
        if(mAdapter != null)
            mAdapter.setClickItemsEnabled(enabled);
    }

    /**
     * Further taps are ignored until onResume turns clicks back on.
     */
    private void onArchivedReportClicked(final ReportData report) {
        mAdapter.setClickItemsEnabled(false);
        new ArchivedReportSharer(screen.getContext(),app).share(report);
    }

    /**
     * Failure handling runs only when the screen's context is a FragmentActivity; otherwise the
     * error is dropped here.
     */
    private void apiFailed(final APIRequest<List<ReportData>> request, final APIException exc) {
        if(screen.getContext() instanceof FragmentActivity) {
            ExceptionHandlerResolver.resolveApiFailure(((FragmentActivity) screen.getContext()),
                    request, exc, null);
        }
    }

    /**
     * Success needs no handling, because loaded reports reach the list through the data watchers.
     * On failure the failure caption is shown only when nothing is loaded, so reports already
     * listed stay visible.
     */
    private API.OnAPIAsyncResponse<List<ReportData>> createFailedToFetchPreviousReportsCallback() {
        return new API.OnAPIAsyncResponse<List<ReportData>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<ReportData>> request, List<ReportData> response) {

            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<ReportData>> request, APIException e) {
                if(!isAttached()) {
                    return;
                }
                apiFailed(request, e);
                if(archivedReports.isEmpty()) {
                    updateNoArchivedReportsCaption(ArchivedReportsListState.NO_DATA_DUE_TO_FAILURE);
                }
            }
        };
    }

    /**
     * Success schedules a reload of the list, then reads the first element of the response. If it
     * has a share link, the report opens in a full-screen web view; otherwise the screen shows the
     * request confirmation.
     */
    private API.OnAPIAsyncResponse<List<ReportData>> createGenerateReportCallback() {
        return new API.OnAPIAsyncResponse<List<ReportData>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<ReportData>> request, List<ReportData> response) {

                if(!isAttached()) {
                    return;
                }

                reloadReportsListAfter(DELAY_TO_RELOAD_REPORTS_MS);
                if (response.get(0).getShareLink() != null) {
                    FullScreenWebViewActivity.start(Uri.parse(response.get(0).getShareLink()), false);
                    showInsightPrompt = false;

                } else
                    screen.showReportSuccessfullyRequested();

            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<ReportData>> request, APIException e) {
                if(!isAttached()) {
                    return;
                }
                apiFailed(request, e);
            }
        };
    }

    /**
     * The reload is skipped if the screen was detached while the delay ran.
     */
    private void reloadReportsListAfter(final int delayInMs) {
        screen.postDelayed(() -> {
            if (isAttached()) {
                archivedReports.loadLatest();
            }
        }, delayInMs);
    }

    private String getSupportedAppTypeForCleverTap() {
        return "";
    }

    private enum ArchivedReportsListState {
        DATA_PRESENT, NO_DATA, NO_DATA_DUE_TO_FAILURE
    }

}
