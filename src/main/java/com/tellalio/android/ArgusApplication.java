/*
 * Application entry point: on creation it runs the base setup, puts paid features in non-paid mode
 * and stores itself in a static field that get() returns. Only in the main process does it start
 * the step counter service and set up the widget update service. Nutrition screens open as a new
 * activity from the caller's context.
 */
package com.tellalio.android;

import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.calories.activity.NutritionActivity;
import com.tellalio.android.argus.db.LegacyDatabaseHelper;
import com.tellalio.android.argus.paid.PaidFeaturesHelper;
import com.tellalio.android.argus.utils.ProcessUtils;

/**
 * `Application` for Tellalio Argus project.
 */
public class ArgusApplication extends BaseApplication
{
    private static final String LOG_TAG = ArgusApplication.class.getSimpleName();

    private static ArgusApplication app;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        // A free build: full access comes from the premium subscription, not from a paid app.
        PaidFeaturesHelper.INSTANCE.initialize(false);
        // The static instance is set only after the base setup and paid-features setup, so get()
        // returns null before onCreate has reached this point.
        app = this;
        if (ProcessUtils.isMainProcess(this))
        {
            startStepCounterService();
            setupStepCounterWidgetUpdateService();
        }
    }

    /**
     * Returns the singleton instance of `this`.
     *
     */
    public static ArgusApplication get()
    {
        return app;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openNutritionActivity(Context context) {
        context.startActivity(new Intent(context, NutritionActivity.class));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }

    @Override
    public String getDefaultLoggerTag()
    {
        return "Argus";
    }

    @Override
    protected LegacyDatabaseHelper getLegacyDatabaseHelper()
    {
        // The base class is given no legacy database helper here.
        return null;
    }
}
