/*
 * Shows one logged meal full-screen with its meal type, food list, total calories and photo, plus
 * a back button and an edit/delete menu. The activity is the View side of MealPreviewContract.
 * onCreate reads a checkin id and timestamp from the intent, binds the views, and passes both
 * values to a MealPreviewPresenter, which calls back into the set/show methods. Menu choices, taps
 * on food items and edited-food results from other activities all go to that same presenter, which
 * is released in onDestroy.
 */
package com.tellalio.android.argus.food.preview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.authentication.SignInHandler;
import com.tellalio.android.argus.food.DialogsUtils;
import com.tellalio.android.argus.food.FoodUtils;
import com.tellalio.android.argus.food.ui.FoodAdapter;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

public class MealPreviewActivity extends AppCompatActivity implements MealPreviewContract.View,
        PopupMenu.OnMenuItemClickListener {

    /**
     * Intent extra key for the checkin id. start writes it and onCreate reads it, next to the
     * literal "timestamp" key, which both places must spell the same way.
     */
    public static final String CHECKIN_REMOTE_ID = "checkinRemoteId";
    @BindView(R.id.total_meal_calories_count)
    protected TextView totalCaloriesCount;
    @BindView(R.id.meal_type_text)
    protected TextView mealTypeText;
    @BindView(R.id.food_recycler_view)
    protected RecyclerView foodRecyclerView;
    @BindView(R.id.food_photo)
    protected ImageView foodPhoto;
    @BindView(R.id.menu_button)
    protected CenteredCustomFontView menuButton;
    @BindView(R.id.toolbar_back_arrow)
    protected CenteredCustomFontView backArrow;
    @BindView(R.id.view_switcher)
    protected ViewSwitcher viewSwitcher;

    /**
     * Set in onCreate and cleared in onDestroy. Every presenter call in this class assumes it runs
     * between those two points.
     */
    private MealPreviewContract.Presenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the fullscreen setup comes
        // first.
        setupFullscreen();

        String id = getIntent().getStringExtra(CHECKIN_REMOTE_ID);
        // A missing timestamp extra defaults to 0, which assertCheckinId rejects.
        long timestamp = getIntent().getLongExtra("timestamp", 0);
        // assertCheckinId only logs and calls finish(). It does not return early, so the rest of
        // onCreate still runs and the presenter still gets the id and timestamp.
        assertCheckinId(id, timestamp);
        setContentView(R.layout.activity_meal_preview);
        ButterKnife.bind(this);
        // The presenter gets this activity as both its Context and its View. Binding comes first
        // so the view methods it calls find their fields set.
        presenter = new MealPreviewPresenter(this, this);
        presenter.onPreviewRequested(id, timestamp);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        backArrow.setOnClickListener(view -> onBackPressed());
        menuButton.setText(ArgusIconMap.getInstance().get("argus-share-more"));
        menuButton.setOnClickListener(view -> showPopupMenu());
    }

    private void setupFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void showPopupMenu() {
        // The popup is inflated again from the menu resource on every tap and anchored to the menu
        // button. Clicks come back to onMenuItemClick.
        PopupMenu popup = new PopupMenu(this, menuButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.meal_preview_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Edit and delete report the click as handled. Any other id falls back to the activity's
        // options-item handling and returns its result.
        boolean res = true;
        switch (item.getItemId()) {
            case R.id.menu_edit:
                presenter.onEditDetailsRequested();
                break;
            case R.id.menu_delete:
                // The presenter is asked to remove the meal, and the preview closes right away
                // without waiting for any outcome.
                presenter.onDeleteMeal();
                finish();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    private void assertCheckinId(String id, long timestamp) {
        // Rejects a null or empty id and any timestamp of zero or below, for example the 0 default
        // when the extra is absent.
        if (TextUtils.isEmpty(id) || timestamp <= 0) {
            String errorMessage = "MealPreviewActivity started with empty checkin id or timestamp!";
            Log.e("MealPReviewActivity", errorMessage, new RuntimeException(errorMessage));
            finish();
        }
    }

    @Override
    public void setMealType(String mealType) {
        mealTypeText.setText(TextUtils.capitalise(mealType));
    }

    @Override
    public void showFoodItems(List<FoodSearchData> foodItems) {
        // Each call installs a fresh layout manager and a new adapter over the given list, so a
        // repeated call replaces the whole list instead of merging into it.
        foodRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        FoodAdapter foodCandidatesAdapter = new FoodAdapter(foodItems, this,
                editFoodCallback);

        foodRecyclerView.setAdapter(foodCandidatesAdapter);
        foodCandidatesAdapter.notifyDataSetChanged();
    }

    /**
     * This lambda reads presenter when an item is tapped, not when the activity is constructed. An
     * item with no serving size only gets a name dialog, and the new name goes straight to the
     * presenter. An item with a serving size goes through FoodUtils.editFoodItem with this
     * activity.
     */
    private FoodAdapter.OnFoodItemClickedListener editFoodCallback =
            (item) -> {
                if (item.getServingSize() == null) {
                    DialogsUtils.showFoodNameDialog(this, (data) -> {
                        item.setName(data);
                        presenter.onFoodEdited(item);
                    });
                } else {
                    FoodUtils.editFoodItem(item, this);
                }
            };


    @Override
    public void showTotalCaloriesCount(int totalCalories) {
        totalCaloriesCount.setText(getString(R.string.meal_total_calories_count, totalCalories));
    }

    @Override
    public void hideProgress() {
        // The guard makes repeated calls harmless. showNext on the last child wraps back to the
        // first, so a second unguarded call would bring child 0 back.
        if (viewSwitcher.getDisplayedChild() == 0) {
            viewSwitcher.showNext();
        }
    }

    @Override
    public void showFoodPhoto(Uri photoUri) {
        PicassoHttps.loadFoodBackground(photoUri, foodPhoto);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told first and then dropped, so this activity no longer holds it.
        presenter.onDestroy();
        presenter = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only request code 123 with RESULT_OK is handled. Other codes and cancelled
                // results are ignored.
                case 123:
                    parseEditedFood(data);
                    break;
                default:
                    break;
            }
        }
    }

    private void parseEditedFood(Intent data) {
        ObjectMapper om = new ObjectMapper();
        try {
            // The edited food arrives as JSON in the "data" extra and is read into FoodSearchData
            // with Jackson. Without that extra, nothing is forwarded.
            if (data.getStringExtra("data") != null) {
                FoodSearchData createdFood = om.readValue(data.getStringExtra("data"),
                        FoodSearchData.class);

                // A "unit" extra marks a serving-size result. The unit, servingWeight and
                // numberOfServings extras are copied over; for example, numberOfServings "1.5"
                // becomes 1.5.
                if (data.getStringExtra("unit") != null) {
                    String unit = data.getExtras().getString("unit");
                    String servingSizeString = data.getExtras().getString("servingWeight");
                    String servingsString = data.getExtras().getString("numberOfServings");
                    ServingSizeData servingSize = new ServingSizeData();
                    servingSize.setUnit(unit);
                    servingSize.setServingWeight(servingSizeString);
                    createdFood.setServingSize(servingSize);
                    createdFood.setNumberOfServings(Double.parseDouble(servingsString));
                }
                presenter.onFoodEdited(createdFood);
            }
        } catch (IOException e) {
            Log.e(SignInHandler.LOG_TAG, "Exception while handling onactivity result ", e);
        }
    }

    /**
     * Builds the intent with both extras that onCreate checks. Callers must pass a non-empty id
     * and a positive timestamp, or the preview finishes at once.
     */
    public static void start(Context context, String camembertCheckinId, long timestamp) {
        Intent intent = new Intent(context, MealPreviewActivity.class);
        intent.putExtra(CHECKIN_REMOTE_ID, camembertCheckinId);
        intent.putExtra("timestamp", timestamp);
        context.startActivity(intent);
    }
}
