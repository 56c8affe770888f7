/*
 * Shows one day's micronutrient intake as a single always-expanded list. Each nutrient gets one
 * row with the amount eaten, the daily goal, the amount left and a progress bar. onCreate binds to
 * CheckInsSyncService and reads the nutrient model. When the service connects, on resume, or when
 * the day changes, reloadService queries that day's consumed-calories check-ins. The query
 * listener stores the check-in it finds and calls refreshData, which loads goals from shared
 * preferences, rebuilds the value map and installs a new adapter. The toolbar edit item passes the
 * day's values and the model to EditNutritionActivity.
 */
package com.tellalio.android.argus.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ColorUtils;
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
import java.util.Iterator;
import java.util.Map;

/**
 * Micro Nutrition view.
 */
public class MicroNutritionActivity extends BaseFragmentActivity {

    /**
     * Entries whose key matches this, ignoring case, are dropped from the list in refreshData and
     * never shown as a row.
     */
    private static final String CALORIE_KEY = "calories";

    /**
     * Intent extra names for handing the day's nutrient values and the nutrient model to
     * EditNutritionActivity.
     */
    protected static final String NUTRITION_INFO_KEY = "NutritionInfo";
    protected static final String NUTRITION_DATA_KEY = "NutritionData";
    private static final String LOG_TAG = MicroNutritionActivity.class.getSimpleName();

    /**
     * Intent extra holding the day to show, in epoch milliseconds; onCreate falls back to the
     * current time when the extra is absent.
     */
    private final String DATE_KEY = "DATE_KEY";
    private SharedPreferences mSharedPreferences;
    /**
     * Preferences key whose JSON is parsed as MapWrapper to give goal text per nutrient key, which
     * overrides the model's recommended values.
     */
    private static final String MICRO_NUTRITION_PERCENTAGE_KEY = "argus_macronutrient_percentage";

    private Gson gson;
    private MapWrapper wrapper;


    /**
     * Nutrient key to goal text; replaced in refreshData only when the stored JSON parses to a
     * non-null wrapper, otherwise it keeps its previous contents.
     */
    HashMap<String, String> nutritionRecommendedGoals = new HashMap<>();

    private CaloriesEditEntryAdapter mAdapter;
    /**
     * Nutrient key to amount for the loaded check-in; stays null until a check-in carrying a
     * "nutrition" property has been read.
     */
    private Map<String, Number> mMealDictionary;
    /**
     * Model read in onCreate. refreshData removes calorie entries from its nutrition list in
     * place, and the adapter indexes rows by position into that same list.
     */
    private CaloriesNutritionModel mNutritionData;

    private ExpandableListView mMainView;
    private CheckInsSyncService mCheckInsSyncService;
    private CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> mOnQueryResultsListener;
    private ServiceConnection mServiceConnection;
    private FillingView mToolbar;
    private TextView mLblDate;
    /**
     * Check-in for the shown day; the query listener always sets it to a non-null value before
     * calling refreshData.
     */
    private CheckIn mCheckin;
    private CenteredCustomFontView mBtnNext, mBtnPrevious;
    /**
     * Day being shown; overwritten in onCreate from the intent and moved one day at a time by the
     * arrow buttons.
     */
    private Date mCurrentDate = new Date();
    private Context mApplicationContext;

    public Date getDate() {
        return mCurrentDate;
    }

    public void setDate(Date value) {
        mCurrentDate = value;
    }

