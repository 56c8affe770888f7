package hell.views;

import hell.layouts.CheckablesGroup;

/**
 * A view with a checked state that reports changes to its own listener and to the
 * {@link CheckablesGroup} it belongs to.
 */
public interface Checkable extends android.widget.Checkable {

    void setOnCheckedChangeListener(OnCheckedChangeListener listener);

    /** Used by the enclosing {@link CheckablesGroup}. */
    void setOnCheckedChangeGroupListener(CheckablesGroup.OnCheckedChangeCheckableGroupListener listener);
}
