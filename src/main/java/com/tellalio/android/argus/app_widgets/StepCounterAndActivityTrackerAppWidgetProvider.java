package com.tellalio.android.argus.app_widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.utils.Log;

/**
 * This class is the step counter app widget implementation. This class
 * implements the widget lifecycle methods and delegates the actual
 * update of widget content to service StepCounterAndActivityTrackerAppWidgetUpdateService
 *
 * @see StepCounterAndActivityTrackerAppWidgetUpdateService
 */
public class StepCounterAndActivityTrackerAppWidgetProvider extends AppWidgetProvider {

    /** Logging tag. */
    private static final String LOG_TAG = StepCounterAndActivityTrackerAppWidgetProvider.class.getSimpleName();

    /** Force UI refresh intent action. */
    public static final String INTENT_ACTION_FORCE_REFRESH = "com.tellalio.android.caloriesbuddy.StepCounterAndActivityTrackerAppWidgetProvider.FORCE_REFRESH";

    /** Intent action when the user unlocks the screen. */
    private static final String INTENT_ACTION_USER_PRESENT = "android.intent.action.USER_PRESENT";

    /*
     * (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // The base class dispatches the standard widget broadcasts to onUpdate, onEnabled,
        // onDisabled and onRestored, so it must run first.
        super.onReceive(context, intent);

        String action = intent.getAction();

        //Force UI refresh if user requested forced update or user unlocks the screen
        if ((INTENT_ACTION_FORCE_REFRESH.equals(action) || INTENT_ACTION_USER_PRESENT.equals(action))) {

            // Refresh and unlock broadcasts start the service only when at least one widget of
            // this provider is placed.
            if (widgetsInstalled(context) > 0) {
                startService(context);
            }

        }
    }

    /**
     * @param context Context.
     * @return Number of widget instances which are installed.
     */
    private static int widgetsInstalled(Context context) {

        // Counts only instances bound to this provider class.
        ComponentName componentName = new ComponentName(context,StepCounterAndActivityTrackerAppWidgetProvider.class);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int[] widgetIds = widgetManager.getAppWidgetIds(componentName);
        return widgetIds.length;
    }

    /*
     * (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onEnabled(android.content.Context)
     */
    @Override
    public void onEnabled(Context context) {
        // Called when the first instance is added. It only logs, because the service is started
        // from onUpdate.
        Log.i(LOG_TAG, "Step counter app widget enabled!");
        super.onEnabled(context);
    }

    /*
     * (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onDisabled(android.content.Context)
     */
    @Override
    public void onDisabled(Context context) {
        // Called when the last instance is removed, so nothing is left for the service to update.
        Log.i(LOG_TAG, "Step counter app widget disabled!");
        super.onDisabled(context);

        //Stop widget update service as no widget which requires it is installed any more
        stopService(context);
    }

    /*
     * (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.i(LOG_TAG, "Step counter app widget update!");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The appWidgetIds are not passed on, so every update request starts the service with the
        // same intent.
        startService(context);
    }

    /**
     * This method is responsible for starting the service which updates
     * widget content.
     * @param context is the context.
     */
    private void startService(Context context)
    {
        Intent intent = getServiceIntent(context);

        //Start the service
        context.startService(intent);
    }

    /**
     * This method is responsible for stopping the service which updates
     * widget content.
     * @param context is the context.
     */
    private void stopService(Context context)
    {
        Intent intent = getServiceIntent(context);

        //Stop the service
        context.stopService(intent);
    }

    /**
     * Returns Intent for service which will update widget content.
     * @param context is the context.
     * @return Intent for service which will update widget content.
     */
    private Intent getServiceIntent(Context context)
    {
        // The same explicit intent is used for starting and stopping, so stopService targets the
        // service that startService launched.
        return new Intent(context, StepCounterAndActivityTrackerAppWidgetUpdateService.class);
    }

    /*
     * (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onRestored(android.content.Context, int[], int[])
     */
    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        Log.i(LOG_TAG, "Step counter app widget restored!");
        super.onRestored(context, oldWidgetIds, newWidgetIds);

        // Widgets restored from a backup get new IDs, so the service is started again to redraw
        // them.
        startService(context);
    }
}
