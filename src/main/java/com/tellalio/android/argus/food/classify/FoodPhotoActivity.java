/*
 * Shows a captured food photo with the recognition results the presenter returns, and lets the
 * user build a meal from them. This activity is the passive view of a presenter. onCreate hands
 * the intent's photo, prior food list, place and meal to the presenter, which then calls back into
 * the show, select and update methods to fill bubbles and lists. User actions are sent back to the
 * presenter: taps, swipes, the meal spinner and results returned from other screens. The group and
 * location bubble maps hold the state that the later selection calls rely on.
 */
package com.tellalio.android.argus.food.classify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodRecognitionResult;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.Place;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.api.model.TaggablePlace;
import com.tellalio.android.argus.authentication.SignInHandler;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.activity.ScanBarCodeActivity;
import com.tellalio.android.argus.calories.common.BarcodeScanHelper;
import com.tellalio.android.argus.food.DialogsUtils;
import com.tellalio.android.argus.food.FoodUtils;
import com.tellalio.android.argus.food.ui.BubbleViewHolder;
import com.tellalio.android.argus.food.ui.FoodAdapter;
import com.tellalio.android.argus.food.ui.MaterialSpinner;
import com.tellalio.android.argus.food.ui.SelectedFoodAdapter;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.utils.Consumer;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.datetime.MealTimeHelper;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodPhotoActivity extends AppCompatActivity implements FoodPhotoContract.View {

    /**
     * Intent extra keys shared by start, which writes them, and onCreate, which reads them back.
     */
    private static final String FOOD_PHOTO_FILE = "foodPhotoFile";
    private static final String CONSUMED_FOOD = "consumedFood";
    private static final String LOCATION = "location";
    /**
     * Public so other screens can use it as the request code for an edit; onActivityResult routes
     * results with this code to parseEditedFood.
     */
    public static final int RESULT_CODE_EDIT = 123;

    @BindView(R.id.view_switcher)
    protected ViewSwitcher viewSwitcher;
    @BindView(R.id.food_photo)
    protected ImageView foodPhoto;
    @BindView(R.id.location_view)
    protected ViewGroup locationView;
    @BindView(R.id.location_container)
    protected ViewGroup locationContainer;
    @BindView(R.id.group_bubbles_container)
    protected ViewGroup groupBubbles;
    @BindView(R.id.food_recycler_view)
    protected RecyclerView foodRecyclerView;
    @BindView(R.id.more_button)
    protected View showMoreButton;
    @BindView(R.id.selected_items)
    protected TextView selectedItemsLabel;
    @BindView(R.id.total_meal_calories_count)
    protected TextView totalCaloriesCount;
    @BindView(R.id.selected_food_recycler_view)
    protected RecyclerView selectedFoodRecyclerView;
    @BindView(R.id.selected_food_separator)
    protected View selectedFoodSeparator;
    @BindView(R.id.done_button)
    protected View doneButton;
    @BindView(R.id.package_goods)
    protected View packageGoodsView;
    @BindView(R.id.manual_search)
    protected View manualSearch;
    @BindView(R.id.magnify_glass)
    protected CenteredCustomFontView magnifyGlass;
    @BindView(R.id.location_icon)
    protected CenteredCustomFontView locationIcon;
    @BindView(R.id.meal_type_spinner)
    protected MaterialSpinner mealTypeSpinner;
    @BindView(R.id.toolbar_back_arrow)
    protected CenteredCustomFontView backArrow;

    @BindView(R.id.ftue_view)
    protected View ftueView;
    @BindView(R.id.ftue_text)
    protected TextView ftueText;

    private FoodPhotoContract.Presenter presenter;
    private FoodAdapter selectedFoodAdapter;
    private ItemTouchHelper foodCandidatesTouchHelper;

    private BarcodeScanHelper barcodeResultHelper;

    /**
     * Set only by the meal spinner listener. It is read when showRecognizedFood builds the search
     * listeners, so those listeners keep whatever value it had at that moment, possibly null.
     */
    private String meal;

    /**
     * Keyed by the group objects passed to showGroups. selectGroup finds its bubble only when it
     * is given one of those same groups, or an equal one.
     */
    private Map<FoodRecognitionResult.RecognitionResultGroup, BubbleViewHolder> groupViews = new HashMap<>();
    private Map<TaggablePlace, BubbleViewHolder> locationViews = new HashMap<>();

    /**
     * Shared by the candidate and selected adapters. An item without a serving size has no
     * editable portion, so the user is asked only for a name before it is handed to the presenter;
     * items that have a serving size go to the full edit flow.
     */
    private FoodAdapter.OnFoodItemClickedListener editFoodCallback = data -> {
        if (data.getServingSize() == null) {
            showFoodNameDialog(name -> {
                data.setName(name);
                presenter.onAddedFromOutsideClassifier(data);
            });
        } else {
            FoodUtils.editFoodItem(data, FoodPhotoActivity.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so setupFullscreen runs first.
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.activity_food_photo);
        // Binding has to follow setContentView and come before any helper below touches the bound
        // views.
        ButterKnife.bind(this);
        setupFoodLists();
        initMealTypeSpinner();

        // The boolean flags configure presenter behaviour that this class does not read.
        presenter = new FoodPhotoPresenter(this, this, false, true, true);

        //handling arguments
        File fileToUpload = (File) getIntent().getSerializableExtra(FOOD_PHOTO_FILE);
        PicassoHttps.loadFoodBackground(fileToUpload, foodPhoto);
        // start always wraps a list, at least an empty one, so getList here is non-null for
        // intents built by start.
        DataWrapper foodWrapper = (DataWrapper) getIntent().getSerializableExtra(CONSUMED_FOOD);
        Place location = getIntent().getParcelableExtra(LOCATION);
        // This local holds the meal from the intent and is passed to the presenter; the meal field
        // keeps its own value and changes only through the spinner.
        String meal = getIntent().getStringExtra("meal");
        presenter.onCreate(fileToUpload, foodWrapper.getList(), location, meal, null);

        initBackArrow();
        setupLocationPanel();
        setupSelectedItems();
        doneButton.setOnClickListener(v -> presenter.onActionDone());
        packageGoodsView.setOnClickListener(v -> openBarcodeScanner());
        // Created after the listeners but before any result can arrive, because onActivityResult
        // calls into it unconditionally.
        barcodeResultHelper = new BarcodeScanHelper(this);

        // Turning off nested scrolling makes the lists scroll with the enclosing layout instead of
        // on their own.
        selectedFoodRecyclerView.setNestedScrollingEnabled(false);
        foodRecyclerView.setNestedScrollingEnabled(false);

        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent));
    }

    private void setupFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void setupFoodLists() {
        foodRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        selectedFoodRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * The camera permission is requested with a barcode-specific rationale. The scanner starts
     * only once it is granted, and a denial leaves the screen unchanged.
     */
    private void openBarcodeScanner() {
        PermissionsHandler.withContextOf(this)
                .tryToObtain(Permission.CAMERA,
                        Permission.CAMERA.behavingAsUsual()
                                .withRationale(R.string.permission_rationale_message_barcode,
                                        R.string.permission_rationale_title_barcode),
                        this::startScanner,
                        IfNotGrantedThen.DO_NOTHING
                );
    }

    private void startScanner() {
        // Launches the ZXing scanner through a custom capture screen, limited to 1D product codes,
        // with no beep and rotation allowed. Its result comes back through onActivityResult.
        new IntentIntegrator(this).setCaptureActivity(ScanBarCodeActivity.class)
                .setOrientationLocked(false)
                .setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES)
                .setBeepEnabled(false)
                .initiateScan();
    }

    private void setupLocationPanel() {
        locationIcon.setText(ArgusIconMap.getInstance().get("location"));
    }

    private void initMealTypeSpinner() {
        String[] meals = getResources().getStringArray(R.array.meal_types);
        mealTypeSpinner.setItems(meals);
        mealTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label is read back from the adapter, so the presenter receives the same text
                // that showCurrentMealLabel later looks up in the meal_types array.
                String value = mealTypeSpinner.getAdapter().getItem(position).toString();
                meal = value;
                presenter.onMealChanged(value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        // Drops the references to bubble holders so the views they wrap are not kept by the map.
        groupViews.clear();
    }

    @Override
    public void showCurrentMealLabel(String resourceName) {
        // The presenter passes a resource-style name. Capitalising it must produce exactly one of
        // the meal_types entries for indexOf to find a position to select.
        String value = TextUtils.capitalise(resourceName);
        String[] meals = getResources().getStringArray(R.array.meal_types);
        mealTypeSpinner.setSelection(Arrays.asList(meals).indexOf(value));
    }

    @Override
    public void hideMainProgress() {
        // ViewSwitcher.showNext moves to the following child, so each call flips between the
        // progress view and the content.
        viewSwitcher.showNext();
    }

    @Override
    public void showGroups(FoodRecognitionResult response) {
        // Recognition results can arrive after the activity is closing; touching views then is
        // skipped.
        if(ContextUtils.isGoneOrFinishing(this)){
            return;
        }
        // The container and the map are rebuilt together so the map only refers to bubbles that
        // are currently shown.
        groupBubbles.removeAllViews();
        groupViews.clear();
        for (FoodRecognitionResult.RecognitionResultGroup group : response.results) {
            View root = getLayoutInflater().inflate(R.layout.item_bubble_solid, groupBubbles, false);
            BubbleViewHolder holder = new BubbleViewHolder(root);
            holder.bubbleName.setText(group.group);
            groupBubbles.addView(root);
            groupViews.put(group, holder);

            root.setOnClickListener(view -> presenter.onGroupSelected(group));
        }
    }

    @Override
    public void selectGroup(FoodRecognitionResult.RecognitionResultGroup group) {
        // Every group bubble is cleared first, so at most one stays highlighted. A group with no
        // bubble leaves none selected.
        clearSelection(groupViews.values());
        BubbleViewHolder holder = groupViews.get(group);
        if (holder != null) {
            holder.setSelected(true);
        }
        // The more button is rebound on each selection, so expanding always applies to the group
        // selected most recently.
        showMoreButton.setOnClickListener(v -> presenter.onGroupExpanded(group));
    }

    @Override
    public void showRecognizedFood(List<FoodSearchData> items, boolean showMore, boolean packageGoods, String group) {
        if(ContextUtils.isGoneOrFinishing(this)){
            return;
        }
        // A new adapter is created for each call instead of updating the old one, so the list
        // always shows exactly the items just passed in.
        FoodAdapter foodCandidatesAdapter = new FoodAdapter(items, this, editFoodCallback);
        foodRecyclerView.setAdapter(foodCandidatesAdapter);
        foodCandidatesAdapter.notifyDataSetChanged();
        showMoreButton.setVisibility(showMore ? View.VISIBLE : View.GONE);
        ItemTouchHelper.Callback callback =
                new FoodAdapter.SimpleItemTouchHelperCallback(foodCandidatesAdapter, index -> presenter.onFoodItemSelected(index), ItemTouchHelper.END);
        // The previous swipe helper is detached before the new one is attached; otherwise both
        // would stay on the list and each swipe would be reported twice.
        if (foodCandidatesTouchHelper != null) {
            foodCandidatesTouchHelper.attachToRecyclerView(null);
        }
        foodCandidatesTouchHelper = new ItemTouchHelper(callback);
        foodCandidatesTouchHelper.attachToRecyclerView(foodRecyclerView);
        packageGoodsView.setVisibility(packageGoods ? View.VISIBLE : View.GONE);
        // Manual search opens with the current group name as the query, while the magnifying glass
        // opens an empty search; both use the meal known at this moment.
        manualSearch.setOnClickListener(new SearchListenerWithOptionalQuery(meal, group, this));
        magnifyGlass.setOnClickListener(new SearchListenerWithOptionalQuery(meal, this));
        magnifyGlass.setText(ArgusIconMap.getInstance().get("magnifying-glass"));
    }

    @Override
    public void showManualSearchButton(boolean show) {
        manualSearch.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setupSelectedItems() {
        selectedFoodAdapter = new SelectedFoodAdapter(new ArrayList<>(), this, editFoodCallback);
        selectedFoodRecyclerView.setAdapter(selectedFoodAdapter);
        ItemTouchHelper.Callback callback =
                new FoodAdapter.SimpleItemTouchHelperCallback(selectedFoodAdapter, index -> presenter.onFoodItemRemoved(index), ItemTouchHelper.START);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(selectedFoodRecyclerView);
    }


    @Override
    public void setTotalCaloriesCount(int total) {
        totalCaloriesCount.setText(getString(R.string.meal_total_calories_count, total));
    }

    @Override
    public void hideLocationView() {
        locationView.setVisibility(View.GONE);
    }

    @Override
    public void showLocations(List<TaggablePlace> response) {
        if(ContextUtils.isGoneOrFinishing(this)){
            return;
        }
        locationContainer.removeAllViews();
        locationViews.clear();
        for (TaggablePlace place : response) {
            View root = getLayoutInflater().inflate(R.layout.item_bubble_solid, locationContainer, false);
            BubbleViewHolder holder = new BubbleViewHolder(root);
            holder.bubbleName.setText(place.getName());
            locationContainer.addView(root);
            locationViews.put(place, holder);
            root.setOnClickListener(view -> presenter.onLocationSelected(place));
        }
    }

    @Override
    public void markLocationSelected(TaggablePlace place) {
        deselectAllLocations();
        BubbleViewHolder holder = locationViews.get(place);
        if (holder != null) {
            holder.setSelected(true);
        }
    }

    @Override
    public void deselectAllLocations() {
        clearSelection(locationViews.values());
    }

    @Override
    public void showOfflineDialog() {
        // Empty title; choosing retry asks the presenter to upload again.
        new DialogUtils(FoodPhotoActivity.this).showAlertDialog("", getString(R.string.internet_connection), this, () -> presenter.onRetryUpload());
    }

    @Override
    public void setFtueVisible(boolean visible) {
        if (visible) {
            // The text and the close listener are only set when the hint is shown; hiding it just
            // changes visibility.
            ftueText.setText(Html.fromHtml(getString(R.string.food_activity_ftue_text)));
            ftueView.setOnClickListener(v -> presenter.onFtueClosed());
        }
        ftueView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateSelectedFoodItems(List<FoodSearchData> selectedFood) {
        selectedFoodAdapter.setItems(selectedFood);
        selectedFoodAdapter.notifyDataSetChanged();
        // The separator is only drawn when at least one food has been selected.
        selectedFoodSeparator.setVisibility(selectedFood.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTotalSelectedItems(int items) {
        if(ContextUtils.isGoneOrFinishing(this)){
            return;
        }
        // Zero shows the prompt to pick items. Otherwise items is passed as both the plural
        // quantity and the format argument, so 3 picks the plural form and prints 3.
        if(items == 0) {
            selectedItemsLabel.setText(getString(R.string.food_recognized_select_items));
        }else {
            selectedItemsLabel.setText(getResources().getQuantityString(R.plurals.food_total_items_added, items, items));
        }
    }

    @Override
    public void setDoneButtonVisible(boolean visible) {
        doneButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void dismissView(boolean goToCalories) {
        // The activity is finished first; when asked, the main screen is then opened with argument
        // 0.
        finish();
        if (goToCalories) {
            MainActivity.start(this, 0);
        }
    }

    @Override
    public void showFoodNameDialog() {
        // The name entered in the dialog completes the done action in the presenter.
        showFoodNameDialog(input -> presenter.onActionDone(input));
    }

    private void showFoodNameDialog(Consumer<String> onPositiveAction) {
        DialogsUtils.showFoodNameDialog(this, onPositiveAction);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every result goes to the barcode helper first, whatever its code, so scan results are
        // handled there rather than by the branches below.
        barcodeResultHelper.onActivityResult(requestCode, resultCode, intent);

        // Cancelled results are ignored. Request code 1013 is the one used by
        // SearchListenerWithOptionalQuery.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CODE_EDIT) {
                parseEditedFood(intent);
            } else if (requestCode == 1011) {
                parseFoundFood(intent);
            } else if (requestCode == 1013) {
                parseManualAddedFood(intent);
            }
        }
    }

    private void parseManualAddedFood(Intent intent) {
        // The extra is expected to be a serialised wrapper of food items. A missing wrapper is
        // ignored, and the list is passed to the presenter as one array.
        DataWrapper<FoodSearchData> dw = (DataWrapper<FoodSearchData>) intent.getSerializableExtra("data");
        if (dw != null) {
            presenter.onAddedFromOutsideClassifier(dw.getList().toArray(new FoodSearchData[dw.getList().size()]));
        }
    }

    private void parseFoundFood(Intent intent) {
        // The found food arrives as JSON in the data extra. A unit extra signals that serving
        // details are also present and should be copied onto the item.
        final ObjectMapper objectMapper = new ObjectMapper();
        try {
            if (intent.getStringExtra("data") != null) {
                FoodSearchData dataItem = objectMapper.readValue(intent.getStringExtra("data"), FoodSearchData.class);
                if (intent.getStringExtra("unit") != null) {
                    FoodSearchData.updateFoodItemFromIntent(dataItem, intent);
                }
                presenter.onAddedFromOutsideClassifier(dataItem);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void parseEditedFood(Intent intent) {
        final ObjectMapper objectMapper = new ObjectMapper();
        try {
            if (intent.getStringExtra("data") != null) {
                FoodSearchData dataItem = objectMapper.readValue(intent.getStringExtra("data"), FoodSearchData.class);

                // Serving details are applied only when a unit is present; numberOfServings is
                // parsed as a double, so a value of "1.5" gives 1.5 servings.
                if (intent.getStringExtra("unit") != null) {
                    String servingUnit = intent.getExtras().getString("unit");
                    String servingWeight = intent.getExtras().getString("servingWeight");
                    String numberOfServings = intent.getExtras().getString("numberOfServings");

                    ServingSizeData servingSize = new ServingSizeData();
                    servingSize.setUnit(servingUnit);
                    servingSize.setServingWeight(servingWeight);

                    dataItem.setServingSize(servingSize);
                    dataItem.setNumberOfServings(Double.parseDouble(numberOfServings));
                }

                presenter.onAddedFromOutsideClassifier(dataItem);
            }
        } catch (IOException e) {
            Log.e(SignInHandler.LOG_TAG, "Exception while handling onactivity result ", e);
        }
    }

    private void clearSelection(Collection<BubbleViewHolder> values) {
        for (BubbleViewHolder holder : values) {
            holder.setSelected(false);
        }
    }

    /**
     * Each shorter overload fills in the next default: no meal, then an empty food list, then no
     * place.
     */
    public static void start(Context context, File foodPhotoFile) {
        start(context, foodPhotoFile, null);
    }

    public static void start(Context context, File foodPhotoFile, String meal) {
        start(context, foodPhotoFile, meal, new ArrayList<>());
    }


    public static void start(Context context, File foodPhotoFile, String meal, List<FoodSearchData> consumedFood) {
        start(context, foodPhotoFile, meal, consumedFood, null);
    }

    public static void start(Context context, File foodPhotoFile, String meal, List<FoodSearchData> consumedFood, Place lastPlace) {
        Intent starter = new Intent(context, FoodPhotoActivity.class);
        starter.putExtra(FOOD_PHOTO_FILE, foodPhotoFile);
        starter.putExtra(CONSUMED_FOOD, new DataWrapper(consumedFood));
        // The place is stored as a Serializable extra, while onCreate reads this key with
        // getParcelableExtra.
        starter.putExtra(LOCATION, (Serializable) lastPlace);
        starter.putExtra("meal", meal);
        context.startActivity(starter);
    }

    private void initBackArrow() {
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        backArrow.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Back, whether from the system or the toolbar arrow, goes to the presenter instead of the
     * default handling, so the screen does not close here unless the presenter asks for it.
     */
    @Override
    public void onBackPressed() {
        presenter.onExitScreen();
    }

    /**
     * Opens the food search screen in return mode, optionally prefilled with a query. It uses
     * request code 1013 so that the result comes back to parseManualAddedFood.
     */
    private static class SearchListenerWithOptionalQuery implements View.OnClickListener {
        private final String mealName;
        private final String query;
        private final Activity activity;

        public SearchListenerWithOptionalQuery(String mealName, Activity activity) {
            this(mealName, null, activity);
        }

        public SearchListenerWithOptionalQuery(String mealName, String query, Activity activity) {
            this.mealName = mealName;
            this.query = query;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Without a chosen meal, the label is taken from the current time of day when the tap
            // happens, not when the listener was built.
            String foodType = mealName == null ? MealTimeHelper.getMealLabelByTimeOfDay() : mealName;
            Intent intent = new Intent(activity, AddFoodActivity.class);
            intent.putExtra("modeReturnFood", true);
            //used for search query.
            intent.putExtra("searchQuery", query);

            //meal type
            intent.putExtra("food_type", foodType);
            activity.startActivityForResult(intent, 1013);
        }
    }
}
