/*
 * Screen for entering one or more check-in values, acting as the view half of a contract whose
 * presenter holds the logic. onCreate reads the check-in type, selection mode and timeline-edit
 * flag from the intent, wires the social, time/tags and privacy widgets, and only then calls
 * presenter.onInitialize. The presenter answers through the overridden view methods (form fields,
 * meds and food lists, privacy, tags, note, date). User edits flow back to the presenter as
 * events. Pickers for meds (987) and food edits (1013) return through onActivityResult, which also
 * uses the back-press and timeline flags to decide whether a cancelled picker closes this screen.
 */
package com.tellalio.android.argus.addmulticheckin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.fragment.TimeAndTagsFragment;
import com.tellalio.android.argus.addmulticheckin.medicine.MedicineListActivity;
import com.tellalio.android.argus.addmulticheckin.model.AddCheckinData;
import com.tellalio.android.argus.addmulticheckin.ui.FoodsRowItemAdapter;
import com.tellalio.android.argus.addmulticheckin.ui.MedsRowAdapter;
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity;
import com.tellalio.android.argus.calories.ui.SimpleItemTouchHelperCallback;
import com.tellalio.android.argus.check_ins.details.SocialCheckinFragment;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.dateTimePicker.DatePickerViewModel;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.medicines.model.DoseOfMedicine;
import com.tellalio.android.argus.medicines.model.Medicine;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.view.XMLTypefaceToggleButton;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import hell.layouts.CheckablesGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddMultiCheckinActivity extends AppCompatActivity implements AddMultiCheckinContract.View{
    private static final String PRIMARY_CHECKIN_TYPE = "primaryCheckinType";
    private static final String FOOD_SELECTION_DATA = "food_selection_mode";
    private static final String EDIT_MEDICINE_FROM_TIMELINE = "editMedicineTimline";
    private static final String TAG = "AddMultiCheckinActivity";
    private MedsRowAdapter adapter;
    private String checkinType;
    @BindView(R.id.form_container)
    protected ViewGroup formContainer;
    @BindView(R.id.meds_recycler_view)
    protected RecyclerView medsRecyclerView;
    @BindView(R.id.foods_recycler_view)
    protected RecyclerView foodsRecyclerView;
    @BindView(R.id.toolbar_accept_button)
    protected View acceptButton;
    @BindView(R.id.add_med_view)
    protected View addMedView;
    @BindView(R.id.add_food_view)
    protected View addFoodView;
    @BindView(R.id.completion_fragment_buttons)
    protected CheckablesGroup privacyCheckableGroup;
    @BindView(R.id.completion_fragment_private_settings_private)
    protected XMLTypefaceToggleButton privacyPrivate;
    @BindView(R.id.completion_fragment_private_settings_public)
    protected XMLTypefaceToggleButton privacyPublic;
    @BindView(R.id.completion_fragment_private_settings_friends)
    protected XMLTypefaceToggleButton privacyFriends;
    @BindView(R.id.toolbar_textview)
    protected TextView toolbarTitle;
    /**
     * Maps each form field's valueType to its EditText, filled by setupFormField. showFieldError
     * and clearFieldError look fields up here, so they expect initalizeSupportedTypes to have
     * registered that valueType first.
     */
    private final Map<String, EditText> valueViesMap = new HashMap<>();
    private AddMultiCheckinContract.Presenter presenter;
    /**
     * Null until the presenter calls renderMeds, and passed as-is to the presenter when more meds
     * are requested or back is pressed.
     */
    private List<DoseOfMedicine> selectedMeds;
    private TimeAndTagsFragment timeAndTagsFragment;
    private SocialCheckinFragment socialFragment;
    /**
     * True only when startForEditFood was used with a "medicine" type; it decides whether back
     * finishes and how a cancelled glucose picker is handled.
     */
    private boolean editFromTimeline;
    /**
     * Set by backPressed so a picker cancelled after a back press closes this screen;
     * onActivityResult clears it for non-glucose types.
     */
    private boolean isBackPressed;
    /**
     * Kept so renderMeds can detach the previous helper before attaching a new one.
     */
    private ItemTouchHelper medsTouchHelper;

    /**
     * Starts a new check-in; no timeline flag is put, so onCreate falls back to editFromTimeline =
     * false.
     */
    public static void start(Context context, String checkinTypeVal) {
        Intent starter = new Intent(context, AddMultiCheckinActivity.class);
        starter.putExtra(PRIMARY_CHECKIN_TYPE, checkinTypeVal);
        starter.putExtra(FOOD_SELECTION_DATA, FoodSelectionMode.newCheckin());
        context.startActivity(starter);
    }

    /**
     * The timeline flag is derived case-insensitively from the type, e.g. "Medicine" gives true
     * and "glucose" gives false.
     */
    public static void startForEditFood(FoodSelectionMode editType, Context context, String checkinTypeVal) {
        Intent starter = new Intent(context, AddMultiCheckinActivity.class);
        starter.putExtra(FOOD_SELECTION_DATA, editType);
        starter.putExtra(EDIT_MEDICINE_FROM_TIMELINE, checkinTypeVal.equalsIgnoreCase("medicine"));
        starter.putExtra(PRIMARY_CHECKIN_TYPE, checkinTypeVal);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_multi_add_checkin);
        ButterKnife.bind(this);
        initToolbar();
        initAcceptButton();
        presenter = new AddMultiCheckinPresenter(this, this);
        // Both start methods put extras, so getExtras is expected to be non-null here.
        checkinType = getIntent().getExtras().getString(PRIMARY_CHECKIN_TYPE);
        FoodSelectionMode selectionMode = (FoodSelectionMode) getIntent().getExtras().getSerializable(FOOD_SELECTION_DATA);
        if(getIntent().getExtras().containsKey(EDIT_MEDICINE_FROM_TIMELINE)){
            editFromTimeline = (Boolean)getIntent().getExtras().get(EDIT_MEDICINE_FROM_TIMELINE);
        }else{
            editFromTimeline = false;
        }

        // Fragments and pickers are wired before onInitialize so presenter callbacks such as
        // setTags, setNote or showCheckinDate find socialFragment and timeAndTagsFragment already
        // assigned.
        setupSocialFragment();
        setupTags();
        setupPrivacyPicker();
        presenter.onInitialize(selectionMode, checkinType);
    }

    private void setupTags() {
        timeAndTagsFragment = (TimeAndTagsFragment) getSupportFragmentManager().findFragmentById(R.id.timeAndTagsFragment);
        // onDateChanged is left empty because date changes reach the presenter through the
        // DatePickerViewModel observer below.
        timeAndTagsFragment.initialize(checkinType, null, true, true, new TimeAndTagsFragment.TimeAndTagsListener() {
            @Override
            public void onTagsChanged(List<String> tags) {
                presenter.onTagsChanged(tags);
            }

            @Override
            public void onDateChanged(Date date) {

            }
        });

        // The view model is scoped to this activity, so a fragment requesting it with the same
        // activity shares the instance and its selected date.
        DatePickerViewModel viewModel = ViewModelProviders.of(this).get(DatePickerViewModel.class);
        viewModel
                .getSelectedDate()
                .observe(this, localDate -> {
                    presenter.onDateChanged(localDate);
                });

        timeAndTagsFragment.hideTags();
    }

    private void setupSocialFragment() {
        socialFragment = (SocialCheckinFragment) getSupportFragmentManager().findFragmentById(R.id.social_fragment);

        socialFragment.setListener(socialDataBundle -> {
            presenter.onSocialBundleChanged(socialDataBundle);
        });
        socialFragment.setCheckinData(checkinType, new CheckInSocialDataBundle());
    }

    private void setupPrivacyPicker() {
        // Translates the id of the checked toggle button into a Privacy value; the listener's i is
        // that id.
        final SparseArray<Privacy> privacyValues = new SparseArray<>();
        privacyValues.put(R.id.completion_fragment_private_settings_public, Privacy.PUBLIC);
        privacyValues.put(R.id.completion_fragment_private_settings_private, Privacy.PRIVATE);
        privacyValues.put(R.id.completion_fragment_private_settings_friends, Privacy.FRIENDS);
        privacyCheckableGroup.setOnItemCheckedChangeListener(
                (checkableGroup, i) -> presenter.onPrivacyChanged(privacyValues.get(i)));
    }

    private void initAcceptButton() {
        acceptButton.setOnClickListener((v) -> {
            presenter.onValidateCheckinPrimaryData();
        });
    }

    private void initToolbar() {
        // The toolbar id comes from a different package's R class than the other views.
        Toolbar toolbar = (Toolbar) findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.checkableGroup);

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.blood_pressure_dark));
        relativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.blood_pressure));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener((view) -> {backPressed();});

        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(this, R.color.white));
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    @Override
    public void initalizeSupportedTypes(List<AddCheckinData> supportedTypes) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        formContainer.removeAllViews();

        for (int i = 0; i < supportedTypes.size(); i++) {
            View viewObject = setupFormField(layoutInflater, supportedTypes.get(i), i);
            formContainer.addView(viewObject);
        }
        setupAddMoreFoodButton();
        setupAddMoreMedsButton();
    }

    /**
     * For a new medicine check-in, back reopens the med picker through the presenter with the
     * current selection instead of closing. The flag set first makes a cancel from that picker
     * finish the screen.
     */
    private void backPressed() {
        isBackPressed = true;
        if (checkinType.equalsIgnoreCase("medicine") && !editFromTimeline) {
            presenter.onNewItemRequested("medicine", selectedMeds);
        } else {
            finish();
        }
    }

    private View setupFormField(LayoutInflater layoutInflater, final AddCheckinData checkinData, final int i) {
        View viewInstance = layoutInflater.inflate(R.layout.item_checkin_form_old, null);
        RowViewHolder viewholder = new RowViewHolder(viewInstance);
        viewholder.icon.setText(ArgusIconMap.getInstance().get(checkinData.icon));

        viewholder.icon.setVisibility(checkinData.showIcon ? View.VISIBLE : View.GONE);
        viewholder.itemName.setText(checkinData.name);

        // Blood-pressure rows hide the icon even when showIcon is true.
        if (checkinType.equalsIgnoreCase("bloodpressure"))
            viewholder.icon.setVisibility(View.GONE);

        if (checkinData.hintId != 0) {
            viewholder.unitType.setHint(getString(checkinData.hintId));
            viewholder.unitType.setVisibility(View.VISIBLE);
        }

        // A value of zero is treated as empty and leaves the field blank; 72.5 would be shown as
        // "72.5", with the hint also written as the unit text.
        if (checkinData.value != null && checkinData.value.doubleValue() != 0.0) {
            final String value = String.valueOf(checkinData.value);
            viewholder.itemValue.setText(value);
            viewholder.unitType.setVisibility(View.VISIBLE);
            if (checkinData.hintId != 0)
                viewholder.unitType.setText(getString(checkinData.hintId));
        }

        if (i == 0)
            viewholder.itemValue.requestFocus();

        setupValueChangeSubject(checkinData, viewholder);

        // If two entries share a valueType, the later EditText replaces the earlier one in the
        // map.
        valueViesMap.put(checkinData.valueType, viewholder.itemValue);

        return viewInstance;
    }

    private void setupValueChangeSubject(AddCheckinData checkinData, RowViewHolder viewholder) {
        // Each text change is sent to the presenter as a string; if the event stream errors, null
        // is sent once for that field instead.
        RxTextView.textChangeEvents(viewholder.itemValue)
                .map(event ->
                        event.text().toString())
                .subscribe(s ->
                        presenter.onCheckinValuesUpdated(checkinData.checkinType, checkinData.valueType, s), throwable ->
                        presenter.onCheckinValuesUpdated(checkinData.checkinType, checkinData.valueType, null));
    }

    private void setupAddMoreFoodButton() {
        RxView.clicks(addFoodView).subscribe(
                onclick -> presenter.onNewItemRequested("consumedcalories", null));
    }

    private void setupAddMoreMedsButton() {
        RxView.clicks(addMedView).subscribe(
                onclick -> presenter.onNewItemRequested("medicine", selectedMeds));
    }

    @Override
    public void showFieldError(String valueType, int errorMessageId) {
        valueViesMap.get(valueType).setError(getString(errorMessageId));
    }

    @Override
    public void clearFieldError(String valueType) {
        valueViesMap.get(valueType).setError(null);
    }

    @Override
    public void setPrivacy(Privacy privacy) {
        privacyFriends.setChecked(privacy == Privacy.FRIENDS);
        privacyPrivate.setChecked(privacy == Privacy.PRIVATE);
        privacyPublic.setChecked(privacy == Privacy.PUBLIC);
    }

    @Override
    public void openFoodPicker() {
        AddFoodActivity.startForFoodResult(this);
    }

    @Override
    public void openMedsPicker(List<DoseOfMedicine> selectedMeds) {
        Intent intent = new Intent(this, MedicineListActivity.class);
        // The list is passed as a Serializable extra; the result comes back under request code
        // 987.
        intent.putExtra("SelectedMedicines", (Serializable) selectedMeds);
        startActivityForResult(intent, 987);
    }

    @Override
    public void renderMeds(List<DoseOfMedicine> selectedMeds) {
        this.selectedMeds = selectedMeds;
        medsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        medsRecyclerView.setNestedScrollingEnabled(false);
        // Sorts the shared list in place by medicine name, ignoring case. The adapter and the
        // swipe callback therefore use the same order, and a swipe at position 2 removes the third
        // name shown.
        Collections.sort(selectedMeds, (obj1, obj2) -> obj1.getMedicine().name.compareToIgnoreCase(obj2.getMedicine().name));
        adapter = new MedsRowAdapter(presenter, selectedMeds, this,
                medicine -> presenter.onMedValueEdited(medicine));
        medsRecyclerView.setAdapter(adapter);

        SimpleItemTouchHelperCallback callbacks = new SimpleItemTouchHelperCallback<RowViewHolder>(
                (position) -> presenter.onMedsRemoved(this, selectedMeds.get(position)),
                (viewHolder) -> viewHolder.background, ItemTouchHelper.START);

        // Detaching the old helper stops two helpers from handling swipes on the same RecyclerView
        // after a re-render.
        if (medsTouchHelper != null) {
            medsTouchHelper.attachToRecyclerView(null);
        }
        medsTouchHelper = new ItemTouchHelper(callbacks);
        medsTouchHelper.attachToRecyclerView(medsRecyclerView);
    }

    @Override
    public void showEntryMedError(DoseOfMedicine medicine) {
        adapter.showMedicineValidationError();
    }

    @Override
    public void renderFoods(List<FoodSearchData> selectedFood) {
        foodsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        foodsRecyclerView.setAdapter(new FoodsRowItemAdapter(selectedFood, this,
                food -> presenter.onFoodItemEditRequested(food)));
        foodsRecyclerView.setNestedScrollingEnabled(false);

        // Food removal is reported by adapter position only, unlike meds, which pass the item
        // itself.
        SimpleItemTouchHelperCallback callbacks = new SimpleItemTouchHelperCallback<RowViewHolder>(
                (position) -> presenter.onFooItemRemoved(position),
                (viewHolder) -> viewHolder.background, ItemTouchHelper.START);

        ItemTouchHelper helper = new ItemTouchHelper(callbacks);
        helper.attachToRecyclerView(foodsRecyclerView);
    }

    @Override
    public void enableFoodAdder(boolean enable) {
        addFoodView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableMedsAdder(boolean enable) {
        // Medicine check-ins never show the add-med view; other types show it only when enable is
        // true.
        addMedView.setVisibility(
                checkinType.equalsIgnoreCase("medicine") ? View.GONE : (!enable ? View.GONE : View.VISIBLE));
    }

    @Override
    public void openFoodEditor(FoodSearchData foodToEdit) {
        Intent intent = new Intent(this, EditEntryActivity.class);
        ObjectMapper mapper = new ObjectMapper();
        try {
            // The id falls back to the parent id when the item has none, and the type defaults to
            // "food". If JSON serialization fails, the error is logged and the editor still starts
            // without the "data" extra.
            intent.putExtra("id", foodToEdit.getId()==null?foodToEdit.getParentId():foodToEdit.getId());
            intent.putExtra("type", foodToEdit.getType()==null?"food":foodToEdit.getType());
            intent.putExtra("data", mapper.writeValueAsString(foodToEdit));
        } catch (JsonProcessingException e) {
            Log.e(TAG, "JsonProcessingException while listview click ", e);
        }

        startActivityForResult(intent, 1013);
    }
    @Override
    public void showCheckinDate(Date checkinDate) {
        timeAndTagsFragment.updateDate(checkinDate);
    }

    @Override
    public void setTags(List<String> tags) {
        socialFragment.updateSelectedTags(tags);
    }

    @Override
    public void setNote(String note) {
        socialFragment.updateNote(note);
    }

    @Override
    public void setSocialBundle(String checkinType, CheckInSocialDataBundle socialDataBundle) {
        socialFragment.setCheckinData(checkinType, socialDataBundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void setTitle(int title) {
        toolbarTitle.setText(title);
    }

    @Override
    public void openGoalSetupView() {
        GoalWeightSetupActivity.start(this, false);
    }

    @Override
    public void showCheckinData(ICheckIn checkin) {
        socialFragment.initDisplayPhoto(checkin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Glucose: a cancel finishes the screen when editing from the timeline, and returns early
        // otherwise. Other types use the back-press flag the same way and then reset it. finish()
        // does not return, so a finishing cancel still reaches the social fragment below.
        if (checkinType.equalsIgnoreCase("glucose")) {
            if (resultCode == RESULT_CANCELED && editFromTimeline) {
                finish();
            }
            if (resultCode == RESULT_CANCELED && !editFromTimeline) {
                return;
            }
        } else {
            if(resultCode == RESULT_CANCELED
                    && isBackPressed) {
                finish();
            }
            else if(resultCode == RESULT_CANCELED
                    && !isBackPressed ){
                return;
            }
            isBackPressed = false;
        }

        // The social fragment sees every result that gets this far, including cancels, before the
        // RESULT_OK check.
        if (socialFragment != null) {
            socialFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        // 1013 returns an edited food as JSON, 1011 a serialized DataWrapper for a new food, and
        // 987 the med picker's lists.
        if (requestCode == 1013) {
            updateEditedFoodItem(data);
        } else if (requestCode == 1011) {
           addExtractedFoodItem(data);
        } else if (requestCode == 987) {
            final ArrayList<Medicine> selectedMedsLocal = (ArrayList<Medicine>) data.getSerializableExtra("selectedMedsKey");
            final ArrayList<Medicine> medsToBeDeleted = (ArrayList<Medicine>) data.getSerializableExtra("removeselectedMedsKey");
            // A non-empty removal list sends both lists to onMedsModified; for example, one
            // removed medicine takes that path, while an empty removal list only adds the
            // selection.
            if (medsToBeDeleted.size() > 0) {
                presenter.onMedsModified(selectedMedsLocal, medsToBeDeleted);
            }
                else {
                presenter.onMedsAdded(selectedMedsLocal);
            }
        }
    }

    /**
     * Parses the edited item from the "data" JSON and, when a "unit" extra is present, lets
     * FoodSearchData overwrite its serving fields from the intent. Any exception is logged and the
     * presenter is not called.
     */
    private void updateEditedFoodItem(Intent data) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // expect an edited food item
            if (data.getStringExtra("data") != null) {
                final FoodSearchData item =
                        mapper.readValue(data.getStringExtra("data"), FoodSearchData.class);

                if (data.getStringExtra("unit") != null) {
                    FoodSearchData.updateFoodItemFromIntent(item, data);
                }

                presenter.onFoodItemEdited(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "fail", e);
        }
    }

    private void addExtractedFoodItem(Intent data) {
        //expect Serializable object
        final DataWrapper dataWrapper = (DataWrapper)
                data.getSerializableExtra("data");

        // Stays null when the result carries no meal type, and that null is passed on to the
        // presenter.
        final String mealType;
        if(data.getStringExtra("Selected_Meal_Type") !=
                null) {
            mealType = data.getStringExtra("Selected_Meal_Type");
        } else {
            mealType = null;
        }

        // A result without a DataWrapper is ignored and nothing reaches the presenter.
        if (dataWrapper != null) {
            presenter.onFoodItemAdded(mealType, dataWrapper);
        }
    }
}
