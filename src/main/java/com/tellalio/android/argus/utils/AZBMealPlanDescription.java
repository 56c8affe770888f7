package com.tellalio.android.argus.utils;

/** User's meal plan model */
public class AZBMealPlanDescription {
    /**
     * Plain mutable holder; nothing here checks url, version or type.
     */
    public String url;

    public int version;

    public String type;
}
