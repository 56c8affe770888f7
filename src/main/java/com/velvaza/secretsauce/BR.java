/*
 * Integer ids for data-binding variable and property names, as used with the Android Data Binding
 * library's setVariable and notifyPropertyChanged. Each name has its own number, so one id
 * identifies one bindable property.
 */
package com.velvaza.secretsauce;

public class BR {
    /**
     * The id 0 tells a binding to refresh all of its properties rather than a single one.
     */
    public static final int _all = 0;
    public static final int buttonTitle = 4;
    public static final int completionPercentage = 11;
    public static final int drawerItem = 3;
    public static final int hint = 14;
    public static final int imageTint = 17;
    public static final int isCurrent = 12;
    public static final int lastDosageTaken = 18;
    public static final int logCategory = 15;
    public static final int medicineName = 7;
    public static final int name = 1;
    public static final int rightImage = 9;
    public static final int subtitle = 13;
    public static final int text = 16;
    public static final int title = 6;
    public static final int verticalValueMargin = 8;
    public static final int viewModel = 2;
    public static final int weekDayNumber = 5;
    public static final int weekDayText = 10;
}
