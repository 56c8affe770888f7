/*
 * Receives battery-changed broadcasts and turns the raw level and scale into a fraction, a whole
 * percent and a percent string. It passes these, with low and charging flags, to every listener in
 * a static list. register records the current sticky intent's raw values. The derived values are
 * recomputed only in onReceive, just before listeners are notified.
 */
package com.tellalio.android.sleeptime.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.ArrayList;

public class TellalioBatteryManager extends BroadcastReceiver {
    public static final String LOG_TAG = "TellalioBatteryManager";
    public static final int BATT_MIN = 20;

    public interface OnBatteryLevelChanged {
        void OnChange(float floatLvl, int intLvl, String strLvl, boolean isLow, boolean isCharging);
    }

    int intentState;
    int intentLevel;
    int intentScale;

    // outdata
    private float outBattFloat;
    private int outBattInt;
    private String outBattStr;

    // -----------------------------receive data from os-begin
    public void register(Context appContext) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // registerReceiver returns the last sticky battery intent, so the raw values are available
        // right away. Registering on the application context ties the receiver to the application
        // rather than to the caller.
        Intent intent = appContext.getApplicationContext().registerReceiver(this, ifilter);
        readDataFromIntent(intent);
    }

    private void readDataFromIntent(Intent intent) {
        // A missing extra falls back to level 0, scale 100 and a not-charging status.
        intentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        intentScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        intentState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        readDataFromIntent(intent);
        recalc();
        // The listener list is static, so every registered instance notifies the same listeners.
        for (OnBatteryLevelChanged l : listeners) {
            l.OnChange(getLevelFloat(), getLevelInt(), getLevelString(), isLow(), isCharging());
        }
    }
    //-----------------------------receive data from os-end

    //-----------------------------interface-begin--------
    private static final ArrayList<OnBatteryLevelChanged> listeners = new ArrayList<OnBatteryLevelChanged>();

    public static void addListener(OnBatteryLevelChanged listener) {
        listeners.add(listener);
    }

    public static void removeListener(OnBatteryLevelChanged listener) {
        listeners.remove(listener);
    }

    private void recalc() {
        // Example: level 45, scale 200 gives 0.225, which rounds to 23 and becomes "23%".
        outBattFloat = (float) intentLevel / (float) intentScale;
        outBattInt = Math.round(outBattFloat * 100);
        outBattStr = outBattInt + "%";
    }

    public int getLevelInt() {
        return outBattInt;
    }

    public float getLevelFloat() {
        return outBattFloat;
    }

    private String getLevelString() {
        return outBattStr;
    }

    private boolean isLow() {
        // The check is strict: 20% is not low, but 19% is.
        return outBattInt < BATT_MIN;
    }

    private boolean isCharging() {
        // A full battery counts as charging, so the flag stays true while the device is plugged in
        // and full.
        return intentState == BatteryManager.BATTERY_STATUS_CHARGING || intentState == BatteryManager.BATTERY_STATUS_FULL;
    }


}
