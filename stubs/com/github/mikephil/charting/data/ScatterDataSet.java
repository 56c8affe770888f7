/* Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): the members this app calls, drawing simple charts on a Canvas. */
package com.github.mikephil.charting.data;

import java.util.List;

/** Entries drawn as separate points: the entry's icon when it has one, else a filled circle. */
public class ScatterDataSet extends DataSet<Entry> {

    private float scatterShapeSize = 15f;

    public ScatterDataSet(List<? extends Entry> entries, String label) {
        super(entries, label);
    }

    public float getScatterShapeSize() {
        return scatterShapeSize;
    }

    public void setScatterShapeSize(float scatterShapeSize) {
        this.scatterShapeSize = scatterShapeSize;
    }
}
