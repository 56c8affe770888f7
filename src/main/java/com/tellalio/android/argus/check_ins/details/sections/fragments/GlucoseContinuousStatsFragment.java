/*
 * Shows the oldest check-in's average, minimum and maximum glucose as three value/unit label
 * pairs. onCreate reads the divider colour resource from the arguments, onCreateView inflates the
 * layout and caches the six labels, and onViewCreated colours the divider and then subscribes to
 * the current user from TestProfileRepositoryImpl. When the user is emitted, each statistic found
 * on the check-in is passed with that user through GlucoseConverter.convertFromServerValue and
 * formatGlucose, and a missing one shows "-". All three unit labels then get the same unit string
 * from the user.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.glucose.GlucoseConverter;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public class GlucoseContinuousStatsFragment extends CheckinDetailFragment {

    public final static String TAG = "GlucoseContinuousStatsFragment";

    /**
     * Argument key for a colour resource id used on the divider. When the key is absent, onCreate
     * falls back to R.color.divider_dark.
     */
    private static final String DIVIDER_COLOR_ID = "DIVIDER_COLOR_ID";

    XMLTypefaceTextView mAverageValue;
    XMLTypefaceTextView mAverageUnit;

    XMLTypefaceTextView mMinValue;
    XMLTypefaceTextView mMinUnit;

    XMLTypefaceTextView mMaxValue;
    XMLTypefaceTextView mMaxUnit;

    /**
     * Holds a colour resource id, not a resolved colour value. onViewCreated resolves it through
     * ContextCompat.getColor.
     */
    private int dividerColorId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle even when it does not carry this key.
        dividerColorId = getArguments().getInt(DIVIDER_COLOR_ID, R.color.divider_dark);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_glucose_continuous_stats, container, false);

        mAverageValue = (XMLTypefaceTextView) rootView.findViewById(R.id.averageValue);
        mAverageUnit = (XMLTypefaceTextView) rootView.findViewById(R.id.averageUnit);

        mMinValue = (XMLTypefaceTextView) rootView.findViewById(R.id.minValue);
        mMinUnit = (XMLTypefaceTextView) rootView.findViewById(R.id.minUnit);

        mMaxValue = (XMLTypefaceTextView) rootView.findViewById(R.id.maxValue);
        mMaxUnit = (XMLTypefaceTextView) rootView.findViewById(R.id.maxUnit);

        return rootView;

    }


    /**
     * Returns the activity definition's toolbar colour, or white when the resolver reports
     * inverted colours. Separately, it paints this fragment's own root view with
     * R.color.gb_continuous whenever the view exists, so the returned colour and the painted
     * colour can differ.
     */
    @Override
    public int getBackgroundColor() {
        int bodyColor = DetailsBackgroundColorResolver.getToolbarColor(getActivityDefinition());
        if (DetailsBackgroundColorResolver.shouldColorsBeInverted(getActivityDefinition())){
            bodyColor = Color.WHITE;
        }
        View rootView = getView();
        if (rootView != null){
            rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gb_continuous));

        }

        return bodyColor;
    }

    public String getDetailFragmentTag(){
        return TAG;
    }

    @Override
    public boolean shouldShowFragment() {
        return true;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View divider = view.findViewById(R.id.fragment_divider);
        divider.setBackgroundColor(ContextCompat.getColor(getActivity(), dividerColorId));

        // The check-in is read once, before subscribing, so the callback works on that same
        // object. It is used inside the callback without a null check.
        final ICheckIn oldestCheckIn = getOldestCheckIn();



        // All label text is set inside this callback, so the value and unit labels keep their
        // layout defaults until the user is emitted.
        TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(user -> {
            // The three blocks follow one pattern. When the property is present, it is read as a
            // double, converted using the user, formatted and shown. When it is absent, a dash
            // placeholder is shown instead.
            if (oldestCheckIn.containsProperty(  "average_glucose")) {
                double glucoseInUserUnits = oldestCheckIn.getPropertyAsDouble("average_glucose");
                double serverUnits = GlucoseConverter.convertFromServerValue(glucoseInUserUnits,user);
                String labelText = GlucoseConverter.formatGlucose(serverUnits);

                mAverageValue.setText(labelText);

            } else {
                mAverageValue.setText("-");
            }

            if (oldestCheckIn.containsProperty( "min_glucose")) {
                double glucoseInUserUnits = oldestCheckIn.getPropertyAsDouble("min_glucose");
                double serverUnits = GlucoseConverter.convertFromServerValue(glucoseInUserUnits,user);
                String labelText = GlucoseConverter.formatGlucose(serverUnits);

                mMinValue.setText(labelText);

            } else {
                mMinValue.setText("-");
            }

            if (oldestCheckIn.containsProperty( "max_glucose")) {
                double glucoseInUserUnits = oldestCheckIn.getPropertyAsDouble("max_glucose");
                double serverUnits = GlucoseConverter.convertFromServerValue(glucoseInUserUnits,user);
                String labelText = GlucoseConverter.formatGlucose(serverUnits);

                mMaxValue.setText(labelText);

            } else {
                mMaxValue.setText("-");
            }


            // The unit comes from the user's setting or its default. It is set after the values
            // and is shared by the average, max and min labels.
            String unit = user.getGlucoseUnitsOrDefault();

            mAverageUnit.setText(unit);

            mMaxUnit.setText(unit);
            mMinUnit.setText(unit);
        });

    }

}
