/*
 * Hands an archived report's link to other apps as plain text through a chooser, and does nothing
 * when the report or its link is null.
 */
package com.tellalio.android.argus.reports;

import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.api.model.ReportData;

/**
 * Shares an archived report: its link, with its title, through the share sheet.
 */
public class ArchivedReportSharer {

    private final Context mContext;
    private final App mApp;

    public ArchivedReportSharer(Context context, App app) {
        mContext = context;
        mApp = app;
    }

    public void share(ReportData report) {
        if (report == null || report.getUrl() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // A report without a title gets the enum name of its kind as subject and chooser title,
        // e.g. "GLUCOSE".
        String subject = report.getTitle() != null ? report.getTitle() : mApp.name();
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, report.getUrl());
        Intent chooser = Intent.createChooser(intent, subject);
        // A context that is not an Activity, such as the application context, can only start the
        // chooser in a new task.
        if (!(mContext instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(chooser);
    }
}
