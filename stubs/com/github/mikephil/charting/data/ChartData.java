/* Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): the members this app calls, drawing simple charts on a Canvas. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets of one chart; value-text settings apply to all of them. */
public class ChartData<T extends DataSet<? extends Entry>> {

    protected final List<T> dataSets = new ArrayList<>();

    public ChartData() {
    }

    @SafeVarargs
    public ChartData(T... sets) {
        dataSets.addAll(Arrays.asList(sets));
    }

    public ChartData(List<T> sets) {
        dataSets.addAll(sets);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list, whereas the library returns
     * null.
     */
    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public void addDataSet(T dataSet) {
        if (dataSet != null) {
            dataSets.add(dataSet);
        }
    }

    public void clearValues() {
        dataSets.clear();
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) count += set.getEntryCount();
        return count;
    }

    public void setValueTextColor(int color) {
        for (T set : dataSets) set.setValueTextColor(color);
    }

    public void setValueTextSize(float size) {
        for (T set : dataSets) set.setValueTextSize(size);
    }

    public void setDrawValues(boolean enabled) {
        for (T set : dataSets) set.setDrawValues(enabled);
    }

    /** All data sets that are drawn (a combined chart gathers them from its parts). */
    public List<DataSet<? extends Entry>> getAllDataSets() {
        return new ArrayList<DataSet<? extends Entry>>(dataSets);
    }

    /**
     * Scans the sets on every call, so later entry changes count at once, whereas the library
     * returns bounds cached at its last notifyDataChanged.
     */
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (DataSet<? extends Entry> s : getAllDataSets()) if (s.getEntryCount() > 0) min = Math.min(min, s.getXMin());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> s : getAllDataSets()) if (s.getEntryCount() > 0) max = Math.max(max, s.getXMax());
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (DataSet<? extends Entry> s : getAllDataSets()) if (s.getEntryCount() > 0) min = Math.min(min, s.getYMin());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> s : getAllDataSets()) if (s.getEntryCount() > 0) max = Math.max(max, s.getYMax());
        return max;
    }
}
