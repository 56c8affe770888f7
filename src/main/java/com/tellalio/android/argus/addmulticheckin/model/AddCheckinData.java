/*
 * Holds one editable field of a check-in form: which check-in type and value key it feeds, how it
 * is displayed, and its current numeric value. The shorter constructors default showIcon, then
 * required, to false.
 */
package com.tellalio.android.argus.addmulticheckin.model;

import java.util.UUID;

public class AddCheckinData {
    public final String checkinType;
    public final String valueType;
    public final String icon;
    public final boolean required;
    public final boolean showIcon;
    public final UUID uuid;

    /**
     * Starts as the integer 0 until a form or an existing check-in sets it.
     */
    public Number value = 0;
    public String name;
    public String units;
    public int hintId;

    public AddCheckinData(String checkinType, String valueType, String icon, boolean required, boolean showIcon) {
        this.checkinType = checkinType;
        this.valueType = valueType;
        this.icon = icon;
        this.required = required;
        this.showIcon = showIcon;
        // Every instance gets a fresh random id, even when all other arguments match another
        // field.
        uuid = UUID.randomUUID();
    }

    public AddCheckinData(String checkinType, String valueType, String icon, boolean required) {
        this(checkinType, valueType, icon, required, false);
    }

    public AddCheckinData(String checkinType, String valueType, String icon) {
        this(checkinType, valueType, icon, false);
    }
}
