/*
 * Static calorie helpers that set the daily budget through the goals service and estimate daily
 * needs from the profile and wizard settings. They also edit the day's check-in. Every edit copies
 * the foods property into mutable maps with readFoodMaps, changes entries matched by remote id,
 * then hands the list to writeFoods. writeFoods stores it and recomputes the nutrition totals and
 * calories, so changes must go through this pair to keep totals in step. Foods turn into maps and
 * back through one Jackson mapper, and every sum multiplies a nutrient by its servings. The only
 * shared state is that mapper and the goals service, made on first use.
 */
package com.tellalio.android.argus.calories.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CaloriesCheckInDataModel;
import com.tellalio.android.argus.api.model.CaloriesNutritionModel;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.calories.activity.GoalLevelSetupActivity;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.goal.AZGoal;
import com.tellalio.android.argus.goals.GoalsService;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.premium.AssetManager;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.Log;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import io.reactivex.Single;

/**
 * Calorie bookkeeping shared by the food diary, the goal wizard and the food logging screens.
 * <p>
 * The day's food lives in one "consumedcalories" check-in. Its "foods" property is a list of food
 * maps (a {@link FoodSearchData} as JSON, with its "meal" and, for photo logs, the "statusId" of
 * the social check-in). Deleted entries stay in the list flagged "deleted", so the removal syncs.
 * The check-in's calories and its "nutrition" totals are recomputed after every change.
 * The daily budget is the "consumedcalories" goal.
 */
public class CaloriesManager {
    private static final String LOG_TAG = CaloriesManager.class.getSimpleName();

    // Intent extras shared by the calorie screens
    public static final String OPENED_FROM_IHR = "opened_from_ihr";
    public static final String SHOW_SODIUM_VIEW = "show_sodium_view";
    public static final String SHOW_CHOLESTROL_VIEW = "show_cholestrol_view";
    public static final String EDIT_MODE_KEY = "edit_mode";
    public static final String OPENED_FROM_GOALS_KEY = "opened_from_goals";
    public static final String CREATE_CHECKIN_IF_NOT_EXISTS = "create_checkin_if_not_exists";
    /** The "state" extra of the entry editor: the entry is saved back into the diary. */
    public static final String SAVE = "save";

    // Nutrition keys
    public static final String CALORIES = "calories";
    public static final String TOTAL_CARBS = "totalCarbs";
    public static final String TOTAL_FAT = "totalFat";
    public static final String PROTEIN = "protein";

    public static final String CALORIES_UNIT = "serving";
    public static final Integer SERVING_WEIGHT = 1;

    /** The meals of a day, in diary order. */
    public static final String[] MEAL_ORDER = {"breakfast", "lunch", "dinner", "snack"};

    /**
     * The check-in type and the goal key are the same string but are read separately: one for
     * creating check-ins, one for goals.
     */
    public static final String CHECKIN_TYPE = "consumedcalories";
    public static final String GOAL_KEY = "consumedcalories";
    static final String FOODS_PROPERTY = "foods";
    static final String NUTRITION_PROPERTY = "nutrition";
    static final String STATUS_ID = "statusId";
    static final String DELETED = "deleted";
    static final String MEAL = "meal";
    private static final String NUTRITION_ASSET = "calories_nutrition.json";
    /**
     * activityFactor reads the activity level from this preferences file, stored under the next
     * key as a NormalLevel constant name.
     */
    private static final String CALORIES_PREFERENCES = "Calories_Weight";
    private static final String ACTIVITY_LEVEL_KEY = "calorie_goal_active";
    private static final long MILLIS_IN_DAY = 24L * 60L * 60L * 1000L;
    /**
     * Energy per kilogram of body weight gained or lost, so a rate of 0.5 kg a week moves the
     * daily figure by 0.5 × 7700 / 7 = 550 kcal.
     */
    private static final double KCAL_PER_KG = 7700.0;
    /**
     * Exact pounds-to-kilograms factor, used when the profile's units are imperial.
     */
    private static final double KG_PER_LB = 0.45359237;
    /**
     * Lower bound applied to getDailyCalories however low the estimate comes out.
     */
    private static final int MINIMUM_DAILY_CALORIES = 1200;

