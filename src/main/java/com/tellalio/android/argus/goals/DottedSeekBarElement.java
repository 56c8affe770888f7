package com.tellalio.android.argus.goals;

/** One mark of a dotted seek bar: its position on the bar and the value (a dot, number or caption) shown there. */
public class DottedSeekBarElement<T> {
    private final int position;
    private final T value;

    public DottedSeekBarElement(int position, T value) {
        this.position = position;
        this.value = value;
    }

    public int getPosition() {
        return position;
    }

    public T getValue() {
        return value;
    }
}
