package com.tellalio.android.argus.fragments.option_value_types;

/**
 * One row of an options screen: its id, title, whether it can be changed, and its value.
 */
public abstract class OptionValue<T> {
    private final int id;
    private final CharSequence title;
    private boolean enabled;
    private T value;

    protected OptionValue(int id, boolean enabled, CharSequence title, T value) {
        this.id = id;
        this.enabled = enabled;
        this.title = title;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
