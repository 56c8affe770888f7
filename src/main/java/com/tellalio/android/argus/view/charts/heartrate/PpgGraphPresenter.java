/*
 * Shows sample lists as white line series on a GraphView that has no labels or grid. The x window
 * is fixed at 0 to 100 and can scroll but not scale, while the y bounds adjust automatically. Each
 * list is cut short before its first large sample and then spread along x by a constant factor.
 */
package com.tellalio.android.argus.view.charts.heartrate;

import android.graphics.Color;
import android.view.View;

import com.tellalio.android.argus.R;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.List;

public class PpgGraphPresenter {
    private GraphView graph;

    public PpgGraphPresenter(View view) {
        graph = view.findViewById(R.id.graph_view);
        initViewPort();
        initGrid();
    }

    private void initViewPort() {
        Viewport viewport = graph.getViewport();
        viewport.setScrollable(true);
        viewport.setScalable(false);
        viewport.setXAxisBoundsManual(true);
        viewport.setMinX(0);
        // With the spacing used in addSeries, this window holds about 187 samples.
        viewport.setMaxX(100);
        viewport.setYAxisBoundsManual(true);
        viewport.setYAxisBoundsStatus(Viewport.AxisBoundsStatus.AUTO_ADJUSTED);
    }

    private void initGrid() {
        GridLabelRenderer gridLabelRenderer = graph.getGridLabelRenderer();
        gridLabelRenderer.setHorizontalLabelsVisible(false);
        gridLabelRenderer.setVerticalLabelsVisible(false);
        gridLabelRenderer.setGridStyle(GridLabelRenderer.GridStyle.NONE);
    }

    /**
     * Finds the first sample whose magnitude exceeds 5 and keeps the samples ending 15 before it;
     * if that leaves fewer than 60, the whole list is kept. E.g. a spike at index 100 keeps 85
     * samples, a spike at index 70 would leave 55 so all are kept, and with no spike the full size
     * is returned.
     */
    private int sizeOfUsableWaveform(List<Number> seriesData) {
        int size = seriesData.size();
        for (int i = 0; i < size; i++) {
            Number number = seriesData.get(i);
            if (Math.abs(number.doubleValue()) > 5) {
                size = i;
                size = size - 15;
                if (size < 60)
                    size = seriesData.size();
                break;
            }
        }
        return size;
    }

    public void addSeries(List<Number> seriesData) {
        int waveformSize = sizeOfUsableWaveform(seriesData);
        DataPoint[] dataPoints = new DataPoint[waveformSize];
        // With 187 samples the last point lands at 0.5357 * 186 ≈ 99.6, just inside the 0 to 100 x
        // window.
        for (int i = 0; i < waveformSize; i++) {
            // scale the sample index to the x-axis units
            dataPoints[i] = new DataPoint(0.5357 * i, seriesData.get(i).doubleValue());
        }

        LineGraphSeries<DataPoint> lineGraphSeries = new LineGraphSeries<>(dataPoints);
        lineGraphSeries.setColor(Color.WHITE );
        // Each call adds another series, and earlier ones stay on the graph.
        graph.addSeries(lineGraphSeries);
    }
}
