package com.tellalio.android.argus.calories;

import android.graphics.Path;

/**
 * One slice of {@link PieChartView}: its value, colour and title, and the angles, share and
 * outline the view computes while it lays out and animates the slice.
 */
public class PieChartData {
    public float value;
    public int color;
    public String title = "";
    public boolean selected;

    /** Share of the whole, in percent. */
    public float percentage;
    /** Degrees where the slice starts and ends. */
    public float startAngle;
    public float endAngle;
    /** Degrees drawn so far by the fill animation. */
    public float currentAngle;
    public float radius;
    public Path path;
}
