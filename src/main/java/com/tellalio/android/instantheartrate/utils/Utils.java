/*
 * Provides screen-size conversions and helpers that step through onboarding screens. The static
 * density field is shared by all conversion methods. getInstance sets it once along with height
 * and width, and density2pixel(Context, float) and isMediumSizedScreen refresh it.
 * density2pixel(int), dp2px and convertPixelsToDp only read it, so one of the setters must have
 * run first. Onboarding screens are loaded by reflection from simple class names in a list, and
 * that list is passed along in the launching Intent.
 */
package com.tellalio.android.instantheartrate.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.tellalio.android.argus.utils.Log;

import java.util.ArrayList;

public class Utils {

	public static final int[] listDividerColors = new int[] { 0, Color.rgb(104, 104, 104), 0 };

	static Utils instance;

	public static float density;
	public static int height;
	public static int width;

	public static Utils getInstance(Context ctx) {
		if (instance == null) {
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			density = dm.density;
			height = dm.heightPixels;
			width = dm.widthPixels;
			instance = new Utils();
		}
		return instance;
	}

	/* Convenience method to turn pixel values into density calculated values
	 */
	public static int density2pixel(Context ctx, float f) {
		density = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 15 dp at
		// density 1.5 gives 22.5 + 0.5 = 23 px.
		return (int) (f * density + 0.5f);
	}

	public static int density2pixel(int i){
		return (int)(i * density + 0.5f);
	}

	// Convenience method to create programmatic LayoutParams from dp
	public static LinearLayout.LayoutParams getParams(Context context, Float left, Float top,
	                                                  Float right, Float bottom) {
		LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The boxed Float margins are unboxed here, so a null argument throws
		// NullPointerException.
		params.setMargins(density2pixel(context, left), density2pixel(context, top), density2pixel(context, right), density2pixel(context, bottom));
		return params;
	}

	public int dp2px(float dps) {
		return (int) (dps * density + .5f);
	}

	public int dp2px(int dps) {
		return (int) (dps * density + .5f);
	}

	/**
	 * Util method called for getting application version name from Android Manifest
	 * @return the application version name
	 */
	public static String getVersionName(Context ctx, Class<?> cls) {
		try {
			ComponentName comp = new ComponentName(ctx, cls);
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			return pinfo.versionName;
		} catch (Exception e) {
			com.tellalio.android.argus.utils.Log.e("Could not fetch version name", e);
		}
		// Any lookup failure is logged, and the fixed name "1" is returned instead.
		return "1";
	}

	public static boolean isSmallSizedScreen(Context context) {
		// True when the screen height is at most 595 dp; it uses the cached density without
		// refreshing it, so 1920 px at density 3.0 is 640 dp and counts as not small.
		return !(convertPixelsToDp(context.getResources().getDisplayMetrics().heightPixels) > 595f);
	}

	public static boolean isMediumSizedScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		// Same test with a 641 dp limit after refreshing density, so the 640 dp example above
		// counts as medium.
		return !(convertPixelsToDp(dm.heightPixels) > 641f);
	}

	public static float convertPixelsToDp(int px) {
		return px / density;
	}

	public static void startOnBoardingActivity(ArrayList<String> listOnBoarding, Context context) {
		// The list must be non-empty, since get(0) throws on an empty list; the whole list travels
		// as an extra so each screen can ask for its successor.
		String firstActivity = listOnBoarding.get(0);
		try {
			Class onBoardingActivity = Class.forName(
					"com.tellalio.android.argus.heartrate_setup" + "." + firstActivity);
			Intent intent = new Intent(context, onBoardingActivity);
			intent.putExtra("OnBoardingActivities", listOnBoarding);
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
		    com.tellalio.android.argus.utils.Log.e("startOnBoardingActivity", "Exception : " + e);
		}
	}

	/**
	 * Returns null when currentActivity is not in the list or the class cannot be loaded; with
	 * duplicate names, indexOf picks the first occurrence, so the step always starts from there.
	 */
	public static Class<?> handleNextOnBoardingActivity(String currentActivity, ArrayList<String> onBoardingActivityList) {

		Class onBoardingActivity = null;

		if (onBoardingActivityList.contains(currentActivity)) {
			int index = onBoardingActivityList.indexOf(currentActivity);

			// The last entry in the list leads to the main menu instead of another setup screen.
			if (index >= onBoardingActivityList.size() - 1) {
				try {
					onBoardingActivity = Class.forName(
							"com.tellalio.android.argus.main_menu" + ".MainActivity");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				String nextActivity = onBoardingActivityList.get(index + 1);
				try {
					onBoardingActivity = Class.forName(
							"com.tellalio.android.argus.heartrate_setup"+ "." + nextActivity);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		return onBoardingActivity;
	}
}
