/*
 * Decides whether to launch an upsell screen, using flags and a stored day number kept in the
 * SharedPreferences the caller passes in. The starter-kit screen opens once: the first call that
 * qualifies sets PREMIUM_KIT, so later calls fall through to the second branch. That branch runs
 * only while LAST_CHANCE_FIRST_TIME is true. It opens the premium or last-chance screen named by
 * screen at most once every daycount days.
 */
package com.tellalio.android.instantheartrate.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.instantheartrate.activity.LastChanceActivity;
import com.tellalio.android.instantheartrate.activity.UpgradeNewPremiumActivity;
import com.tellalio.android.instantheartrate.activity.UpgradeStarterKitActivity;

import java.util.Date;
import java.util.HashMap;

public class ShowPremiumStarterScreenHelper {
    private  static String LASTCHANCE_FIRSTTIME = "LAST_CHANCE_FIRST_TIME";
    private static String DAYSCOUNT = "DAYS_COUNT";
    private static String DAYCOUNT = "day-count";
    private static String STARTDATE = "START_DATE";
    private static final String PREF_PREMIUM_KIT = "PREMIUM_KIT";
    private static String PREMIUM = "premium";
    private static String LASTCHANCE = "lastchance";
    public static void showStarterKit(Context context , boolean shouldshow, boolean isPremium ,String screen,SharedPreferences prefs, boolean fromnotification){
        // All four conditions must hold: the kit was not shown before, the caller asks to show it,
        // the call does not come from a notification, and the user is not premium.
        if(!prefs.getBoolean(PREF_PREMIUM_KIT, false) && shouldshow && !fromnotification && !isPremium) {
            prefs.edit().putBoolean(PREF_PREMIUM_KIT, true).apply();
            UpgradeStarterKitActivity.start(context);
        }else if(prefs.getBoolean(LASTCHANCE_FIRSTTIME,false)){
            HashMap<String, Object> onboarding = AZB.getLastChanceData();
            // The value 3 is used unless the remote data holds both the onboarding-last-chance key
            // and the day-count key.
            int daycount = 3;
            if (onboarding!= null) {
                if (onboarding.containsKey("onboarding-last-chance") && onboarding.containsKey(DAYCOUNT))
                    daycount = Integer.parseInt(onboarding.get(DAYCOUNT).toString());
            }
            // Example: stored day 100, daycount 3, today's day 103 gives 103 <= 103, so a screen
            // is shown. A missing DAYS_COUNT reads as 0, so the first check passes for any later
            // day.
            if(prefs.getLong(DAYSCOUNT,0) + daycount  <= CaloriesManager.countTimeStampInDays(new Date().getTime(), null)){
                // The day is saved before the screen check. A null or unmatched screen name
                // therefore still restarts the waiting period.
                prefs.edit().putLong(DAYSCOUNT, CaloriesManager.countTimeStampInDays(new Date().getTime(), null)).apply();
                if(screen!= null) {
                    if (screen.equalsIgnoreCase(PREMIUM)) {
                        Intent intent = new Intent(context, UpgradeNewPremiumActivity.class);
                        context.startActivity(intent);
                    } else if (screen.equalsIgnoreCase(LASTCHANCE)) {
                        Intent intent = new Intent(context, LastChanceActivity.class);
                        context.startActivity(intent);
                    }
                }

            }
        }

    }
}
