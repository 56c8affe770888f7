/* Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): the members this app calls, drawing simple charts on a Canvas. */
package com.github.mikephil.charting.components;

/** The list of data set labels drawn under the chart when enabled. */
public class Legend extends ComponentBase {
}
