/*
 * A two-page screen that shows a food item page and a recipe page in a view pager with a tab strip
 * and a toolbar tinted with the calories color. Pages are built from fragment definitions through
 * the child fragment manager. On each resume it moves to the recipe page after a short delay,
 * provided the activity is not finishing. A save request is forwarded to whichever page is current
 * if that page implements OnSaveListener.
 */
package com.tellalio.android.argus.calories.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.view.BasicFragmentsViewPagerAdapter;
import com.tellalio.android.argus.view.FillingView;
import com.tellalio.android.argus.view.ViewPagerTabView;

import java.util.ArrayList;

public class RecipesItemFragment extends BaseFragment implements OnSaveListener {
    private static final String LOG_TAG = RecipesItemFragment.class.getSimpleName();
    /**
     * Delay in milliseconds before onResume selects the recipe page.
     */
    private static int DELAY = 500;
    FillingView mToolbar;
    ViewPager mViewPager;
    ViewPagerTabView mViewPagerTabView;
    private BasicFragmentsViewPagerAdapter mUserActivityResolverFragmentPager;

    public static RecipesItemFragment newInstance() {
        return new RecipesItemFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root's layout_ attributes are not
        // resolved against the container. The fragment framework attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_add_recipe_items, null);

        mToolbar = (FillingView) view.findViewById(R.id.main_menu_toolbars);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mViewPagerTabView = (ViewPagerTabView) view.findViewById(R.id.view_pager_tab_view);

        // Pages are managed by this fragment's child fragment manager.
        mUserActivityResolverFragmentPager = new BasicFragmentsViewPagerAdapter(LOG_TAG, getChildFragmentManager(), getFragmentsDefinitions());
        mViewPager.setAdapter(mUserActivityResolverFragmentPager);

        mViewPagerTabView.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mToolbar.setBackgroundColor(ContextCompat.getColor(getParent(), R.color.calories_color));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page switch is posted with a delay rather than made at once. It runs on every
        // resume, so coming back to this screen always lands on the recipe page. Index 1 is the
        // recipe page because getFragmentsDefinitions adds the food items page first.
        mViewPager.postDelayed(() -> {
            // The switch is skipped when ContextUtils.isNotFinishing reports false, for example if
            // the activity is finishing by the time the delay has passed.
            if (ContextUtils.isNotFinishing(getActivity())) {
                Log.i(LOG_TAG, "onREsume : current pager position : " + mViewPager.getCurrentItem());
                mViewPager.setCurrentItem(1);
            }
        }, DELAY);

    }

    private BasicFragmentsViewPagerAdapter.FragmentDefinition newFoodItemsFragmentDefinition() {
        Bundle bundle = new Bundle();
        return new BasicFragmentsViewPagerAdapter.FragmentDefinition(getString(R.string.food_item), CaloriesFoodItemsFragment.class, bundle);
    }

    private BasicFragmentsViewPagerAdapter.FragmentDefinition newRecipeFragmentDefinition() {
        Bundle bundle = new Bundle();
        return new BasicFragmentsViewPagerAdapter.FragmentDefinition(getString(R.string.recipe), CaloriesRecipeFragment.class, bundle);
    }

    /**
     * The order of this list sets the page indices: 0 is food items and 1 is recipe. Both onResume
     * and save rely on that order.
     */
    private ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> getFragmentsDefinitions() {
        ArrayList<BasicFragmentsViewPagerAdapter.FragmentDefinition> list = new ArrayList<>();
        list.add(newFoodItemsFragmentDefinition());
        list.add(newRecipeFragmentDefinition());
        return list;
    }

    @Override
    public void save(TextView mSave, final ProgressBar mProgressBar) {
        // Only the current page is asked to save. If that page does not implement OnSaveListener,
        // the call does nothing.
        Fragment fragment = mUserActivityResolverFragmentPager.getItem(mViewPager.getCurrentItem());
        if (fragment instanceof OnSaveListener) {
            ((OnSaveListener) fragment).save(mSave, mProgressBar);
        }
    }
}
