package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.azb.AzbService;
import com.tellalio.android.argus.azb.AzbServiceImpl;
import com.tellalio.android.argus.workoutplan.model.PremiumFeatureItem;
import com.tellalio.android.argus.utils.azb_models.AZBEduLibModel;
import com.tellalio.android.argus.utils.azb_models.AZBRecipeDatabaseDescription;
import com.tellalio.android.argus.utils.azb_models.DiabetesPlanData;
import com.tellalio.android.argus.utils.azb_models.ProviderCodeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

/**
 * The remote app settings ("AZB"): a JSON object downloaded by {@link AzbService}, kept in shared
 * preferences, and read here. Each top-level key names one setting; its content is either the
 * setting itself or an object holding it under "value". Every getter returns the code's default
 * (null, false, an empty map, ...) when the settings or the key are missing.
 */
public final class AZB {

    private static final String LOG_TAG = "AZB";

    private static final String PREFERENCES_NAME = "azb_app_settings";
    private static final String PREF_JSON = "settings_json";
    private static final String PREF_VERSION_CODE = "settings_version_code";
    private static final String PREF_FETCHED_AT = "settings_fetched_at";
    /** Downloaded settings are reused for this long before they are fetched again. */
    private static final long MAX_AGE_MILLIS = TimeUnit.HOURS.toMillis(12);

    private static final String KEY_VALUE = "value";

    // setting keys
    static final String KEY_PRODUCT_ID = "product-id";
    static final String KEY_PRODUCT_IDS = "product-ids";
    static final String KEY_AD_UNITS = "ad-units";
    static final String KEY_AD_SCROLL_DURATION = "ad-scroll-duration";
    static final String KEY_FOURTH_TAB = "4th-tab";
    static final String KEY_SECOND_TAB = "second-tab";
    static final String KEY_MEAL_PLAN_DATABASE = "meal-plan-database";
    static final String KEY_MEAL_PLAN_RECIPE_DATABASE = "meal-plan-recipe-database";
    static final String KEY_MEAL_PLAN_TEST_DATABASE = "meal-plan-test-database";
    static final String KEY_WORKOUT_PLAN_PREMIUM_FEATURES = "workout-plan-premium-features";
    static final String KEY_REGISTRATION_GIFT = "registration-gift";
    static final String KEY_PROVIDER_CODE_PURCHASE = "provider-code-purchase";
    static final String KEY_PROVIDER_CODE_LOCATION_REQUEST = "provider-code-location-request";
    static final String KEY_GB_PROVIDER_CODE = "gb-provider-code";
    static final String KEY_ONBOARDING_SKIP = "onboarding-skip";
    static final String KEY_ONBOARDING_FLOW = "onboarding-flow";
    static final String KEY_MONITOR_BANNER_SET = "monitor-banner-set";
    static final String KEY_LESSON_NOTIFICATIONS = "lesson-notifications";
    static final String KEY_LAST_CHANCE = "last-chance";
    static final String KEY_LAST_CHANCE_TRIAL = "last-chance-trial";
    static final String KEY_LAST_CHANCE_COUNTER = "last-chance-counter";
    static final String KEY_LAST_CHANCE_COUNTER_DOWN = "last-chance-counter-down";
    static final String KEY_PREMIUM_TRIAL_FEATURES = "premium-trial-features";
    static final String KEY_PREMIUM_UNLOCK = "premium-unlock";
    static final String KEY_DIABETES_PLAN = "diabetes-plan";
    static final String KEY_DIABETES_SURVEY = "diabetes-survey";
    static final String KEY_NEXT_LESSON_BUTTON = "next-lesson-btn";
    static final String KEY_TWO_STEP_RATER = "two-step-rater";
    static final String KEY_SHOW_CHAT_BUBBLE = "show-chat-bubble";
    static final String KEY_CHAT_COUNTRY_CODE = "chat-country-code";
    static final String KEY_PLAN_ID = "plan-id";
    static final String KEY_OFFER_PURCHASE_SCREEN_URL = "offer-purchase-screen-url";
    static final String KEY_COACHING_PAYMENT_PAGE_DEEPLINK = "coaching-payment-page-deeplink";
    static final String KEY_HEALTHLINE_ARTICLES = "healthline-articles";
    static final String KEY_FOOD_RECOGNITION_IMAGE_SIZE = "food-recognition-image-size";
    static final String KEY_EDUCATION_LIBRARY = "education-library";
    static final String KEY_DAILY_INSIGHTS = "daily-insights";
    static final String KEY_DAILY_INSIGHTS_CTA = "daily-insights-cta";

