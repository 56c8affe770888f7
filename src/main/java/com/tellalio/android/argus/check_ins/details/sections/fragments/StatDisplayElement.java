package com.tellalio.android.argus.check_ins.details.sections.fragments;

/**
 * A figure ready to be shown: the formatted value (first line), its caption (second line) and the
 * name of its icon.
 */
public class StatDisplayElement {
    private final String icon;
    private final CharSequence firstLine;
    private final CharSequence secondLine;

    public StatDisplayElement(String icon, CharSequence firstLine, CharSequence secondLine) {
        this.icon = icon;
        this.firstLine = firstLine;
        this.secondLine = secondLine;
    }

    public String getIcon() {
        return icon;
    }

    public CharSequence getFirstLine() {
        return firstLine;
    }

    public CharSequence getSecondLine() {
        return secondLine;
    }
}
