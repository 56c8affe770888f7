/*
 * Supplies ReportsPresenter with the screen's context, settings fragment, reports list, scroll
 * view and empty-archive caption, plus callbacks for delayed work, the request-success message and
 * the insight prompts.
 */
package com.tellalio.android.argus.reports;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.view.EdgeDetectingScrollView;

/**
 * The reports screen as {@link ReportsPresenter} drives it.
 */
public interface ReportsScreen {
    Context getContext();

    SettingsFragment getSettingsFragment();

    RecyclerView getReportsList();

    EdgeDetectingScrollView getMainScrollView();

    TextView getNoArchivedReportsCaption();

    /**
     * Schedules the runnable to run once delayInMs milliseconds have passed.
     */
    void postDelayed(Runnable runnable, int delayInMs);

    void showReportSuccessfullyRequested();

    void showFreeInsightPrompt(boolean showFreeInsightPrompt);

    void showInsightsPrompt(String title, String message, boolean limitExceed);
}
