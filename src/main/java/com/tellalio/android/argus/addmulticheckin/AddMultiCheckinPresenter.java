/*
 * Runs the add or edit check-in screen. Once the user profile loads, it either builds an empty
 * form for a new check-in type or loads existing data: by check-in id, by group id (with that
 * day's matching food), or by food id (food only). All of this feeds a MultiCheckinBuilder that
 * keeps one builder per check-in type. View callbacks change builder values, the date, tags,
 * medicines and the selected-food list, which all live in fields shared across calls. After
 * validation passes, syncCheckin sends each food builder to the food edit service and saves each
 * other builder through the sync service, logs analytics, and finishes the view. detachView
 * disposes pending subscriptions and drops the view and context, so no view callback may run after
 * it.
 */
package com.tellalio.android.argus.addmulticheckin;

import android.content.Context;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.model.AddCheckinData;
import com.tellalio.android.argus.addmulticheckin.model.CheckinBuilder;
import com.tellalio.android.argus.addmulticheckin.model.CheckinProvider;
import com.tellalio.android.argus.addmulticheckin.model.MultiCheckinBuilder;
import com.tellalio.android.argus.addmulticheckin.ui.AddCheckinUiFieldsConfigurator;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.MutableCheckIn;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.glucose.GlucoseConverter;
import com.tellalio.android.argus.glucose.service.EditFoodCheckinService;
import com.tellalio.android.argus.goals.GoalsService;
import com.tellalio.android.argus.medicines.model.DoseOfMedicine;
import com.tellalio.android.argus.medicines.model.Medicine;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;
import com.tellalio.android.argus.utils.datetime.MealTimeHelper;
import com.facebook.appevents.AppEventsLogger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AddMultiCheckinPresenter implements AddMultiCheckinContract.Presenter, Observer<UserProfile> {

    private static final String TAG = "AddMultiCheckinPresenter";
    /**
     * Turns a type string or a list of loaded check-ins into the AddCheckinData form fields kept
     * in supportedTypes.
     */
    private final AddCheckinUiFieldsConfigurator configurator = new AddCheckinUiFieldsConfigurator();
    /**
     * Food items as they will be saved; rendered by the view and handed to EditFoodCheckinService
     * together with existingFoods.
     */
    private final List<FoodSearchData> selectedFoods = new ArrayList<>();
    /**
     * Snapshot of the food items as loaded before editing; the save path reads it for the pre-edit
     * calories and passes it to the food service.
     */
    private final List<FoodSearchData> existingFoods = new ArrayList<>();
    private final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Analytics parameters shared by every event this presenter logs, so keys written for one
     * check-in type stay in the bundle for later events.
     */
    private final Bundle parameters = new Bundle();
    private final GoalsService goalsService = new GoalsService.Default();
    private AddMultiCheckinContract.View view;
    private Context context;
    private List<AddCheckinData> supportedTypes = new ArrayList<>();
    private CheckInSocialDataBundle socialBundle;
    /**
     * Defaults to now; replaced by a loaded check-in's time, the mode timestamp, or the date the
     * user picks.
     */
    private Date checkinDate = new Date();
    /**
     * Created only inside the profile subscription in onInitialize, so callbacks that touch it
     * need the profile to have loaded first.
     */
    private MultiCheckinBuilder multiCheckinBuilder;
    private List<String> tags = new ArrayList<>();
    private Privacy privacy = Privacy.PRIVATE;
    private FoodSelectionMode mode;
    /**
     * Zero means no check-in or food timestamp was loaded; in that case the food save falls back
     * to the mode timestamp as the start time.
     */
    private long existingCheckinTimestamp = 0;
    private AppEventsLogger mEventsLogger;
    /**
     * These four flags only ever change from false to true, and every analytics event reports
     * their current values.
     */
    private boolean isDateChanged;
    private boolean isTagSet;
    private boolean isLocationAdded;
    private boolean isUserTagged;
    private UserProfile profile;

    /**
     * Registers this presenter as a profile-change observer; detachView must run to unregister it.
     * The view first shows the default PRIVATE privacy.
     */
    public AddMultiCheckinPresenter(AddMultiCheckinContract.View view, Context context) {

        this.view = view;
        this.context = context;
        view.setPrivacy(privacy);
        UserProfileManager.addLoggedUserProfileChangeObserver(this);
    }

    @Override
    public void onInitialize(FoodSelectionMode mode, String type) {
        disposable.add(TestProfileRepositoryImpl.INSTANCE.getUser()
                .subscribe(profile -> {
                    this.profile = profile;
                    multiCheckinBuilder = new MultiCheckinBuilder(profile);
                    if (mode != null) {
                        if (mode.getMode() == FoodSelectionMode.MODE_NEW_CHECKIN) {
                            this.mode = mode;
                            onNewCheckinsRequest(type);
                        } else {
                            onExistingCheckinRequest(mode);
                        }
                    }
                }, e -> Log.e(TAG, "Failed to load user profile", e)));

    }

    /**
     * By check-in id, it loads the matching check-ins into the form. By group id, it loads the
     * group's check-ins and, once they arrive, that day's foods for the group; the date is shown
     * right away from the mode. By food id, no check-ins are loaded: the food lookup alone decides
     * the fields and the date comes from the mode.
     */
    private void onExistingCheckinRequest(FoodSelectionMode mode) {
        this.mode = mode;
        if (mode.getMode() == FoodSelectionMode.MODE_BY_CHECKIN_ID) {
            CheckinProvider checkinProvider = new CheckinProvider();
            disposable.add(checkinProvider.findCheckinById(mode.getIndentifier(), context)
                    .map(iCheckIn -> (MutableCheckIn) iCheckIn)
                    .toList()
                    .subscribe(checkins -> configureUiFromExistingCheckins(checkins, profile), e -> Log.e(TAG, "Failed to find check-in by id", e)));
        } else if (mode.getMode() == FoodSelectionMode.MODE_BY_GROUP_ID) {
            CheckinProvider checkinProvider = new CheckinProvider();
            disposable.add(checkinProvider.findCheckinByGroupRemoteId(mode.getIndentifier(), context)
                    .map(iCheckIn -> (MutableCheckIn) iCheckIn)
                    .toList()
                    .doOnSuccess(list -> getFoodFromFoodCheckinIfApplicable(mode, mode.getTimestamp()))
                    .subscribe(checkins -> configureUiFromExistingCheckins(checkins, profile), e -> Log.e(TAG, "Failed to find check-ins by group id", e)));
            view.showCheckinDate(new Date(mode.getTimestamp()));
        } else if (mode.getMode() == FoodSelectionMode.MODE_BY_FOOD_ID) {
            getFoodFromFoodCheckinIfApplicable(mode, mode.getTimestamp());
            checkinDate = new Date(mode.getTimestamp());
            existingCheckinTimestamp = mode.getTimestamp();
            view.showCheckinDate(checkinDate);
        }
    }

    /**
     * type must not be null, because the medicine check calls equals on it. Each configured field
     * gets its own builder before the view is initialised.
     */
    private void onNewCheckinsRequest(String type) {
        supportedTypes = configurator.configureForType(type, profile);
        for (AddCheckinData data : supportedTypes) {
            multiCheckinBuilder.add(data.checkinType);
        }
        view.initalizeSupportedTypes(supportedTypes);
        setupFoodAdder();
        view.enableMedsAdder(isMedicineRelatedCheckin(type));

        if (type.equals("medicine")) {
            view.openMedsPicker(null);
        }

        setupTitle(type, true);
    }

    /**
     * Glucose check-ins also enable the medicine adder, but only "medicine" opens the picker right
     * away.
     */
    private boolean isMedicineRelatedCheckin(String type) {
        return "medicine".equals(type) || "glucose".equals(type);
    }

    /**
     * An empty builder is added for each configured type first, then each loaded check-in is
     * passed to the builder. Only the first check-in supplies the date, tags, privacy, social
     * bundle and title. If the view has already detached, only the builder is filled. With an
     * empty list, the date comes from the mode timestamp instead.
     */
    private void configureUiFromExistingCheckins(List<? extends MutableCheckIn> checkins, UserProfile profile) {
        supportedTypes = configurator.configureForCheckinTypes(checkins, profile);
        for (AddCheckinData data : supportedTypes) {
            multiCheckinBuilder.add(data.checkinType);
        }

        for (MutableCheckIn checkIn : checkins) {
            multiCheckinBuilder.add(checkIn);
        }

        if (view != null) {
            view.initalizeSupportedTypes(supportedTypes);
            setupFoodAdder();
            if (checkins.size() > 0) {
                ICheckIn checkIn = checkins.get(0);
                view.showCheckinData(checkIn);
                checkinDate = new Date(checkIn.getTimeStamp());
                existingCheckinTimestamp = checkIn.getTimeStamp();
                view.showCheckinDate(checkinDate);
                tags = checkIn.getTags();
                view.setTags(tags);
                if (checkIn.getPrivacy() != null) {
                    view.setPrivacy(Privacy.fromIntValue(checkIn.getPrivacy()));
                }
                CheckInSocialDataBundle bundle = createFrom(checkIn);
                view.setSocialBundle(checkIn.getType(), bundle);
                view.renderMeds(multiCheckinBuilder.getMeds());
                setupTitle(checkIn.getType(), false);

            } else {
                checkinDate = new Date(mode.getTimestamp());
            }
        }
    }

    /**
     * Three types always get their own title. Any other type picks the create or edit title from
     * the flag, so a new "glucose" entry shows checkin_form_create_entry.
     */
    private void setupTitle(String type, boolean newCheckin) {
        switch (type) {
            case "a1c":
                view.setTitle(R.string.a1c_title_form);
                break;
            case "medicine":
                view.setTitle(R.string.medicine_title_form);
                break;
            case "bloodpressure":
                view.setTitle(R.string.blood_pressure_title_form);
                break;

            default:
                view.setTitle(newCheckin ? R.string.checkin_form_create_entry : R.string.checkin_form_edit_entry);
        }
    }

    private CheckInSocialDataBundle createFrom(ICheckIn checkIn) {
        return new CheckInSocialDataBundle(checkIn);
    }

    /**
     * Finds the food check-ins for the day of timestamp, pulls out their foods and flattens them.
     * In group-id and food-id modes, only foods that pass filterFood are kept; other modes keep
     * all of them. The short-circuit OR means filterFood is only called for the two modes it
     * supports. Only foods typed "quick" reach the success consumer. Example: in group mode "g1"
     * with foods A (g1, quick), B (g1, other) and C (g2), A and B are recorded and the consumer
     * gets [A].
     */
    private void getFoodFromFoodCheckinIfApplicable(FoodSelectionMode mode, Long timestamp) {
        //Fixme it's not good to hardcode "quick" here
        Disposable subscription = new CheckinProvider().findFoodCheckinFromDay(context, timestamp)
                .map(CaloriesManager::getFoodFromFoodCheckin)
                .flatMap(list -> Observable.fromIterable(list))
                .filter(food -> (mode.getMode() != FoodSelectionMode.MODE_BY_GROUP_ID && mode.getMode() != FoodSelectionMode.MODE_BY_FOOD_ID) || filterFood(mode, food))
                .doOnNext(food -> {
                    // Every food that survives the first filter is recorded both as a pre-edit
                    // snapshot and as a current selection, including foods the "quick" filter then
                    // drops.
                    addExistingFood(food);
                    addSelectedFood(food);
                })
                .filter(food -> "quick".equals(food.getType()))
                .toList()
                .subscribe(createSuccessSubscriptionForFood(), e -> Log.e(TAG, "Failed to get today food", e));
        this.disposable.add(subscription);

    }

    private void addSelectedFood(FoodSearchData food) {
        selectedFoods.add(food);
    }

    /**
     * Inserts at index i so an edited food keeps its place in the rendered list.
     */
    private void addSelectedFood(FoodSearchData food, int i) {
        selectedFoods.add(i, food);
    }

    private void addSelectedFoods(List<FoodSearchData> foods) {
        selectedFoods.addAll(foods);
    }

    private void addExistingFood(FoodSearchData foods) {
        existingFoods.add(foods);
    }

    /**
     * Receives only the quick foods. If there are any, the first becomes the editable
     * quick-calorie field; if there are none, an empty quick field is appended. The view is then
     * re-initialised with the extended supportedTypes. Each selected food with non-empty tags or a
     * note overwrites the view's value, so the last such food wins.
     */
    private Consumer<List<FoodSearchData>> createSuccessSubscriptionForFood() {
        return foods -> {
            if (!foods.isEmpty()) {
                //We are editing quick only
                setupExistingQuickFoodItem(foods);
            } else {
                //We are adding new quick
                generateNewQuickFoodItem();
            }
            view.initalizeSupportedTypes(supportedTypes);
            setupFoodAdder();
            for (FoodSearchData data : selectedFoods) {
                if (data.getTags() != null && data.getTags().size() > 0) {
                    view.setTags(data.getTags());
                }
                if (data.getNote() != null && data.getNote().length() > 0) {
                    view.setNote(data.getNote());
                }
            }

            view.renderFoods(selectedFoods);
        };
    }

    /**
     * Group mode matches on the food's group id and food-id mode matches on its remote id; a null
     * field on the food just gives false. The mode's identifier must not be null, because equals
     * is called on it.
     */
    private boolean filterFood(FoodSelectionMode mode, FoodSearchData food) {
        final String groupId = food.getGroupId();
        final String remoteId = food.getRemoteId();
        final String indentifier = mode.getIndentifier();

        if (mode.getMode() == FoodSelectionMode.MODE_BY_GROUP_ID) {
            return indentifier.equals(groupId);
        } else if (mode.getMode() == FoodSelectionMode.MODE_BY_FOOD_ID) {
            return indentifier.equals(remoteId);
        } else {
            throw new UnsupportedOperationException("Other types not supported");
        }
    }

    /**
     * Takes the first configured field for "consumedcalories" and keeps supportedTypes and the
     * builder in step.
     */
    private void generateNewQuickFoodItem() {
        AddCheckinData newItem = configurator.configureForType("consumedcalories", profile).get(0);
        supportedTypes.add(newItem);
        multiCheckinBuilder.add(newItem.checkinType);
    }

    /**
     * Only the first quick food is used. It is taken out of selectedFoods so it shows as the
     * calorie field rather than a list item, but it stays in existingFoods. Its totalCarbs is
     * scaled by 1000 (for example, 0.025 becomes 25), and updateDailyFoodCheckin divides it back;
     * a missing nutrition map or key gives 0. The builder receives the food's id, and the save
     * path later compares and reuses ids via checkinBuilder.getId().
     */
    private void setupExistingQuickFoodItem(List<FoodSearchData> foods) {
        //TODO Used only for editing quick checkins, possibly should be removed
        FoodSearchData existingQuickFood = foods.get(0);
        selectedFoods.remove(existingQuickFood);
        AddCheckinData quickCals = configurator.configureForType("consumedcalories", profile).get(0);
        if (existingQuickFood.getNutrition() != null) {
            Double value = existingQuickFood.getNutrition().get("totalCarbs");
            quickCals.value = value != null ? value * 1000 : 0;
        } else {
            quickCals.value = 0;
        }
        supportedTypes.add(quickCals);
        multiCheckinBuilder.add(quickCals.checkinType, existingQuickFood.getId());
        view.setTags(existingQuickFood.getTags());
        view.setNote(existingQuickFood.getNote());
    }

    private void setupFoodAdder() {
        // blockingGet runs synchronously over the in-memory list. The adder is enabled only if
        // some field has the type "consumedcalories".
        boolean enabled = Observable.fromIterable(supportedTypes).map(t -> t.checkinType).toList().blockingGet().contains("consumedcalories");
        view.enableFoodAdder(enabled);
    }

    @Override
    public void onDateChanged(Date date) {
        this.isDateChanged = true;
        this.checkinDate = date;
        for (CheckinBuilder checkinBuilder : multiCheckinBuilder.getBuilders()) {
            checkinBuilder.setTimestamp(checkinDate);
        }
    }

    @Override
    public void onTagsChanged(List<String> tags) {
        this.isTagSet = true;
        this.tags = tags;
        for (CheckinBuilder checkinBuilder : multiCheckinBuilder.getBuilders()) {
            checkinBuilder.setTags(this.tags);
        }
    }

    @Override
    public void onPrivacyChanged(final Privacy privacy) {
        this.privacy = privacy;
    }


    @Override
    public void onValidateCheckinPrimaryData() {
        boolean validationPassed = true;

        for (AddCheckinData checkinData : supportedTypes) {
            if (checkinData.required) {
                if (multiCheckinBuilder.getSpecificValueFromType(checkinData.checkinType, checkinData.valueType) == null) {
                    view.showFieldError(checkinData.valueType, R.string.common_field_required);
                    validationPassed = false;
                } else {
                    view.clearFieldError(checkinData.valueType);
                }
            }
        }

        for (DoseOfMedicine doseOfMedicine : multiCheckinBuilder.getMeds()) {
            parameters.putInt("Medicine Count", multiCheckinBuilder.getMeds().size());
            parameters.putBoolean("Medicine Added", true);
            if (doseOfMedicine.getDose() == null) {
                view.showEntryMedError(doseOfMedicine);
                validationPassed = false;
            }
        }
        if (validationPassed) {
            syncCheckin();
        }
    }

    @Override
    public void onCheckinValuesUpdated(String checkinType, String valueType, String newValue) {
        try {
            Number number = GlucoseConverter.toDecimal(newValue != null ? newValue : "");
            multiCheckinBuilder.setSpecificValueForType(checkinType, valueType, number);
        } catch (ParseException e) {
            multiCheckinBuilder.removeSpecificValueForType(checkinType, valueType);
        }
    }


    @Override
    public void onSocialBundleChanged(CheckInSocialDataBundle socialDataBundle) {
        this.socialBundle = socialDataBundle;
    }

    @Override
    public void onFoodItemAdded(String type, DataWrapper wrapper) {
        List<FoodSearchData> foods = wrapper.getList();
        addSelectedFoods(foods);
        view.renderFoods(selectedFoods);
    }

    @Override
    public void onFoodItemEditRequested(FoodSearchData data) {
        view.openFoodEditor(data);
    }

    @Override
    public void onFoodItemEdited(FoodSearchData data) {
        for (int i = 0; i < selectedFoods.size(); i++) {

            FoodSearchData existingFood = selectedFoods.get(i);
            if (existingFood.getId().equals(data.getId())) {
                selectedFoods.remove(existingFood);
                addSelectedFood(data, i);
                data.setTimestamp(checkinDate.getTime());
                view.renderFoods(selectedFoods);
                return;
            }
        }
    }

    @Override
    public void onMedsAdded(ArrayList<Medicine> newMedicines) {
        for(Medicine medicine : newMedicines) {
            DoseOfMedicine med = new DoseOfMedicine(medicine);
            multiCheckinBuilder.addMed(med);
        }
        view.renderMeds(multiCheckinBuilder.getMeds());
    }

    @Override
    public void onMedsModified(ArrayList<Medicine> newMedicines, ArrayList<Medicine> updatedMedicines) {
        for(Medicine medicine : newMedicines) {
            DoseOfMedicine med = new DoseOfMedicine(medicine);
            multiCheckinBuilder.addMed(med);
        }

        for(Medicine medicine : updatedMedicines) {
            DoseOfMedicine med = new DoseOfMedicine(medicine);
            multiCheckinBuilder.removeMeds(context, med);
        }

        view.renderMeds(multiCheckinBuilder.getMeds());
    }

    @Override
    public void onMedsRemoved(Context context, DoseOfMedicine dose) {
        multiCheckinBuilder.removeMeds(context, dose);
        view.renderMeds(multiCheckinBuilder.getMeds());
    }

    @Override
    public void onMedValueEdited(DoseOfMedicine doseOfMedicine) {
        multiCheckinBuilder.updateMedCheckin(doseOfMedicine);
    }

    @Override
    public void onNewItemRequested(String typeToAdd, List<DoseOfMedicine> medicines) {
        switch (typeToAdd) {
            case "consumedcalories":
                handleNewFoodRequested();
                break;
            case "medicine":
                view.openMedsPicker(medicines);
                break;
        }
    }

    private void handleNewFoodRequested() {
        // Opens the food picker only when the profile has loaded and a goal is set for the
        // consumed-calories activity; otherwise it sends the user to goal setup.
        ActivityDefinition definition = ActivityDefinitionsProvider.getInstance().getActivityForType("consumedcalories", null);
        if (profile != null && goalsService.isGoalSet(definition)) {
            view.openFoodPicker();
        } else {
            view.openGoalSetupView();
        }
    }

    private void syncCheckin() {
        // The group id is null only when no food is selected and the builder is not a multi
        // check-in; otherwise all builders share one group id. Food builders go through
        // updateDailyFoodCheckin and every other builder is saved on its own. The view finishes
        // after the loop without waiting for any save.
        boolean foodAdded = !selectedFoods.isEmpty();
        String groupId = (!foodAdded && !multiCheckinBuilder.isMultiCheckin()) ? null : multiCheckinBuilder.getOrCreateAndSetGroupId();
        for (CheckinBuilder checkinBuilder : multiCheckinBuilder.getBuilders()) {

            if (socialBundle != null) {
                checkinBuilder.setSocialData(socialBundle);

                if (socialBundle.getPlace() != null) {
                    isLocationAdded = true;
                }

                if (socialBundle.getTaggedUsers() != null && socialBundle.getTaggedUsers().size() > 0) {
                    isUserTagged = true;
                }
            }
            // The shared tags field is set to this builder's own tags before setupSocialData
            // writes them back. As a result, later food data and analytics use the tags of the
            // last builder processed.
            tags = checkinBuilder.build().getTags();
            setupSocialData(groupId, checkinBuilder);
            if (checkinBuilder.type.equals("consumedcalories")) {
                updateDailyFoodCheckin(checkinBuilder, groupId);
            } else {
                // mode is dereferenced here, so saving requires onInitialize to have received a
                // non-null mode.
                if (mode.getMode() == FoodSelectionMode.MODE_BY_CHECKIN_ID && checkinBuilder.type.equals("bloodpressure")) {
                    // A blood-pressure check-in opened by check-in id gets a random UUID when its
                    // built check-in has no id.
                    String id = checkinBuilder.build().getId() == null ? UUID.randomUUID().toString() : checkinBuilder.build().getId();
                    checkinBuilder.build().setId(id);
                }
                CheckIn build = checkinBuilder.build();
                CheckinSyncServiceAPI.createOrUpdateCheckin(AppContextProvider.getContext(), build);

                logFacebookEvent(foodAdded, checkinBuilder);
            }
        }

        view.finish();
    }

    private void logFacebookEvent(boolean foodAdded, CheckinBuilder checkinBuilder) {
        // Adds type-specific keys to the shared bundle before logging. Because the bundle is
        // shared, keys from earlier builders in the same save stay in later events. Blood-pressure
        // check-ins also log a CleverTap event with the current tags.
        if (checkinBuilder.type.equalsIgnoreCase("glucose")) {
            parameters.putBoolean("Food Added", foodAdded);
        }

        if (checkinBuilder.type.equalsIgnoreCase("a1c")) {
            if (checkinBuilder.getValue("value") != null) {
                parameters.putString("A1c Percentage", checkinBuilder.getValue("value").toString());
            }
        }

        if (checkinBuilder.type.equalsIgnoreCase("bloodpressure")) {
            if (checkinBuilder.getValue("diastolic") != null) {
                parameters.putString("Diastolic Pressure", checkinBuilder.getValue("diastolic").toString());
            }

            if (checkinBuilder.getValue("systolic") != null) {
                parameters.putString("Systolic Pressure", checkinBuilder.getValue("systolic").toString());
            }
        }

        logFacebookEvent(isDateChanged, isTagSet, isLocationAdded, isUserTagged);

        if (checkinBuilder.type.equalsIgnoreCase("bloodpressure")) {
            // Log CleverTap Event for Blood Pressure
            new CleverTapEventsLogger().logBloodPressureEvent(tags);
        }
    }

    private void setupSocialData(String groupId, CheckinBuilder checkinBuilder) {
        // Applies the shared social data, tags, date and group id to one builder; groupId may be
        // null.
        if (socialBundle != null) {
            checkinBuilder.setSocialData(socialBundle);
        }
        checkinBuilder.setTags(tags);
        checkinBuilder.setTimestamp(checkinDate);
        checkinBuilder.setGroupId(groupId);
    }

    /**
     * The logger is created on first use and reused.
     */
    private void logFacebookEvent(boolean isDateChanged, boolean tagAdded, boolean locationAdded, boolean userTagged) {
        if (mEventsLogger == null) {
            mEventsLogger = AppEventsLogger.newLogger(context);
        }

        parameters.putBoolean("Time Stamp Modified", isDateChanged);
        parameters.putBoolean("Tagged", tagAdded);
        parameters.putBoolean("Tagged Friends", userTagged);
        parameters.putBoolean("Tagged Location", locationAdded);
        // The event carries everything accumulated in the bundle, including the type-specific and
        // medicine keys written by callers.
        mEventsLogger.logEvent("AA_Check_In_Complete", parameters);
    }

    private void updateDailyFoodCheckin(CheckinBuilder checkinBuilder, String groupId) {
        // When the quick-calorie field has a totalCarbs value, this builds a one-serving "quick"
        // food from it. Calories come from the last existing food whose id matches the builder id,
        // or 0 if none matches. Carbs are divided by 1000 (25 becomes 0.025). The food keeps the
        // builder id or gets a new UUID. All selected foods then get the current tags, note and
        // timestamp. If any foods remain, the service receives both the before and after lists.
        setupSocialData(groupId, checkinBuilder);

        Object object = checkinBuilder.getValue("totalCarbs");
        if (object != null) {
            FoodSearchData foodSearchData = new FoodSearchData();
            foodSearchData.setTotalServings(1.0d);
            foodSearchData.setTotalServings(1.0d);

            Map<String, Double> nutrition = new HashMap<>();
            if (existingFoods != null && existingFoods.size() > 0) {
                // Calories come from the pre-edit food being edited, or 0 when there is none.
                double calories = 0.0;
                for (FoodSearchData food : existingFoods) {
                    if (food.getId() != null && food.getId().equals(checkinBuilder.getId())
                            && food.getNutrition() != null && food.getNutrition().get("calories") != null) {
                        calories = food.getNutrition().get("calories").doubleValue();
                    }
                }
                nutrition.put("calories", calories);
            } else {
                nutrition.put("calories", 0.0);   // calories
            }

            // The value's string form must parse as a double, or Double.valueOf throws
            // NumberFormatException.
            nutrition.put("totalCarbs", Double.valueOf(object.toString()) / 1000);  // carbs
            foodSearchData.setNutrition(nutrition);
            String mealLabelByTimeOfDay = MealTimeHelper.getMealLabelByTimeOfDay();
            foodSearchData.setMeal(mealLabelByTimeOfDay);
            foodSearchData.setTimestamp(checkinBuilder.getTitmestamp());

            ServingSizeData serving = new ServingSizeData();
            serving.setUnit("1 serving");
            serving.setServingWeight("1");
            foodSearchData.setServingSize(serving);
            String uuid = checkinBuilder.getId() == null ? UUID.randomUUID().toString() : checkinBuilder.getId();
            foodSearchData.setId(uuid);
            foodSearchData.setType("quick"); //TODO make this pretty and not hardcoded
            foodSearchData.setServingSizes(Arrays.asList(serving));
            addSelectedFood(foodSearchData);
        }

        //Set fresh data for all the selected foods
        for (FoodSearchData data : selectedFoods) {
            data.setTags(tags);
            if (socialBundle != null && socialBundle.getNote() != null) {
                data.setNote(socialBundle.getNote());
            }
            data.setTimestamp(checkinBuilder.getTitmestamp());

        }

        if (!selectedFoods.isEmpty()) {
            // The start falls back to the mode timestamp when nothing was loaded. Note that the
            // service receives end before start.
            long start = existingCheckinTimestamp == 0 ? mode.getTimestamp() : existingCheckinTimestamp;
            long end = checkinBuilder.getTitmestamp();
            EditFoodCheckinService.start(context,
                    existingFoods, selectedFoods,
                    privacy, groupId,
                    end, start);
        }
    }

    @Override
    public void detachView() {
        UserProfileManager.deleteLoggedUserProfileChangeObserver(this);
        this.disposable.dispose();
        this.view = null;
        this.context = null;
    }

    @Override
    public void onFooItemRemoved(int position) {
        selectedFoods.remove(position);
        view.renderFoods(selectedFoods);
    }

    @Override
    public void update(LooperAwareObservable<UserProfile> observable, UserProfile object) {
        profile = object;
    }
}
