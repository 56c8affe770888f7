/* Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): the members this app calls, drawing simple charts on a Canvas. */
package com.github.mikephil.charting.data;

import java.util.List;

public class ScatterData extends ChartData<ScatterDataSet> {

    public ScatterData() {
    }

    public ScatterData(ScatterDataSet... sets) {
        super(sets);
    }

    public ScatterData(List<ScatterDataSet> sets) {
        super(sets);
    }
}
