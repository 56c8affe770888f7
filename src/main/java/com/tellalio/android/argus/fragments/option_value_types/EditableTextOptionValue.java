/*
 * Holds a text row's data: the base option's id, title, enabled flag and string value, plus
 * whether it may be edited and the hint, maximum length and IME options for its edit field.
 */
package com.tellalio.android.argus.fragments.option_value_types;

/**
 * A text row the user may edit in a dialog (when editable).
 */
public class EditableTextOptionValue extends OptionValue<String> {
    /**
     * Kept apart from the inherited enabled flag, so a row can be enabled yet not editable.
     */
    private final boolean editable;
    private final CharSequence hint;
    private final int maxLength;
    private final int imeOptions;

    public EditableTextOptionValue(int id, boolean enabled, boolean editable, CharSequence title, String value,
                                   CharSequence hint, int maxLength, int imeOptions) {
        super(id, enabled, title, value);
        this.editable = editable;
        this.hint = hint;
        this.maxLength = maxLength;
        this.imeOptions = imeOptions;
    }

    public boolean isEditable() {
        return editable;
    }

    public CharSequence getHint() {
        return hint;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getImeOptions() {
        return imeOptions;
    }
}
