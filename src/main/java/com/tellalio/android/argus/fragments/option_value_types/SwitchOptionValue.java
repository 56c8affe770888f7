package com.tellalio.android.argus.fragments.option_value_types;

import com.tellalio.android.argus.settings.stepcounting.BeforeOptionCheckedListener;

/**
 * An on/off row. With a before-checked listener the listener decides whether (and when) the
 * switch toggles.
 */
public class SwitchOptionValue extends OptionValue<Boolean> {
    private final BeforeOptionCheckedListener beforeOptionCheckedListener;

    public SwitchOptionValue(int id, boolean enabled, CharSequence title, boolean checked,
                             BeforeOptionCheckedListener beforeOptionCheckedListener) {
        super(id, enabled, title, checked);
        this.beforeOptionCheckedListener = beforeOptionCheckedListener;
    }

    public BeforeOptionCheckedListener getBeforeOptionCheckedListener() {
        return beforeOptionCheckedListener;
    }
}
