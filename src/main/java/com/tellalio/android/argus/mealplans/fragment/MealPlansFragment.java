/*
 * Shows the meal plans in a horizontally paged ViewPager, one HorizontalMealPlanFragment per plan,
 * with an animated header image and a button for the meal plan test. setupUi binds the views,
 * builds the adapter and creates a MealPlansPresenter. The presenter then drives the screen
 * through the MealPlansContract.View callbacks: progress, plan list, current plan, test button
 * text and test result. Page selections are reported back to the presenter. A local
 * "mealPlanDataChanged" broadcast, registered in onViewCreated and unregistered in onDestroyView,
 * asks the presenter to handle a new test result. When a list arrives, the pager jumps to the
 * profile's suggested plan, or to the first plan if none matches.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.mealplans.MealPlansContract;
import com.tellalio.android.argus.mealplans.MealPlansPresenter;
import com.tellalio.android.argus.mealplans.activity.MealPlanTestActivity;
import com.tellalio.android.argus.mealplans.details.LazyFragment;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MealPlansFragment extends LazyFragment implements MealPlansContract.View {
    private static String PAGER_POSITION = "PagerPosition";
    private static String SHOW_OVERLAY = "ShowOverlay";
    private int pagerPosition;
    private MealPlansContract.Presenter presenter;
    @BindView(com.tellalio.android.caloriesbuddy.R.id.viewpager)
    protected ViewPager mViewPager;
    @BindView(R.id.full_screen_progress)
    protected View progress;
    @BindView(R.id.takeMealPlan)
    protected RelativeLayout mealPlanTest;
    @BindView(com.tellalio.android.caloriesbuddy.R.id.mealPlanTestButtonText)
    protected TextView mealPlanTestButtonText;
    @BindView(R.id.imageview)
    protected ImageView bgHeaderImage;
    private CustomFragmentPagerAdapter customFragmentPageAdapter;
    /**
     * Latest plan from showCurrentMealPlan, whose image the header animation loads. It stays null
     * until the presenter reports a plan.
     */
    private MealPlanData mMealPlanData;
    private boolean showOverlay = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check covers a broadcast that arrives before setupUi has created the
            // presenter.
            if ("mealPlanDataChanged".equals(intent.getAction()) && presenter != null) {
                // Let the presenter react to the new test result.
                presenter.onTestResult();
            }
        }
    };

    public static MealPlansFragment newInstance() {
        Bundle args = new Bundle();

        MealPlansFragment fragment = new MealPlansFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MealPlansFragment newInstance(final int pagerPosition, boolean showOverlay) {
        Bundle args = new Bundle();
        args.putInt(PAGER_POSITION, pagerPosition);
        args.putBoolean(SHOW_OVERLAY, showOverlay);
        MealPlansFragment fragment = new MealPlansFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MealPlansFragment newInstance(final int pagerPosition) {
        Bundle args = new Bundle();
        args.putInt(PAGER_POSITION, pagerPosition);
        MealPlansFragment fragment = new MealPlansFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void showOverLay(Context context) {
        // Full-screen translucent dialog. It is opened from showMealPlans each time a list arrives
        // while showOverlay is set.
        new OverlayDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen).show();
    }

    @Override
    public void setProgressVisible(boolean isVisible) {
        progress.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMealPlans(List<MealPlanData> mealPlansDataList, final UserProfile userProfile) {
        if (showOverlay) {
            showOverLay(getActivity());
        }
        // The cast requires the presenter to pass an ArrayList; any other List type throws
        // ClassCastException here.
        customFragmentPageAdapter.setMealPlans((ArrayList<MealPlanData>) mealPlansDataList);
        customFragmentPageAdapter.notifyDataSetChanged();
        loadViewPager(userProfile);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Scroll callbacks fire repeatedly during a swipe, and each one schedules the
                // header animation 200 ms later.
                new Handler().postDelayed(() -> startAnimation(), 200);
            }

            @Override
            public void onPageSelected(int i) {
                // Tells the presenter which plan now sits at the selected page.
                presenter.onPlanChanged(customFragmentPageAdapter.getMealPlan(i));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * If the suggested plan is found, the pager moves to it, and the header image comes from that
     * same plan.
     */
    private void loadViewPager(UserProfile userProfile) {
        // Falls back to page 0 when no plan matches, which requires at least one plan in the
        // adapter.
        int selectedPlanIndex = getSelectedPlanIndex(userProfile);
        if (selectedPlanIndex > -1 && mViewPager != null) {
            setCurrentMealPlanITem(selectedPlanIndex);
            String imageUrl = customFragmentPageAdapter.getMealPlan(selectedPlanIndex).getImageUrl();
            PicassoImageLoader.getInstance().load(imageUrl).into(bgHeaderImage);
        } else {
            setCurrentMealPlanITem(0);
            String imageUrl = customFragmentPageAdapter.getMealPlan(0).getImageUrl();
            PicassoImageLoader.getInstance().load(imageUrl).into(bgHeaderImage);
        }
    }

    /**
     * Linear search for the plan whose id equals the profile's suggested plan. For example, plans
     * with ids A, B and C and suggestion C give 2, and no match gives -1. A plan with a null id
     * throws on equals.
     */
    private int getSelectedPlanIndex(UserProfile userProfile) {
        for (int i = 0; i < customFragmentPageAdapter.getCount(); i++) {
            if (customFragmentPageAdapter.getMealPlan(i).getId().equals(userProfile.getSuggestedMealPlan())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void showCurrentMealPlan(MealPlanData currentMealPlan) {
        mMealPlanData = currentMealPlan;
    }

    @Override
    public void setTestTaken(boolean taken) {
        // The flag is ignored, and the test screen is opened either way.
        MealPlanTestActivity.start(getActivity());

    }

    @Override
    public void showTestResult(UserProfile userProfile) {
        // Moves the pager only when the adapter exists and the suggested plan is among the loaded
        // plans. Unlike loadViewPager, it does not reload the header image.
        if (customFragmentPageAdapter != null) {
            int selectedPlanIndex = getSelectedPlanIndex(userProfile);
            if (selectedPlanIndex > -1 && mViewPager != null) {
                setCurrentMealPlanITem(selectedPlanIndex);
            }
        }
    }

    private void setCurrentMealPlanITem(int index) {
        mViewPager.setCurrentItem(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meal_plans, container, false);
        showOverlay = getArguments() != null ? getArguments().getBoolean(SHOW_OVERLAY) : false;
        // Without arguments this is -1. With arguments that lack the key, as from newInstance(),
        // Bundle.getInt gives 0.
        pagerPosition = getArguments() != null ? getArguments().getInt(PAGER_POSITION) : -1;
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("mealPlanDataChanged"));
    }

    @Override
    protected void setupUi(LayoutInflater layoutInflater, View view) {
        // Views are bound here rather than in onViewCreated, and the adapter and presenter set up
        // below rely on them.
        ButterKnife.bind(this, getView());
        initAdapter();
        UiUtils.changeDrawableBackground(mealPlanTest, getActivity(), R.color.meal_plan_color);
        presenter = new MealPlansPresenter(getActivity(), this);
        // Called after initAdapter, so any callback from it finds the adapter already in place.
        presenter.onViewCreated();
        mealPlanTest.setOnClickListener(clicked -> {
            presenter.onTakeTest();
        });
        // These following lines are used for showing mealpager menu completely.
        mViewPager.setClipToPadding(false);
        // Side padding combined with clipToPadding off lets neighbouring pages show at the edges.
        mViewPager.setPadding(getResources().getDimensionPixelOffset(R.dimen.mealpager_margin), 0,
                getResources().getDimensionPixelOffset(R.dimen.mealpager_margin), 0);
    }

    private void initAdapter() {
        // The child fragment manager scopes the page fragments to this fragment.
        customFragmentPageAdapter = new CustomFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(customFragmentPageAdapter);
    }

    @Override
    public void showMealPlanTestButtonText(boolean retest) {
        if (retest) {
            mealPlanTestButtonText.setText(R.string.meal_test_retake_text);
        } else {
            mealPlanTestButtonText.setText(R.string.meal_test_not_sure_text);
        }
    }

    private void startAnimation() {
        // Skips the animation when the fragment is detached or its activity is finishing. The same
        // check repeats in each later callback, since those run after delays.
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }
        // First stage: slides the header to the start offset over 400 ms, and its end starts the
        // second stage.
        bgHeaderImage.animate().y(getResources().getDimensionPixelOffset(R.dimen.relativeview_startmarginmealplan)).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (ContextUtils.isDetachedOrAttachedToFinishing(MealPlansFragment.this)) {
                    return;
                }
                // Second stage: animates an int from the start offset to the top margin over 400
                // ms, applied as translationY on each frame.
                final ValueAnimator valueAnimator = ValueAnimator.ofInt(getResources().getDimensionPixelOffset(R.dimen.relativeview_startmarginmealplan), getResources().getDimensionPixelOffset(R.dimen.animate_margin_top));
                valueAnimator.setDuration(400);
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The update listener is attached when the animator starts. Each frame
                        // also prefetches the current plan's image into Picasso's cache.
                        valueAnimator.addUpdateListener(ValueAnimator -> {
                            if (mMealPlanData != null) {
                                PicassoImageLoader.getInstance().load((mMealPlanData.getImageUrl())).fetch();
                            }
                            bgHeaderImage.setVisibility(View.VISIBLE);
                            int animatedValue = (int) ValueAnimator.getAnimatedValue();
                            bgHeaderImage.setTranslationY(animatedValue);
                        });
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (ContextUtils.isDetachedOrAttachedToFinishing(MealPlansFragment.this)) {
                            return;
                        }
                        if (mMealPlanData != null) {
                            // 200 ms after the slide ends, the header shows the current plan's
                            // image.
                            new Handler().postDelayed(() -> {
                                PicassoImageLoader.getInstance().load((mMealPlanData.getImageUrl())).into(bgHeaderImage);
                            }, 200);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                valueAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the presenter is destroyed, so a late broadcast no longer reaches it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    /**
     * Pages one HorizontalMealPlanFragment per plan, built from that plan's id. setMealPlans
     * replaces the list wholesale, and the caller must then call notifyDataSetChanged.
     */
    public static class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Fragments handed out by getItem, keyed by position, and dropped in destroyItem.
         */
        private SparseArray<HorizontalMealPlanFragment> registeredFragments = new SparseArray<>();
        private final String LOG_TAG = CustomFragmentPagerAdapter.class.getSimpleName();
        private ArrayList<MealPlanData> mealPlans = new ArrayList<>();


        public CustomFragmentPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(final int position) {
            // Reuses the cached fragment for this position when there is one, otherwise creates
            // one from the id of the plan at that position.
            HorizontalMealPlanFragment horizontalMealPlanFragment = registeredFragments.get(position);
            if (horizontalMealPlanFragment == null) {
                horizontalMealPlanFragment = HorizontalMealPlanFragment.newInstance(mealPlans.get(position).getId());
            }
            registeredFragments.put(position, horizontalMealPlanFragment);

            if (horizontalMealPlanFragment == null) {
                Log.e(LOG_TAG, "item returned is null!");
            }
            return horizontalMealPlanFragment;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);
            registeredFragments.remove(position);
        }

        @Override
        public int getCount() {

            return mealPlans.size();
        }

        public void setMealPlans(final ArrayList<MealPlanData> mealPlans) {
            // Keeps the caller's list itself, not a copy, so later changes to that list show
            // through.
            this.mealPlans = mealPlans;
        }

        @Override
        public Parcelable saveState() {
            // When the superclass returns a Bundle, its "states" entry is replaced with null
            // before saving. A null result is passed through unchanged.
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                bundle.putParcelableArray("states", null);
            }
            return bundle;
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the list.
         */
        public MealPlanData getMealPlan(int i) {
            return mealPlans.get(i);
        }
    }
}