    /**
     * Builds the query callback; this must run before any reloadService call, because
     * reloadService passes this listener to the service.
     */
    private void createListeners() {
        mOnQueryResultsListener = resultObject -> {
            // Cleared first so a result from an earlier day never lingers when the new day has no
            // check-in.
            mCheckin = null;
            if (resultObject != null) {
                try {
                    if (resultObject.getCount() > 0) {
                        for (int i = 0; i < resultObject.getCount(); i++) {
                            ICheckIn immutableCheckIn = resultObject.getObjectAtPosition(i);
                            if (null != immutableCheckIn) {
                                // Copies the values into a mutable CheckIn; later rows overwrite
                                // earlier ones, so the last non-null row in the cursor wins.
                                mCheckin = new CheckIn(immutableCheckIn.getPrimaryValues(), immutableCheckIn.getSecondaryValues());
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Closing in finally releases the cursor even when reading a row throws.
                    if (!resultObject.isClosed()) {
                        resultObject.close();
                    }
                }
            }

            // With no stored check-in, an empty food check-in for mCurrentDate is used, so the
            // rows still render, with "-" for amounts.
            if (null == mCheckin) {
                mCheckin = CaloriesManager.createCheckinForFood(mCurrentDate);
            }

            refreshData();
        };
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_mirco_nutrition);
        // Same preference file that refreshData reads the stored nutrient goals from.
        mSharedPreferences = getSharedPreferences("Calories_Weight", 0);

        mServiceConnection = new ServiceConnectionImplementation();
        mApplicationContext = getApplicationContext();

        if (null != mApplicationContext) {
            // Binds through the application context; onDestroy unbinds through the same context
            // and connection object.
            mApplicationContext.bindService(new Intent(mApplicationContext, CheckInsSyncService.class), mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT
                    | Context.BIND_IMPORTANT);
        }

        mToolbar = (FillingView) findViewById(R.id.main_menu_toolbars);

        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.calories_color));
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this,R.color.calories_statusbar_color),
                ContextCompat.getColor(this, R.color.calories_color));
        initBackArrow();
        createListeners();
        mToolbar.inflateMenu(R.menu.nutrition_edit_menu);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                switch (menuItem.getItemId()) {

                    case R.id.action_edit_nutrition:
                        Intent intent = new Intent(MicroNutritionActivity.this, EditNutritionActivity.class);
                        // mMealDictionary is cast to HashMap so it goes through the Serializable
                        // putExtra overload. It can still be null if no check-in has loaded yet.
                        intent.putExtra(NUTRITION_INFO_KEY, (HashMap) mMealDictionary);
                        intent.putExtra(NUTRITION_DATA_KEY, (Serializable) mNutritionData);
                        startActivity(intent);

                }
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });
        ColorUtils.setToolbarTextAndIconColors(mToolbar, Color.WHITE);

        mLblDate = (TextView) findViewById(R.id.txt_date);
        // Shows today's date until refreshData redraws the bar for mCurrentDate.
        String date = DateUtils.getFormattedForCurrentTimeZone("EEEE  MMM dd, yyyy");
        mLblDate.setText(date);

        mBtnNext = (CenteredCustomFontView) findViewById(R.id.right_button);
        mBtnPrevious = (CenteredCustomFontView) findViewById(R.id.left_button);

        mBtnNext.setTextColor(ContextCompat.getColor(this, R.color.white));
        mBtnNext.setText(ArgusIconMap.getInstance().get("next").toString());
        mBtnPrevious.setTextColor(ContextCompat.getColor(this, R.color.white));
        mBtnPrevious.setText(ArgusIconMap.getInstance().get("prev").toString());
        mBtnPrevious.setOnClickListener(previousDayPressed);
        mBtnNext.setOnClickListener(nextDayPressed);

        mMainView = (ExpandableListView) findViewById(R.id.nutrition_list_view);
        // Loaded here so refreshData, first reached through onResume, has a list to filter and
        // show.
        mNutritionData = CaloriesManager.readNutritionData(this);

        Intent intent = getIntent();
        // The date is set after binding; the first query runs from onServiceConnected or onResume,
        // and both read this value.
        mCurrentDate = new Date(intent.getLongExtra(DATE_KEY, new Date().getTime()));

    }

    private void initBackArrow() {
        CenteredCustomFontView arrow = (CenteredCustomFontView) mToolbar.findViewById(R.id.activity_with_fragment_arrow);
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        arrow.setOnClickListener(view -> finish());
    }


    /**
     * Moves one day back (unit "D", offset -1) and queries again; the listener then redraws the
     * date bar and the list.
     */
    public void previousDayPressed() {
        mCurrentDate = DateUtils.getFromDate(mCurrentDate, "D", -1);
        reloadService();
    }

    private View.OnClickListener previousDayPressed = view -> previousDayPressed();

    /**
     * Moves one day forward; refreshDateBar hides the button once the shown day is today, so the
     * button cannot step past today.
     */
    public void nextDayPressed() {
        mCurrentDate = DateUtils.getFromDate(mCurrentDate, "D", 1);
        reloadService();
    }


    private View.OnClickListener nextDayPressed = view -> nextDayPressed();

    /**
     * Compares day counts rather than timestamps, so any time on today's date hides Next. For
     * example, a date one day earlier gives a count lower by one, so Next stays visible.
     */
    private void refreshDateBar() {

        String date = DateUtils.getFormatedDateString(mCurrentDate, "EEEE  MMM dd, yyyy");
        mLblDate.setText(date);

        if (CaloriesManager.countTimeStampInDays(mCurrentDate.getTime(), null) == CaloriesManager
                .countTimeStampInDays(new Date().getTime(), null)) {
            mBtnNext.setVisibility(View.INVISIBLE);
        } else {
            mBtnNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until the service is bound; onServiceConnected calls it again at that point.
     * The query asks for the "consumedcalories" type for the day index of mCurrentDate, and the
     * result arrives asynchronously in mOnQueryResultsListener.
     */
    private void reloadService() {
        if (mCheckInsSyncService != null && mCurrentDate != null) {
            mCheckInsSyncService.queryCheckInsByTypeAsynchronously("consumedcalories",
                    null,
                    Long.valueOf(CaloriesManager.countTimeStampInDays(mCurrentDate.getTime(), null))
                    , mOnQueryResultsListener);
        }
    }

    /**
     * Rebuilds the whole list from the current check-in, model and goals; it creates a new adapter
     * on every call instead of updating the old one.
     */
    private void refreshData() {
        wrapper = new MapWrapper();
        gson = new Gson();

        String wrapperStr = mSharedPreferences.getString(MICRO_NUTRITION_PERCENTAGE_KEY, "");
        wrapper = gson.fromJson(wrapperStr, MapWrapper.class);

        if(wrapper != null){

            nutritionRecommendedGoals=wrapper.getMyMap();
        }

        // Redraws the date label and Next visibility first, so they follow mCurrentDate even
        // before values arrive.
        refreshDateBar();
        // Must run before the adapter is built, because rows read mMealDictionary while they bind.
        reloadNutritionDic();
        // Removing through the iterator avoids ConcurrentModificationException; later calls find
        // nothing left to remove.
        for (Iterator<CaloriesNutritionData> it = mNutritionData.getNutritions().iterator(); it.hasNext(); ) {
            if (CALORIE_KEY.equalsIgnoreCase(it.next().getKey())) {
                it.remove();
            }
        }
        mAdapter = new CaloriesEditEntryAdapter();
        mMainView.setAdapter(mAdapter);
        // The adapter has exactly one group. It is opened here, and the click listener below
        // consumes group clicks so the group cannot be collapsed.
        mMainView.expandGroup(0);
        mMainView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a bound service the query is skipped, and refreshData draws rows from whatever
        // check-in has already been loaded.
        reloadService();
        refreshData();
    }

    private void reloadNutritionDic() {
        if (null != mCheckin) {
            // When mCheckin is null the map keeps its previous value.
            mMealDictionary = (HashMap<String, Number>) mCheckin.getProperty("nutrition");
        }
        if (null != mMealDictionary) {
            for (String mkey : mMealDictionary.keySet()) {
                // Every stored amount is normalised to a Double through CaloriesManager, so rows
                // can read each one with doubleValue.
                Double returnValue = CaloriesManager.getCaloriesInfoData(mMealDictionary, mkey);
                // Putting a new value for an existing key does not structurally change a HashMap,
                // so updating values while iterating keySet is allowed.
                mMealDictionary.put(mkey, returnValue);
            }
        }
    }

    private class ServiceConnectionImplementation implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");
            // Ignores a connection that arrives after onDestroy has cleared mServiceConnection.
            if (null != mServiceConnection) {
                final CheckInsSyncService service = ((CheckInsSyncServiceBinder) iBinder).getService();
                MicroNutritionActivity.this.mCheckInsSyncService = service;
                if (null != service) {
                    MicroNutritionActivity.this.reloadService();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");
            MicroNutritionActivity.this.mCheckInsSyncService = null;
            // Rebinds only while the activity is alive; after onDestroy the field is null and no
            // rebind happens.
            if (null != MicroNutritionActivity.this.mServiceConnection) {
                MicroNutritionActivity.this.mApplicationContext.bindService(new Intent(MicroNutritionActivity.this.mApplicationContext, CheckInsSyncService.class),
                        MicroNutritionActivity.this.mServiceConnection,
                        Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT
                );
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds before clearing the field, because the connection callbacks check this field to
        // decide whether to act.
        if (null != mServiceConnection) {
            mApplicationContext.unbindService(mServiceConnection);
        }

        mCheckInsSyncService = null;
        mServiceConnection = null;
        mOnQueryResultsListener = null;

        super.onDestroy();
    }

    /**
     * Row view holder. The constructor calls each getter once, so all view lookups happen when the
     * row is inflated and recycled rows reuse the cached views.
     */
    class EditEntryItemsWrapper {
        private TextView mLabel, mLeftValue, mGoalValue;
        private TextView mEditText = null;
        private ProgressBar mProgressBar;
        private View row = null;

        public EditEntryItemsWrapper(View r) {
            row = r;
            getCellTextLabel();
            getCellTextValue();
            getGoalValue();
            getleftValue();
            getProgressBar();
        }

        /**
         * Fills one row from the nutrient at this position. The amount eaten comes from
         * mMealDictionary, or "-" when it is absent. The goal comes from stored goals, then from
         * the model's recommended value, then "-". The amount left and the progress are both
         * computed from those two texts.
         */
        public void populateFrom(CaloriesNutritionModel nutritionInfoData, int position) {

            if (nutritionInfoData.getNutritions() != null) {
                CaloriesNutritionData data = nutritionInfoData.getNutritions().get(position);

                //To change color
                int color = ContextCompat.getColor(MicroNutritionActivity.this, data.getTabbed() == null ? R.color.orange : R.color.edit_calories_light_color);
                getCellTextLabel().setTextColor(color);

                if (mMealDictionary != null) {

                    if (!mMealDictionary.containsKey(data.getKey())) {
                        if (getCellTextValue() != null) {

                            if (getCellTextLabel() != null) {
                                getCellTextLabel().setText(data.getName());
                            }
                            getCellTextValue().setText("-");
                        }
                    }

                    if (getCellTextLabel() != null) {
                        getCellTextLabel().setText(data.getName());
                    }
                    if (mMealDictionary.containsKey(data.getKey())) {
                        // Zero fraction digits; grouping can add separators such as "1,234", which
                        // are stripped again before the text is parsed back.
                        NumberFormat nf = NumberFormatUtils.newInstance();
                        nf.setMaximumFractionDigits(0);
                        Double value = mMealDictionary.get(data.getKey()).doubleValue();
                        if (getCellTextValue() != null) {
                            getCellTextValue().setText(String.format("%s", nf.format(value)));
                        }
                    }
                } else {
                    if (getCellTextValue() != null) {
                        getCellTextValue().setText("-");
                    }
                    if (getCellTextLabel() != null) {
                        getCellTextLabel().setText(data.getName());
                    }
                }
                // A stored goal for this key takes priority over the model's recommended value.
                if (nutritionRecommendedGoals.size()>0&&nutritionRecommendedGoals.containsKey(data.getKey())) {
                    String recommened=  nutritionRecommendedGoals.get(data.getKey());
                    getGoalValue().setText(recommened);
                } else if (nutritionInfoData.getInfo().containsKey(data.getKey())) {
                    // Keeps the text before the first space, so a recommended value of "400 mg"
                    // becomes "400"; a missing recommended value gives "0".
                    String s = mNutritionData.getInfo().get(data.getKey()).getRecommended() != null ? mNutritionData.getInfo().get(data.getKey()).getRecommended().toString().split(" ")[0] : "0";
                    getGoalValue().setText(s);
                } else {
                    getGoalValue().setText("-");
                }


                if (null != getCellTextValue() && getGoalValue() != null) {

                    // A "-" goal or amount counts as zero in the arithmetic below.
                    int goal = 0;
                    if (getGoalValue().getText().toString().equalsIgnoreCase("-")) {
                        goal = 0;

                    } else {
                        goal = Integer.parseInt(getGoalValue().getText().toString());
                    }

                    int total = 0;
                    if (getCellTextValue().getText().toString().equalsIgnoreCase("-")) {
                        total = 0;
                    } else {
                        total = Integer.parseInt(getCellTextValue().getText().toString().replaceAll("[-+^:,]", ""));
                    }



                    // Example: goal 400 and total 150 give left 250 and progress (int)37.5 = 37. A
                    // unit of "%" is shown as "mg".
                    int left = goal - total;
                    String unit = data.getUnit();

                    if(unit.equalsIgnoreCase("%")){
                        unit="mg";
                    }

                    getleftValue().setText(left + " " + unit);
                    // Double division does not throw when goal is 0; in that case the bar is
                    // hidden below.
                    int progress = (int) (((double) total / (double) goal)*100);
                    getProgressBar().setProgress(progress);

                    if (goal != 0) {
                        getProgressBar().setVisibility(View.VISIBLE);
                    } else {
                        getProgressBar().setVisibility(View.GONE);

                    }
                }

            }
        }

        /**
         * Getters look up their view once and cache it for the row's lifetime.
         */
        TextView getCellTextLabel() {
            if (null == mLabel) {
                mLabel = (TextView) row.findViewById(R.id.cell_text_label);
            }

            return mLabel;
        }

        TextView getCellTextValue() {
            if (null == mEditText) {
                mEditText = (TextView) row.findViewById(R.id.cell_text_value);
            }

            return mEditText;
        }

        TextView getGoalValue() {
            if (null == mGoalValue) {
                mGoalValue = (TextView) row.findViewById(R.id.goalValue);
            }

            return mGoalValue;
        }

        TextView getleftValue() {
            if (null == mLeftValue) {
                mLeftValue = (TextView) row.findViewById(R.id.leftValue);
            }

            return mLeftValue;
        }

        ProgressBar getProgressBar() {
            if (null == mProgressBar) {
                mProgressBar = (ProgressBar) row.findViewById(R.id.progressbar);
            }

            return mProgressBar;
        }
    }

    /**
     * Feeds the list with one group, shown as a header cell, whose children are the entries of
     * mNutritionData's nutrition list by position.
     */
    public class CaloriesEditEntryAdapter extends BaseExpandableListAdapter {
        @Override
        public Object getChild(int groupPosition, int childPosition) {

            // groupPosition is ignored because only one group exists.
            return mNutritionData.getNutritions().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are positions, which hasStableIds declares stable.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mNutritionData.getNutritions().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The group has no backing object; getGroupView only inflates its header layout.
            return null;
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View row = convertView;
            // Inflates a header only when no recycled view is offered.
            if (null == row) {
                row = LayoutInflater.from(MicroNutritionActivity.this)
                        .inflate(R.layout.cell_edit_group_nutrition_list, null);
            }

            return row;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            EditEntryItemsWrapper wrapper = null;
            View row = convertView;
            // Only new rows get a holder; recycled rows carry theirs in the view tag.
            if (row == null) {
                row = LayoutInflater.from(MicroNutritionActivity.this)
                        .inflate(R.layout.cell_micro_nutrition, null);
                wrapper = new EditEntryItemsWrapper(row);
                // Calories entries are already removed from the shared list in refreshData, so
                // this check does not match during layout.
                if (mNutritionData.getNutritions().get(childPosition).getKey().equalsIgnoreCase(CALORIE_KEY)) {
                    mNutritionData.getNutritions().remove(childPosition);
                }

                row.setTag(wrapper);

            } else {

                wrapper = (EditEntryItemsWrapper) row.getTag();
            }
            // Runs for new and recycled rows alike, so each row is rebound to the entry at its
            // current position.
            wrapper.populateFrom(mNutritionData, childPosition);

            return row;
        }
    }

    /**
     * Target type for Gson; the stored JSON must hold an object named "myMap" whose values are
     * strings.
     */
    public class MapWrapper {
        private HashMap<String, String> myMap =
                new HashMap<>();

        public HashMap<String, String> getMyMap() {
            return myMap;
        }

    }
}
