package com.tellalio.android.argus.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.ApplicationContextProvider;

/**

 * <p>This class helps access to SharedPreferences, perform actions on SharedPreferences.</p>

 *

 */

public class SharedPreferencesHelper {

	/**
	 * Get the SharedPreferences.
	 *
	 * @return SharedPreferences return the SharedPreferences.
	 */

	private static SharedPreferences getPreferences() {

		// Get the SharedPreferences.

		return ApplicationContextProvider.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_HELPER, Context.MODE_MULTI_PROCESS);

	}


	/**
	 * Get the Editor object of SharedPreferences.
	 *
	 * @return Editor return Editor object of SharedPreferences.
	 */

	private static SharedPreferences.Editor getPreferencesEditor(){

		// Must use the same file name and mode as getPreferences, or writes land where reads never
		// look.
		return ApplicationContextProvider.getApplicationContext().

				getSharedPreferences(SHARED_PREFERENCES_HELPER, Context.MODE_MULTI_PROCESS).edit();

	}


	/**
	 * The key of the value that stores the state on whether user has enabled step counting.
	 */
	private static final String STEP_COUNTING_ENABLED = "stepCountingEnabled";


	/**
	 * Update the flag that stores the state of the step counting enable/disable.
	 *
	 * @param isEnabled represent whether user has enabled step counting.
	 */
	public static void setStepCountingEnabled(final boolean isEnabled) {

		// commit() writes synchronously on the calling thread. Its success result is ignored.
		getPreferencesEditor().putBoolean(STEP_COUNTING_ENABLED, isEnabled).commit();

	}


	/**
	 * Read user's intention of whether to perform step counting.
	 * This intention is defaulted as {@code}true, indicating that
	 * we will enable step counting once the value has not been set previously.
	 */
	public static boolean isStepCountingEnabled() {

		return getPreferences().getBoolean(STEP_COUNTING_ENABLED, true);

	}


	/**
	 * The stored key text must stay exactly as written, or values saved under it are no longer
	 * found.
	 */
	private static final String STEP_COUNTING_NOTIFICATION_ENABLED = "stepCountingNotificaitonEnabled";


	/**
	 * Stores whether step counting notifications are enabled, synchronously.
	 */
	public static void setStepCountingNotificationEnabled(final boolean isEnabled) {

		getPreferencesEditor().putBoolean(STEP_COUNTING_NOTIFICATION_ENABLED, isEnabled).commit();

	}

	public static boolean isStepCountingNotificationEnabled() {

		// Enabled until set otherwise.
		return getPreferences().getBoolean(STEP_COUNTING_NOTIFICATION_ENABLED, true);

	}




	/**
	 * The key of the value that stores the intention on whether to shown step counting permission prompt.
	 *
	 * @see #isShowStepCountingPromptEnabled()
	 */
	private static final String STEP_COUNTING_PROMPT_ENABLED = "stepCountingPromptEnabled";


	/**
	 * Read user's intention of whether to show step counting permission prompt.
	 * This intention is defaulted as {@code}true, indicating that
	 * we will show step counting permission prompt once the value has not been set previously.
	 */
	public static boolean isShowStepCountingPromptEnabled() {

		return getPreferences().getBoolean(STEP_COUNTING_PROMPT_ENABLED, true);

	}


	/**
	 * Update the flag of whether to show step counting permission prompt.
	 *
	 * @param isEnabled represent whether user intends to allow showing step counting permission prompt.
	 */
	public static void setShowStepCountingPromptEnabled(final boolean isEnabled) {

		getPreferencesEditor().putBoolean(STEP_COUNTING_PROMPT_ENABLED, isEnabled).commit();

	}

	/**
	 * Key for the notification prompt flag. The prompt is shown until this is set to false.
	 */
	private static final String STEP_NOTIFICATION_PROMPT_ENABLED = "stepNotification";

	public static boolean isShowNotificationPromptEnabled() {

		return getPreferences().getBoolean(STEP_NOTIFICATION_PROMPT_ENABLED, true);

	}

	public static void setShowNotificationPromptEnabled(final boolean isEnabled) {

		getPreferencesEditor().putBoolean(STEP_NOTIFICATION_PROMPT_ENABLED, isEnabled).commit();

	}

	/**
	 * Stored as a boolean under the key "stepCountingMethod". False, the default, means Google Fit
	 * is not used.
	 */
	private static final String USE_GOOGLE_FIT = "stepCountingMethod";

	public static boolean getUseGoogleFit() {

		return getPreferences().getBoolean(USE_GOOGLE_FIT, false);

	}

	public static void setUseGoogleFit(final boolean isEnabled) {

		getPreferencesEditor().putBoolean(USE_GOOGLE_FIT, isEnabled).commit();

	}

	private static final String CLOSE_GOOGLE_FIT_BANNER = "closeGoogleFitBanner";

	/**
	 * Reads the Google Fit banner flag. It stays false until the banner is marked closed.
	 */
	public static boolean getGoogleFitClose() {

		return getPreferences().getBoolean(CLOSE_GOOGLE_FIT_BANNER, false);

	}

	public static void setGoogleFitClose(final boolean isEnabled) {

		getPreferencesEditor().putBoolean(CLOSE_GOOGLE_FIT_BANNER, isEnabled).commit();

	}

	private static final String GOOGLE_FIT_FROM_SETTINGS = "GoogleFitFromSettings";

	/**
	 * Reads the Google Fit settings flag, which is false until set.
	 */
	public static boolean getGoogleFitSettings() {

		return getPreferences().getBoolean(GOOGLE_FIT_FROM_SETTINGS, false);

	}

	public static void setGoogleFitFromSettings(final boolean isEnabled) {

		getPreferencesEditor().putBoolean(GOOGLE_FIT_FROM_SETTINGS, isEnabled).commit();

	}

	private static final String FLASH_MODE = "flashMode";

	/**
	 * Get the flash mode of camera.
	 *
	 * @return int flash mode of camera.
	 */
	public static int getFlashMode() {

		// Returns 0 when no mode was ever stored. The meaning of the value is up to the callers.
		return getPreferences().getInt(FLASH_MODE, 0);

	}


	/**
	 * Set the flash mode of camera.
	 *
	 * @param mode flash mode.
	 */
	public static void setFlashMode(int mode) {

		// Unlike the other setters, this uses apply(), so the disk write happens in the
		// background.
		getPreferencesEditor().putInt(FLASH_MODE, mode).apply();

	}


	/**
	 * The SharedPreferences name.
	 */

	private static final String SHARED_PREFERENCES_HELPER = "sharedPreferencesHelper";


}
