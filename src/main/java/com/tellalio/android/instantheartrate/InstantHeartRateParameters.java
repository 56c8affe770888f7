/*
 * Wraps a PreferencesHelper over the "IHR_preferences" store to read and write one boolean flag,
 * FIRST_LAUNCH_IHR, kept under "mSetUserMeasurement". Its overridden default makes isFirstLaunch
 * return true until setIsFirstLaunch stores another value.
 */
package com.tellalio.android.instantheartrate;

import android.content.Context;

import com.tellalio.android.argus.utils.PreferencesHelper;

public class InstantHeartRateParameters {

   private final PreferencesHelper helper;

   public static final PreferencesHelper.BooleanPreferenceKey FIRST_LAUNCH_IHR =
     new PreferencesHelper.BooleanPreferenceKey("mSetUserMeasurement") {
       @Override
       public Boolean getDefaultValue() {
         return true;
       }
     };

   public InstantHeartRateParameters(Context context) {
      helper = PreferencesHelper.of(context, "IHR_preferences");
   }

   public boolean isFirstLaunch() {
      return helper.getPreference(FIRST_LAUNCH_IHR);
   }

   public void setIsFirstLaunch(boolean firstLaunch) {
      helper.setPreference(FIRST_LAUNCH_IHR, firstLaunch);
   }
}
