package com.tellalio.android.argus.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.ArrayList;

/**
 * Expose functionality of BatteryManager class.
 *
 */
public class TellalioBatteryManager extends BroadcastReceiver {
    public static final String LOG_TAG = TellalioBatteryManager.class.getSimpleName();

    /**
     * Compared with the rounded percentage using a strict less-than, so exactly 20% does not count
     * as low.
     */
    public static final int     BATT_MIN         = 20; // minimal battery power for certain operations

    // Listeners are here
    public interface OnBatteryLevelChanged {
        void OnChange(float levelFloat, int levelInt, String levelString, boolean isBattLow, boolean isCharging);
    }

    /**
     * Static, so it is shared by every instance. Duplicates are allowed, so a listener added twice
     * is notified twice, and remove drops one occurrence.
     */
    private static final ArrayList<OnBatteryLevelChanged> listeners = new ArrayList<TellalioBatteryManager.OnBatteryLevelChanged>();

    public static void addListener( OnBatteryLevelChanged l ) {
        listeners.add(l);
    }
    public static void removeListener( OnBatteryLevelChanged l ) {
        listeners.remove(l);
    }

    // Holder of result data
    private String  outBattStr;
    private float   outBattFloat;
    private int     outBattInt;

    int             intentScale;
    int             intentLevel;
    int             intentState;

    // Registers for battery changes and reads the current sticky battery state.
    public void register(Context c) {
        IntentFilter batteryLevelFilter = new IntentFilter( Intent.ACTION_BATTERY_CHANGED );
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the current state right
        // away. The application context keeps the receiver tied to the app rather than to the
        // caller.
        Intent       battery_info_intent = c.getApplicationContext().registerReceiver(
                this,
                batteryLevelFilter
        );
        // Only the raw fields are updated here. The level getters change only after recalc runs in
        // onReceive.
        readDataFromIntent(battery_info_intent);
    }

    private void readDataFromIntent(Intent battery_info_intent) {
        if( battery_info_intent != null ) {
            // A missing extra keeps the previous value instead of resetting it.
            if (battery_info_intent.hasExtra(BatteryManager.EXTRA_LEVEL)) {
                intentLevel = battery_info_intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            }
            if (battery_info_intent.hasExtra(BatteryManager.EXTRA_SCALE)) {
                intentScale = battery_info_intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            }
            if (battery_info_intent.hasExtra(BatteryManager.EXTRA_STATUS)) {
                intentState = battery_info_intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent battery_info_intent) {
        readDataFromIntent(battery_info_intent);
        recalc();
        // Runs on the receiver's thread. Calling add or removeListener from inside OnChange
        // changes the list during iteration and throws ConcurrentModificationException.
        for(OnBatteryLevelChanged i : listeners) {
            i.OnChange(getLevelFloat(), getLevelInt(), getLevelString(), isLow(), isCharging());
        }
    }

    private void recalc() {
        // Example: level 64, scale 100 gives 0.64, then 64, then "64%".
        outBattFloat     = (float) intentLevel / (float) intentScale;
        // Rounds to the nearest percent, e.g. level 50 of scale 150 gives 0.333 and then 33.
        outBattInt       = Math.round(outBattFloat * 100f);
        outBattStr       = outBattInt + "%";
    }

    /**
     * Returns battery level as integer 0..100
     */
    public int getLevelInt()        { return outBattInt; }

    /**
     * Returns battery level as float 0f..1f
     */
    public float getLevelFloat()    { return outBattFloat; }

    /**
     * Returns battery level as string, for example "64%"
     */
    private String getLevelString()   { return outBattStr; }

    /**
     * Returns boolean "is battery low".
     */
    private boolean isLow()           { return outBattInt < BATT_MIN; }

    /**
     * Returns boolean "is battery charging or full".
     */
    private boolean isCharging()      {
        // Only charging or full count. Discharging, not charging and unknown all return false.
        return
                ( intentState == BatteryManager.BATTERY_STATUS_CHARGING )
                        ||
                        ( intentState == BatteryManager.BATTERY_STATUS_FULL );
    }
}
