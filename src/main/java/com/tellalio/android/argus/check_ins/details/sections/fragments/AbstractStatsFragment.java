package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DynamicDistanceFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.NumberFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * A section showing figures of the check-in (argument "ELEMENTS_KEY": the {@link StatElement}s) in a
 * grid; subclasses choose the row adapter.
 */
public abstract class AbstractStatsFragment extends CheckinDetailFragment {

    public static final String ELEMENTS_KEY = "ELEMENTS_KEY";

    protected ArrayList<StatElement> statElements;
    private GridView mGridView;

    abstract ArrayAdapter<StatDisplayElement> getAdapter(Context context, List<StatDisplayElement> dataSet);

    /**
     * @return the number of grid columns for the number of figures; by default one per figure.
     */
    int getColumnsCount(int elementsCount) {
        return Math.max(1, elementsCount);
    }

    /**
     * @return the layout holding the grid (R.id.fragment_stats_grid) and the divider.
     */
    abstract int getLayoutId();

    /** The line under the section; null until the view exists. */
    protected View divider;
    /** The divider visibility asked for before the view existed. */
    protected int dividerVisibility = View.VISIBLE;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        statElements = arguments != null ? arguments.getParcelableArrayList(ELEMENTS_KEY) : null;
        if (statElements == null) {
            statElements = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        mGridView = rootView.findViewById(R.id.fragment_stats_grid);
        mGridView.setNumColumns(getColumnsCount(statElements.size()));
        divider = rootView.findViewById(R.id.fragment_stats_divider);
        if (divider != null) {
            divider.setVisibility(dividerVisibility);
        }
        mGridView.setAdapter(getAdapter(inflater.getContext(), createDisplayElements()));
        return rootView;
    }

    @Override
    public void refresh(List<ICheckIn> checkIns) {
        super.refresh(checkIns);
        if (mGridView != null && getContext() != null) {
            mGridView.setAdapter(getAdapter(getContext(), createDisplayElements()));
        }
    }

    /**
     * The figures of the oldest check-in, each formatted for its property.
     */
    protected List<StatDisplayElement> createDisplayElements() {
        List<StatDisplayElement> elements = new ArrayList<>();
        ICheckIn checkIn = getOldestCheckIn();
        for (StatElement element : statElements) {
            Number value = checkIn != null ? checkIn.getPropertyAsNumber(element.getProperty()) : null;
            // A check-in's own "value" is formatted by its type (a weight's kg, a heart rate's bpm).
            String property = "value".equals(element.getProperty()) && checkIn != null ? checkIn.getType() : element.getProperty();
            CharSequence text = formatterFor(property).format(value);
            elements.add(new StatDisplayElement(element.getIcon(), text, element.getTitle()));
        }
        return elements;
    }

    private static NumberFormatter formatterFor(String property) {
        if (property == null) {
            return new HeartRateFormatter();
        }
        switch (property) {
            case "distance":
                return new DynamicDistanceFormatter();
            case "duration":
            case "activeDuration":
                return new DurationFormatter();
            case "weight":
                return new WeightFormatter();
            case "heartrate":
            case "averageHeartRate":
                return new HeartRateFormatter();
            default:
                return new NumberFormatter() {
                    private static final long serialVersionUID = 1L;
                };
        }
    }
}
