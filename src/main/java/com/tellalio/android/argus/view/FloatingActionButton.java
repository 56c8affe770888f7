package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's floating action button: the Material one under the app's package, so layouts and
 * code name it the same way.
 */
public class FloatingActionButton extends com.google.android.material.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
