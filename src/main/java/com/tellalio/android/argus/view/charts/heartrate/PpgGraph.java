package com.tellalio.android.argus.view.charts.heartrate;

import android.view.View;

import com.tellalio.android.argus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The PPG waveform chart of a layout that holds a graph_view: series go to the presenter, and
 * the chart can be shown or hidden.
 */
public class PpgGraph {

    private final View graphView;
    private final PpgGraphPresenter presenter;

    public PpgGraph(View root) {
        graphView = root.findViewById(R.id.graph_view);
        presenter = new PpgGraphPresenter(root);
    }

    public void addSeries(List<? extends Number> seriesData) {
        presenter.addSeries(new ArrayList<Number>(seriesData));
    }

    public void setVisible(boolean visible) {
        graphView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
