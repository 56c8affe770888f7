/*
 * Sets the holder's group-name TextView from the row view when constructed and clears it again on
 * unbind, keeping the holder in target only between those two calls.
 */
package com.tellalio.android.argus.food.ui;

import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Field bindings for BubbleViewHolder: the group name of a recognition bubble.
 */
public class BubbleViewHolder_ViewBinding implements Unbinder {
    private BubbleViewHolder target;

    public BubbleViewHolder_ViewBinding(BubbleViewHolder target, View source) {
        this.target = target;

        // A missing or wrongly typed view throws here, naming this field in the message.
        target.bubbleName = Utils.findRequiredViewAsType(source, R.id.group_text, "field 'bubbleName'", TextView.class);
    }

    @Override
    public void unbind() {
        BubbleViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind throw instead of passing silently.
        this.target = null;

        target.bubbleName = null;
    }
}
