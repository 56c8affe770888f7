/*
 * On first creation, records two check-ins: a weight check-in from the loaded profile when it has
 * a weight, and a consumed-calories check-in for the current time. Tapping the bottom layout opens
 * authentication and finishes this screen. The profile subscription is held in a
 * CompositeDisposable that is disposed in onDestroy.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.utils.UiUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Date;

public class SignMeUpActivity extends BaseCommonActivity {
    @BindView(R.id.getstartedbtn)
    protected TextView getStarted;

    @BindView(R.id.image_view)
    protected ImageView imageview;

    @BindView(R.id.bottomlayout)
    protected LinearLayout bottomlayout;
    private CompositeDisposable disposable;

    public static void start(Context context)
    {
        context.startActivity(createStartingIntent(context));
    }

    public static Intent createStartingIntent(Context context)
    {
        return new Intent(context, SignMeUpActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_me_up);

        // Created before the subscription is added to it below.
        disposable = new CompositeDisposable();
        ButterKnife.bind(this);

        // Must follow bind, since bottomlayout is a bound field.
        UiUtils.changeDrawableBackground(bottomlayout, this, R.color.white);
        // savedInstanceState is null only on a fresh start, so recreating the activity, for
        // example after rotation, does not insert the check-ins again.
        if (savedInstanceState == null) {
            disposable.add(TestProfileRepositoryImpl.INSTANCE.getUser()
                    .subscribe(userProfile -> {
                        // Profiles without a weight skip the weight check-in entirely.
                        if(userProfile.getWeight() != null) {
                            createWeightCheckin(this, userProfile);
                        }
                    }));

            // Runs on the first onCreate only, independently of the profile subscription.
            createConsumedCaloriesCheckin(this);
        }

        bottomlayout.setOnClickListener(v -> {
            AuthenticationActivity.start(
                    SignMeUpActivity.this,
                    AuthenticationActivity.Params.CLEAR_TASK,
                    AuthenticationActivity.Params.NEW_TASK,
                    AuthenticationActivity.Params.NO_ANIMATION);
            // finish runs right after the start call, so this screen does not stay behind the
            // authentication screen.
            finish();
        });
    }

    private ICheckIn createWeightCheckin(Context context, UserProfile userProfile)
    {
        // The check-in is typed "weight" and takes the profile's weight as its value; onCreate
        // ignores the returned object.
        CheckIn weightCheckin = new CheckIn("weight");
        weightCheckin.setValue(userProfile.getWeight());
        CheckinSyncServiceAPI.insertCheckin(context, weightCheckin);
        return weightCheckin;
    }

    private ICheckIn createConsumedCaloriesCheckin(Context context)
    {
        // The check-in is built for the present moment from new Date().
        CheckIn checkin = CaloriesManager.createCheckinForFood(new Date());
        CheckinSyncServiceAPI.insertCheckin(context, checkin);
        return checkin;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Disposing here stops a profile emission that has not arrived yet from inserting a weight
        // check-in for a destroyed screen.
        disposable.dispose();
    }
}
