/*
 * Shows one meal card with a recipe picture, its name, a meal label and, for single recipes, a
 * favourite star. The card is built either from a day plan plus an index that picks breakfast,
 * lunch or dinner, or from one recipe with its label and a favourite listener. A newInstance
 * factory packs the inputs into arguments. onCreate copies them into fields and then empties the
 * arguments. onCreateView inflates the card and wires the star and the card tap, and onViewCreated
 * fills in the picture and texts. Tapping the card sends non-premium users to a premium screen and
 * logs events; premium users get the recipe detail screen for that meal.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.mealplans.activity.MealPlanRecipeDetailActivity;
import com.tellalio.android.argus.mealplans.model.DayPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.premium.PremiumScreenActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.DeviceUtils;
import com.tellalio.android.argus.utils.picasso.BitmapBorderTransformation;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.caloriesbuddy.R;
import com.facebook.appevents.AppEventsLogger;

public class HorizontalImageFragment extends Fragment {
    /**
     * Argument key for the meal index: 0 is breakfast, 1 is lunch and 2 is dinner, both in the tap
     * switch and in setupSingleDayPlanIfPresent.
     */
    private static final String ARGUMENT = "index";
    /**
     * Not final; it is passed as the entry-point label to both premium screens.
     */
    public static String MEAL_PLAN_ENTRY_POINT = "MEAL_PLAN";
    public static final String KEY_SELECTION_SCREEN = "Selection Screen";
    public static final String SELECTION_SCREEN_VALUE = "Meal Plans Overview - Recipes";
    public static final String SELECTION_SCREEN_VALUE_RECIPE_SELECTION = "Meal Plan Details-Recipes";
    public static final String AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select";
    /**
     * Argument key for the day plan parcelable; onCreate tests for it with containsKey.
     */
    public static final String SINGLE_DAY_PLAN = "SingleDayPlan";
    /**
     * These views are filled by ButterKnife.bind in onCreateView and are null before that call.
     */
    @BindView(R.id.breakfast)
    protected ImageView breakfastImage;
    @BindView(R.id.lunch)
    protected ImageView lunchImage;
    @BindView(R.id.dinner)
    protected ImageView dinnerImage;
    @BindView(com.tellalio.android.argus.R.id.mealType)
    protected TextView mealType;
    @BindView(com.tellalio.android.argus.R.id.mealRecipe)
    protected TextView mealRecipe;
    @BindView(R.id.mainView)
    protected LinearLayout mainView;
    @BindView(com.tellalio.android.argus.R.id.mealDetailView)
    protected LinearLayout mealDetailView;
    private AppEventsLogger mEventsLogger;
    /**
     * Stays 1 (lunch) when the fragment has no arguments.
     */
    private int indexNumber;
    /**
     * Label for recipe cards; it is upper-cased both for display and for the detail screen.
     */
    private String mealLable;
    /**
     * Argument key for the single recipe; only the three-argument factory stores it.
     */
    public static final String MEAL_PLAN_RECIPE = "MealPlanReceipe";
    private DayPlan singleDayPlan;
    private MealPlanRecipe mealPlanRecipe;
    /**
     * Only the recipe factory sets this listener, and only the star's click handler uses it.
     */
    private AddRemoveFavouriteItem mAddRemoveFavouriteItem;
    /**
     * Looked up with findViewById rather than bound, so it is usable before ButterKnife.bind runs.
     */
    private CenteredCustomFontView fav;

    /**
     * Builds a day-plan card; an index outside 0 to 2 leaves the texts unset and makes a premium
     * user's tap do nothing.
     */
    public static HorizontalImageFragment newInstance(int index, DayPlan dayPlan) {
        HorizontalImageFragment horizontalImageFragment = new HorizontalImageFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT, index);
        args.putParcelable(SINGLE_DAY_PLAN, dayPlan);
        horizontalImageFragment.setArguments(args);
        return horizontalImageFragment;
    }

    /**
     * With neither plan nor recipe, the setup steps do nothing; a non-premium tap logs the premium
     * event with an empty bundle and opens no screen.
     */
    public static HorizontalImageFragment newInstance(int index) {
        HorizontalImageFragment horizontalImageFragment = new HorizontalImageFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT, index);
        horizontalImageFragment.setArguments(args);
        return horizontalImageFragment;
    }

    /**
     * Builds a single-recipe card with a visible favourite star; none of the factories sets both a
     * plan and a recipe.
     */
    public static HorizontalImageFragment newInstance(String mealLable, MealPlanRecipe mealPlanRecipe, AddRemoveFavouriteItem mAddRemoveFavouriteItem) {
        HorizontalImageFragment horizontalImageFragment = new HorizontalImageFragment();
        // The listener is kept in a field of this instance, not in the arguments, so each card
        // calls the one passed with it.
        horizontalImageFragment.mAddRemoveFavouriteItem = mAddRemoveFavouriteItem;
        Bundle args = new Bundle();
        // Must match the "MEAL_TYPE" key that onCreate reads back.
        String name = "MEAL_TYPE";
        args.putString(name, mealLable);
        String recipeKey = MEAL_PLAN_RECIPE;
        args.putParcelable(recipeKey, mealPlanRecipe);
        horizontalImageFragment.setArguments(args);
        return horizontalImageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        indexNumber = getArguments() != null ? getArguments().getInt(ARGUMENT) : 1;
        mealLable = getArguments() != null ? getArguments().getString("MEAL_TYPE") : "";
        // The containsKey checks let one method read the arguments of any factory, since each
        // factory stores only some keys.
        if (getArguments().containsKey(SINGLE_DAY_PLAN)) {
            singleDayPlan = getArguments().getParcelable(SINGLE_DAY_PLAN);
        }
        if (getArguments().containsKey(MEAL_PLAN_RECIPE)) {
            mealPlanRecipe = getArguments().getParcelable(MEAL_PLAN_RECIPE);
        }
        // After this the fields are the only copy of the index, label, plan and recipe.
        getArguments().clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container only supplies layout parameters.
        View view = inflater.inflate(com.tellalio.android.argus.R.layout.cell_detailed_daymeal_view, container, false);

        fav = view.findViewById(com.tellalio.android.argus.R.id.favView);

        // The star is made visible only for recipe cards; day-plan cards keep whatever visibility
        // the layout gives it.
        if (singleDayPlan != null || mealPlanRecipe != null) {
            if (mealPlanRecipe != null) {
                fav.setVisibility(View.VISIBLE);
                if (mealPlanRecipe != null) {
                    // The star's first look comes from the recipe's isFavourite flag.
                    if (mealPlanRecipe.isFavourite)
                        addFavUpdateText();
                    else
                        removeFavUpdateText();
                }
                // The handler redraws the star and then calls the listener. It never writes
                // isFavourite itself, so a later tap takes the same branch unless that flag
                // changes elsewhere.
                fav.setOnClickListener(view1 -> {
                    if (mealPlanRecipe.isFavourite) {
                        removeFavUpdateText();
                        mAddRemoveFavouriteItem.onRemoveFav(mealPlanRecipe);
                    } else {
                        addFavUpdateText();
                        mAddRemoveFavouriteItem.onAddFav(mealPlanRecipe);
                    }
                });
            }
        }

        // Binding comes after the star setup and before onViewCreated, which reads the bound texts
        // and image.
        ButterKnife.bind(this, view);

        view.setOnClickListener(view12 -> {
            if (!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
                // Only day-plan cards put a Selection Screen value in the event bundle; recipe
                // cards log it empty.
                Bundle eventBundle = new Bundle();
                if (singleDayPlan != null) {
                    eventBundle.putString("Selection Screen", HorizontalImageFragment.SELECTION_SCREEN_VALUE_RECIPE_SELECTION);
                    openPremiumScreen(HorizontalImageFragment.MEAL_PLAN_ENTRY_POINT, HorizontalImageFragment.SELECTION_SCREEN_VALUE_RECIPE_SELECTION);

                }
                if (mealPlanRecipe != null) {
                    openPremiumScreen(HorizontalImageFragment.MEAL_PLAN_ENTRY_POINT, HorizontalImageFragment.SELECTION_SCREEN_VALUE_RECIPE_SELECTION);

                }

                // mEventsLogger is assigned later in this method, but before the view is returned,
                // so it is set by the time any tap arrives.
                mEventsLogger.logEvent("AA_Application Premium Select", eventBundle);
                return;
            }


            // The index picks the meal. The detail screen gets the whole plan plus the upper-cased
            // meal name, and the analytics event gets the same category.
            if (singleDayPlan != null) {


                switch (indexNumber) {
                    case 0:
                        MealPlanRecipeDetailActivity.startForResult(getActivity(),
                                singleDayPlan, "breakfast".toUpperCase());
                        logCleverTapEvent(singleDayPlan.getBreafast().name, "BREAKFAST");
                        break;

                    case 1:
                        MealPlanRecipeDetailActivity.startForResult(getActivity(),
                                singleDayPlan, "lunch".toUpperCase());
                        logCleverTapEvent(singleDayPlan.getLunch().name, "LUNCH");
                        break;

                    case 2:

                        MealPlanRecipeDetailActivity.startForResult(getActivity(),
                                singleDayPlan, "dinner".toUpperCase());
                        logCleverTapEvent(singleDayPlan.getDinner().name, "DINNER");
                        break;
                }

            }
            // Recipe cards pass the recipe itself and its upper-cased label, for example "snack"
            // becomes "SNACK".
            if (mealPlanRecipe != null) {
                MealPlanRecipeDetailActivity.startForResult(getActivity(), mealPlanRecipe, mealLable.toUpperCase());
                logCleverTapEvent(mealPlanRecipe.name, mealLable.toUpperCase());
            }
        });

        mEventsLogger = AppEventsLogger.newLogger(getActivity());
        return view;
    }

    /**
     * A new logger is made on each call; it records a recipe-view event with the recipe name and
     * the meal category.
     */
    private void logCleverTapEvent(String name, String category) {
        CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();
        cleverTapEventsLogger.logMealPlanRecipeEvents("Meal Plan - Recipe Viewed", name, category);

    }

    /**
     * Clearing after super discards everything the superclass wrote, so no instance state is kept
     * for this fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    /**
     * Shows the icon stored under "FB-favON" in orange; it needs an attached activity for the
     * color lookup.
     */
    private void addFavUpdateText() {
        fav.setText(ArgusIconMap.getInstance().get("FB-favON"));
        fav.setTextColor(ContextCompat.getColor(getActivity(), com.tellalio.android.argus.R.color.orange));
    }

    /**
     * Shows the icon stored under "FB-favOFF" in white, the star's unselected look.
     */
    private void removeFavUpdateText() {
        fav.setText(ArgusIconMap.getInstance().get("FB-favOFF"));
        fav.setTextColor(ContextCompat.getColor(getActivity(), com.tellalio.android.argus.R.color.white));
    }

    /**
     * Logs a premium page view, then opens PremiumScreenActivity when AZB returns details for
     * "calorieapp_premium", or PremiumPurchaseActivity when it returns null.
     */
    private void openPremiumScreen(String entryPointLable, String selectionScreenValue) {
        CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();
        cleverTapEventsLogger.logPremiumPageEvents("Premium Page Viewed", selectionScreenValue);
        if (AZB.getCaloriePremiumDetails("calorieapp_premium") != null) {
            PremiumScreenActivity.startActivityForResult(getActivity(), entryPointLable);
        } else {
            PremiumPurchaseActivity.startActivityForResult(getActivity(), entryPointLable);
        }
    }

    /**
     * Runs after onCreateView, so the bound views exist; at most one of the two setups acts, since
     * no factory supplies both a plan and a recipe.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSingleDayPlanIfPresent();
        setupMealPlanRecipeIfPresent();

    }

    private void setupSingleDayPlanIfPresent() {
        if (singleDayPlan != null) {
            // The picture is 70% of the portrait width, with height at 70% of that width; a 1080
            // width gives 756 by 529, because the casts truncate 529.2.
            int imageWidth = (int) (DeviceUtils.getDeviceWidthPortait() * 0.7);
            int imageHeight = (int) (imageWidth * 0.7);
            // Whichever meal the index picks, its picture goes into breakfastImage, the one image
            // view this card fills.
            if (indexNumber == 0) {
                PicassoImageLoader.getInstance()
                        .load(singleDayPlan.getBreafast().pictureUrl)
                        .centerCrop()
                        .resize(imageWidth, imageHeight)
                        .transform(new BitmapBorderTransformation(10, 0))
                        .into(breakfastImage);
                mealRecipe.setText(singleDayPlan.getBreafast().name);
                mealType.setText("breakfast".toUpperCase());
            }
            if (indexNumber == 1) {
                PicassoImageLoader.getInstance()
                        .load(singleDayPlan.getLunch().pictureUrl)
                        .centerCrop()
                        .resize(imageWidth, imageHeight)
                        .transform(new BitmapBorderTransformation(10, 0))
                        .into(breakfastImage);
                mealRecipe.setText(singleDayPlan.getLunch().name);
                mealType.setText("lunch".toUpperCase());
            }
            if (indexNumber == 2) {
                PicassoImageLoader.getInstance()
                        .load(singleDayPlan.getDinner().pictureUrl)
                        .centerCrop()
                        .resize(imageWidth, imageHeight)
                        .transform(new BitmapBorderTransformation(10, 0))
                        .into(breakfastImage);
                mealRecipe.setText(singleDayPlan.getDinner().name);
                mealType.setText("dinner".toUpperCase());
            }
        }
    }

    /**
     * Uses the same size and crop as the day-plan cards, but the label comes from mealLable
     * instead of a fixed meal name.
     */
    private void setupMealPlanRecipeIfPresent() {
        if (mealPlanRecipe != null) {
            int imageWidth = (int) (DeviceUtils.getDeviceWidthPortait() * 0.7);
            int imageHeight = (int) (imageWidth * 0.7);
            PicassoImageLoader.getInstance()
                    .load(mealPlanRecipe.pictureUrl)
                    .centerCrop()
                    .resize(imageWidth, imageHeight)
                    .transform(new BitmapBorderTransformation(10, 0))
                    .into(breakfastImage);
            mealRecipe.setText(mealPlanRecipe.name);
            mealType.setText(mealLable.toUpperCase());
        }
    }

}