    /**
     * Keys with no matching FoodSearchData property are ignored instead of failing, so food maps
     * that carry extra keys still convert back in toFood.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static GoalsService goalsService;

    private CaloriesManager() {
    }

    /**
     * Synchronized so concurrent first calls still create one service.
     */
    private static synchronized GoalsService goals() {
        if (goalsService == null) {
            goalsService = new GoalsService.Default();
        }
        return goalsService;
    }

    // ---------------------------------------------------------------- days

    /**
     * Days since the epoch of the local day holding the timestamp; a null zone means the default
     * one. Check-ins of one day share this number.
     */
    public static long countTimeStampInDays(long timestamp, TimeZone timeZone) {
        TimeZone zone = timeZone != null ? timeZone : TimeZone.getDefault();
        // Shifts the instant into local wall-clock time using the offset in force at that instant,
        // daylight time included. At UTC+2, 23:00 UTC falls on the next local day.
        long local = timestamp + zone.getOffset(timestamp);
        // floorDiv rounds down for times before the epoch too, where plain division would round
        // toward zero and merge two days.
        return Math.floorDiv(local, MILLIS_IN_DAY);
    }

    // ---------------------------------------------------------------- budget

    /** The daily calorie budget (the calories goal), 0 while none is set. */
    public static Integer getBudgetCalorie(UserProfile profile) {
        AZGoal goal = goals().getGoalForSimpleType(GOAL_KEY);
        if (goal != null && goal.getValue() != null) {
            // The goal value is rounded, so 1849.6 becomes 1850.
            return (int) Math.round(goal.getValue());
        }
        return 0;
    }

    public static Integer getBudgetCalorie() {
        return getBudgetCalorie(null);
    }

    public static void setBudgetCalorie(int calories, UserProfile profile) {
        goals().addGoal(GOAL_KEY, (double) calories);
    }

    public static void setBudgetCalorie(int calories) {
        setBudgetCalorie(calories, null);
    }

    /**
     * The daily calories that keep the weight (Mifflin-St Jeor resting energy times the activity
     * level chosen in the wizard), moved by the weekly gain or loss rate (7700 kcal a kg), never
     * below 1200. The profile being edited in the settings helper wins over the given one.
     */
    public static int getDailyCalories(Context context, UserProfile userProfile, SettingsHelper settingsHelper) {
        UserProfile profile = userProfile;
        // A profile held by the settings helper replaces the argument, so values being edited in
        // settings take effect before they are saved.
        if (settingsHelper != null && settingsHelper.getUserProfile() != null) {
            profile = settingsHelper.getUserProfile();
        }
        double weightKg = UserProfile.DefaultValues.INSTANCE.getWEIGHT();
        // Height is multiplied by 100 because the formula below takes centimetres.
        double heightCm = UserProfile.DefaultValues.INSTANCE.getHEIGHT() * 100.0;
        int age = UserProfile.DefaultValues.INSTANCE.getAGE_YEARS();
        String gender = "";
        UnitsType units = UnitsType.DEFAULT;
        if (profile != null) {
            weightKg = profile.getWeightOrDefault();
            heightCm = profile.getHeightOrDefault() * 100.0;
            age = profile.getAgeOrDefault();
            gender = String.valueOf(profile.getGenderOrDefault()).toUpperCase(Locale.US);
            units = profile.getUnitsOrDefault();
        }
        // Mifflin-St Jeor base. For 70 kg, 175 cm and 30 years: 700 + 1093.75 - 150 = 1643.75,
        // then +5 for male gives 1648.75.
        double bmr = 10.0 * weightKg + 6.25 * heightCm - 5.0 * age;
        // FEMALE is tested first because "FEMALE" also contains "MALE".
        if (gender.contains("FEMALE")) {
            bmr -= 161;
        } else if (gender.contains("MALE")) {
            bmr += 5;
        } else {
            // An unknown gender takes the midpoint of the two offsets: (-161 + 5) / 2 = -78.
            bmr -= 78;
        }
        // Continuing the example with the default factor 1.2: 1648.75 × 1.2 = 1978.5.
        double dailyCalories = bmr * activityFactor(context);

        Float weeklyChange = SharedPreferencesHelper.getCaloriesPerWeek(0f);
        if (weeklyChange != null) {
            // Imperial rates are in pounds, so 1 lb a week is 0.4536 kg, about 499 kcal a day.
            double weeklyKg = units == UnitsType.IMPERIAL ? weeklyChange * KG_PER_LB : weeklyChange;
            // The rate's sign decides the direction: a gain adds calories and a loss subtracts
            // them. With -0.5 kg a week the example's 1978.5 drops to 1428.5.
            dailyCalories += weeklyKg * KCAL_PER_KG / 7.0;
        }
        // Math.round takes 1428.5 to 1429, which is then kept at or above 1200.
        return (int) Math.max(MINIMUM_DAILY_CALORIES, Math.round(dailyCalories));
    }

