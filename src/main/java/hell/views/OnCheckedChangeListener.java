package hell.views;

/**
 * Told when a {@link Checkable} changes its checked state.
 */
public interface OnCheckedChangeListener {
    void onCheckedChanged(Checkable checkable, boolean isChecked);
}
