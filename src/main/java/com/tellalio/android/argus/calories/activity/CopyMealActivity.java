/*
 * Copies the food items passed in the intent into a calories check-in for a chosen meal type and
 * day. onCreate reads the "data" wrapper and the food type extra, highlights the matching meal
 * button and starts loading the user profile, whose callback adds the date option. Tapping save
 * binds the check-ins sync service, and onServiceConnected then queries that day's
 * consumed-calories check-ins. The query listener puts the items under the current meal type into
 * the first check-in found or a new one, hands it to the sync API and finishes. mFoodType and
 * mDateValue are shared between the UI callbacks and these later service callbacks, so their
 * values at callback time decide the result.
 */
package com.tellalio.android.argus.calories.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CopyMealActivity extends AppCompatActivity implements OptionsFragment.OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {
    private static final String LOG_TAG = CopyMealActivity.class.getSimpleName();
    private static final String SAVED_INSTANCE_USES_DEFAULT_PROFILE = "DefaultUserProfileUsed";
    /**
     * Intent extra naming the meal type that is selected when the screen opens.
     */
    private static final String FOOD_TYPE_EXTRA_KEY = "food_type";

    private Context mApplicationContext;
    private UserProfileRetriever mUserProfileRetriever;
    /**
     * Items taken from the incoming DataWrapper; their remote ids are cleared just before they are
     * written into the check-in.
     */
    private List<FoodSearchData> mDataRecipeItems = new ArrayList<>();

    /**
     * Meal type to items map handed to CaloriesManager.updateCheckin; it gets one entry, keyed by
     * mFoodType, when the query results arrive.
     */
    private HashMap<String, List<FoodSearchData>> mSelectedData = new HashMap<>();
    /**
     * Starts as the intent extra in whatever case it was sent, then becomes the lower-case name of
     * each radio choice.
     */
    private String mFoodType;
    private ServiceConnection mServiceConnection;
    /**
     * Set on the first save tap and never cleared; onDestroy unbinds only when it is true.
     */
    private boolean mServiceBound;

    /**
     * Date picked through option 4; stays null until the user picks one and is then filled with
     * the current date when the service connects.
     */
    private Date mDateValue;
    /**
     * Highlighted meal button; updateRadioButtonBackground compares buttons with it by reference.
     */
    private RadioButton mActive;

    /**
     * Runs when the profile arrives; it returns early once the activity is gone or finishing,
     * because build touches views and fragments. mSettingsHelper is created only here, so
     * onOptionValueLaunchUri needs the profile to have arrived first.
     */
    @Override
    public void onRetrieved(UserProfile userProfile) {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return;
        }
        mSettingsHelper = new SettingsHelper(userProfile, this);
        build();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_copy_meal);
        TextView mTitle;
        mUserProfileRetriever = new UserProfileRetriever();
        mUserProfileRetriever.setRetrieveListener(this);
        mUserProfileRetriever.retrieveFromProfileRepository();
        // Created once; onDestroy nulls it, and both service callbacks check for null to stop work
        // after destruction.
        mServiceConnection = new ServiceConnectionImplementation();
        mApplicationContext = getApplicationContext();

        mTitle = (TextView) findViewById(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview);
        initBackArrow();
        FillingView toolbarBlue =(FillingView)findViewById(R.id.main_menu_toolbars); toolbarBlue.setVisibility(View.VISIBLE);
        toolbarBlue.setBackgroundColor(ContextCompat.getColor(this, R.color.calories_color));

        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color),
                ContextCompat.getColor(this, R.color.calories_color));
        mTitle.setText(getString(R.string.copy_meal));

        final RadioButton breakfast = (RadioButton) findViewById(R.id.radio_button_breakfast);
        final RadioButton lunch = (RadioButton) findViewById(R.id.radio_button_lunch);
        final RadioButton dinner = (RadioButton) findViewById(R.id.radio_button_dinner);
        final RadioButton snack = (RadioButton) findViewById(R.id.radio_button_snack);
        Bundle bund = getIntent().getExtras();
        // The intent must carry a "data" DataWrapper; only its list may be null, in which case
        // nothing is copied.
        DataWrapper mdata = (DataWrapper) getIntent().getSerializableExtra("data");
        if (mdata.getList() != null) {
            mDataRecipeItems.addAll(mdata.getList());

        }
        // mFoodType must be non-null by the match below, so callers are expected to supply this
        // extra.
        if (bund.containsKey(FOOD_TYPE_EXTRA_KEY))
            mFoodType = bund.getString(FOOD_TYPE_EXTRA_KEY);
        TextView save = findViewById(R.id.activity_save);
        // Each tap issues a new bind request; the copy runs from onServiceConnected, not here.
        // The binding is released in onDestroy.
        save.setOnClickListener(view -> {
            mServiceBound = true;
            bindService(new Intent(this, CheckInsSyncService.class), mServiceConnection, Context.BIND_AUTO_CREATE |
                    Context.BIND_IMPORTANT | Context.BIND_ABOVE_CLIENT);
        });

        RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radio_group);
        final List<RadioButton> radioButtons = Arrays.asList(breakfast, lunch, dinner, snack);
        // Matching ignores case, so "Lunch" or "LUNCH" selects the lunch button.
        if (mFoodType.equalsIgnoreCase("breakfast")) {
            mActive = breakfast;
        } else if (mFoodType.equalsIgnoreCase("lunch")) {
            mActive = lunch;
        } else if (mFoodType.equalsIgnoreCase("dinner")) {
            mActive = dinner;
        } else if (mFoodType.equalsIgnoreCase("snack")) {
            mActive = snack;
        }

        mActive.setBackgroundColor(ContextCompat.getColor(this, R.color.calories_color));
        mActive.setTextColor(ContextCompat.getColor(this, R.color.white));
        updateRadioButtonBackground(radioButtons);
        // Maps the checked id to its button and a lower-case meal name; an unknown id falls back
        // to breakfast. The name set here is what the query callback later uses as the map key.
        radiogroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_button_breakfast:
                    mActive = breakfast;
                    mFoodType = "breakfast";
                    break;
                case R.id.radio_button_lunch:
                    mActive = lunch;
                    mFoodType = "lunch";
                    break;
                case R.id.radio_button_dinner:
                    mActive = dinner;
                    mFoodType = "dinner";
                    break;
                case R.id.radio_button_snack:
                    mActive = snack;
                    mFoodType = "snack";
                    break;
                default:
                    mActive = breakfast;
                    mFoodType = "breakfast";
                    break;
            }
            updateRadioButtonBackground(radioButtons);
        });
    }


    /**
     * Active button gets a calories-coloured background with white text; every other button gets
     * grey with calories-coloured text, so a single call repaints the whole group.
     */
    private void updateRadioButtonBackground(List<RadioButton> buttons) {
        for (RadioButton button : buttons) {
            int color = ContextCompat.getColor(this, button == mActive ? R.color.calories_color : R.color.grey_color);
            int txtColor = ContextCompat.getColor(this, button == mActive ? R.color.white : R.color.calories_color);
            button.setBackgroundColor(color);
            button.setTextColor(txtColor);
        }
    }

    /**
     * Shows the arrow_left glyph from the icon map and closes the screen on tap.
     */
    private void initBackArrow() {
        CenteredCustomFontView backArrow = (CenteredCustomFontView) findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        backArrow.setOnClickListener(view -> finish());
    }

    /**
     * Does nothing until the sync service has connected. Queries "consumedcalories" check-ins for
     * the day that CaloriesManager.countTimeStampInDays derives from the date's milliseconds;
     * results arrive in mOnQueryResultsListener.
     */
    void copyMealData(Date date) {
        if (mCheckInsSyncService != null) {
            mCheckInsSyncService.queryCheckInsByTypeAsynchronously("consumedcalories", null,
                    CaloriesManager.countTimeStampInDays(date.getTime(), null), mOnQueryResultsListener);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Detaches the fragment listener, unbinds only if save was tapped, and nulls the connection so
     * a later disconnect does not rebind.
     */
    @Override
    protected void onDestroy() {
        setOnOptionValueChangeListenerToFragments(null);
        if (mServiceBound) {
            unbindService(mServiceConnection);
        }
        mServiceConnection = null;
        mUserProfileRetriever = null;
        mSettingsHelper = null;
        super.onDestroy();
    }

    /**
     * The listener is attached on each resume and removed only in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setOnOptionValueChangeListenerToFragments(this);
    }


    /**
     * Sets the listener for "value has changed" event of the specified Fragment.
     */
    private void setOnOptionValueChangeListenerToFragmentWithId(final int id, final OptionsFragment.OnOptionValueChangeListener listener) {
        // When the layout holds no fragment with this id, nothing is set.
        final OptionsFragment fragment = (OptionsFragment) getSupportFragmentManager().findFragmentById(id);
        if (fragment != null) {
            fragment.setOnOptionValueChangeListener(listener);
        }
    }

    private void setOnOptionValueChangeListenerToFragments(final OptionsFragment.OnOptionValueChangeListener listener) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_setup_detail, listener);
    }

    /**
     * Runs only when the settings fragment exists; it adds the date option and shows the current
     * date on the button. mDateValue stays null here and is later treated as the current date, so
     * the label and the copied day agree unless the user picks another date.
     */
    private void build() {
        final SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_setup_detail);
        if (settingsFragment != null) {
            mSettingsHelper.addDate(settingsFragment);
            final TextView textView = findViewById(R.id.text_view_name);
            textView.setText(getString(R.string.date));
            final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            final String currentDate = sdf.format(new Date());
            final Button button = findViewById(R.id.action_date);
            button.setText(currentDate);
        }
    }


    /**
     * Called when a value of an option changes.
     *
     * @param fragment The fragment that contains that option.
     */
    @Override
    public void onOptionValueChanged(OptionsFragment fragment, final int optionId, final Object previousValue, final Object newValue) {

        // Option 4 is the date option
        if (optionId == 4) {
            // Option 4 delivers a Date; it updates the button label in the same "dd MMM yyyy" form
            // as build and keeps the value for the next service connection.
            final Date date = (Date) newValue;
            final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            final String currentDate = sdf.format(date);

            final Button button = findViewById(R.id.action_date);
            button.setText(currentDate);
            this.mDateValue = date;
        }

    }

    private SettingsHelper mSettingsHelper;

    @Override
    public boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri uri_ignored) {
        // Delegates to the helper created in onRetrieved.
        return mSettingsHelper.onOptionValueLaunchUri(fragment, optionId, uri_ignored);
    }

    private class ServiceConnectionImplementation implements android.content.ServiceConnection {

        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder serviceBinder) {

            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");

            // A null connection means the activity was destroyed, so no copy is started.
            if (mServiceConnection != null) {
                // Cached so that copyMealData can reach the service.
                final CheckInsSyncService sensorsSyncService = mCheckInsSyncService = ((CheckInsSyncServiceBinder) serviceBinder).getService();
                if (sensorsSyncService != null) {

                    // With no date picked, the copy goes to the current day, matching the label
                    // set in build.
                    if (mDateValue == null) {
                        Date today = new Date();
                        mDateValue = today;
                    }
                    copyMealData(mDateValue);


                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");

            // Cleared so copyMealData does nothing until a new binding connects.
            mCheckInsSyncService = null;
            // Rebinds through the application context unless onDestroy has already nulled the
            // connection.
            if (mServiceConnection != null) {
                mApplicationContext.bindService(new Intent(mApplicationContext, CheckInsSyncService.class), mServiceConnection,
                        Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT | Context.BIND_ABOVE_CLIENT);
            }
        }

    }

    //**************************************
    // Fields.
    //**************************************

    private CheckInsSyncService mCheckInsSyncService;

    //**************************************
    // Listeners.
    //**************************************

    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> mOnQueryResultsListener
            = new CheckInsSyncService.OnQueryResultsListener<CheckInsCursor>() {

        // Uses only the first row of the result as the base check-in, copying its primary and
        // secondary values into a new CheckIn. The cursor is closed in the finally block even if
        // reading the row throws.
        @Override
        public void onQueryResults(final CheckInsCursor checkInsCursor) {

            CheckIn checkIn = null;

            if (checkInsCursor != null) {
                try {
                    if (checkInsCursor.getCount() > 0) {

                        final ICheckIn ckInVal = checkInsCursor.getObjectAtPosition(0);
                        if (ckInVal != null) {
                            checkIn = new CheckIn(ckInVal.getPrimaryValues(), ckInVal.getSecondaryValues());
                        }
                    }
                } finally {
                    if (!checkInsCursor.isClosed()) {
                        checkInsCursor.close();
                    }
                }
            }

            // With no check-in for that day, a fresh one is created for mDateValue.
            if (checkIn == null) {
                checkIn = CaloriesManager.createCheckinForFood(mDateValue);
            }
            // The items go under the meal type that is current when the results arrive, so a radio
            // change between the tap and the callback decides which meal receives them.
            // The copies are new entries of that day, so they get remote ids of their own rather
            // than replacing the entries they were copied from.
            for (FoodSearchData item : mDataRecipeItems) {
                item.setRemoteId(null);
            }
            // Replaces any earlier entry for the same meal type, so the map holds the whole item
            // list under the current type.
            mSelectedData.put(mFoodType, mDataRecipeItems);
            CaloriesManager.updateCheckin(checkIn, mSelectedData);
            CheckinSyncServiceAPI.createOrUpdateCheckin(mApplicationContext, checkIn);
            // Closes the screen right after handing the check-in to the sync API, without waiting
            // for it to be stored.
            finish();


        }
    };

}
