package hell.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import hell.views.Checkable;

/**
 * A LinearLayout that makes the {@link Checkable} views inside it (at any depth) behave like
 * radio buttons: checking one unchecks the one checked before, and the group's listener is told
 * the id of the newly checked view. The checked view's id is {@link #getCheckedId()}, or -1.
 */
public class CheckablesGroup extends LinearLayout {

    /** Set on each checkable of the group, so the group hears its changes. */
    public interface OnCheckedChangeCheckableGroupListener {
        void onCheckedChanged(Checkable checkable, boolean isChecked);
    }

    public interface OnItemCheckedChangeListener {
        void onCheckedChanged(CheckablesGroup group, int checkedId);
    }

    public static final int NO_ID = -1;

    private int checkedId = NO_ID;
    private boolean updating;
    private OnItemCheckedChangeListener onItemCheckedChangeListener;

    private final OnCheckedChangeCheckableGroupListener childListener = new OnCheckedChangeCheckableGroupListener() {
        @Override
        public void onCheckedChanged(Checkable checkable, boolean isChecked) {
            if (updating) {
                return;
            }
            int id = ((View) checkable).getId();
            if (isChecked) {
                setCheckedInternal(id);
            } else if (id == checkedId) {
                // The checked view was unchecked directly: nothing is checked now.
                checkedId = NO_ID;
                notifyListener();
            }
        }
    };

    public CheckablesGroup(Context context) {
        super(context);
    }

    public CheckablesGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckablesGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachToCheckables();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        attachToCheckables();
    }

    private void attachToCheckables() {
        for (Checkable checkable : getCheckables()) {
            checkable.setOnCheckedChangeGroupListener(childListener);
            if (checkable.isChecked() && checkedId == NO_ID) {
                checkedId = ((View) checkable).getId();
            }
        }
    }

    private static void collect(ViewGroup parent, List<Checkable> result) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof Checkable) {
                result.add((Checkable) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, result);
            }
        }
    }

    /** The checkables of this group in layout order. */
    public List<Checkable> getCheckables() {
        List<Checkable> result = new ArrayList<>();
        collect(this, result);
        return result;
    }

    public int getCheckableCount() {
        return getCheckables().size();
    }

    public Checkable getCheckableAt(int index) {
        return getCheckables().get(index);
    }

    public int getCheckedId() {
        return checkedId;
    }

    /** Checks the checkable with this id (and unchecks the others); -1 clears the selection. */
    public void check(int id) {
        if (id == NO_ID) {
            clearCheck();
            return;
        }
        setCheckedInternal(id);
    }

    public void clearCheck() {
        updating = true;
        try {
            for (Checkable checkable : getCheckables()) {
                checkable.setChecked(false);
            }
        } finally {
            updating = false;
        }
        if (checkedId != NO_ID) {
            checkedId = NO_ID;
            notifyListener();
        }
    }

    private void setCheckedInternal(int id) {
        updating = true;
        try {
            for (Checkable checkable : getCheckables()) {
                checkable.setChecked(((View) checkable).getId() == id);
            }
        } finally {
            updating = false;
        }
        if (checkedId != id) {
            checkedId = id;
            notifyListener();
        }
    }

    private void notifyListener() {
        if (onItemCheckedChangeListener != null) {
            onItemCheckedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener listener) {
        onItemCheckedChangeListener = listener;
    }
}
