/*
 * Holds process-wide app settings in static fields, filled once by initInstance and kept in step
 * with the default SharedPreferences. initInstance picks the variant from the package name, turns
 * on Recorder for the research variant, loads the cached flags and registers a listener that
 * reloads them on every preference change. It then sets the store link and the device id. Readers
 * of these fields, including isShopAndroidMarket, depend on initInstance having run, since
 * preferences and version start out null.
 */
package com.tellalio.android.instantheartrate.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.tellalio.android.argus.utils.DeviceIdServiceImpl;
import com.tellalio.android.argus.utils.Log;

/**
 * Util class for getting global app parameters
 */
public class AppParams {

    private static final String LOG_TAG = AppParams.class.getName();

    // Service key, overridable through preferences
    public static String mmKey = "MM_KEY_PLACEHOLDER";

    //Measurement time
    public static final int TOTAL_MEASURE_TIME = 15;
    public static final int GOOD_QUALITY = 5;
    public static final int MEDIUM_QUALITY = 3;

    // Device id
    public static String deviceId = "BLANK";

    // App variant
    @SuppressWarnings("UnusedDeclaration")
	enum Variant {
        FREE,
        FULL,
        RESEARCH
    }

    public static SharedPreferences preferences;

    public static boolean ppgEnabled = true;
    public static boolean heartAnimationEnabled = true;
    public static boolean progressAnimationEnabled = true;
    public static boolean newAlgorithmEnabled = true;

    public static boolean manualClickStatus = false;
    public static Variant variant = Variant.FULL;
    public static AssetManager assets;
    public static String version;
    public static String appPackage;


    public static Uri storeLink;
    /**
     * Init shop params and sharedpreferences helper.
     * @param context - application context
     */
    public static void initInstance(Context context) {
        // A non-null preferences marks initialization as done, so repeated calls, such as one from
        // each new view, return at once.
        if (preferences != null) {
            return;
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        assets = context.getAssets();
        appPackage = context.getPackageName();
        try {
            version = context.getPackageManager().getPackageInfo(appPackage, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package info is missing, a fixed version string is used; it does not end in
            // "m", so no store link is set.
            version ="2.x.x";
        }
        if(context.getPackageName().equals("si.modula.android.instantheartrate"))
            variant = Variant.FREE;
        if(context.getPackageName().equals("com.tellalio.instantheartrate.research"))
            variant = Variant.RESEARCH;
        // Recorder.disabled is a static flag, so this turns recording on for every Recorder
        // created afterwards.
        if (variant == Variant.RESEARCH) {
            Recorder.disabled = false;
        }
        updatePreferenceCache();
        preferences.registerOnSharedPreferenceChangeListener(
                (sharedPrefs, key) -> updatePreferenceCache());

        if (isShopAndroidMarket()) {
            storeLink = Uri.parse("market://details?id=com.tellalio.android.caloriesbuddy");
        }

        deviceId = new DeviceIdServiceImpl().getUUID();
    }

    public static void updatePreferenceCache() {
        try {
            // Each flag's current value serves as its default, so a missing key leaves the field
            // as it was; manualClickStatus is the exception and falls back to false.
            heartAnimationEnabled = preferences.getBoolean("heartAnimationEnabled",
                    heartAnimationEnabled);
            progressAnimationEnabled = preferences.getBoolean("progressAnimationEnabled",
                    progressAnimationEnabled);
            newAlgorithmEnabled = preferences.getBoolean("useImprovedAlgorithm",
                    newAlgorithmEnabled);
            ppgEnabled = preferences.getBoolean("ppgEnabled", ppgEnabled);
            mmKey = preferences.getString("mmKey", mmKey);
			manualClickStatus = preferences.getBoolean("manualclick", false);
        } catch (Exception e) {
            Log.e(LOG_TAG, e);
        }
    }

	public static void setManualClickStatus(boolean status){
		manualClickStatus = status;
		// Writing the preference also fires the change listener, which reloads the same value into
		// the cache.
		preferences.edit().putBoolean("manualclick", status).apply();
    }


    public static boolean isShopAndroidMarket() { return version.endsWith("m"); }

    public static SharedPreferences getPreferences() {
        return preferences;
    }
}
