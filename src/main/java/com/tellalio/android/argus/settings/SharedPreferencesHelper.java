package com.tellalio.android.argus.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.AppContextProvider;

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

		return AppContextProvider.getContext().getSharedPreferences(SHARED_PREFERENCES_HELPER, Context.MODE_MULTI_PROCESS);

	}


	/**
	 * Get the Editor object of SharedPreferences.
	 *
	 * @return Editor return Editor object of SharedPreferences.
	 */

	private static SharedPreferences.Editor getPreferencesEditor(){

		// Must use the same file name and mode as getPreferences, or writes land where reads never
		// look.
		return AppContextProvider.getContext().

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

	// ------------------------------------------------------------------ calorie goal setup

	/**
	 * The calorie setup screens keep the goal weight (kg) and the weekly change in their own
	 * "Calories_Weight" file; these read and write the same values.
	 */
	private static final String CALORIES_WEIGHT_PREFERENCES = "Calories_Weight";
	private static final String CALORIES_GAIN_LOSE_WEIGHT = "calorie_gain_lose_weight";
	private static final String CALORIES_PER_WEEK = "calories_per_week";

	private static SharedPreferences getCaloriesWeightPreferences() {
		return AppContextProvider.getContext().getSharedPreferences(CALORIES_WEIGHT_PREFERENCES, Context.MODE_PRIVATE);
	}

	/** The goal weight in kg; 0 until one is set. */
	public static Float getCaloriesGainLossWeight() {
		return getCaloriesWeightPreferences().getFloat(CALORIES_GAIN_LOSE_WEIGHT, 0f);
	}

	public static void setCaloriesGainLoseWeight(final float weightKg) {
		getCaloriesWeightPreferences().edit().putFloat(CALORIES_GAIN_LOSE_WEIGHT, weightKg).apply();
	}

	/** The planned weight change per week in kg (negative to lose); the default until one is set. */
	public static Float getCaloriesPerWeek(final float defaultValue) {
		return getCaloriesWeightPreferences().getFloat(CALORIES_PER_WEEK, defaultValue);
	}

	public static void setCaloriesPerWeek(final float weightPerWeekKg) {
		getCaloriesWeightPreferences().edit().putFloat(CALORIES_PER_WEEK, weightPerWeekKg).apply();
	}

	// ------------------------------------------------------------------ goals, exercises, plans

	private static final String GOALS = "goals";
	private static final String HAS_FILLED_EXERCISES = "hasFilledExercises";
	private static final String ALREADY_SEEN_CURRICULUMS_SCREEN = "alreadySeenCurriculumsScreen";

	/** The user's goals as JSON; an empty object until they are stored. */
	public static String getGoals() {
		return getPreferences().getString(GOALS, "{}");
	}

	public static void setGoals(final String goalsJson) {
		getPreferencesEditor().putString(GOALS, goalsJson).apply();
	}

	/** True once the bundled exercises were copied into the database. */
	public static boolean hasFilledExercises() {
		return getPreferences().getBoolean(HAS_FILLED_EXERCISES, false);
	}

	public static void setHasFilledExercises(final boolean filled) {
		getPreferencesEditor().putBoolean(HAS_FILLED_EXERCISES, filled).apply();
	}

	public static void setAlreadySeenCurriculumsScreen(final boolean seen) {
		getPreferencesEditor().putBoolean(ALREADY_SEEN_CURRICULUMS_SCREEN, seen).apply();
	}

	/** The coaching chat's read comments. */
	public static class Chat {
		private static final String COMMENT_IDS = "chatCommentIds";

		/** True once the read comments were stored. */
		public static boolean hasCommentIds() {
			return getPreferences().contains(COMMENT_IDS);
		}

		public static java.util.Set<String> getCommentIds() {
			java.util.Set<String> ids = getPreferences().getStringSet(COMMENT_IDS, null);
			return ids != null ? new java.util.HashSet<>(ids) : new java.util.HashSet<String>();
		}

		public static void setCommentIds(final java.util.Set<String> ids) {
			getPreferencesEditor().putStringSet(COMMENT_IDS, new java.util.HashSet<>(ids)).apply();
		}
	}

	/** Whether the user has seen the fixed/flexible dosage choice. */
	public static class FixedFlexibleDosageStorage {
		private static final String HAS_SEEN = "hasSeenFixedFlexibleDosage";

		public static boolean hasSeenFixedFlexibleDosage() {
			return getPreferences().getBoolean(HAS_SEEN, false);
		}

		public static void setHasSeenFixedFlexibleDosage(final boolean seen) {
			getPreferencesEditor().putBoolean(HAS_SEEN, seen).apply();
		}
	}

	/** Whether the user went through the fixed/flexible dosage tutorial. */
	public static class FixedFlexibleTutorialStorage {
		private static final String COMPLETED = "hasCompletedFixedFlexibleTutorial";

		public static boolean hasAlreadyCompletedTutorial() {
			return getPreferences().getBoolean(COMPLETED, false);
		}

		public static void setHasAlreadyCompletedTutorial(final boolean completed) {
			getPreferencesEditor().putBoolean(COMPLETED, completed).apply();
		}
	}
}
