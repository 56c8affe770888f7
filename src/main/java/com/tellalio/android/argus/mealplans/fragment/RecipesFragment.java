/*
 * Recipe browser screen that forwards user input to a RecipesPresenter and draws what the
 * presenter sends back through the RecipesContract.View callbacks. onCreateView reads the
 * hide-title argument and builds the UI: a search box, a close icon, tag bubbles, and a ListView
 * whose header holds category labels and up to four horizontal recipe pagers. The presenter is
 * created only in onViewCreated, after the views exist, and is torn down in onDestroyView. The
 * presenter calls showTags and showRecipes, which build the bubbles and one pager adapter per
 * category. Search text, tag toggles and favourite add or remove go back to the presenter, and
 * every pager shares itemPosition and isPaging.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.mealplans.MealTag;
import com.tellalio.android.argus.mealplans.MealType;
import com.tellalio.android.argus.mealplans.MealViewPager;
import com.tellalio.android.argus.mealplans.RecipesContract;
import com.tellalio.android.argus.mealplans.RecipesPresenter;
import com.tellalio.android.argus.mealplans.details.MealPlanDetailFragment;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.ui.BubbleViewHolder;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecipesFragment extends Fragment implements RecipesContract.View {

    /**
     * Creates the fragment with no arguments, so hideRecipeTitle reads as false.
     */
    public static RecipesFragment newInstance() {
        return new RecipesFragment();
    }

    private static String HIDE_RECIPE_TITLE = "HideRecipeTitle";

    /**
     * Stores the flag in the arguments bundle so it survives fragment recreation; onCreateView
     * reads it back under HIDE_RECIPE_TITLE.
     */
    public static RecipesFragment newInstance(boolean hideRecipeTitle) {
        RecipesFragment recipesFragment = new RecipesFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(HIDE_RECIPE_TITLE, hideRecipeTitle);
        recipesFragment.setArguments(bundle);

        return recipesFragment;
    }

    private boolean hideRecipeTitle;
    private RecipesContract.Presenter presenter;

    @BindView(R.id.group_bubbles_container)
    protected ViewGroup groupBubbles;

    @BindView(R.id.searchtext)
    protected SearchView mSearchView;

    private TextView mealFavLabel, mealBreakfastLabel, mealLunchLabel, mealDinnerLabel;

    private LinearLayout mealDay1Layout, mealDay2Layout, mealDay3Layout, mealDay4Layout;

    private TextView samplePlanText;

    private TextView manyMore;
    @BindView(R.id.cross)
    protected CenteredCustomFontView crossview;

    @BindView(R.id.recipeTitle)
    protected TextView recipeTitle;

    private LinearLayout mealDayPagerView3, mealDayPagerView4;
    /**
     * True while a pager is being dragged; whichever pager's listener fired last sets it, and
     * every pager's touch listener reads it.
     */
    private boolean isPaging = false;
    private CustomFragmentPagerAdapter customFragmentPageAdapter;
    /**
     * Seven slots are filled by initPagerViews, but showRecipes uses only indices 0 to 3, one per
     * category; pageChangeListeners uses the same indices.
     */
    private MealViewPager[] pagerViews = new MealViewPager[7];
    private ViewPager.OnPageChangeListener[] pageChangeListeners = new ViewPager.OnPageChangeListener[7];
    /**
     * Page index last selected in any pager; each newly loaded pager opens at it.
     */
    private int itemPosition = 0;
    @BindView(R.id.recommenedList)
    protected ListView recommenedList;
    private MealPlanDetailFragment.RecommenedInstructions recommenedInstructionsAdapter;
    private Map<MealType, Set<MealPlanRecipe>> mMealPlanReceipes;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recipes_new, container, false);
        // Read before setupUi, which uses it to decide whether to hide the close icon and the
        // title.
        hideRecipeTitle = getArguments() != null ? getArguments().getBoolean(HIDE_RECIPE_TITLE) : false;
        setupUi(inflater, rootView);
        return rootView;
    }

    protected void setupUi(final LayoutInflater inflater, final View rootView) {
        // The header is inflated without a parent and searched on its own, because its views are
        // not under rootView until addHeaderView attaches it at the end of setupUi.
        View headerView = inflater.inflate(R.layout.cell_mealplan_details_view, null, false);
        ButterKnife.bind(this, rootView);
        samplePlanText = (TextView) headerView.findViewById(R.id.samplePlanText);
        samplePlanText.setVisibility(View.GONE);
        manyMore = (TextView) headerView.findViewById(R.id.manymore);
        manyMore.setVisibility(View.GONE);
        TextView whatToDo = (TextView) headerView.findViewById(R.id.whatToDo);
        whatToDo.setVisibility(View.GONE);

        crossview.setText(ArgusIconMap.getInstance().get("close"));
        crossview.setOnClickListener(v -> getActivity().finish());
        if (hideRecipeTitle) {
            crossview.setVisibility(View.GONE);
            recipeTitle.setVisibility(View.GONE);
        }

        mealFavLabel = (TextView) headerView.findViewById(R.id.mealFavLabel);
        mealBreakfastLabel = (TextView) headerView.findViewById(R.id.mealBreakfastLabel);
        mealLunchLabel = (TextView) headerView.findViewById(R.id.mealLunchLabel);
        mealDinnerLabel = (TextView) headerView.findViewById(R.id.mealDinnerLabel);

        mealDay1Layout = (LinearLayout) headerView.findViewById(R.id.mealDay1Layout);
        mealDay2Layout = (LinearLayout) headerView.findViewById(R.id.mealDay2Layout);
        mealDay3Layout = (LinearLayout) headerView.findViewById(R.id.mealDay3Layout);
        mealDay4Layout = (LinearLayout) headerView.findViewById(R.id.mealDay4Layout);
        // Fills pagerViews before the presenter, created in onViewCreated, can call showRecipes,
        // which indexes the array directly.
        initPagerViews(headerView);
        mealDayPagerView3 = (LinearLayout) headerView.findViewById(R.id.mealdayPagerView3);
        mealDayPagerView4 = (LinearLayout) headerView.findViewById(R.id.mealdayPagerView4);

        // Clears the backgrounds of the inner text field and the SearchView, keeps the view
        // expanded instead of iconified, and lifts the width cap so it can fill the available
        // width.
        EditText searchPlate = ((EditText) mSearchView.findViewById(R.id.search_src_text));
        searchPlate.setBackgroundColor(0);
        mSearchView.setBackgroundColor(0);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint(getString(R.string.find_recipes));
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                presenter.onQueryTextChanged(query);
                KeyboardUtils.hideSoftKeyboard(mSearchView);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                presenter.onQueryTextChanged(newText);
                return true;
            }
        });

        // Hides the keyboard only when no query text is present.
        if (this.mSearchView.getQuery().length() == 0)
            KeyboardUtils.hideSoftKeyboard(mSearchView);

        // Header and footer are added here, before showRecipes first sets the list adapter.
        recommenedList.addHeaderView(headerView);
        View footerView = inflater.inflate(R.layout.calories_footer_layout, null, false);
        LinearLayout bottomView = footerView.findViewById(R.id.bottomView);
        // Gives the footer's bottom view full width and a fixed calories_padding height.
        bottomView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.calories_padding)));
        recommenedList.addFooterView(footerView);
    }

    private void initPagerViews(final View headerView) {
        int[] ids = new int[]{R.id.pagerDay1, R.id.pagerDay2, R.id.pagerDay3, R.id.pagerDay4,
                R.id.pagerDay5, R.id.pagerDay6, R.id.pagerDay7};
        // Each of the seven pagers keeps one page on either side of the current one alive.
        for (int i = 0; i < ids.length; i++) {
            pagerViews[i] = (MealViewPager) headerView.findViewById(ids[i]);
            pagerViews[i].setOffscreenPageLimit(1);
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //init presenter after views init
        presenter = new RecipesPresenter(this, getActivity());
        presenter.onCreate();
    }

    @Override
    public void onDestroyView() {
        // The presenter is torn down before the base class destroys the view hierarchy.
        presenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void showProgressVisible(final boolean isVisible) {
    }


    @Override
    public void showRecipes(Map<MealType, Set<MealPlanRecipe>> mealPlanReceipes) {
        // The map is kept because handlePagerViews looks up each category's set again by MealType.
        mMealPlanReceipes = mealPlanReceipes;
        if (mMealPlanReceipes != null) {
            // A category whose entry is null is skipped, so its row keeps the visibility it had
            // before, while an empty set hides the row. Indices 0 to 3 select the pagers for
            // favourites, breakfast, lunch and dinner; only lunch and dinner have an extra pager
            // layout to toggle.
            if (mMealPlanReceipes.get(MealType.FAVOURITES) != null) {
                handlePagerViews("FAVOURITES", MealType.FAVOURITES, mMealPlanReceipes.get(MealType.FAVOURITES).size(), 0, mealFavLabel, mealDay1Layout, null);

            }
            if (mMealPlanReceipes.get(MealType.BREAKFAST) != null) {
                handlePagerViews("BREAKFAST", MealType.BREAKFAST, mMealPlanReceipes.get(MealType.BREAKFAST).size(), 1, mealBreakfastLabel, mealDay2Layout, null);
            }

            if (mMealPlanReceipes.get(MealType.LUNCH) != null) {
                handlePagerViews("LUNCH", MealType.LUNCH, mMealPlanReceipes.get(MealType.LUNCH).size(), 2, mealLunchLabel, mealDay3Layout, mealDayPagerView3);
            }

            if (mMealPlanReceipes.get(MealType.DINNER) != null) {
                handlePagerViews("DINNER", MealType.DINNER, mMealPlanReceipes.get(MealType.DINNER).size(), 3, mealDinnerLabel, mealDay4Layout, mealDayPagerView4);
            }
        }
        // The adapter is created once, on the first call; later calls only notify it of a change.
        if (recommenedInstructionsAdapter == null) {
            recommenedInstructionsAdapter = new MealPlanDetailFragment.RecommenedInstructions(getActivity());
            recommenedList.setAdapter(recommenedInstructionsAdapter);
        } else {
            recommenedInstructionsAdapter.notifyDataSetChanged();
        }
        recommenedList.setDivider(null);
    }

    private void handlePagerViews(String mealType, MealType mealName, int mealSize, int pagerIndex, TextView
            mealLabel, LinearLayout linearLayout, LinearLayout pagerLayout) {

        // Example: lunch with 3 recipes loads pager 2 and shows it, the LUNCH label and its pager
        // layout; with 0 recipes all three are hidden. The day layout is hidden in both branches.
        boolean isVisible = mealSize > 0;
        if (isVisible) {
            loadRecipeData(mealType, mMealPlanReceipes.get(mealName), pagerIndex);
            // Only the favourites pager fades in or out; the other pagers switch visibility
            // without animation.
            if (mealName.equals(MealType.FAVOURITES))
                pagerViews[pagerIndex].startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
            pagerViews[pagerIndex].setVisibility(View.VISIBLE);
            mealLabel.setVisibility(View.VISIBLE);
            mealLabel.setText(mealType);
            linearLayout.setVisibility(View.GONE);
            if (pagerLayout != null)
                pagerLayout.setVisibility(View.VISIBLE);
        } else {
            if (mealName.equals(MealType.FAVOURITES))
                pagerViews[pagerIndex].startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout));
            pagerViews[pagerIndex].setVisibility(View.GONE);
            mealLabel.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
            if (pagerLayout != null)
                pagerLayout.setVisibility(View.GONE);
        }

    }

    private void loadRecipeData(String mealType, Set<MealPlanRecipe> mealPlanRecipes, int count) {
        // A new adapter is built on every call, and its favourite add and remove callbacks are
        // passed straight to the presenter.
        customFragmentPageAdapter = new CustomFragmentPagerAdapter(getChildFragmentManager(), mealType, mealPlanRecipes, mealPlanRecipes.size(), new AddRemoveFavouriteItem() {
            @Override
            public void onAddFav(MealPlanRecipe mealPlanRecipe) {
                presenter.addRecipeToFavourites(mealPlanRecipe);
            }

            @Override
            public void onRemoveFav(MealPlanRecipe mealPlanRecipe) {
                presenter.removeRecipeFromFavourites(mealPlanRecipe);
            }
        });

        pagerViews[count].setAdapter(customFragmentPageAdapter);
        pagerViews[count].setClipToPadding(false);
        // Side padding with clipToPadding turned off lets neighbouring pages show at the pager's
        // edges.
        pagerViews[count].setPadding(getResources().getDimensionPixelOffset(R.dimen.daymealpager_margin), 0, getResources().getDimensionPixelOffset(R.dimen.daymealpager_margin), 0);
        // Restores the shared position. ViewPager clamps it to the adapter's range, so position 5
        // on a pager with 3 recipes opens page 2.
        pagerViews[count].setCurrentItem(itemPosition);
        // The previous listener in this slot is removed first, so repeated showRecipes calls do
        // not stack listeners on the same pager.
        if (pageChangeListeners[count] != null)
            pagerViews[count].removeOnPageChangeListener(pageChangeListeners[count]);
        pageChangeListeners[count] = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                itemPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING. While a drag is in progress, the
                // parents of both the pager and the list are told not to intercept, so the list's
                // vertical scrolling does not take over a horizontal swipe.
                if (state == 1) {
                    isPaging = true;
                    pagerViews[count].getParent().requestDisallowInterceptTouchEvent(true);
                    recommenedList.getParent().requestDisallowInterceptTouchEvent(true);
                } else isPaging = false;
            }
        };
        pagerViews[count].addOnPageChangeListener(pageChangeListeners[count]);
        // Replaces any earlier touch listener on this pager. While isPaging is set it repeats the
        // intercept request on every touch, otherwise it releases it, and it returns false so the
        // pager still receives the event.
        pagerViews[count].setOnTouchListener((v, event) -> {
            if (isPaging)
                pagerViews[count].getParent().requestDisallowInterceptTouchEvent(true);
            else
                pagerViews[count].getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        });
    }

    @Override
    public void showTags(final List<MealTag> tags) {
        // Returns early when ContextUtils reports the activity as gone or finishing, because
        // getActivity() is used to inflate each bubble.
        if (ContextUtils.isGoneOrFinishing(getActivity())) {
            return;
        }
        // Each call appends one bubble per tag; bubbles already in groupBubbles are not removed.
        for (MealTag tag : tags) {
            final View.OnClickListener listener;
            // Inflated without attaching, then added explicitly once the holder is set up.
            final View rootView = getActivity().getLayoutInflater().inflate(R.layout.item_bubble_solid, groupBubbles, false);
            final BubbleViewHolder viewHolder = new BubbleViewHolder(rootView);
            viewHolder.bubbleName.setText(tag.displayName());
            listener = view -> {
                // Sends the flipped state to the presenter, then updates the holder, so the
                // holder's flag always matches the last state reported.
                if (viewHolder.isSelected) {
                    presenter.onTagToggled(tag, false);
                    viewHolder.setSelected(false);
                } else {
                    presenter.onTagToggled(tag, true);
                    viewHolder.setSelected(true);
                }
                groupBubbles.refreshDrawableState();
            };
            viewHolder.bubbleName.setOnClickListener(listener);
            groupBubbles.addView(rootView);
        }
    }

}
