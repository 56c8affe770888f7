package com.tellalio.android.argus.fragments.option_value_types;

import java.util.ArrayList;
import java.util.List;

/**
 * A row with one of several choices; the value is the index of the chosen one, null for none.
 */
public class ChoiceOptionValue extends OptionValue<Integer> {
    private final List<String> values;
    private final boolean forcePadding;

    public ChoiceOptionValue(int id, boolean enabled, CharSequence title, Integer index,
                             List<? extends CharSequence> values, boolean forcePadding) {
        super(id, enabled, title, index);
        this.values = new ArrayList<>();
        if (values != null) {
            for (CharSequence value : values) {
                this.values.add(String.valueOf(value));
            }
        }
        this.forcePadding = forcePadding;
    }

    public List<String> getValues() {
        return values;
    }

    public boolean isForcePadding() {
        return forcePadding;
    }
}
