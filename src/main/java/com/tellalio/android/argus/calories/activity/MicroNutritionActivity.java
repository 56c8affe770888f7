/*
 * Shows one day's micronutrient intake against goals as the children of a single, always-expanded
 * group in an expandable list. onCreate binds CheckInsSyncService and loads the nutrient catalogue
 * without its calories entry. Once the service connects, and again on each resume or day change,
 * reloadService queries that day's "consumedcalories" check-in. The listener keeps the check-in it
 * finds, or creates one, and calls refreshData, which reads goal overrides from preferences, turns
 * the day's nutrition values into Doubles and rebuilds the adapter. mCurrentDate, mCheckin,
 * mMealDictionary, mNutritionData and nutritionRecommendedGoals are state shared between the
 * activity and every row it binds.
 */
package com.tellalio.android.argus.calories.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CaloriesNutritionData;
import com.tellalio.android.argus.api.model.CaloriesNutritionModel;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.NumberFormatUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MicroNutritionActivity extends BaseFragmentActivity {

    private static final String LOG_TAG = MicroNutritionActivity.class.getSimpleName();

    private Gson gson;
    /**
     * Gson target for the goal overrides kept in preferences: a JSON object whose myMap field maps
     * a nutrient key to its goal text.
     */
    public class MapWrapper {
        private HashMap<String, String> myMap = new HashMap<String, String>();
        public HashMap<String, String> getMyMap(){
            return myMap;
        }
    }
    /**
     * Both keys name the extras handed to EditNutritionActivity from the toolbar menu.
     */
    protected static final String NUTRITION_INFO_KEY = "NutritionInfo";
    protected static final String NUTRITION_DATA_KEY = "NutritionData";
    /**
     * Compared case-insensitively, so "Calories" or "CALORIES" entries are dropped from the list
     * as well.
     */
    private static final String CALORIE_KEY = "calories";
    /**
     * Preference entry holding the MapWrapper JSON that refreshData reads.
     */
    private static final String MICRO_NUTRITION_PERCENTAGE_KEY = "argus_macronutrient_percentage";

    private CheckInsSyncService mCheckInsSyncService;
    private ServiceConnection mServiceConnection;
    private ExpandableListView mMainView;
    private CaloriesEditEntryAdapter mAdapter;

    private FillingView mToolbar;
    private Context mApplicationContext;
    private TextView mLblDate;
    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> mOnQueryResultsListener;

    private CheckIn mCheckin;
    private CenteredCustomFontView mBtnNext;
    private CenteredCustomFontView mBtnPrevious;
    private CaloriesNutritionModel mNutritionData;

    /**
     * Consumed amount per nutrient key for the loaded day, taken from the check-in's "nutrition"
     * property. It stays null until a check-in with that property is read, and reloadNutritionDic
     * rewrites its values as Doubles.
     */
    private Map<String, Number> mMealDictionary;

    public Date getDate() {
        return mCurrentDate;
    }

    public void setDate(Date mCurrentDate) {
        this.mCurrentDate = mCurrentDate;
    }

    /**
     * Starts at the current time; onCreate replaces it with the DATE_KEY extra, and the day
     * buttons move it one day at a time.
     */
    private Date mCurrentDate = new Date();

    private SharedPreferences mSharedPreferences;
    private MapWrapper wrapper;

    /**
     * Intent extra carrying the day to show, in epoch milliseconds.
     */
    private final String DATE_KEY = "DATE_KEY";


    /**
     * Goal overrides by nutrient key. The map stays empty until preferences yield a parsed
     * wrapper, and it keeps the previous overrides when the stored text parses to null.
     */
    private HashMap<String, String> nutritionRecommendedGoals = new HashMap<String, String>();




    /**
     * Built in onCreate, so the listener exists before the bound service first triggers
     * reloadService.
     */
    private void createListeners() {

        mOnQueryResultsListener = checkInsCursor -> {
            // Cleared first so that a day with no check-in does not show the previous day's
            // values.
            mCheckin = null;

            try {
                if (checkInsCursor != null && checkInsCursor.getCount() > 0) {
                    // When the cursor holds several check-ins, each overwrites the last, so the
                    // highest non-null position wins. It is copied through its primary and
                    // secondary values.
                    for (int i = 0; i < checkInsCursor.getCount(); i++) {
                        ICheckIn checkIn = checkInsCursor.getObjectAtPosition(i);
                        if (checkIn != null) {
                            mCheckin = new CheckIn(checkIn.getPrimaryValues(), checkIn.getSecondaryValues());
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while reading is only printed; the fallback below still runs and the
                // screen still refreshes.
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor on success, on exception and on an empty
                // result alike.
                if (checkInsCursor != null && !checkInsCursor.isClosed()) {
                    checkInsCursor.close();
                }
            }

            if (mCheckin == null) {
                // With nothing stored for the day, CaloriesManager supplies a check-in for
                // mCurrentDate, so refreshData always has one to read.
                mCheckin = CaloriesManager.createCheckinForFood(mCurrentDate);
            }
            refreshData();
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_mirco_nutrition);

        // The "Calories_Weight" file is where refreshData looks for the goal-override JSON.
        mSharedPreferences = getSharedPreferences("Calories_Weight", MODE_PRIVATE);

        mServiceConnection = new ServiceConnectionImplementation();

        mApplicationContext = getApplicationContext();
        if (mApplicationContext != null) {
            // The binding is made on the application context; onDestroy and the disconnect handler
            // use the same context to unbind or bind again.
            mApplicationContext.bindService(new Intent(mApplicationContext, CheckInsSyncService.class), mServiceConnection, Service.BIND_ABOVE_CLIENT | Service.BIND_IMPORTANT | 0x01);
        }

        mToolbar = (FillingView) findViewById(R.id.main_menu_toolbars);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.calories_color));

        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color), ContextCompat.getColor(this, R.color.calories_color));


        initBackArrow();

        createListeners();

        mToolbar.inflateMenu(R.menu.nutrition_edit_menu);
        // Cancel does nothing. Edit passes the day's consumed map, which can still be null when no
        // nutrition property was loaded, together with the trimmed catalogue.
        mToolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_cancel:
                    break;
                case R.id.action_edit_nutrition:
                    Intent intent = new Intent(MicroNutritionActivity.this, EditNutritionActivity.class);
                    // The casts make both values usable as Serializable extras. mNutritionData
                    // lacks the calories entry, because onCreate removes it.
                    intent.putExtra(NUTRITION_INFO_KEY, (HashMap) mMealDictionary);
                    intent.putExtra(NUTRITION_DATA_KEY, (Serializable) mNutritionData);
                    startActivity(intent);
                    break;
            }
            return false;
        });

        ColorUtils.setToolbarTextAndIconColors(mToolbar, Color.WHITE);

        mLblDate = (TextView) findViewById(R.id.txt_date);
        // This shows today even when a different day arrives in the extra; refreshDateBar
        // overwrites it with mCurrentDate on the next refresh.
        String formattedDate = DateUtils.getFormattedForCurrentTimeZone("EEEE  MMM dd, yyyy");

        mLblDate.setText(formattedDate);

        mBtnNext = (CenteredCustomFontView) findViewById(R.id.right_button);
        mBtnPrevious = (CenteredCustomFontView) findViewById(R.id.left_button);

        mBtnNext.setTextColor(ContextCompat.getColor(this, R.color.white));
        mBtnNext.setText(ArgusIconMap.getInstance().get("next").toString());

        mBtnPrevious.setTextColor(ContextCompat.getColor(this, R.color.white));
        mBtnPrevious.setText(ArgusIconMap.getInstance().get("prev").toString());

        mBtnPrevious.setOnClickListener(previousDayPressed);
        mBtnNext.setOnClickListener(nextDayPressed);

        mMainView = (ExpandableListView) findViewById(R.id.nutrition_list_view);
        // Read once per activity instance. The calories entry is removed from this list in place
        // before any adapter binds it, so every read sees the shortened list.
        mNutritionData = CaloriesManager.readNutritionData(this);
        // The loop walks backwards, so a removal never shifts an index still to be visited, and it
        // removes every calories entry, not just the first.
        for (int i = mNutritionData.getNutritions().size() - 1; i >= 0; i--) {
            if (mNutritionData.getNutritions().get(i).getKey().equalsIgnoreCase(CALORIE_KEY)) {
                mNutritionData.getNutritions().remove(i);
            }
        }

        Intent intent = getIntent();
        // When the extra is absent, the default is the current time.
        mCurrentDate = new Date(intent.getLongExtra(DATE_KEY, (new Date()).getTime()));
    }

    private void initBackArrow() {
        CenteredCustomFontView backArrow = (CenteredCustomFontView) mToolbar.findViewById(R.id.activity_with_fragment_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        backArrow.setOnClickListener(view -> finish());
    }

    private View.OnClickListener previousDayPressed = view -> {
        previousDayPressed();
    };

    public void previousDayPressed() {
        // Steps back one day with unit "D". The screen changes only when the query result reaches
        // the listener; while the service is unbound, only the date moves.
        mCurrentDate = DateUtils.getFromDate(mCurrentDate, "D", -1);
        reloadService();
    }

    private View.OnClickListener nextDayPressed = view -> {
        nextDayPressed();
    };

    public void nextDayPressed() {
        // Same as previousDayPressed but one day forward; the next button is hidden on today's
        // date, so the day cannot pass today through the UI.
        mCurrentDate = DateUtils.getFromDate(mCurrentDate, "D", 1);
        reloadService();
    }

    private void refreshDateBar() {
        String text = DateUtils.getFormatedDateString(mCurrentDate, "EEEE  MMM dd, yyyy");
        mLblDate.setText(text);

        // Days are compared as whole-day counts from countTimeStampInDays, not as timestamps, so
        // any time on today's date hides the next button. For example, pressing next while viewing
        // yesterday hides it.
        long today = CaloriesManager.countTimeStampInDays(new Date().getTime(), null);
        long currentDate = CaloriesManager.countTimeStampInDays(mCurrentDate.getTime(), null);

        if (today == currentDate) {
            mBtnNext.setVisibility(View.INVISIBLE);
        } else {
            mBtnNext.setVisibility(View.VISIBLE);
        }
    }

    private void reloadService() {
        // Does nothing until onServiceConnected has stored the service; that callback runs this
        // query itself.
        if (mCheckInsSyncService != null && mCurrentDate != null) {
            long dateInDays = CaloriesManager.countTimeStampInDays(mCurrentDate.getTime(), null);
            // Asks for check-ins of type "consumedcalories" on the given day number. The answer
            // arrives asynchronously through mOnQueryResultsListener.
            mCheckInsSyncService.queryCheckInsByTypeAsynchronously("consumedcalories", null, dateInDays, mOnQueryResultsListener);

        }
    }

    private void refreshData() {
        wrapper = new MapWrapper();
        gson = new Gson();

        // With no stored value, the empty default parses to null, so wrapper is null and the
        // earlier overrides remain.
        String json = mSharedPreferences.getString(MICRO_NUTRITION_PERCENTAGE_KEY, "");
        wrapper = gson.fromJson(json, MapWrapper.class);
        if (wrapper != null) {
            nutritionRecommendedGoals = wrapper.getMyMap();
        }

        // The date bar and the map normalisation run before the new adapter binds, so rows read
        // the current date and Double values.
        refreshDateBar();
        reloadNutritionDic();
        mAdapter = new CaloriesEditEntryAdapter();
        mMainView.setAdapter(mAdapter);
        // The click listener returns true, consuming group clicks so the one group cannot be
        // collapsed.
        mMainView.expandGroup(0);
        mMainView.setOnGroupClickListener((expandableListView, view, i, l) -> {



            return true;

        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The query is a no-op before binding. refreshData then redraws at once with the current
        // mCheckin; returning from EditNutritionActivity, for instance, re-reads the goal
        // overrides.
        reloadService();
        refreshData();
    }

    private void reloadNutritionDic() {

        if (mCheckin != null) {
            // The property is cast to HashMap, so another map type there throws
            // ClassCastException. A null mCheckin leaves the previous map in place.
            mMealDictionary = (HashMap<String, Number>) mCheckin.getProperty("nutrition");
        }
        if (mMealDictionary != null) {

            Set<String> keys = mMealDictionary.keySet();

            for (String key : keys) {
                // Only existing keys are overwritten while iterating, which is not a structural
                // change to the HashMap, so the keySet iteration continues normally.
                Double data = CaloriesManager.getCaloriesInfoData(mMealDictionary, key);
                mMealDictionary.put(key, data);
            }
        }
    }

    /**
     * View holder stored as a row's tag. Each getter finds its child view once and caches it; the
     * constructor calls all of them so the lookups happen when the row is created.
     */
    class EditEntryItemsWrapper {
        /* Text */
        private TextView mLabel;

        /* Text */
        private TextView mGoalValue;

        /* Text */
        private TextView mLeftValue = null;
        private TextView mEditText = null;

        private ProgressBar mProgressBar;

        private View row = null;

        public EditEntryItemsWrapper(View row) {
            this.row = row;
            getCellTextLabel();
            getCellTextValue();
            getGoalValue();
            getleftValue();
            getProgressBar();

        }

        /**
         * Fills one row in four steps: label colour, consumed text, goal text, then remaining
         * amount and progress, which are parsed back from the texts just set. It returns early
         * when the list is null or the position equals its size.
         */
        public void populateFrom(CaloriesNutritionModel nutritionData, int position) {
            NumberFormat nf;

            if (nutritionData.getNutritions() == null || nutritionData.getNutritions().size() == position) {
                return;
            }

            CaloriesNutritionData nutrition = nutritionData.getNutritions().get(position);


            // Entries whose tabbed value is null get orange labels; all others get the light edit
            // colour.
            int nutritionLabelColor = ContextCompat.getColor(MicroNutritionActivity.this, nutrition.getTabbed() == null ? R.color.orange : R.color.edit_calories_light_color);

            getCellTextLabel().setTextColor(nutritionLabelColor);


            if (mMealDictionary != null) {

                // A key missing from the day's map shows "-". A present key is formatted with no
                // fraction digits, so 12.6 would show as a whole number.
                if (!mMealDictionary.containsKey(nutrition.getKey()) && (getCellTextValue() != null)) {
                    if (getCellTextLabel() != null) {
                        getCellTextLabel().setText(nutrition.getName());
                    }
                    getCellTextValue().setText("-");
                }

                if (getCellTextLabel() != null) {
                    getCellTextLabel().setText(nutrition.getName());
                }

                if (mMealDictionary.containsKey(nutrition.getKey())) {
                    nf = NumberFormatUtils.newInstance();
                    nf.setMaximumFractionDigits(0);

                    Number amount = mMealDictionary.get(nutrition.getKey());

                    Double num = amount.doubleValue();

                    if (getCellTextValue() != null) {
                        getCellTextValue().setText(String.format("%s", nf.format(num)));
                    }
                }
            } else {
                setupMissingData(nutrition);
            }


            // Goal order: a preference override first, then the catalogue's recommended text up to
            // its first space (for example "90 mg" gives "90"), "0" when recommended is null,
            // otherwise "-".
            if ((nutritionRecommendedGoals.size() > 0) && nutritionRecommendedGoals.containsKey(nutrition.getKey())) {
                String goalAmountStr = nutritionRecommendedGoals.get(nutrition.getKey());
                getGoalValue().setText(goalAmountStr);
            } else if (nutritionData.getInfo().containsKey(nutrition.getKey())) {
                String goalAmountStr = nutritionData.getInfo().get(nutrition.getKey()).getRecommended() != null ? nutritionData.getInfo().get(nutrition.getKey()).getRecommended().toString().split(" ")[0] : "0";

                getGoalValue().setText(goalAmountStr);
            } else {
                getGoalValue().setText("-");
            }


            if (getCellTextValue() != null && getGoalValue() != null) {
                int goalAmount = 0;
                int consumedAmount = 0;

                // Any text containing "." keeps its integer part, so "2.5" gives 2. "-" and empty
                // text give 0.
                if (getGoalValue().getText().toString().contains(".")) {
                    String[] splittedGoalAmount = getGoalValue().getText().toString().split("\\.");
                    if (getGoalValue().getText().toString().equalsIgnoreCase("-")) {
                        goalAmount = 0;
                    } else {
                        goalAmount = Integer.parseInt(splittedGoalAmount[0]);
                    }

                } else if (getGoalValue().getText().toString().length() > 0 && !getGoalValue().getText().toString().equalsIgnoreCase("-")) {
                    goalAmount = Integer.parseInt(getGoalValue().getText().toString());
                }

                if (getCellTextValue().getText().toString().equalsIgnoreCase("-")) {
                    consumedAmount = 0;
                } else {
                    // Plus, minus, caret, colon and comma are stripped first, so a grouped "1,200"
                    // parses as 1200.
                    consumedAmount = Integer.parseInt(getCellTextValue().getText().toString().replaceAll("[-+^:,]", ""));
                }


                // Percentage values are turned into an amount relative to the goal
                String abbreviation = nutrition.getUnit();
                if (abbreviation.equalsIgnoreCase("%")) {
                    abbreviation = "mg";
                    // Integer arithmetic: 50 % of a 200 goal gives 100, shown as the consumed
                    // value and labelled in mg.
                    consumedAmount = (consumedAmount * goalAmount) / 100;
                    getCellTextValue().setText(String.valueOf(consumedAmount));
                }


                // Negative when intake exceeds the goal: a goal of 90 with 120 consumed shows
                // "-30" with the unit.
                int leftAmount = goalAmount - consumedAmount;

                getleftValue().setText(leftAmount + " " + abbreviation);
                // Progress is consumed as a percentage of the goal, for example 45 of 90 gives 50.
                // The bar is hidden when the goal is 0.
                getProgressBar().setProgress((int) ((double) consumedAmount / (double) goalAmount * 100));
                if (goalAmount!=0) {
                    getProgressBar().setVisibility(View.VISIBLE);
                }else {
                    getProgressBar().setVisibility(View.GONE);
                }

            }
        }

        /**
         * Used when the day has no nutrition map at all: the value shows "-" and the label still
         * shows the name.
         */
        private void setupMissingData(CaloriesNutritionData nutrition) {
            if (getCellTextValue() != null) {
                getCellTextValue().setText("-");
            }

            if (getCellTextLabel() != null) {
                getCellTextLabel().setText(nutrition.getName());
            }
        }

        TextView getCellTextLabel() {
            if (mLabel == null) {
                mLabel = (TextView) row.findViewById(R.id.cell_text_label);
            }

            return (mLabel);
        }

        TextView getCellTextValue() {
            if (mEditText == null) {
                mEditText = (TextView) row.findViewById(R.id.cell_text_value);
            }

            return (mEditText);
        }

        TextView getGoalValue() {
            if (mGoalValue == null) {
                mGoalValue = (TextView) row.findViewById(R.id.goalValue);
            }

            return (mGoalValue);
        }

        TextView getleftValue() {
            if (mLeftValue == null) {
                mLeftValue = (TextView) row.findViewById(R.id.leftValue);
            }

            return (mLeftValue);
        }

        ProgressBar getProgressBar() {
            if (mProgressBar == null) {
                mProgressBar = (ProgressBar) row.findViewById(R.id.progressbar);
            }

            return (mProgressBar);
        }
    }

    /**
     * One group whose children are the catalogue entries in mNutritionData order. Child ids are
     * positions, which are declared stable.
     */
    public class CaloriesEditEntryAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int i) {
            // The group position is ignored because there is only one group.
            return mNutritionData.getNutritions().get(i);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mNutritionData.getNutritions().size();
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The group has no data object; its header only comes from the inflated layout.
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            // Inflated once and then reused as is; no data is bound to the header.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(MicroNutritionActivity.this);
                view = inflater.inflate(R.layout.cell_edit_group_nutrition_list, null);
            }

            return (view);
        }

        @Override
        public View getChildView(int groupPosition, int itemPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            View row = view;
            EditEntryItemsWrapper wrapper = null;

            // New rows get a holder saved as their tag; recycled rows reuse the holder they
            // already carry.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(MicroNutritionActivity.this);
                row = inflater.inflate(R.layout.cell_micro_nutrition, null);

                wrapper = new EditEntryItemsWrapper(row);

                // Any calories entry still in the shared list is taken out here; onCreate has
                // already removed it before the list binds.
                if (mNutritionData.getNutritions().size() > itemPosition) {
                    CaloriesNutritionData nutrition = mNutritionData.getNutritions().get(itemPosition);

                    if (nutrition.getKey().equalsIgnoreCase(CALORIE_KEY)) {
                        mNutritionData.getNutritions().remove(itemPosition);
                    }
                }


                row.setTag(wrapper);
            } else {
                wrapper = (EditEntryItemsWrapper) row.getTag();
            }

            // Checked again because the removal above can shorten the list after the row count was
            // taken.
            if (itemPosition < mNutritionData.getNutritions().size()) {
                wrapper.populateFrom(mNutritionData, itemPosition);
            }

            return (row);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    @Override
    protected void onDestroy() {

        if (mServiceConnection != null) {
            // Unbinds through the same application context that was used to bind.
            mApplicationContext.unbindService(mServiceConnection);
        }

        mCheckInsSyncService = null;
        // The connection callbacks check mServiceConnection, so clearing it stops a late callback
        // from storing a service or binding again.
        mServiceConnection = null;

        mOnQueryResultsListener = null;

        super.onDestroy();
    }

    private class ServiceConnectionImplementation implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");

            if (mServiceConnection != null) {
                // Stores the service from the binder, then runs the first query for mCurrentDate.
                mCheckInsSyncService = ((CheckInsSyncServiceBinder) iBinder).getService();

                if (mCheckInsSyncService != null) {
                    reloadService();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");

            // The stale service is dropped, and the activity binds again while it is still alive.
            mCheckInsSyncService = null;

            if (mServiceConnection != null) {
                mApplicationContext.bindService(new Intent(mApplicationContext, CheckInsSyncService.class), mServiceConnection, Service.BIND_ABOVE_CLIENT | Service.BIND_IMPORTANT | 0x01);
            }
        }
    }
}
