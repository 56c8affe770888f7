/*
 * Lets the user edit a goal value for each nutrient in a one-group expandable list, and stores
 * those goals as JSON in shared preferences. onCreate reads the nutrient model and a meal map from
 * the launching Intent. It then loads any saved goals, a string map keyed by nutrient key, through
 * a Gson-parsed MapWrapper. Each child row shows a saved goal or, failing that, the model's
 * recommended value, and it also stores that fallback in the same map. A TextWatcher writes every
 * edit into that map, and saveGoals serializes it on pause and from the back arrow.
 */
package com.tellalio.android.argus.calories.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CaloriesNutritionData;
import com.tellalio.android.argus.api.model.CaloriesNutritionModel;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class EditNutritionActivity extends AppCompatActivity {

    /**
     * Read from the "NutritionData" extra; the adapter's child count and every row lookup go
     * through it, so it must be set before the list lays out its rows.
     */
    private CaloriesNutritionModel mNutritionData;
    /**
     * Read from the "NutritionInfo" extra; it is only checked for keys while labeling rows, and
     * every branch there sets the same label text.
     */
    private Map<String, Number> mMealDictionary;

    /**
     * Goal texts keyed by nutrient key, shared by row binding, the text watchers and saveGoals;
     * onCreate replaces it with the loaded map when saved JSON parses to a wrapper.
     */
    HashMap<String, String> nutritionRecommendedGoals = new HashMap<>();
    private SharedPreferences mSharedPreferences;
    private static final String MICRO_NUTRITION_PERCENTAGE_KEY = "argus_macronutrient_percentage";
    private Gson gson;
    ExpandableListView listView;
    private MapWrapper wrapper;

    /**
     * The Intent built here carries no extras, so both fields read in onCreate come back null when
     * the screen is opened this way.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, EditNutritionActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nutrition);
        initBackArrow();
        Intent intent = getIntent();
        // Unchecked casts: the extras must have been put as Serializable objects of exactly these
        // types.
        mMealDictionary=(Map<String,Number>)intent.getSerializableExtra("NutritionInfo");
        mNutritionData=(CaloriesNutritionModel)intent.getSerializableExtra("NutritionData");


        FillingView toolbar = findViewById(R.id.main_menu_toolbars);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.calories_color));
        ColorUtils.setStatusBarColor(
                this,
                ContextCompat.getColor(this, R.color.calories_statusbar_color),
                ContextCompat.getColor(this, R.color.calories_color)
        );

        // Saving writes to this same private preferences file, so goals survive between visits.
        mSharedPreferences = getSharedPreferences("Calories_Weight",
                Context.MODE_PRIVATE);
        gson = new Gson();




        listView = findViewById(R.id.edit_nutrition_list_view);
        CaloriesEditEntryAdapter adapter = new CaloriesEditEntryAdapter();
        listView.setAdapter(adapter);
        // The only group is expanded at once, and the click listener below returns true to consume
        // group clicks, so the rows can't be collapsed.
        listView.expandGroup(0);
        listView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);


        wrapper =new MapWrapper();
        // With nothing saved, the default is an empty string; Gson returns null for empty input,
        // so the goals map stays the empty initial one.
        String json = mSharedPreferences.getString(MICRO_NUTRITION_PERCENTAGE_KEY,"");
        // Replaces the wrapper made just above, possibly with null; saveGoals recreates it when
        // needed.
        wrapper= gson.fromJson(json,MapWrapper.class);
        if(wrapper!=null) {
            nutritionRecommendedGoals = wrapper.getMyMap();
        }


    }



    @Override
    protected void onPause() {
        super.onPause();
        // Any way of leaving the screen, including system back and rotation, writes the goals back.
        saveGoals();
    }

    // commit() writes synchronously, so the data is stored before a following finish().
    private void saveGoals() {
        // The wrapper takes the live goals map by reference and is stored as a JSON object whose
        // single myMap field holds the string pairs.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if(wrapper==null){
            wrapper =new MapWrapper();}
        wrapper.setMyMap(nutritionRecommendedGoals);
        editor.putString(MICRO_NUTRITION_PERCENTAGE_KEY, gson.toJson(wrapper));
        editor.commit();
    }

    //region BackArrow init
    private void initBackArrow() {
        CenteredCustomFontView backArrow = findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow);
        backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left").toString());
        // Leaving through the back arrow writes the goals back before finishing.
        backArrow.setOnClickListener(view ->{
            saveGoals();
            finish();
        });
    }


    /**
     * Holds the label, unit and goal views of one child row; each getter looks its view up once
     * and then returns the cached one.
     */
    class EditEntryItemsWrapper {
        private TextView mLabel;
        private TextView mUnits;
        private EditText mGoalValue = null;
        private View row = null;

        /**
         * Resolves all three views right away, so later calls only read the cache.
         */
        public EditEntryItemsWrapper(View row) {
            this.row = row;

            getCellTextLabel();
            getCellTextUnit();
            getGoalValue();
        }

        /**
         * Picks the goal text for the row at position. A goal saved under the row's key wins.
         * Otherwise, when the model's info map has the key, the recommended value is used and
         * stored. When neither holds, the EditText keeps its layout text and nothing is stored.
         */
        public void populateFrom(CaloriesNutritionModel mNutritions,
                                 int position) {

            // A model without a nutrient list leaves the row as inflated.
            if(mNutritions.getNutritions()== null) return;

            String nutritionGoalValue = null;

            CaloriesNutritionData data = mNutritions
                    .getNutritions().get(position);

            // Each branch ends by setting the label to the nutrient's name whenever the label view
            // exists.
            if (mMealDictionary != null) {

                if (!(mMealDictionary.containsKey(data.getKey()))
                        && getCellTextLabel() != null) {
                    getCellTextLabel().setText(data.getName());
                }
                if (getCellTextLabel() != null) {
                    getCellTextLabel().setText(data.getName());
                }
            } else if (getCellTextLabel() != null) {
                getCellTextLabel().setText(data.getName());
            }

            // The size check doesn't matter here; containsKey alone decides this branch.
            if(nutritionRecommendedGoals.size()>0 && nutritionRecommendedGoals.containsKey(data.getKey())){
                //Update previous saved Goal Value
                nutritionGoalValue = nutritionRecommendedGoals.get(data.getKey());
                String unit = data.getUnit();

                // A "%" unit is shown as "mg"; the recommended branch below applies the same
                // mapping.
                if(unit.equalsIgnoreCase("%")) {
                    unit="mg";
                }
                getCellTextUnit().setText(unit);

                // This runs before getChildView attaches the TextWatcher, so filling the field
                // doesn't pass through the watcher.
                getGoalValue().setText(nutritionGoalValue);

            } else if(mNutritions.getInfo().containsKey(data.getKey())) {
                //Use the recommended goal value
                if(EditNutritionActivity.this.mNutritionData.getInfo().get(data.getKey()).getRecommended()!=null)
                nutritionGoalValue = EditNutritionActivity.this.mNutritionData.getInfo().get(data.getKey()).getRecommended().toString().split(" ")[0];
                else
                    nutritionGoalValue = "0";

                // The recommended text is cut at its first space, so "50 g" yields "50", and a
                // missing recommendation yields "0".
                String unit = data.getUnit();

                if(unit.equalsIgnoreCase("%")) {
                    unit="mg";
                }
                getCellTextUnit().setText(unit);

                // The value is also put into the goals map below, so saveGoals stores it even if
                // the user never edits the row.
                getGoalValue().setText(nutritionGoalValue);

                //Store this goal value in map
                nutritionRecommendedGoals.put(data.getKey(),nutritionGoalValue);
            }

        }

        TextView getCellTextLabel() {
            if (mLabel == null) {
                mLabel = (TextView) row.findViewById(R.id.cell_text_label);
            }
            return mLabel;
        }

        TextView getCellTextUnit() {
            if (mUnits == null) {
                mUnits = (TextView) row.findViewById(R.id.text_view_units);
            }
            return mUnits;
        }

        EditText getGoalValue() {
            if (mGoalValue == null) {
                mGoalValue = (EditText) row.findViewById(R.id.goalValue);
            }
            return mGoalValue;
        }
    }

    /**
     * Exposes one group whose children are the nutrients of the model, one row per list entry.
     */
    public class CaloriesEditEntryAdapter extends BaseExpandableListAdapter {
        /**
         * Refers only to the wrapper of the most recently bound row.
         */
        EditEntryItemsWrapper wrapper = null;

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return mNutritionData.getNutritions().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child id is its position, which matches hasStableIds returning true only while
            // the nutrient list is unchanged.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is ignored, so no watcher from
            // an earlier binding is carried over and each row gets exactly one.
            convertView = LayoutInflater.from(EditNutritionActivity.this)
                    .inflate(R.layout.cell_edit_nutrition, null);

            wrapper = new EditEntryItemsWrapper(convertView);

            EditText mGoalValue = (EditText)convertView.findViewById(R.id.goalValue);
            // Populating comes before the listeners are added, so the initial text isn't written
            // back as an edit.
            wrapper.populateFrom(mNutritionData, childPosition);

            // The tag carries the child position that the watcher uses to find the nutrient.
            mGoalValue.setTag(childPosition);
            mGoalValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Runs on both gaining and losing focus, and puts the cursor after the last
                    // character.
                    final int position = mGoalValue.getText().length();
                    mGoalValue.setSelection(position);
                }
            });

            mGoalValue.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Resolves the nutrient through the tag; only keys found in the model's info
                    // map are written, and cleared text is stored as an empty string.
                    CaloriesNutritionData data = mNutritionData
                            .getNutritions().get(
                                    Integer.parseInt(mGoalValue.getTag().toString()));
                    if (mNutritionData.getInfo().containsKey(data.getKey())) {
                        nutritionRecommendedGoals.put(data.getKey(),s.toString());
                    }
                }
            });

            return (convertView);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mNutritionData.getNutritions().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The group carries no data object; its header is only the inflated layout.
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
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            // The group view is reused when the list passes one back, because it needs no binding.
            if(convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(EditNutritionActivity.this);
                convertView = inflater
                        .inflate(R.layout.cell_edit_group_nutrition_list, null);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
}

    /**
     * Adapter over two parallel arrays, labels and goal values; goalValues must be at least as
     * long as ingrediants, because getCount uses only the latter.
     */
    private class EditNutritionAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        String[] ingrediants;
        String[] goalValues;

        public EditNutritionAdapter(Context context, String[] ingrediants, String[] goalValues) {
            this.context = context;
            this.ingrediants = ingrediants;
            this.goalValues = goalValues;

        }

        @Override
        public int getCount() {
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
            ViewHolder holder;
            // A recycled row brings its ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {

                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.cell_edit_nutrition, null);

                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.goalValue = (TextView) convertView.findViewById(R.id.goalValue);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(ingrediants[position]);
            holder.goalValue.setText(goalValues[position]);

            return convertView;
        }

        class ViewHolder {
            TextView title, goalValue;
        }
    }

    /**
     * Gives the stored JSON a single object wrapping the goal map, which Gson reads back into this
     * type.
     */
    public class MapWrapper {
        private HashMap<String, String> myMap = new HashMap<>();

        public HashMap<String, String> getMyMap() {
            return myMap;
        }

        public void setMyMap(HashMap<String, String> myMap) {
            this.myMap = myMap;
        }
    }
}
