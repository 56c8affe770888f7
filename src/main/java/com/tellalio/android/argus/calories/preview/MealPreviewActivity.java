/*
 * Shows one logged meal: its photo, its list of foods, the meal type and the calorie total, with
 * actions to edit a food, edit details or delete the meal. The activity reads a checkin id and
 * timestamp from its launch intent, binds its views, then hands both values to a presenter, which
 * loads data asynchronously and calls back through the View methods. Food edits come back either
 * from a name dialog or from an activity result carrying JSON, and both paths end in
 * presenter.onFoodEdited. The presenter is created in onCreate and released in onDestroy, and its
 * calls reach this activity only between those two points.
 */
package com.tellalio.android.argus.calories.preview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.authentication.SignInHandler;
import com.tellalio.android.argus.calories.DialogsUtils;
import com.tellalio.android.argus.food.FoodUtils;
import com.tellalio.android.argus.calories.ui.FoodAdapter;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

public class MealPreviewActivity extends AppCompatActivity implements MealPreviewContract.View,
        PopupMenu.OnMenuItemClickListener {
    /**
     * Intent extra key for the checkin id; the timestamp travels under the literal key
     * "timestamp", and start() writes both.
     */
    public static final String CHECKIN_REMOTE_ID = "checkinRemoteId";

    @BindView(R.id.view_switcher)
    protected ViewSwitcher viewSwitcher;
    @BindView(R.id.food_photo)
    protected ImageView foodPhoto;
    @BindView(R.id.food_recycler_view)
    protected RecyclerView foodRecyclerView;
    @BindView(R.id.menu_button)
    protected CenteredCustomFontView menuButton;
    @BindView(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow)
    protected CenteredCustomFontView backArrow;
    @BindView(R.id.meal_type_text)
    protected TextView mealTypeText;
    @BindView(R.id.total_meal_calories_count)
    protected TextView totalCaloriesCount;

    /**
     * Created in onCreate after view binding and nulled in onDestroy; the popup menu, the food
     * edit callback and activity results all go through it.
     */
    private MealPreviewContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so fullscreen
        // setup comes first.
        setupFullscreen();
        String checkinRemoteId = getIntent().getStringExtra(CHECKIN_REMOTE_ID);
        // A missing timestamp defaults to 0, which assertCheckinId treats as invalid because it
        // requires a value above 0.
        long timestamp = getIntent().getLongExtra("timestamp",0);
        assertCheckinId(checkinRemoteId, timestamp);
        setContentView(R.layout.activity_meal_preview);
        // Binding needs the inflated layout, so it follows setContentView; the presenter is
        // created afterwards because its callbacks write into these bound views.
        ButterKnife.bind(this);
        presenter = new MealPreviewPresenter(this, this);
        // Loading starts at once; results arrive later through setMealType, showFoodItems,
        // showTotalCaloriesCount, hideProgress and showFoodPhoto.
        presenter.onPreviewRequested(checkinRemoteId, timestamp);
        // The back arrow and menu button are font views, so their icons are set as glyph text
        // looked up by name in icon maps.
        backArrow.setText(MaterialDesignIconMap.getInstance().get(
            "arrow_left").toString());

        backArrow.setOnClickListener(view -> onBackPressed());
        menuButton.setText(ArgusIconMap.getInstance().get("argus-share-more"));
        menuButton.setOnClickListener(v -> showPopupMenu());
    }

    private void setupFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void showPopupMenu() {
        // The popup is anchored to the menu button and reports clicks to this activity's
        // onMenuItemClick.
        PopupMenu popup = new PopupMenu(this, menuButton);
        popup.getMenuInflater().inflate(R.menu.meal_preview_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                presenter.onEditDetailsRequested();
                return true;
            case R.id.menu_delete:
                // The delete request reaches the presenter before finish(), while the presenter
                // and its loaded food list still exist.
                presenter.onDeleteMeal();
                finish();
                return true;
            default:
                // Other ids fall through to the activity's standard options handling, and its
                // result is returned.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rejects a null or empty id, or a timestamp of 0 or less, by logging an error with a stack
     * trace and finishing the activity.
     */
    private void assertCheckinId(String checkinRemoteId, long timestamp) {
        if (TextUtils.isEmpty(checkinRemoteId) || timestamp<=0) {
            Log.e("MealPReviewActivity", "MealPreviewActivity started with empty checkin id or timestamp!",
                new RuntimeException("MealPreviewActivity started with empty checkin id or timestamp!"));
            finish();
        }
    }

    @Override
    public void setMealType(String foodItem) {
        // The meal name comes from the first food item and is shown capitalised.
        this.mealTypeText.setText(TextUtils.capitalise(foodItem));
    }

    @Override
    public void showFoodItems(List<FoodSearchData> foodItems) {
        // A fresh layout manager and adapter are installed on every call, so each refresh after an
        // edit rebuilds the whole list from the given items.
        foodRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        FoodAdapter adapter = new FoodAdapter(foodItems, this, editFoodCallback);
        foodRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showTotalCaloriesCount(int count) {
        totalCaloriesCount.setText(getString(R.string.meal_total_calories_count, count));
    }

    /**
     * Chosen per tapped food: without a serving size only the name can be changed, through a
     * dialog whose result goes straight to the presenter; otherwise the full edit flow in
     * FoodUtils is started with this activity.
     */
    private FoodAdapter.OnFoodItemClickedListener editFoodCallback = foodData -> {
        if(foodData.getServingSize() == null) {
            DialogsUtils.showFoodNameDialog(MealPreviewActivity.this, foodName -> {
                foodData.setName(foodName);
                presenter.onFoodEdited(foodData);
            });
        }else{
            FoodUtils.editFoodItem(foodData, MealPreviewActivity.this);
        }
    };

    @Override
    public void hideProgress() {
        // expect first child to be progress bar and second to be content
        if(viewSwitcher.getDisplayedChild() == 0) {
            // ViewSwitcher wraps from its last child back to the first, so the check keeps
            // repeated calls, one per refresh, from flipping back to the progress bar.
            viewSwitcher.showNext();
        }
    }

    @Override
    public void showFoodPhoto(Uri photoUri) {
        // Image loading is delegated to the Picasso-based loader, which writes into the food photo
        // view.
        PicassoImageLoader.loadFoodBackground(photoUri, foodPhoto);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter unbinds its service, swaps in a no-op view and disposes its collected
        // work; nulling the field drops this activity's reference to it.
        presenter.onDestroy();
        presenter = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored before the request code is even checked.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // Only request code 123 is handled; results for any other code are dropped.
            case 123:
                parseEditedFood(data);
        }
    }

    /**
     * Rebuilds an edited food from the result extras: "data" holds the food as JSON, and when a
     * "unit" extra is present a new serving size and number of servings replace those from the
     * JSON.
     */
    private void parseEditedFood(Intent data) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Without a "data" extra nothing is parsed and the presenter is not called.
            if (data.getStringExtra("data") != null) {
                FoodSearchData foodSearchData = mapper.readValue(data.getStringExtra("data"),
                    FoodSearchData.class);
                if (data.getStringExtra("unit") != null) {
                    String unit = data.getExtras().getString("unit");
                    String weightPerServing = data.getExtras().getString("servingWeight");
                    String numberOfServings = data.getExtras().getString("numberOfServings");
                    ServingSizeData serving = new ServingSizeData();
                    serving.setUnit(unit);
                    serving.setServingWeight(weightPerServing);
                    foodSearchData.setServingSize(serving);
                    // numberOfServings arrives as text and is parsed as a double, so "1.5" gives
                    // 1.5 servings.
                    foodSearchData.setNumberOfServings(Double.parseDouble(numberOfServings));
                }
                presenter.onFoodEdited(foodSearchData);
            }
        } catch (IOException e) {
            Log.e(SignInHandler.LOG_TAG, "Exception while handling onactivity result ", e);
        }
    }

    /**
     * Launch helper that packs the checkin id and timestamp under the keys onCreate reads back.
     */
    public static void start(Context context, String checkinRemoteId, long timestamp) {
        Intent intent = new Intent(context, MealPreviewActivity.class);
        intent.putExtra(CHECKIN_REMOTE_ID, checkinRemoteId);
        intent.putExtra("timestamp", timestamp);
        context.startActivity(intent);
    }
}
