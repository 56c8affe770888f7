/* Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): the members this app calls, drawing simple charts on a Canvas. */
package com.github.mikephil.charting.components;

/** Text drawn in the chart's lower right corner when enabled. */
public class Description extends ComponentBase {

    private String text = "Description Label";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
