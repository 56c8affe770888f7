/*
 * Draws a pie chart of a check-in's carbohydrate, protein and fat grams, with a gram label for
 * each nutrient. refresh reads the check-in's "nutrition" map. Each nutrient with a positive value
 * becomes a slice and sets its label; a missing or non-positive nutrient gets no slice and a label
 * of 0g. reset shows a single full white slice and zeroes every label. Both use the views found in
 * onCreateView, so they must run after it.
 */
package com.tellalio.android.argus.calories.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.calories.PieChartData;
import com.tellalio.android.argus.calories.PieChartView;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.ArrayList;
import java.util.Map;

public class ConsumedCaloriesPieChartFragment extends Fragment {
    private CheckIn mCheckin;
    private PieChartView mGraph;
    /**
     * 0 means the default pie chart layout is inflated.
     */
    public int mLayoutId;

    static public ConsumedCaloriesPieChartFragment newInstance() {
        return new ConsumedCaloriesPieChartFragment();
    }

    public static ConsumedCaloriesPieChartFragment newInstance(int layout) {
        ConsumedCaloriesPieChartFragment fragment = new ConsumedCaloriesPieChartFragment();
        fragment.mLayoutId = layout;
        return fragment;
    }

    public CheckIn getCheckin() {
        return mCheckin;
    }

    public void setCheckin(CheckIn checkin) {
        mCheckin = checkin;
    }

    private TextView mTxtProtein;
    private TextView mTxtFat;
    private TextView mTxtCarbs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutToBind = mLayoutId > 0 ? mLayoutId : R.layout.fragment_piechart_view;

        View v = inflater.inflate(layoutToBind, null);

        mGraph = (PieChartView) v.findViewById(R.id.graph);

        mTxtProtein = (TextView) v.findViewById(R.id.txtProtein);
        mTxtFat = (TextView) v.findViewById(R.id.txtFat);
        mTxtCarbs = (TextView) v.findViewById(R.id.txtCarbs);
        CenteredCustomFontView carbImage = (CenteredCustomFontView) v.findViewById(R.id.carbImage);
        CenteredCustomFontView fatImage = (CenteredCustomFontView) v.findViewById(R.id.fatImage);
        CenteredCustomFontView proteinImage = (CenteredCustomFontView) v.findViewById(R.id.proteinImage);

        // Each nutrient icon is a text glyph taken from the shared icon map by key and drawn in
        // white.
        carbImage.setText(ArgusIconMap.getInstance().get("grains").toString());
        carbImage.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        fatImage.setText(ArgusIconMap.getInstance().get("oils").toString());
        fatImage.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        proteinImage.setText(ArgusIconMap.getInstance().get("protein").toString());
        proteinImage.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

        return v;
    }

    private static final String LOG_TAG = ConsumedCaloriesPieChartFragment.class.getSimpleName();

    /**
     * Writes the value rounded to a whole number with a "g" suffix, each part in its own text
     * size. For example 12.6 becomes "13" in the first size, then "g" in the second.
     */
    void updateField(TextView v, Float value) {
        String strValue = String.format("%.0f", value);
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        // Both spans are computed from the builder's length, so they cover exactly the number and
        // the single unit character.
        int startVal = spannableBuilder.length();
        spannableBuilder.append(strValue);
        spannableBuilder.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, getResources()
                .getDimensionPixelSize(R.dimen.calories_pie_chart_dimen1), null, null), startVal, strValue.length() + startVal, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int unitValue = spannableBuilder.length();
        spannableBuilder.append("g");
        spannableBuilder.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, getResources()
                .getDimensionPixelSize(R.dimen.calories_pie_chart_dimen2), null, null), unitValue, unitValue + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        v.setText(spannableBuilder);
    }

    /**
     * Clears the chart to one white slice of value 100 so an empty day still draws a full circle.
     */
    public void reset() {
        updateField(mTxtCarbs, 0f);
        updateField(mTxtFat, 0f);
        updateField(mTxtProtein, 0f);

        ArrayList<PieChartData> seriesList = new ArrayList<>();
        PieChartData datum = new PieChartData();
        datum.value = 100f;
        datum.color = Color.WHITE;
        datum.title = "";
        seriesList.add(datum);
        mGraph.setData(seriesList);
        mGraph.reload();
    }

    /**
     * With no check-in nothing changes. With a check-in but no "nutrition" property, the chart is
     * given an empty series and the labels keep their old text.
     */
    public void refresh() {
        ArrayList<PieChartData> seriesList = new ArrayList<>();
        if (this.getCheckin() != null) {
            if (this.getCheckin().containsProperty("nutrition")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> nutritionData = (Map<String, Object>) this.getCheckin().getProperty("nutrition");

                // Slices are added in the order carbs, protein, fat; carbs use plain white rather
                // than a colour resource.
                updateSeries(seriesList, nutritionData, CaloriesManager.TOTAL_CARBS, android.graphics.Color.WHITE, mTxtCarbs, TextUtils.capitalise(getString(R.string.carb).toLowerCase()));
                int protein_color = ContextCompat.getColor(getActivity(), R.color.piechart_protein);
                updateSeries(seriesList, nutritionData, CaloriesManager.PROTEIN, protein_color, mTxtProtein, TextUtils.capitalise(getString(R.string.protein).toLowerCase()));
                int Total_Fat_color = ContextCompat.getColor(getActivity(), R.color.piechart_totalfats);
                updateSeries(seriesList, nutritionData, CaloriesManager.TOTAL_FAT, Total_Fat_color, mTxtFat, TextUtils.capitalise(getString(R.string.fat).toLowerCase()));
            }

            mGraph.setData(seriesList);
            mGraph.reload();
            // The radius comes from a dimension resource and is applied after the data reload.
            mGraph.setRadius(getResources().getDimensionPixelOffset(R.dimen.pie_chart_radius));

        }
    }


    /**
     * Adds the slice only when one was produced; otherwise the label falls back to 0g.
     */
    private void updateSeries(ArrayList<PieChartData> seriesList, Map<String, Object> nutritionData, String propertyName, int color, TextView target, String name) {
        PieChartData datum = preparePieChartData(nutritionData, propertyName, color, name);
        if (datum != null) {
            seriesList.add(datum);
            updateField(target, datum.value);
        } else {
            updateField(target, 0f);
        }
    }

    public PieChartData preparePieChartData(Map<String, Object> nutritionData, String propertyName, int color, String name) {
        if (nutritionData.containsKey(propertyName)) {
            // The value is read through toString, so a number or a numeric string both work; other
            // text throws NumberFormatException.
            float value = Float.parseFloat(nutritionData.get(propertyName).toString());

            // Zero or negative amounts return null, so they add no slice.
            if (value > 0) {
                PieChartData datum = new PieChartData();
                datum.value = value;
                datum.color = color;
                datum.title = name;
                return datum;
            }
        }
        return null;
    }
}
