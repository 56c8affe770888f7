/*
 * Hosts two switchable panes, a meal-plan pane and a recipes pane, each a FrameLayout filled with
 * a child fragment, plus a two-button toggle that restyles itself to mark the active pane. Once
 * the view is bound, it asks for the user profile and registers for the local
 * "SELECTED_MEAL_EVENT" broadcast. Both the profile callback and the broadcast pass a meal plan id
 * to setuCurrentFragment, which shows the plan list when the id is empty and that plan's detail
 * otherwise. Two static flags, shared by every instance, record whether each pane's child fragment
 * has already been created, so repeated clicks or callbacks do not replace it.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.mealplans.activity.MealPlansRecipeActivity;
import com.tellalio.android.argus.mealplans.details.MealPlanDetailFragment;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class MealPlansCompositeFragment extends Fragment implements UserProfileRetriever.UserRetrieveListener {

    @BindView(R.id.mealPlansButton)
    protected TextView mealPlansButton;
    @BindView(R.id.recipesButton)
    protected TextView recipesButton;
    @BindView(R.id.mealPlansView)
    protected RelativeLayout mealPlansView;
    @BindView(R.id.recipesView)
    protected RelativeLayout recipesView;
    @BindView(R.id.layout)
    protected LinearLayout layout;
    @BindView(R.id.recipes)
    protected CenteredCustomFontView recipes;
    @BindView(R.id.activity_with_mealplan_fragment_container)
    protected FrameLayout mealPlansContainer;
    @BindView(R.id.activity_with_recipe_fragment_container)
    protected FrameLayout recipeContainer;
    /**
     * Selected meal plan id from the last profile callback. It is read again when the meal plans
     * button is clicked, so it stays null until the profile arrives.
     */
    private String mealPlanId;
    private boolean showOverlay = false;
    /**
     * Plan index used for the list when isCalorieMama() is false.
     */
    private static final int IHR_DEFAULT_PLAN_INDEX = 8;
    private static String SHOW_OVERLAY = "ShowOverlay";
    /**
     * Static, so the guard carries across instances. It is reset in onDestroyView and onRetrieved
     * so that a fresh view gets its child fragments created again.
     */
    private static boolean mealPlanfragmentCalled;
    private static boolean recipefragmentCalled;

    /**
     * The MEAL_PLAN_ID extra may be absent, in which case getStringExtra yields null and the list
     * path is taken. This does not update mealPlanId, so a later meal plans click still uses the
     * profile's id.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String message = intent.getStringExtra("MEAL_PLAN_ID");
                setuCurrentFragment(message);
            }
        }
    };

    public static MealPlansCompositeFragment newInstance() {
        return new MealPlansCompositeFragment();
    }

    public static MealPlansCompositeFragment newInstance(boolean showOverlay) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_OVERLAY, showOverlay);
        MealPlansCompositeFragment fragment = new MealPlansCompositeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * An id that TextUtils.isEmpty accepts shows the plan list, created only while
     * mealPlanfragmentCalled is unset, together with the tab bar. A non-empty id always replaces
     * the pane with that plan's detail, hides the tab bar and clears the flag, so a later empty id
     * rebuilds the list. Either way the meal-plan pane becomes visible and the recipes pane is
     * hidden.
     */
    private void setuCurrentFragment(String message) {
        if (TextUtils.isEmpty(message)) {
            if (!mealPlanfragmentCalled) {
                mealPlanfragmentCalled = true;
                if (showOverlay) {
                    showFragment(MealPlansFragment.newInstance(getDefaultPlanIndex(),showOverlay), R.id.activity_with_mealplan_fragment_container);
                } else {
                    showFragment(MealPlansFragment.newInstance(getDefaultPlanIndex()), R.id.activity_with_mealplan_fragment_container);
                }
            }
            layout.setVisibility(View.VISIBLE);
            recipes.setVisibility(View.GONE);
        } else {
            mealPlanfragmentCalled = false;
            showFragment(MealPlanDetailFragment.newInstance(message, true), R.id.activity_with_mealplan_fragment_container);
            layout.setVisibility(View.GONE);
            recipes.setVisibility(View.VISIBLE);
            // The label text is the icon glyph stored under "knowledge_base", and tapping the
            // label opens MealPlansRecipeActivity.
            recipes.setText(ArgusIconMap.getInstance().get("knowledge_base"));
            recipes.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        mealPlansContainer.setVisibility(View.VISIBLE);
        recipeContainer.setVisibility(View.GONE);
    }

    /**
     * isCalorieMama() returns false, so this yields IHR_DEFAULT_PLAN_INDEX, which is 8.
     */
    private int getDefaultPlanIndex() {
        return isCalorieMama() ? 0 : IHR_DEFAULT_PLAN_INDEX;
    }

    private boolean isCalorieMama() {
        return false;
    }

    private void showFragment(Fragment mealPlansFragment, int activity_with_mealplan_fragment_container) {
        // Replaces any child already in the container and commits synchronously, so the new child
        // exists before the visibility changes that follow. Allowing state loss means it does not
        // throw after the state has been saved.
        getChildFragmentManager().beginTransaction().replace(activity_with_mealplan_fragment_container, mealPlansFragment).commitNowAllowingStateLoss();
    }

    @Override
    public void onAttachFragment(final Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Posted to the current thread's looper so the check runs after the attach call returns. A
        // child that still has no view at that point never gets the hint from here.
        new Handler().post(() -> {
            if (childFragment.getView() != null) {
                childFragment.setUserVisibleHint(true);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_meal_plans_composite, container, false);
        // Arguments are absent when built with the no-argument newInstance, which leaves the
        // overlay off.
        showOverlay = getArguments() != null ? getArguments().getBoolean(SHOW_OVERLAY) : false;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before mealPlansSelected and the listeners below touch them.
        ButterKnife.bind(this, getView());
        // Unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("SELECTED_MEAL_EVENT"));
        // The profile arrives through onRetrieved, which then fills the meal-plan pane.
        retrieveProfile();
        mealPlansSelected();
        // Click meal plans button
        mealPlansButton.setOnClickListener(clicked -> {
            if (!mealPlansButton.isSelected()) {
                mealPlansSelected();
            }
            // Re-runs the pane choice with the profile's id, so the click returns to either the
            // list or the selected plan's detail.
            setuCurrentFragment(mealPlanId);
        });
        recipesButton.setOnClickListener(clicked -> {
            // Click recipes button.
            if (!recipesButton.isSelected()) {
                mealPlansButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                recipesButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
                recipesButton.setSelected(true);
                recipesView.setBackgroundResource(R.drawable.extra_rounded_premium_btn);
                UiUtils.changeDrawableBackground(recipesView, getActivity(), R.color.white);
                mealPlansView.setBackgroundResource(0);
                mealPlansView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                mealPlansButton.setBackgroundResource(0);
                mealPlansButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                mealPlansButton.setSelected(false);
            }
            // The recipes fragment is created at most once while the flag is set. Later clicks
            // only swap which container is visible.
            if (!recipefragmentCalled) {
                recipefragmentCalled = true;
                showFragment(RecipesFragment.newInstance(true), R.id.activity_with_recipe_fragment_container);
            }
            mealPlansContainer.setVisibility(View.GONE);
            recipeContainer.setVisibility(View.VISIBLE);
        });

        // Click label to go to Knowledgebase
        recipes.setOnClickListener(clicked -> MealPlansRecipeActivity.start(getActivity()));
    }

    /**
     * Highlights the meal plans button and clears the recipes button's background. The recipes
     * click handler applies the mirror image of this styling.
     */
    private void mealPlansSelected() {
        mealPlansButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
        recipesButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        mealPlansView.setBackgroundResource(R.drawable.extra_rounded_premium_btn);
        UiUtils.changeDrawableBackground(mealPlansView, getActivity(), R.color.white);
        mealPlansButton.setSelected(true);
        recipesView.setBackgroundResource(0);
        recipesView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        recipesButton.setBackgroundResource(0);
        recipesButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        recipesButton.setSelected(false);
    }

    private void retrieveProfile() {
        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        userProfileRetriever.retrieveFromProfileRepository();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recipefragmentCalled = false;
        mealPlanfragmentCalled = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // The flags are cleared before the attach check, so the next pane fill recreates the list
        // even when this callback returns early.
        mealPlanId = userProfile.getSelectedMealPlan();
        mealPlanfragmentCalled = false;
        recipefragmentCalled = false;
        // The callback can arrive after the fragment has left its activity. In that case only the
        // id is stored.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        setuCurrentFragment(mealPlanId);
    }
}
