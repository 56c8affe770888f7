/*
 * Shows the nutrient goals as editable rows inside one list group that stays expanded, and keeps
 * the typed values in a string map that is saved as JSON in shared preferences. onCreate reads the
 * nutrient list and info from the launching intent, restores the saved map and attaches the
 * adapter. Each child row is filled by the row wrapper, which prefers a saved goal and otherwise
 * uses the recommended value from the info map, adding that default to the map. Edits flow back
 * through a text watcher into the same map, and saveGoals writes it out on pause and when the
 * toolbar arrow is tapped.
 */
package com.tellalio.android.argus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CaloriesNutritionData;
import com.tellalio.android.argus.api.model.CaloriesNutritionModel;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class EditNutritionActivity extends AppCompatActivity
{
    /**
     * Preference key that holds the JSON form of the goal map inside the "Calories_Weight"
     * preferences file.
     */
    private static final String MICRO_NUTRITION_PERCENTAGE_KEY = "argus_macronutrient_percentage";

    ExpandableListView listView;

    /**
     * Comes from the "NutritionInfo" extra and is only checked for null and key membership while
     * filling row labels.
     */
    private Map<String, Number> mMealDictionary;

    /**
     * Supplies the ordered nutrient list that the child rows index into, plus the info map that
     * holds the recommended values.
     */
    private CaloriesNutritionModel mNutritionData;

    /**
     * Maps each nutrient key to its goal text exactly as it appears in the edit field. Rows and
     * the text watcher write to it, and saveGoals persists it.
     */
    HashMap<String, String> nutritionRecommendedGoals = new HashMap<>();

    private SharedPreferences mSharedPreferences;

    private Gson gson;

    private MapWrapper wrapper;

    public static void start(Context context)
    {
        Intent intent = new Intent(context, EditNutritionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nutrition);
        initBackArrow();

        Intent intent = getIntent();

        // Unchecked casts. The caller must put a String-to-Number map and a CaloriesNutritionModel
        // under these exact extra names.
        mMealDictionary = (Map<String, Number>) intent.getSerializableExtra("NutritionInfo");
        mNutritionData = (CaloriesNutritionModel) intent.getSerializableExtra("NutritionData");

        FillingView mToolbar = (FillingView) findViewById(R.id.main_menu_toolbars);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.calories_color));
        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color), ContextCompat.getColor(this, R.color.calories_color));
        // Mode 0 is Context.MODE_PRIVATE.
        mSharedPreferences = getSharedPreferences("Calories_Weight", 0);
        gson = new Gson();

        listView = (ExpandableListView)findViewById(R.id.edit_nutrition_list_view);
        CaloriesEditEntryAdapter mAdapter = new CaloriesEditEntryAdapter();
        listView.setAdapter(mAdapter);
        // Index 0 is the adapter's only group, so every nutrient row is visible from the start.
        listView.expandGroup(0);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the group can never be collapsed by
                // tapping its header.
                return true;
            }
        });

        wrapper = new MapWrapper();
        String wrapperStr  = mSharedPreferences.getString(MICRO_NUTRITION_PERCENTAGE_KEY, "");
        // If parsing yields null, the field keeps its freshly created empty map and every row
        // falls back to the recommended values.
        wrapper = gson.fromJson(wrapperStr, MapWrapper.class);

        if (wrapper != null) {
            nutritionRecommendedGoals = wrapper.getMyMap();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any way of leaving the screen, including system back and rotation, writes the goals back.
        saveGoals();
    }

    private void saveGoals() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        // The wrapper is null when nothing could be restored in onCreate.
        if (wrapper == null) {
            wrapper = new MapWrapper();
        }
        // Stores the live map reference, so the JSON always reflects the latest edits made through
        // the watcher.
        wrapper.setMyMap(nutritionRecommendedGoals);

        String serializedMap = gson.toJson(wrapper);

        editor.putString(MICRO_NUTRITION_PERCENTAGE_KEY, serializedMap);
        // commit writes synchronously, so the goals are on disk before onPause returns or the
        // screen finishes.
        editor.commit();
    }

    private void initBackArrow()
    {
        final CenteredCustomFontView arrow = (CenteredCustomFontView)findViewById(R.id.toolbar_back_arrow);
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Saving here and again in onPause writes the same map twice, which leaves the
                // stored value unchanged.
                saveGoals();
                finish();
            }
        });
    }
    /**
     * Gson serialises the single myMap field, so the stored JSON is an object with a myMap entry
     * holding the key-to-goal pairs.
     */
    public class MapWrapper {

        private HashMap<String, String> myMap = new HashMap<String, String>();

        public HashMap<String, String> getMyMap() {

            return myMap;
        }

        public void setMyMap(HashMap<String, String> myMap) {
            this.myMap = myMap;
        }
    }

    /**
     * Holds one inflated child row and looks up its label, unit and goal views once, caching them
     * for later calls.
     */
    class EditEntryItemsWrapper
    {

        private TextView mLabel;

        private TextView mUnits;

        private EditText mGoalValue = null;

        private View row = null;

        public EditEntryItemsWrapper(View r)
        {
            row = r;
            getCellTextLabel();
            getCellTextUnit();
            getGoalValue();
        }

        /**
         * Expects position to be a valid index into the nutrient list. The else-if branch also
         * needs getInfo to be non-null. The label is set to the nutrient name in every branch.
         */
        public void populateFrom(CaloriesNutritionModel nutritionInfoData, int position){
            if (nutritionInfoData.getNutritions() != null)
            {
                CaloriesNutritionData nutritionData = nutritionInfoData.getNutritions().get(position);
                if (mMealDictionary != null)
                {
                    if (!mMealDictionary.containsKey(nutritionData.getKey()))
                    {
                        if (getCellTextLabel() != null)
                        {
                            getCellTextLabel().setText(nutritionData.getName());
                        }
                    }
                    if (getCellTextLabel() != null)
                    {
                        getCellTextLabel().setText(nutritionData.getName());
                    }
                }
                else
                {
                    if (getCellTextLabel() != null)
                    {
                        getCellTextLabel().setText(nutritionData.getName());
                    }
                }
                // A goal that was already saved or typed takes priority over the recommended
                // value, so reopened rows show the user's numbers.
                if (nutritionRecommendedGoals.size() > 0 && nutritionRecommendedGoals.containsKey(nutritionData.getKey())){
                    String recommened = nutritionRecommendedGoals.get(nutritionData.getKey());
                    String unit = nutritionData.getUnit();
                    // Nutrients whose unit is "%" are shown with "mg" beside the goal field.
                    if (unit.equalsIgnoreCase("%"))
                    {
                        unit = "mg";
                    }
                    getCellTextUnit().setText(unit);
                    getGoalValue().setText(recommened);

                }else if(nutritionInfoData.getInfo().containsKey(nutritionData.getKey())){
                    String s = "";
                    if (mNutritionData.getInfo().get(nutritionData.getKey()).getRecommended() != null){
                        // Keeps only the text before the first space. For example, a recommended
                        // value of "50 g" becomes "50", and a missing value becomes "0".
                        s = mNutritionData.getInfo().get(nutritionData.getKey()).getRecommended().toString().split(" ")[0];
                    }else {
                        s = "0";
                    }
                    String unit = nutritionData.getUnit();
                    if (unit.equalsIgnoreCase("%"))
                    {
                        unit = "mg";
                    }
                    getCellTextUnit().setText(unit);
                    getGoalValue().setText(s);
                    // Recording the default means it is persisted on save even if the user never
                    // edits this row. Rows matching neither branch keep the unit and goal text
                    // from the layout.
                    nutritionRecommendedGoals.put(nutritionData.getKey(), s);
                }
            }
        }

        /**
         * Text view label.
         */
        TextView getCellTextLabel(){
            // findViewById runs only on the first call for this row, and later calls return the
            // cached view.
            if (mLabel == null){
                mLabel = (TextView)row.findViewById(R.id.cell_text_label);
            }
            return mLabel;
        }

        /**
         * Text view unit.
         */
        TextView getCellTextUnit()
        {
            if (mUnits == null)
            {
                mUnits = (TextView)row.findViewById(R.id.text_view_units);
            }
            return mUnits;
        }

        /**
         * Goal value
         */
        EditText getGoalValue(){
            if (mGoalValue == null)
            {
                mGoalValue = (EditText)row.findViewById(R.id.goalValue);
            }
            return mGoalValue;
        }

    }

    /**
     * Presents a single group whose children are every entry of the nutrient list, in list order.
     */
    public class CaloriesEditEntryAdapter extends BaseExpandableListAdapter
    {

        EditEntryItemsWrapper wrapper = null;


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The group position is ignored because there is only one group.
            return mNutritionData.getNutritions().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are the child positions, which is what hasStableIds promises below.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mNutritionData.getNutritions().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {
            View row = convertView;
            if (row == null)
            {
                // Inflated without a parent, so the cell layout's root layout parameters are not
                // applied.
                row = LayoutInflater.from(EditNutritionActivity.this).inflate(R.layout.cell_edit_group_nutrition_list, null);
            }
            return row;
        }

        @Override
        public boolean isChildSelectable(int groupPosition,int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Inflates a new row on every call instead of reusing convertView, so a listener from
            // an older row is never attached to this one.
            View row = LayoutInflater.from(EditNutritionActivity.this).inflate(R.layout.cell_edit_nutrition, null);
            wrapper = new EditEntryItemsWrapper(row);

            final EditText mGoalValue = (EditText) row.findViewById(R.id.goalValue);

            // Fills the fields before the text watcher is attached, so setting the initial text
            // does not write back into the goal map.
            wrapper.populateFrom(mNutritionData, childPosition);
            // The tag carries the row's position for the watcher below, which reads it back to
            // find the matching nutrient.
            mGoalValue.setTag(childPosition);
            mGoalValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override public void onFocusChange(View view, boolean hasFocus) {
                    // Moves the cursor to the end of the current text whenever focus changes, so
                    // typing appends to the existing value.
                    int textLength = mGoalValue.getText().length();
                    mGoalValue.setSelection(textLength);
                }
            });
            mGoalValue.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override public void afterTextChanged(Editable editable) {
                    // Parses the position back from the tag. For example, tag 3 selects the fourth
                    // nutrient in the list.
                    CaloriesNutritionData nutritionData = mNutritionData.getNutritions().get(Integer.parseInt(mGoalValue.getTag().toString()));
                    // Only nutrients that have an info entry are stored. The text is kept as
                    // typed, including an empty string.
                    if(mNutritionData.getInfo().containsKey(nutritionData.getKey())){
                        nutritionRecommendedGoals.put(nutritionData.getKey(), editable.toString());
                    }
                }
            });

            return row;
        }

    }

    /**
     * Plain list adapter that pairs a title with a goal value from two parallel arrays and reuses
     * rows through a tag-held ViewHolder.
     */
    private class EditNutritionAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        String[] ingrediants;
        String[] goalValues;
        class ViewHolder {
             TextView title,goalValue;
        }
        public EditNutritionAdapter(Context context, String[] ingrediants , String[] goalValues) {
             this.context = context;
             this.ingrediants = ingrediants;
             this.goalValues = goalValues;
         }
        @Override
        public int getCount() {
            // The row count follows ingrediants, so goalValues must be at least as long.
            return ingrediants.length;
        }
        @Override
        public Object getItem(int position) {
             return position;
         }
        @Override
        public long getItemId(int position) {
        return position;
         }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
             // The new holder is replaced by the one stored in the tag whenever a recycled row is
             // passed in.
             ViewHolder holder = new ViewHolder();
             if (convertView == null) {
                 inflater = (LayoutInflater) context
                         .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                 convertView = inflater .inflate(R.layout.cell_edit_nutrition, null);
                 holder.title = (TextView) convertView .findViewById(R.id.title);
                 holder.goalValue = (TextView) convertView .findViewById(R.id.goalValue);
                 convertView.setTag(holder);
             } else{
                 holder = ( ViewHolder ) convertView.getTag();
             }
             holder.title.setText(ingrediants[position]);
             // A shorter goalValues array throws here for the positions it does not cover.
             holder.goalValue.setText( goalValues[position]);
         return convertView;
    }
}}
