package com.tellalio.android.argus.calories.fragment;

import android.os.Bundle;

import java.util.Date;

/**
 * The food diary of the calories tab and of the nutrition screen: the day's foods by meal under the
 * budget charts. A day without macros keeps the pager on the calories chart (no swipe to the empty
 * macro pie).
 */
public class FoodDiaryFragment extends ConsumedCaloriesDiaryFragment {

    public static FoodDiaryFragment newInstance() {
        FoodDiaryFragment fragment = new FoodDiaryFragment();
        Bundle args = new Bundle();
        args.putSerializable(CURRENT_DATE_KEY, new Date());
        fragment.setArguments(args);
        fragment.setRetainInstance(false);
        return fragment;
    }

    @Override
    protected void showOnePage() {
        if (dashboardPagerAdapter != null) {
            dashboardPagerAdapter.setNumberOfPages(1);
        }
        if (dashboardViewPager != null) {
            dashboardViewPager.setCurrentItem(0);
            // Swipes are swallowed, so the macro page stays out of reach.
            dashboardViewPager.setOnTouchListener((v, event) -> true);
        }
    }
}
