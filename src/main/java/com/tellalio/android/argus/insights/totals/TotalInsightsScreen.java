package com.tellalio.android.argus.insights.totals;

/**
 * The totals screen as {@link TotalInsightsPresenter} drives it.
 */
public interface TotalInsightsScreen {
    void setIncludesDataSince(String date);

    void setLoadButtonEnabled(boolean isEnabled);

    /**
     * @param caption a string resource id.
     */
    void setLoadButtonCaption(int caption);

    void showSpinner(boolean isShown);
}
