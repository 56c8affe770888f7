/*
 * Runs the meal plan quiz screen: a full-screen activity that shows one question per page in a
 * pager the user cannot swipe or touch. A MealPlanTestPresenter, created last in onCreate, drives
 * the screen through showQuestions, which builds the pages, and showQuestion, which moves to a
 * page and updates the title and picture. Each page fragment is given the same presenter. Back and
 * close both go through onBackPressed, where the presenter gets the first chance to handle the
 * press before default handling runs. showQuestions must run before showQuestion passes a
 * preselected answer, since that path uses the adapter it creates.
 */
package com.tellalio.android.argus.mealplans.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.mealplans.CustomViewPager;
import com.tellalio.android.argus.mealplans.MealPlanTestContract;
import com.tellalio.android.argus.mealplans.MealPlanTestPresenter;
import com.tellalio.android.argus.mealplans.fragment.HorizontalMealPlanTestFragment;
import com.tellalio.android.argus.mealplans.model.Question;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.ArrayList;
import java.util.List;

public class MealPlanTestActivity extends BaseCommonActivity implements MealPlanTestContract.View {
    @BindView(R.id.imageview)
    protected ImageView mImageView;
    @BindView(R.id.cross)
    protected CenteredCustomFontView crossview;
    @BindView(R.id.main_menu_toolbar)
    protected Toolbar mToolbar;
    @BindView(R.id.questionTitle)
    protected TextView mQuestionTitle;
    /**
     * The pager id is read from a different package's R class than the other ids, so the layout
     * must use that id for the pager.
     */
    @BindView(com.tellalio.android.caloriesbuddy.R.id.viewpager)
    protected CustomViewPager mViewPager;

    /**
     * Page selected when the adapter is first attached in showQuestions; 0 is the first question.
     */
    private int currentPageItem = 0;
    private List<Question> questions;
    private MealPlanTestContract.Presenter presenter;
    private MealPlanTestActivity.CustomFragmentPagerAdapter customFragmentPageAdapter;

    /**
     * Starts the activity with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MealPlanTestActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.activity_meal_plan_test);
        // Binding must follow setContentView so the lookups find the inflated views; everything
        // below uses the bound fields.
        ButterKnife.bind(this);
        new CleverTapEventsLogger().logEvent("Meal Plan - Start Test");

        crossview.setText(ArgusIconMap.getInstance().get("close"));
        crossview.setTextColor(ContextCompat.getColor(this, R.color.white));

        // The toolbar starts hidden because the first question shows only the close cross;
        // showQuestion switches between the two.
        mToolbar.setVisibility(View.GONE);
        // Set the back arrow
        int defaultColor = ContextCompat.getColor(this, R.color.white);
        Drawable upArrow = new TintDrawableHelper(this).getControlDrawable(defaultColor, defaultColor, null, R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationIcon(upArrow);

        UiUtils.changeDrawableBackground(mViewPager, this, R.color.white);

        // The presenter is created after the views are bound, so any callback it makes from
        // onViewCreated finds the fields set.
        presenter = new MealPlanTestPresenter(this, this);
        presenter.onViewCreated();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set back and close icon click listeners
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        crossview.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void showQuestions(List<Question> questions) {
        this.questions = questions;
        customFragmentPageAdapter = new CustomFragmentPagerAdapter(getSupportFragmentManager(), questions);
        mViewPager.setAdapter(customFragmentPageAdapter);
        // Swiping is turned off and the touch listener below returns true, consuming every touch,
        // so pages change only through setCurrentItem in showQuestion.
        mViewPager.setSwipeable(false);
        mViewPager.setCurrentItem(currentPageItem);
        mViewPager.beginFakeDrag();
        mViewPager.setOnTouchListener((view, event) -> true);
        // prefetch all images to cache
        for (Question q : questions)
            PicassoImageLoader.getInstance().load(q.pictureUrl).fetch();
    }

    @Override
    public void setProgressVisible(boolean visible) {

    }

    @Override
    public void showOfflineError(Throwable t) {

    }

    @Override
    public void showQuestion(int index, Question q, String preSelect) {
        // Index 0 is the first question, so it shows the close cross; any later index shows the
        // toolbar with its back arrow instead.
        if (index == 0) {
            mToolbar.setVisibility(View.GONE);
            crossview.setVisibility(View.VISIBLE);
        } else {
            mToolbar.setVisibility(View.VISIBLE);
            crossview.setVisibility(View.GONE);
        }
        mViewPager.setCurrentItem(index);
        mQuestionTitle.setText(q.title);
        // The placeholder drawable is shown while the question's picture loads.
        PicassoImageLoader.getInstance().load(q.pictureUrl)
                .placeholder(R.drawable.cm_meal_plan_test)
                .into(mImageView);
        // A non-null preSelect restores an earlier answer on that page's fragment; this needs
        // customFragmentPageAdapter, so showQuestions must have run first.
        if(preSelect != null)
            customFragmentPageAdapter.getItem(index).setSelectedAnswer(preSelect);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // onBack returns true when the presenter handled the press; only a false result lets the
        // default back handling run.
        if (!presenter.onBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Holds one HorizontalMealPlanTestFragment per question, all built up front in the constructor
     * rather than lazily in getItem; as an inner class it can hand the activity's presenter to
     * each fragment.
     */
    public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Question> mQuestions = new ArrayList<Question>();
        private List<HorizontalMealPlanTestFragment> fragments = new ArrayList<HorizontalMealPlanTestFragment>();
        private final String LOG_TAG = CustomFragmentPagerAdapter.class.getSimpleName();

        public CustomFragmentPagerAdapter(FragmentManager fm, List<Question> questions) {
            super(fm);
            // The list passed in is kept, not copied, so clear() below also empties the activity's
            // questions list.
            this.mQuestions = questions;
            for (Question question : this.mQuestions) {
                fragments.add(HorizontalMealPlanTestFragment.newInstance(question, presenter));
            }
        }

        @Override
        public HorizontalMealPlanTestFragment getItem(int position) {
            // position must be within 0 to getCount() minus 1; outside that range the list throws
            // IndexOutOfBoundsException, and the log below covers only a null element.
            HorizontalMealPlanTestFragment fragment = fragments.get(position);
            if (fragment == null) {
                Log.e(LOG_TAG, "item returned is null!");
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count comes from mQuestions while items come from fragments; the two lists stay
            // the same length because the constructor adds one fragment per question and clear()
            // empties both.
            return mQuestions.size();
        }

        public void clear() {
            mQuestions.clear();
            fragments.clear();
        }
    }

}
