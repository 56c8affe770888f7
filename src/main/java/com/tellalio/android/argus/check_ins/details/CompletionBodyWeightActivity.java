/*
 * The screen is opened through createIntent or startAndCreateCheckIn with a type and subtype.
 * onCreate restores the check-in from saved state, or otherwise makes a new CheckIn of that type,
 * and hosts CompletionBodyWeightFragment with an empty social data bundle. When the user accepts,
 * onCompletionFragmentSuccess copies the fragment's entered values by index into a fresh CheckIn,
 * adds the social data, and stores the check-in. It then finishes and opens the detail screen of
 * the new check-in.
 */
package com.tellalio.android.argus.check_ins.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.ValueDefinition;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.framework.DisposableActivity;

import java.util.Date;
import java.util.Map;

/**
 * Logs a check-in by its values (for example a body weight) with note, tags and privacy
 * ({@link CompletionBodyWeightFragment}). On accept the new check-in is stored and synced, and its
 * detail screen opens.
 */
public class CompletionBodyWeightActivity extends DisposableActivity
        implements CompletionBodyWeightFragment.CompletionFragmentResultListener {
    private static final String LOG_TAG = "CompletionBodyWeightActivity";

    private static final String EXTRA_TYPE = "TYPE";
    private static final String EXTRA_SUBTYPE = "SUBTYPE";
    private static final String EXTRA_CHECK_IN = "CHECK_IN";

    private ICheckIn mCheckIn;

    /**
     * Package-private and without the new-task flag, so a caller that is not an activity has to
     * add that flag itself.
     */
    static Intent createIntent(Context context, String type, String subtype) {
        Intent intent = new Intent(context, CompletionBodyWeightActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_SUBTYPE, subtype);
        return intent;
    }

    /**
     * Opens the screen for a new check-in of the type.
     */
    public static void startAndCreateCheckIn(String type, String subtype) {
        Context context = AppContextProvider.getContext();
        Intent intent = createIntent(context, type, subtype);
        // Needed because the start comes from the application context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @return the check-in being logged.
     */
    public ICheckIn getCheckIn() {
        return mCheckIn;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        String subtype = getIntent().getStringExtra(EXTRA_SUBTYPE);
        // Saved state comes first, so the intent's type matters only on the first creation.
        mCheckIn = savedInstanceState != null ? savedInstanceState.getParcelable(EXTRA_CHECK_IN) : null;
        if (mCheckIn == null) {
            // Without a type no check-in can be made, so the screen closes before it sets any
            // layout.
            if (type == null) {
                finish();
                return;
            }
            mCheckIn = new CheckIn(type, subtype);
        }
        setContentView(R.layout.activity_with_fragment);
        // Added only on first creation, because a recreated activity gets its fragment back from
        // the fragment manager. Unlike CompletionActivity, the fragment starts with an empty
        // social data bundle.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_with_fragment_container,
                            CompletionBodyWeightFragment.newInstance(new CheckInSocialDataBundle(), mCheckIn.getType(), mCheckIn.getSubtype()))
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the check-in across recreation so onCreate can restore it.
        outState.putParcelable(EXTRA_CHECK_IN, mCheckIn);
    }

    @Override
    public void onCompletionFragmentSuccess(LogUserActivityFragment logUserActivityFragment, CheckInSocialDataBundle checkInSocialDataBundle) {
        // The check-in stored is a fresh object built from the values of the one being logged.
        CheckIn checkIn = new CheckIn(mCheckIn.getPrimaryValues(), mCheckIn.getSecondaryValues());
        if (logUserActivityFragment != null) {
            // Options are keyed by the index of their value definition, so key i holds the value
            // for definitions[i]. A missing value is skipped and leaves that property as the new
            // CheckIn has it.
            Map<Integer, Object> values = logUserActivityFragment.getOptions();
            ValueDefinition[] definitions = logUserActivityFragment.getValueDefinitions();
            for (int i = 0; i < definitions.length; i++) {
                Object value = values.get(i);
                if (value == null) continue;
                ValueDefinition definition = definitions[i];
                try {
                    // A date is stored as epoch milliseconds. Dates are checked first, so the
                    // definition's value type does not matter for them.
                    if (value instanceof Date) {
                        checkIn.setProperty(definition.getTag(), Long.valueOf(((Date) value).getTime()));
                    } else if (definition.getValueType() == ValueDefinition.ValueType.DURATION) {
                        // A duration is divided by 1000 and stored as a Double; for example, 90000
                        // becomes 90.0. A value that is not a Number throws here and is caught
                        // below.
                        checkIn.setProperty(definition.getTag(), Double.valueOf(((Number) value).doubleValue() / 1000.0));
                    } else {
                        checkIn.setProperty(definition.getTag(), value);
                    }
                } catch (Exception e) {
                    // A failed value is logged and the loop moves on, so one bad entry does not
                    // stop the rest from being set.
                    Log.e(LOG_TAG, "Could not set \"" + definition.getTag() + "\" to " + value, e);
                }
            }
        }
        if (checkInSocialDataBundle != null) {
            checkInSocialDataBundle.addCheckInSocialData(checkIn);
        }
        // This screen always stores the check-in, whether or not the caller reads the result.
        CheckinSyncServiceAPI.insertCheckin(this, checkIn);
        setResult(RESULT_OK);
        finish();
        // The detail screen opens with the new check-in after this screen is finished.
        CheckinDetailActivity.start(checkIn);
    }
}
