/*
 * Drives the detailed-setup screen. onCreate subscribes to the test profile repository's user
 * stream. Each emitted profile is stored, wrapped in a new SettingsHelper and pushed to the view.
 * It is then compared with the saved goal weight to build the goal-plan line and an estimated
 * finish date, and the back arrow is set up. The subscription lives in a CompositeDisposable that
 * onDestroy clears.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.UnitsConversionUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DetailedSetUpPresenter implements DetailedSetUpContract.Presenter {
    private DetailedSetUpContract.View view;
    private UserProfile mUserProfile;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private UserProfileRetriever profileRetriever;
    private final CompositeDisposable dispsoable = new CompositeDisposable();

    private SettingsHelper mSettingsHelper;

    public DetailedSetUpPresenter(Context context,
                                  DetailedSetUpContract.View view,
                                  SharedPreferences sharedPreferences,
                                  UserProfileRetriever profileRetriever,
                                  SettingsHelper settingsHelper) {

        mContext = context;
        this.view = view;
        mSharedPreferences = sharedPreferences;
        this.profileRetriever = profileRetriever;
        mSettingsHelper = settingsHelper;
    }

    @Override
    public void onCreate() {

        // The callback runs on every emission, so each new profile rebuilds the helper and
        // re-renders the goal line and settings rows.
        dispsoable.add(
                TestProfileRepositoryImpl.INSTANCE.getUser().subscribe((UserProfile user) -> {
                    mUserProfile = user;

                    // This replaces whatever helper the constructor received.
                    mSettingsHelper = new SettingsHelper(mUserProfile, mContext);
                    view.updateUserProfile(mUserProfile);

                    compareWeightValue();
                    view.initBackArrow();
                })
        );
    }

    private void compareWeightValue() {
        NumberFormatUtils.newInstance().setMaximumFractionDigits(1);
        Float f1 = Float.valueOf((float)mUserProfile.getWeightOrDefault());
        // The saved goal weight defaults to 0 when nothing was stored, which makes it differ from
        // any nonzero current weight.
        Float f2 = mSharedPreferences.getFloat("calorie_gain_lose_weight", 0);

        // With current weight 80 and goal 75, the result is negative and the goal line is shown.
        // The line is visible whenever the two differ in either direction and hidden only when
        // they are exactly equal.
        int result = Float.compare(f2, f1);
        // The date is computed before branching, so it is passed even when the line is hidden.
        String dateValue = getDateValue(f2);

        if (result > 0) {
            Log.i("f1 is greater than f2");
            view.updateGoalPlanView(View.VISIBLE, f2, dateValue, mUserProfile);
        } else if (result < 0) {
            Log.i("f1 is less than f2");
            view.updateGoalPlanView(View.VISIBLE, f2, dateValue, mUserProfile);
        } else {
            Log.i("f1 is equal to f2");
            view.updateGoalPlanView(View.GONE, f2, dateValue, mUserProfile);
        }

        // This triggers the view's explanation text and populates the settings rows.
        view.setGoalTextValue();
    }

    private String getDateValue(Float f2) {
        // The weekly rate defaults to 0.5. For imperial users it is taken as pounds and converted
        // to kilograms, to match the weights used below.
        double weeklyRate = mSharedPreferences.getFloat("calories_per_week", 0.5f);

        if (mUserProfile.getUnits() == UnitsType.IMPERIAL) {
            weeklyRate = UnitsConversionUtils.poundsToKilograms(weeklyRate);
        }

        double goalWeight = (f2);
        double startWeight = mUserProfile.getWeightOrDefault();
        double weightDifference = Math.abs(goalWeight - startWeight);
        // Example: start 80, goal 75, rate 0.5 gives 5 / 0.5 * 7 = 70 days. Equal weights with a
        // zero rate give NaN, which Math.round turns into 0 days.
        long daysToEnd = Math.abs(Math.round(weightDifference / weeklyRate * 7));
        // The days are converted to milliseconds in long arithmetic, because daysToEnd is a long,
        // and added to the current time.
        Date day = new Date(new Date().getTime() + daysToEnd * 60 * 60 * 24 * 1000);
        String dayNo = DateUtils.getFormatedDateString(day, "dd");
        String month = DateUtils.getFormatedDateString(day, "MMM");
        String suffix = suffixForDayInDate(day);
        // The format string receives the day number, then its ordinal suffix, then the short month
        // name.
        return String.format(mContext.getString(R.string.goal_body_detail_date_format), dayNo, suffix, month);
    }

    private String suffixForDayInDate(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The 11th to 13th take "th" despite ending in 1 to 3; for example 12 gives "th" and 22
        // gives "nd".
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    @Override
    public void onDestroy() {
        // clear() disposes the pending subscription, so a late profile emission cannot reach the
        // nulled view.
        dispsoable.clear();
        view = null;
        profileRetriever = null;
        mSettingsHelper = null;
    }
}
