package com.tellalio.android.argus.check_ins.gps;

/**
 * A figure a GPS screen tile can show: its id (the tag stored for the tile), its caption, and a
 * sample value and unit shown while customizing the screen.
 */
public class GpsTextViewHolderElement {
    private final String id;
    private final String description;
    private final String mockValue;
    private final String mockUnit;
    private boolean selected;
    private boolean enabled = true;

    public GpsTextViewHolderElement(String id, String description, String mockValue, String mockUnit) {
        this.id = id;
        this.description = description;
        this.mockValue = mockValue;
        this.mockUnit = mockUnit;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getMockValue() {
        return mockValue;
    }

    public String getMockUnit() {
        return mockUnit;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * @return whether the figure can be put on a tile.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