    private static double activityFactor(Context context) {
        String level = null;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(CALORIES_PREFERENCES, 0);
            level = preferences.getString(ACTIVITY_LEVEL_KEY, null);
        }
        GoalLevelSetupActivity.NormalLevel normalLevel = GoalLevelSetupActivity.NormalLevel.SEDENTARY;
        if (level != null) {
            try {
                // valueOf needs the exact constant name; a name it does not know is logged and
                // falls back to sedentary.
                normalLevel = GoalLevelSetupActivity.NormalLevel.valueOf(level);
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "Unknown activity level " + level);
            }
        }
        switch (normalLevel) {
            case LIGHTLY_ACTIVE:
                return 1.375;
            case ACTIVE:
                return 1.55;
            case VERY_ACTIVE:
                return 1.725;
            case EXTREME:
                return 1.9;
            // SEDENTARY and any level without its own case use 1.2.
            default:
                return 1.2;
        }
    }

    // ---------------------------------------------------------------- the day's check-in

    /** A new, empty calories check-in for the day of the date. */
    public static CheckIn createCheckinForFood(Date date) {
        // Without a definition for the type, a bare check-in is built instead and the user id is
        // attached when one is available.
        ActivityDefinition definition = ActivityDefinitionsProvider.getInstance().getActivityForType(CHECKIN_TYPE, null);
        CheckIn checkIn;
        if (definition != null) {
            checkIn = APIObjectUtils.createCheckInWithCurrentUserId(definition);
        } else {
            checkIn = new CheckIn(CHECKIN_TYPE);
            APIObjectUtils.tryAttachCurrentUserIdToCheckIn(checkIn);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date != null ? date : new Date());
        checkIn.setRemoteId(APIObjectUtils.generateNewRemoteId());
        checkIn.setTimestamp(calendar.getTimeInMillis());
        checkIn.setStart(calendar.getTimeInMillis());
        // The check-in stores its zone as hours from UTC at that date, so +5:30 becomes 5.5 and
        // daylight time is counted.
        checkIn.setTimeZone(TimeZone.getDefault().getOffset(calendar.getTimeInMillis()) / 3600000f);
        // Starts with an empty foods list and empty nutrition, so readers find the properties even
        // before the first food is added.
        checkIn.setProperty(FOODS_PROPERTY, (Object) new ArrayList<Object>());
        checkIn.setProperty(NUTRITION_PROPERTY, (Object) new HashMap<String, Object>());
        checkIn.setCalories(0f);
        return checkIn;
    }

    /** Adds the foods of every meal (the map key) to the check-in. */
    public static void updateCheckin(CheckIn checkin, Map<String, ? extends List<FoodSearchData>> foodsByMeal) {
        updateCheckin(checkin, foodsByMeal, null);
    }

    /**
     * Adds the foods of every meal to the check-in; with a status id, each food is linked to that
     * social (photo) check-in. A food already in the check-in (same remote id) is replaced.
     */
    public static void updateCheckin(CheckIn checkin, Map<String, ? extends List<FoodSearchData>> foodsByMeal, String statusId) {
        if (checkin == null || foodsByMeal == null) {
            return;
        }
        List<Map<String, Object>> foods = readFoodMaps(checkin);
        for (Map.Entry<String, ? extends List<FoodSearchData>> entry : foodsByMeal.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            for (FoodSearchData food : entry.getValue()) {
                if (food == null) {
                    continue;
                }
                if (entry.getKey() != null) {
                    // Changes the caller's food object as well, lower-casing the meal key so
                    // "Lunch" and "lunch" group together.
                    food.setMeal(entry.getKey().toLowerCase(Locale.US));
                }
                if (food.getRemoteId() == null) {
                    // An id is given before the map is built, so the stored entry carries it and a
                    // later update can find and replace it.
                    food.setRemoteId(APIObjectUtils.generateNewRemoteId());
                }
                Map<String, Object> foodMap = toMap(food);
                if (statusId != null) {
                    // Added after conversion, so the status id exists only in the stored map.
                    foodMap.put(STATUS_ID, statusId);
                }
                // The match is by remote id. Adding the same food twice replaces the entry rather
                // than duplicating it, and later foods in the same call win.
                int index = indexOf(foods, food.getRemoteId());
                if (index >= 0) {
                    foods.set(index, foodMap);
                } else {
                    foods.add(foodMap);
                }
            }
        }
        writeFoods(checkin, foods);
    }

    /**
     * Writes one edited (or deleted) food back over its entry, found by remote id; a food not in
     * the check-in yet is added.
     */
    public static void editCheckin(CheckIn checkin, FoodSearchData food) {
        if (checkin == null || food == null) {
            return;
        }
        List<Map<String, Object>> foods = readFoodMaps(checkin);
        Map<String, Object> foodMap = toMap(food);
        int index = indexOf(foods, food.getRemoteId());
        if (index >= 0) {
            // Keeps the link to the photo check-in when the edited food's map brings no status id
            // of its own.
            Object statusId = foods.get(index).get(STATUS_ID);
            if (statusId != null && !foodMap.containsKey(STATUS_ID)) {
                foodMap.put(STATUS_ID, statusId);
            }
            foods.set(index, foodMap);
        } else {
            if (food.getRemoteId() == null) {
                // The map was built before the id existed, so it is rebuilt to carry the new id.
                food.setRemoteId(APIObjectUtils.generateNewRemoteId());
                foodMap = toMap(food);
            }
            foods.add(foodMap);
        }
        writeFoods(checkin, foods);
    }

    /** The foods of the check-in that are not deleted. */
    public static List<FoodSearchData> getFoodFromFoodCheckin(ICheckIn checkin) {
        List<FoodSearchData> result = new ArrayList<>();
        if (checkin == null) {
            return result;
        }
        for (Map<String, Object> foodMap : readFoodMaps(checkin)) {
            // Deleted entries stay stored for sync but are never returned to screens.
            if (isDeleted(foodMap)) {
                continue;
            }
            FoodSearchData food = toFood(foodMap);
            // An entry that fails to convert comes back null from toFood and is left out instead
            // of failing the whole list.
            if (food != null) {
                result.add(food);
            }
        }
        return result;
    }

    /**
     * The check-in's foods grouped by meal: one entry for every meal of {@link #MEAL_ORDER}
     * (empty when nothing was eaten), with the meal's whole calories.
     */
    public static HashMap<String, CaloriesCheckInDataModel> logsGroupByMealType(ICheckIn checkin) {
        // Seeded in MEAL_ORDER so all four meals get an entry even when empty.
        Map<String, List<FoodSearchData>> byMeal = new LinkedHashMap<>();
        for (String meal : MEAL_ORDER) {
            byMeal.put(meal, new ArrayList<>());
        }
        for (FoodSearchData food : getFoodFromFoodCheckin(checkin)) {
            // A food with no meal is filed under the last meal of MEAL_ORDER, the snack.
            String meal = food.getMeal() == null ? MEAL_ORDER[MEAL_ORDER.length - 1] : food.getMeal().toLowerCase(Locale.US);
            List<FoodSearchData> list = byMeal.get(meal);
            // A meal name outside MEAL_ORDER gets its own entry instead of being dropped.
            if (list == null) {
                list = new ArrayList<>();
                byMeal.put(meal, list);
            }
            list.add(food);
        }
        HashMap<String, CaloriesCheckInDataModel> result = new HashMap<>();
        for (Map.Entry<String, List<FoodSearchData>> entry : byMeal.entrySet()) {
            CaloriesCheckInDataModel model = new CaloriesCheckInDataModel();
            model.setData(entry.getValue());
            Double calories = getNutritionSummation(entry.getValue()).get(CALORIES);
            // The meal total is rounded to whole calories, so 412.6 is stored as 413.
            model.setTotalCal(calories == null ? 0 : (int) Math.round(calories));
            result.put(entry.getKey(), model);
        }
        return result;
    }

    // ---------------------------------------------------------------- sums

    /** The calories of the foods (per serving times servings). */
    public static Single<Double> sumCalories(List<FoodSearchData> foods) {
        // Deferred: the sum runs only when subscribed, on whatever scheduler the subscriber picks.
        return Single.fromCallable(() -> {
            Double calories = getNutritionSummation(foods).get(CALORIES);
            return calories == null ? 0.0 : calories;
        });
    }

    /** Every nutrient of the foods summed, each food's values times its servings. */
    public static HashMap<String, Double> getNutritionSummation(List<FoodSearchData> foods) {
        HashMap<String, Double> sums = new HashMap<>();
        if (foods == null) {
            return sums;
        }
        for (FoodSearchData food : foods) {
            if (food == null) {
                continue;
            }
            // Each food is turned into a map so the same serving and deleted rules apply as to the
            // stored entries.
            Map<String, Object> foodMap = toMap(food);
            if (isDeleted(foodMap)) {
                continue;
            }
            addNutrition(sums, foodMap);
        }
        return sums;
    }

    /** The value of a nutrient in the map as a double rounded to two places, 0 when missing. */
    public static Double getCaloriesInfoData(Map<String, ? extends Number> nutrition, String key) {
        if (nutrition == null || key == null) {
            return 0.0;
        }
        Object value = nutrition.get(key);
        // Values stored as strings are parsed too; non-numeric text counts as 0. For example
        // 3.14159 comes out as 3.14.
        return round(toDouble(value));
    }

    /** An entered amount of a nutrient, rounded to two places as the nutrient is stored. */
    public static Double getCaloriesInfoData(Double value, Object info) {
        if (value == null) {
            return 0.0;
        }
        return round(value);
    }

    /** Writes the nutrient of the sums as grams ("12g"), 0 when missing. */
    public static void setLabel(Map<String, Double> summation, NumberFormat nf, TextView textView, String key) {
        if (textView == null) {
            return;
        }
        Double value = summation == null ? null : summation.get(key);
        // With no format given, the integer format is used, so the grams are rounded to whole
        // numbers.
        NumberFormat format = nf != null ? nf : NumberFormat.getIntegerInstance();
        textView.setText(format.format(value == null ? 0.0 : value) + "g");
    }

    /** Writes the whole calories and the carbs, fat and protein grams of the sums. */
    public static void formatCaloriesLabel(Map<String, Double> summation, TextView lblCalories, TextView lblCarbs,
                                           TextView lblFats, TextView lblProteins) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        // Macronutrient grams keep at most one decimal, so 12.34 shows as "12.3g".
        nf.setMaximumFractionDigits(1);
        if (lblCalories != null) {
            Double calories = summation == null ? null : summation.get(CALORIES);
            // Calories are rounded to whole numbers, so 1978.5 shows as "1979".
            lblCalories.setText(String.valueOf(calories == null ? 0 : Math.round(calories)));
        }
        setLabel(summation, nf, lblCarbs, TOTAL_CARBS);
        setLabel(summation, nf, lblFats, TOTAL_FAT);
        setLabel(summation, nf, lblProteins, PROTEIN);
    }

    /** The nutrient list and daily references (asset {@value #NUTRITION_ASSET}). */
    public static CaloriesNutritionModel readNutritionData(Context context) {
        // try-with-resources closes the asset stream on every path.
        try (InputStream in = context.getAssets().open(NUTRITION_ASSET)) {
            return MAPPER.readValue(in, CaloriesNutritionModel.class);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Could not read " + NUTRITION_ASSET, e);
            return new CaloriesNutritionModel();
        }
    }

    /**
     * A limit reached: tells why, and offers the premium upgrade (logged for the screen named).
     */
    public static void showAlertDialog(String title, String message, Activity activity, String screenName, String extra) {
        // Nothing is shown for a missing or finishing activity, since a dialog needs a live
        // window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.action_cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.upgrade, (dialog, which) -> {
                    // The event is logged before the purchase screen opens, and only when the user
                    // picks the upgrade.
                    AssetManager.logEvent(activity, screenName, "0", extra);
                    PremiumPurchaseActivity.start(activity);
                })
                .show();
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> readFoodMaps(ICheckIn checkin) {
        List<Map<String, Object>> result = new ArrayList<>();
        // A missing property or one that is not a list gives an empty list; list items that are
        // neither maps nor foods are dropped.
        Object foods = checkin.getProperty(FOODS_PROPERTY);
        if (foods instanceof List) {
            for (Object food : (List<Object>) foods) {
                if (food instanceof Map) {
                    // Each map is copied, so callers can change entries without touching the
                    // check-in until writeFoods stores the list.
                    result.add(new LinkedHashMap<>((Map<String, Object>) food));
                } else if (food instanceof FoodSearchData) {
                    result.add(toMap((FoodSearchData) food));
                }
            }
        }
        return result;
    }

    private static void writeFoods(CheckIn checkin, List<Map<String, Object>> foods) {
        // Totals are rebuilt from scratch from the non-deleted entries, so no earlier total can
        // drift from the list.
        HashMap<String, Double> sums = new HashMap<>();
        for (Map<String, Object> food : foods) {
            if (!isDeleted(food)) {
                addNutrition(sums, food);
            }
        }
        HashMap<String, Object> nutrition = new HashMap<>();
        for (Map.Entry<String, Double> entry : sums.entrySet()) {
            // Stored nutrients are rounded to two places, but the calories below take the
            // unrounded sum.
            nutrition.put(entry.getKey(), round(entry.getValue()));
        }
        checkin.setProperty(FOODS_PROPERTY, (Object) new ArrayList<Object>(foods));
        checkin.setProperty(NUTRITION_PROPERTY, (Object) nutrition);
        Double calories = sums.get(CALORIES);
        checkin.setCalories(calories == null ? 0f : calories.floatValue());
        // The modified time is bumped on every write so the change counts as newer for sync.
        checkin.setModified(System.currentTimeMillis());
    }

    @SuppressWarnings("unchecked")
    private static void addNutrition(Map<String, Double> sums, Map<String, Object> food) {
        Object nutrition = food.get(NUTRITION_PROPERTY);
        if (!(nutrition instanceof Map)) {
            return;
        }
        // Servings are read once per food and apply to every nutrient: 2 servings of 150 calories
        // add 300.
        double servings = servings(food);
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) nutrition).entrySet()) {
            double value = toDouble(entry.getValue()) * servings;
            Double sum = sums.get(entry.getKey());
            sums.put(entry.getKey(), (sum == null ? 0.0 : sum) + value);
        }
    }

    private static double servings(Map<String, Object> food) {
        // numberOfServings wins over totalServings, and an entry with neither counts as one
        // serving.
        Object servings = food.get("numberOfServings");
        if (servings == null) {
            servings = food.get("totalServings");
        }
        if (servings == null) {
            return 1.0;
        }
        return toDouble(servings);
    }

    private static boolean isDeleted(Map<String, Object> food) {
        Object deleted = food.get(DELETED);
        // Takes a Boolean true or the text "true"; any other value, including "TRUE", counts as
        // not deleted.
        return Boolean.TRUE.equals(deleted) || "true".equals(String.valueOf(deleted));
    }

    private static int indexOf(List<Map<String, Object>> foods, String remoteId) {
        // A null id never matches, so a food without an id is always appended.
        if (remoteId == null) {
            return -1;
        }
        for (int i = 0; i < foods.size(); i++) {
            // Each entry is converted to read its id. An entry that does not convert never
            // matches, and the first match wins.
            FoodSearchData food = toFood(foods.get(i));
            if (food != null && remoteId.equals(food.getRemoteId())) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(FoodSearchData food) {
        // LinkedHashMap keeps the property order, and the null guard covers convertValue returning
        // null for a null food.
        Map<String, Object> map = MAPPER.convertValue(food, LinkedHashMap.class);
        return map != null ? map : new LinkedHashMap<>();
    }

    static FoodSearchData toFood(Map<String, Object> foodMap) {
        try {
            // A map whose values do not fit the food's property types throws
            // IllegalArgumentException, which is turned into null here.
            return MAPPER.convertValue(foodMap, FoodSearchData.class);
        } catch (IllegalArgumentException e) {
            Log.w(LOG_TAG, "Skipping a food entry that does not parse: " + e.getMessage());
            return null;
        }
    }

    /**
     * Numbers and numeric text convert; null and any other text become 0, so one bad value never
     * aborts a sum.
     */
    private static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value != null) {
            try {
                return Double.parseDouble(value.toString());
            } catch (NumberFormatException e) {
                return 0.0;
            }
        }
        return 0.0;
    }

    private static double round(double value) {
        // Rounds to two decimal places by scaling to hundredths and back: 3.14159 becomes 314
        // hundredths, then 3.14.
        return Math.round(value * 100.0) / 100.0;
    }

}
