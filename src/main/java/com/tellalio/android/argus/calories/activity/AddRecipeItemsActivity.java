/*
 * Hosts the screens for creating or editing recipes and foods and picks the first fragment from
 * the launching Intent's extras: a JSON recipe to edit, a DataWrapper of items for a new recipe,
 * or a food editing flag. When no extra matches, or the recipe JSON fails to parse, it falls back
 * to RecipesItemFragment. The Save button hands the click to whichever fragment is active if it
 * implements OnSaveListener, and the back arrow finishes the activity.
 */
package com.tellalio.android.argus.calories.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.calories.fragment.CaloriesFoodItemsFragment;
import com.tellalio.android.argus.calories.fragment.CaloriesRecipeFragment;
import com.tellalio.android.argus.calories.fragment.OnSaveListener;
import com.tellalio.android.argus.calories.fragment.RecipesItemFragment;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AddRecipeItemsActivity extends BaseFragmentActivity {

    private final static String LOG_TAG = AddRecipeItemsActivity.class.getSimpleName();

    private List<FoodSearchData> mDataRecipeItems = new ArrayList<FoodSearchData>();


    private TextView mSave;

    private FillingView mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_add_recipe_items);

        TextView title = (TextView) findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        mToolbar = (FillingView) findViewById(R.id.main_menu_toolbars);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.calories_color));
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color), ContextCompat.getColor(this, R.color.calories_color));

        // Set once a fragment has been pushed from the extras; otherwise a default fragment is
        // pushed later.
        boolean push = false;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (getIntent().getBooleanExtra("recipe", false)) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // Here the data extra is a JSON string mapped into FoodSearchData by Jackson;
                    // its foods become the recipe items.
                    FoodSearchData data = mapper.readValue(bundle.getString("data"), FoodSearchData.class);
                    mDataRecipeItems = data.getFoods();
                    title.setText(getString(R.string.edit_recipe));
                    push = true;
                    CaloriesRecipeFragment fragment = CaloriesRecipeFragment.newInstance();
                    fragment.setName(data.getName());
                    fragment.setRecipeId(data.getId());
                    if (data.getTotalServings() != null) {
                        fragment.setServings(data.getTotalServings().toString());
                    }
                    // The fragment gets its own copy of the list.
                    fragment.setDataRecipeItems(new ArrayList<>(mDataRecipeItems));
                    fragment.setEditMode(true);
                    push(fragment);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "IOException while handling bundle extra data: ", e);
                }
            } else if (!getIntent().getBooleanExtra("food", false)) {
                DataWrapper dataWrapper = (DataWrapper) getIntent().getSerializableExtra("data");
                if (dataWrapper.getList() != null) {
                    mDataRecipeItems.addAll(dataWrapper.getList());
                }
                push = true;
                CaloriesRecipeFragment fragment = CaloriesRecipeFragment.newInstance();
                fragment.setDataRecipeItems(new ArrayList<>(mDataRecipeItems));
                fragment.setEditMode(false);
                push(fragment);
            } else if (getIntent().getBooleanExtra("food", false)) {
                title.setText(getString(R.string.edit_food));
                push(CaloriesFoodItemsFragment.newInstance());
                push = true;
            }
        }

        ProgressBar progress = (ProgressBar) findViewById(R.id.progressView);
        mSave = (TextView) findViewById(R.id.btn_calories_add);
        mSave.setText(getString(R.string.save));
        // Looks up the active fragment at click time, so the button saves whatever screen is
        // showing; fragments without OnSaveListener ignore the click.
        mSave.setOnClickListener(v -> {
            if (getActiveFragment() instanceof OnSaveListener) {
                ((OnSaveListener) getActiveFragment()).save(mSave, progress);
            }
        });

        // Also reached when the Intent has no extras at all.
        if (!push) {
            push(RecipesItemFragment.newInstance());
        }

        initBackArrow();
    }

    private void initBackArrow() {
        // The arrow is a font glyph looked up by name in the icon map.
        CenteredCustomFontView arrow = (CenteredCustomFontView) mToolbar.findViewById(R.id.activity_with_fragment_arrow);
        arrow.setText( MaterialDesignIconMap.getInstance().get("arrow_left") );
        arrow.setOnClickListener( v -> finish() );
    }

}
