/*
 * Hosts the insight reports screen and hands its views to a ReportsPresenter through the
 * ReportsScreen interface. The App and preselected MonthAndYear travel in the fragment arguments;
 * onViewCreated reads them, builds the presenter, attaches itself and starts it. Attachment
 * follows the lifecycle: onResume re-attaches the presenter and onStop detaches it. The presenter
 * reaches back for the settings child fragment, the reports list, the scroll view and the empty
 * caption, and for delayed posts and dialogs. Month picker results arriving in onActivityResult
 * are passed on to the presenter.
 */
package com.tellalio.android.argus.reports;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.permissions.DialogActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.view.EdgeDetectingScrollView;

public class ReportsFragment extends Fragment implements ReportsScreen {

    private static final String PRESELECTED_TIME_KEY = "preselected_time_key";
    private static final String REPORT_TYPE_KEY = "report_type";
    /**
     * Same preferences file name as ReportsPresenter.PREF, so both classes read and write the same
     * stored values.
     */
    public static final String PREF = "APP_Preferences";
    private static final String LOG_TAG = ReportsFragment.class.getSimpleName();

    private ReportsPresenter mPresenter;
    private View view;
    private SharedPreferences prefs;
    /**
     * Only written by showFreeInsightPrompt; showInsightsPrompt clears it when the limit is
     * exceeded.
     */
    public boolean showInsightPrompt = false;

    public static ReportsFragment newInstance() {
        return new ReportsFragment();
    }

    /**
     * Looks up the App by matching the type against each App's expected check-in type, ignoring
     * case. An unknown type is logged and gives a fragment with no arguments; onViewCreated then
     * creates no presenter and the screen stays unwired. The time is stored as a MonthAndYear and
     * becomes the month shown first in the month option.
     */
    public static Fragment newInstance(Context context, String type, long time) {
        Asserts.assertNotNull("context", context);
        Asserts.assertNotNull("activityType", type);
        final MonthAndYear preselected = new MonthAndYear(time);
        final App app = getAppForActivityType(type);
        if(app == null) {
            final String errorMessage = String.format("Insight report screen requested for activity of type \"%s\", which is not recognized. Call ignored - screen not opened. Implementation error?", type);
            Log.e(LOG_TAG, errorMessage);
            return new ReportsFragment();
        } else {
            Bundle args = new Bundle();
            Fragment fragment = new ReportsFragment();
            args.putSerializable(REPORT_TYPE_KEY, app);
            args.putSerializable(PRESELECTED_TIME_KEY, preselected);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Returns the first App, in enum order, whose expected check-in type matches, or null if none
     * does.
     */
    private static App getAppForActivityType(String type) {
        for (App app : App.values()) {
            if (app.getExpectedCheckinType().equalsIgnoreCase(type)) {
                return app;
            }
        }

        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The Settings theme is applied to the host activity before the layout is inflated.
        getContext().setTheme(R.style.Settings);
        view = inflater.inflate(R.layout.fragment_reports, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        final Bundle args = getArguments();
        // prefs is assigned before the argument check, so it is set even when onViewCreated
        // returns early.
        prefs = getActivity().getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // With no arguments mPresenter stays null; onResume and onStop check for this and skip
        // their presenter calls.
        if (args == null) {
            return;
        }
        App app = (App) args.getSerializable(REPORT_TYPE_KEY);
        MonthAndYear preselected = (MonthAndYear) args.getSerializable(PRESELECTED_TIME_KEY);

        // The fragment is handed to the presenter twice: the constructor keeps it for prompts, and
        // attach sets the screen reference that detach later clears.
        mPresenter = new ReportsPresenter(this,app,getContext());
        mPresenter.attach(this);
        mPresenter.onCreate(preselected);

        // Needs mPresenter to be set, since the click listener calls it directly.
        setUpGenerateButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaches again because onStop detached the presenter, which nulls its screen reference.
        if (mPresenter != null) {
            mPresenter.attach(this);
            mPresenter.onResume();
        }
    }

    @Override
    public void onStop() {
        if (mPresenter != null) {
            mPresenter.detach();
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter ignores any request code other than the month picker's and any result
        // other than OK.
        mPresenter.onGenerateReportDatePickResult(requestCode, resultCode, data);
    }

    @Override
    public void showReportSuccessfullyRequested() {
        DialogActivity.show(R.string.report_requested_success_title, R.string.report_requested_success_message);
    }

    @Override
    public SettingsFragment getSettingsFragment() {
        return (SettingsFragment)getChildFragmentManager().findFragmentById(R.id.fragment_settings_personal);
    }

    @Override
    public RecyclerView getReportsList() {
        return view.findViewById(R.id.previous_reports);
    }

    private void setUpGenerateButton() {
        View button = view.findViewById(R.id.btn_generate_report);
        button.setOnClickListener(v -> mPresenter.generateReport());
    }

    /**
     * Returns the host activity, so the presenter sees an Activity when it starts the month picker
     * for a result.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public EdgeDetectingScrollView getMainScrollView() {
        return view.findViewById(R.id.container_settings_options);
    }

    @Override
    public TextView getNoArchivedReportsCaption() {
        return view.findViewById(R.id.txt_no_archived_reports);
    }

    /**
     * Runs on the main thread after the delay even if the fragment has gone by then; the presenter
     * checks its attachment inside the runnable.
     */
    @Override
    public void postDelayed(Runnable runnable, int delayInMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayInMs);
    }


    @Override
    public void showFreeInsightPrompt(boolean showFreeInsightPrompt) {
        this.showInsightPrompt = showFreeInsightPrompt;
    }

    /**
     * The dialog cannot be dismissed by tapping outside it or pressing back. Cancel closes it.
     * Learn More logs an event, opens the premium purchase screen and then dismisses the dialog.
     */
    @Override
    public void showInsightsPrompt(String Title, String Message, boolean limitExceed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(Title).setMessage(Message);
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.action_cancel), (dialogInterface, i) -> dialogInterface.cancel())
                .setPositiveButton("Learn More", (dialogInterface, i) -> {
                    mPresenter.sendFacebookEvent();
                    PremiumPurchaseActivity.start(getContext());
                    dialogInterface.dismiss();
                }).show();
        // When limitExceed is true, the stored prompt flag is reset to false after the dialog is
        // shown.
        if (limitExceed)
            showFreeInsightPrompt(false);
    }
}
