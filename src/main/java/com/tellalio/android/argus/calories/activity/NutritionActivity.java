/*
 * Hosts the food-diary fragment under a calories-coloured toolbar and implements
 * TransparentViewStateManager by toggling an overlay view. onCreate builds the fragment, copies
 * the create-if-missing flag into it and pushes it before setting up the toolbar. The toolbar menu
 * opens goal setup, and results for request 1011 are forwarded to the fragment.
 */
package com.tellalio.android.argus.calories.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.calories.common.TransparentViewStateManager;
import com.tellalio.android.argus.calories.fragment.FoodDiaryFragment;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;

public class NutritionActivity extends BaseFragmentActivity implements TransparentViewStateManager {
    private static final String LOG_TAG = NutritionActivity.class.getSimpleName();

    private FoodDiaryFragment foodDiaryFragment;
    private View mTransparentView;
    private FillingView mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_calories_resolver);
        foodDiaryFragment = FoodDiaryFragment.newInstance();
        Bundle extras = getIntent().getExtras();
        // The flag is copied only when the extra is present; otherwise the fragment keeps its own
        // default. It is set before push, so the fragment has it from the start.
        if (extras != null && extras.containsKey(CaloriesManager.CREATE_CHECKIN_IF_NOT_EXISTS)) {
            foodDiaryFragment.createCheckinForDateIfNotExists = extras.getBoolean(CaloriesManager.CREATE_CHECKIN_IF_NOT_EXISTS);
        }
        push(foodDiaryFragment);

        // Overlay shown and hidden through showTransparentView.
        mTransparentView = findViewById(R.id.transparentLayout);

        // The title view comes from the core module's resources, not this module's R.
        TextView mLblTitle = (TextView) findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        initBackArrow();

        mToolbar = (FillingView) findViewById(R.id.main_menu_toolbars);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.calories_color));

        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color), ContextCompat.getColor(this, R.color.calories_color));

        mLblTitle.setText(getString(R.string.consumed_calories));

        mToolbar.inflateMenu(R.menu.calories_edit_menu);

        mToolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_cancel:
                    break;
                case R.id.action_edit_calories_goal:
                    // Opens goal setup with the arguments true and false.
                    GoalWeightSetupActivity.start(NutritionActivity.this, true, false);
                    break;
            }
            return false;
        });

        ColorUtils.setToolbarTextAndIconColors(mToolbar, Color.WHITE);
    }

    private void initBackArrow() {
        CenteredCustomFontView backArrow = (CenteredCustomFontView) findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        backArrow.setOnClickListener(view -> finish());
    }

    @Override
    public void showTransparentView(int visible) {
        // The argument is passed straight to setVisibility, so callers must give a View visibility
        // constant.
        mTransparentView.setVisibility(visible);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1011 is passed on explicitly to the fragment; all other codes get only the
        // superclass handling.
        switch (requestCode) {
            case 1011:
                if (foodDiaryFragment != null) {
                    foodDiaryFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }
}