    // the code's defaults
    private static final int DEFAULT_AD_SCROLL_DURATION_SECONDS = 5;
    private static final int DEFAULT_FOOD_RECOGNITION_IMAGE_SIZE = 512;

    private static AzbService sService;
    private static Map<String, Object> sSettings;
    private static String sSettingsJson;

    private AZB() {
    }

    // ---------------------------------------------------------------- storage and sync

    private static SharedPreferences preferences() {
        return AppContextProvider.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** Replaces the service the settings are downloaded with (tests). */
    public static synchronized void setService(AzbService service) {
        sService = service;
    }

    private static synchronized AzbService service() {
        if (sService == null) {
            sService = new AzbServiceImpl();
        }
        return sService;
    }

    /** Keeps the downloaded settings (a JSON object) for the app version. */
    private static synchronized void storeSettings(String json, String versionCode) {
        preferences().edit()
                .putString(PREF_JSON, json)
                .putString(PREF_VERSION_CODE, versionCode)
                .putLong(PREF_FETCHED_AT, System.currentTimeMillis())
                .apply();
        sSettingsJson = null;
        sSettings = null;
    }

    /** True when settings have been downloaded and kept. */
    public static boolean isSettingsDownloaded() {
        try {
            return preferences().getString(PREF_JSON, null) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean isUpToDate(String versionCode) {
        SharedPreferences prefs = preferences();
        if (prefs.getString(PREF_JSON, null) == null) {
            return false;
        }
        String storedVersion = prefs.getString(PREF_VERSION_CODE, null);
        boolean sameVersion = storedVersion == null ? versionCode == null : storedVersion.equals(versionCode);
        long age = System.currentTimeMillis() - prefs.getLong(PREF_FETCHED_AT, 0L);
        return sameVersion && age >= 0 && age < MAX_AGE_MILLIS;
    }

    /**
     * Downloads and keeps the settings unless the kept ones are for this version and recent.
     * Emits true when new settings were fetched, false when the kept ones are still good.
     */
    public static Single<Boolean> syncAppSettingsIfNeeded(final String versionCode) {
        return Single.defer(() -> {
            if (isUpToDate(versionCode)) {
                return Single.just(false);
            }
            return service().getAppSettingsJson(versionCode == null ? "" : versionCode)
                    .map(json -> {
                        // unreadable settings are not kept
                        getMapper().readTree(json);
                        storeSettings(json, versionCode);
                        return true;
                    });
        });
    }

    /**
     * Syncs the settings for the kept version code in the background and then runs onDone on the
     * main thread, also when the download failed (the kept settings, if any, stay in use).
     */
    public static Disposable syncAppSettingsIfNeeded(final Runnable onDone) {
        String versionCode = null;
        try {
            versionCode = preferences().getString(PREF_VERSION_CODE, null);
        } catch (RuntimeException ignored) {
            // no context yet
        }
        return syncAppSettingsIfNeeded(versionCode)
                .compose(SchedulersHelper.<Boolean>ioSingle())
                .subscribe(fetched -> {
                    if (onDone != null) {
                        onDone.run();
                    }
                }, error -> {
                    Log.e(LOG_TAG, "App settings sync failed", error);
                    if (onDone != null) {
                        onDone.run();
                    }
                });
    }

    private static ObjectMapper getMapper() {
        return ObjectMapperProvider.getSharedJsonInstance();
    }

    /** The whole settings object: setting key to its content; null when none are kept. */
    @SuppressWarnings("unchecked")
    public static synchronized HashMap<String, Object> getAPPSettings() {
        String json;
        try {
            json = preferences().getString(PREF_JSON, null);
        } catch (RuntimeException e) {
            return null;
        }
        if (json == null) {
            return null;
        }
        if (!json.equals(sSettingsJson) || sSettings == null) {
            try {
                sSettings = getMapper().readValue(json, new TypeReference<HashMap<String, Object>>() { });
                sSettingsJson = json;
            } catch (Exception e) {
                Log.e(LOG_TAG, "Unreadable app settings", e);
                return null;
            }
        }
        return (HashMap<String, Object>) sSettings;
    }

    /** The content of a setting: the "value" of its object when it has one, else the entry itself. */
    private static Object option(String key) {
        Map<String, Object> settings = getAPPSettings();
        if (settings == null) {
            return null;
        }
        Object entry = settings.get(key);
        if (entry instanceof Map && ((Map<?, ?>) entry).containsKey(KEY_VALUE)) {
            return ((Map<?, ?>) entry).get(KEY_VALUE);
        }
        return entry;
    }

    @SuppressWarnings("unchecked")
    private static <K, V> HashMap<K, V> mapOption(String key) {
        Object value = option(key);
        if (value instanceof HashMap) {
            return (HashMap<K, V>) value;
        }
        if (value instanceof Map) {
            return new HashMap<>((Map<K, V>) value);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> listOption(String key) {
        Object value = option(key);
        if (value instanceof ArrayList) {
            return (ArrayList<T>) value;
        }
        if (value instanceof List) {
            return new ArrayList<>((List<T>) value);
        }
        return null;
    }

    private static String stringOption(String key) {
        Object value = option(key);
        return value != null ? value.toString() : null;
    }

    private static boolean booleanOption(String key, boolean defaultValue) {
        Object value = option(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value != null) {
            return Boolean.parseBoolean(value.toString());
        }
        return defaultValue;
    }

    private static int intOption(String key, int defaultValue) {
        Object value = option(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException ignored) {
                // falls back to the default
            }
        }
        return defaultValue;
    }

    private static <T> T objectOption(String key, Class<T> type) {
        Object value = option(key);
        if (value == null) {
            return null;
        }
        try {
            return getMapper().convertValue(value, type);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Setting " + key + " cannot be read as " + type.getSimpleName(), e);
            return null;
        }
    }

    // ---------------------------------------------------------------- products and ads

    /** The premium product to offer; null when not set. */
    public static String getProductId() {
        return stringOption(KEY_PRODUCT_ID);
    }

    /** Product ids by their role (e.g. "monthly", "yearly"); null when not set (callers then take their defaults). */
    public static HashMap<String, String> GetProductIds() {
        HashMap<String, Object> ids = mapOption(KEY_PRODUCT_IDS);
        if (ids == null) {
            return null;
        }
        HashMap<String, String> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : ids.entrySet()) {
            if (entry.getValue() != null) {
                result.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return result;
    }

    /** The in-house ad units shown in the footer pager; null when not set. */
    public static ArrayList<HashMap<String, Object>> GetADUnits() {
        return listOption(KEY_AD_UNITS);
    }

    /** Seconds each ad stays before the pager scrolls; 5 by default. */
    public static int GetADScrollDurationInSeconds() {
        return intOption(KEY_AD_SCROLL_DURATION, DEFAULT_AD_SCROLL_DURATION_SECONDS);
    }

    /** The fourth tab of the premium screen; null when not set. */
    @SuppressWarnings("rawtypes")
    public static HashMap Get4thTab() {
        return mapOption(KEY_FOURTH_TAB);
    }

    /** The pages of the premium screen's second tab; null when not set. */
    public static ArrayList<HashMap<String, Object>> getSecondTabData() {
        return listOption(KEY_SECOND_TAB);
    }

    /**
     * The premium page named by key, as {key: page}, from the "premium pages" setting; null when
     * that page is not set.
     */
    public static HashMap<String, Object> getCaloriePremiumDetails(String key) {
        HashMap<String, Object> pages = mapOption(AZBConstants.KEY_PREMIUMPAGES);
        if (pages == null || !pages.containsKey(key)) {
            return null;
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put(key, pages.get(key));
        return result;
    }

    /** The premium banners (the camera screen's among them) as {"premium-banners": banners}; null when not set. */
    public static HashMap<String, Object> getCameraPremiumBanner() {
        HashMap<String, Object> banners = mapOption(AZBConstants.PREMIUM_BANNERS);
        if (banners == null) {
            return null;
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put(AZBConstants.PREMIUM_BANNERS, banners);
        return result;
    }

    /** The in-house banner set of the monitor screen; null when not set. */
    public static HashMap<String, Object> getMonitorBannerSet() {
        return mapOption(KEY_MONITOR_BANNER_SET);
    }

    /** The remote premium-unlock screen; null when not set. */
    public static HashMap<String, Object> getPremiumUnlock() {
        return mapOption(KEY_PREMIUM_UNLOCK);
    }

    /** The referral (redeem) screen; null when not set. */
    public static HashMap<String, Object> getReferralSettings() {
        return mapOption(AZBConstants.REFERRAL_KEY);
    }

    // ---------------------------------------------------------------- meal plans and workouts

    public static AZBRecipeDatabaseDescription getMealPlanDatabaseDescription() {
        return objectOption(KEY_MEAL_PLAN_DATABASE, AZBRecipeDatabaseDescription.class);
    }

    public static AZBRecipeDatabaseDescription getMealPlanRecipeDatabaseDescription() {
        return objectOption(KEY_MEAL_PLAN_RECIPE_DATABASE, AZBRecipeDatabaseDescription.class);
    }

    public static AZBRecipeDatabaseDescription getMealPlanTestDatabaseDescription() {
        return objectOption(KEY_MEAL_PLAN_TEST_DATABASE, AZBRecipeDatabaseDescription.class);
    }

    /** The feature pages of the workout plan upsell; null when not set or empty. */
    @SuppressWarnings("unchecked")
    public static ArrayList<PremiumFeatureItem> getWorkoutPlanPremiumFeatures() {
        ArrayList<Object> items = listOption(KEY_WORKOUT_PLAN_PREMIUM_FEATURES);
        if (items == null) {
            return null;
        }
        ArrayList<PremiumFeatureItem> result = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Map) {
                result.add(new PremiumFeatureItem(new HashMap<>((Map<String, Object>) item)));
            }
        }
        return result.isEmpty() ? null : result;
    }

    // ---------------------------------------------------------------- trials, gifts and onboarding

    public static HashMap<String, Object> getRegistrationGift() {
        return mapOption(KEY_REGISTRATION_GIFT);
    }

    public static HashMap<String, Object> getLastChanceData() {
        return mapOption(KEY_LAST_CHANCE);
    }

    public static HashMap<String, Object> getLastChanceTrial() {
        return mapOption(KEY_LAST_CHANCE_TRIAL);
    }

    public static HashMap<String, Object> getLastChanceCounterData() {
        return mapOption(KEY_LAST_CHANCE_COUNTER);
    }

    public static HashMap<String, Object> getLastChanceCounterDownData() {
        return mapOption(KEY_LAST_CHANCE_COUNTER_DOWN);
    }

    public static HashMap<String, Object> getPremiumTrialFeatures() {
        return mapOption(KEY_PREMIUM_TRIAL_FEATURES);
    }

    public static HashMap<String, Object> getOnBoardingSkip() {
        return mapOption(KEY_ONBOARDING_SKIP);
    }

    /** The onboarding screens in order; null when not set. */
    public static ArrayList<String> getOnBoardingFlow() {
        ArrayList<Object> screens = listOption(KEY_ONBOARDING_FLOW);
        if (screens == null) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>();
        for (Object screen : screens) {
            if (screen != null) {
                result.add(screen.toString());
            }
        }
        return result;
    }

    /** Whether a provider code opens the purchase; false by default. */
    public static boolean getProviderCodePurchase() {
        return booleanOption(KEY_PROVIDER_CODE_PURCHASE, false);
    }

    /** Whether a provider code asks for the location; false by default. */
    public static boolean getProviderCodeLocationRequest() {
        return booleanOption(KEY_PROVIDER_CODE_LOCATION_REQUEST, false);
    }

    public static ProviderCodeData getGBProviderCode() {
        return objectOption(KEY_GB_PROVIDER_CODE, ProviderCodeData.class);
    }

    /** The rater configuration (rater1..3 texts and buttons); null when not set. */
    public static HashMap<String, Object> getTwoStepRater() {
        return mapOption(KEY_TWO_STEP_RATER);
    }

    // ---------------------------------------------------------------- diabetes plan and education

    public static DiabetesPlanData getDiabetesPlanData() {
        return objectOption(KEY_DIABETES_PLAN, DiabetesPlanData.class);
    }

    /** The lesson notification texts by key (e.g. "day-2-inactive-message"); empty when not set. */
    public static HashMap<String, Object> getLessonNotifications() {
        HashMap<String, Object> notifications = mapOption(KEY_LESSON_NOTIFICATIONS);
        return notifications != null ? notifications : new HashMap<>();
    }

    /** Whether the calendar shows the next-lesson button; false by default. */
    public static boolean getNextLessonBtn() {
        return booleanOption(KEY_NEXT_LESSON_BUTTON, false);
    }

    /** The education library switch and addresses; null when not set. */
    public static AZBEduLibModel getEducationLibraryData() {
        HashMap<String, Object> library = mapOption(KEY_EDUCATION_LIBRARY);
        if (library == null) {
            return null;
        }
        Object enabled = library.get("enabled");
        return new AZBEduLibModel(
                enabled instanceof Boolean ? (Boolean) enabled : enabled != null ? Boolean.valueOf(enabled.toString()) : null,
                stringOf(library.get("coursesUrl")),
                stringOf(library.get("categoriesUrl")),
                stringOf(library.get("articlesUrl")),
                stringOf(library.get("authorsUrl")));
    }

    private static String stringOf(Object value) {
        return value != null ? value.toString() : null;
    }

    public static HashMap<String, Object> getHealthlineArticles() {
        return mapOption(KEY_HEALTHLINE_ARTICLES);
    }

    /** The diabetes survey setting; null when not set. */
    public static DiabetesSurvey getDiabetesSurvey() {
        HashMap<String, Object> survey = mapOption(KEY_DIABETES_SURVEY);
        if (survey == null) {
            Object flag = option(KEY_DIABETES_SURVEY);
            return flag instanceof Boolean ? new DiabetesSurvey((Boolean) flag) : null;
        }
        Object enabled = survey.get("enabled");
        return new DiabetesSurvey(enabled instanceof Boolean ? (Boolean) enabled
                : enabled != null && Boolean.parseBoolean(enabled.toString()));
    }

    /** Whether the diabetes survey is offered. */
    public static class DiabetesSurvey {
        private final boolean enabled;

        public DiabetesSurvey(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    // ---------------------------------------------------------------- insights

    public static HashMap<String, Object> getDailyInsights() {
        return mapOption(KEY_DAILY_INSIGHTS);
    }

    public static HashMap<String, Object> getDailyInsightsCTA() {
        return mapOption(KEY_DAILY_INSIGHTS_CTA);
    }

    /** The longest side, in pixels, of a photo sent for food recognition; 512 by default. */
    public static int getFoodRecognitionImageSize() {
        return intOption(KEY_FOOD_RECOGNITION_IMAGE_SIZE, DEFAULT_FOOD_RECOGNITION_IMAGE_SIZE);
    }

    // ---------------------------------------------------------------- coaching

    /** Whether the coaching chat bubble is shown; false by default. */
    public static boolean getShowChatBubble() {
        return booleanOption(KEY_SHOW_CHAT_BUBBLE, false);
    }

    /** The country the coaching chat is offered in; null when not set. */
    public static CountryCode getKeyChatCountryCode() {
        String code = stringOption(KEY_CHAT_COUNTRY_CODE);
        return code != null ? new CountryCode(code) : null;
    }

    /** A country code setting. */
    public static class CountryCode {
        private final String value;

        public CountryCode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The coaching plan bought at checkout; null when not set. */
    public static String getPlanId() {
        return stringOption(KEY_PLAN_ID);
    }

    /** The coaching offer page; null when not set. */
    public static String getOfferPurchaseScreenUrl() {
        return stringOption(KEY_OFFER_PURCHASE_SCREEN_URL);
    }

    /** The deep link of the coaching payment page; an empty link when not set. */
    public static android.net.Uri getCoachingPaymentPageDeeplink() {
        String link = stringOption(KEY_COACHING_PAYMENT_PAGE_DEEPLINK);
        return android.net.Uri.parse(link != null ? link : "");
    }
}
