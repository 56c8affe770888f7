/*
 * Gives an ImageView a checked state that flips on each click, shows through state_checked in its
 * drawable state, and is reported to two listeners: its own and the one a CheckablesGroup sets.
 * setChecked stores the state, refreshes the drawable state and then notifies. While it is
 * notifying, the broadcasting flag makes any nested setChecked call return at once.
 */
package hell.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import hell.layouts.CheckablesGroup;

/**
 * An ImageView with a checked state: a click toggles it, the drawable state gains
 * state_checked (so a selector image shows the state), and both listeners hear every real
 * change. A listener that sets the state again while being told is ignored.
 */
public class CheckableImageView extends AppCompatImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;
    private boolean broadcasting;
    private OnCheckedChangeListener onCheckedChangeListener;
    private CheckablesGroup.OnCheckedChangeCheckableGroupListener groupListener;

    public CheckableImageView(Context context) {
        this(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ImageViews are not clickable by default; without this, touches would not lead to
        // performClick.
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // Toggles before the base call, so an OnClickListener already sees the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Inside a group, checking this view makes the group set every member's state. The call
        // back into this view is dropped by the broadcasting flag, so this view stays checked.
        if (this.checked == checked || broadcasting) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
        broadcasting = true;
        try {
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, checked);
            }
            if (groupListener != null) {
                groupListener.onCheckedChanged(this, checked);
            }
        } finally {
            // Cleared in finally, so a listener that throws does not leave the view ignoring every
            // later change.
            broadcasting = false;
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public void setOnCheckedChangeGroupListener(CheckablesGroup.OnCheckedChangeCheckableGroupListener listener) {
        groupListener = listener;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot, which mergeDrawableStates fills with state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
