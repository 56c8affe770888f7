/* Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): the members this app calls, drawing simple charts on a Canvas. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Line and scatter data drawn in one chart; value-text settings reach both parts. */
public class CombinedData extends ChartData<DataSet<? extends Entry>> {

    private LineData lineData;
    private ScatterData scatterData;

    /**
     * Neither setData adds the part's sets to getDataSets or getDataSetCount here, unlike the
     * library, which gathers them there; only the overrides below reach them.
     */
    public void setData(LineData data) {
        lineData = data;
    }

    public void setData(ScatterData data) {
        scatterData = data;
    }

    public LineData getLineData() {
        return lineData;
    }

    public ScatterData getScatterData() {
        return scatterData;
    }

    @Override
    public List<DataSet<? extends Entry>> getAllDataSets() {
        List<DataSet<? extends Entry>> all = new ArrayList<>(dataSets);
        if (lineData != null) all.addAll(lineData.getDataSets());
        if (scatterData != null) all.addAll(scatterData.getDataSets());
        return all;
    }

    @Override
    public int getEntryCount() {
        int count = 0;
        for (DataSet<? extends Entry> set : getAllDataSets()) count += set.getEntryCount();
        return count;
    }

    @Override
    public void setValueTextColor(int color) {
        super.setValueTextColor(color);
        if (lineData != null) lineData.setValueTextColor(color);
        if (scatterData != null) scatterData.setValueTextColor(color);
    }

    @Override
    public void setValueTextSize(float size) {
        super.setValueTextSize(size);
        if (lineData != null) lineData.setValueTextSize(size);
        if (scatterData != null) scatterData.setValueTextSize(size);
    }

    @Override
    public void setDrawValues(boolean enabled) {
        super.setDrawValues(enabled);
        if (lineData != null) lineData.setDrawValues(enabled);
        if (scatterData != null) scatterData.setDrawValues(enabled);
    }
}
