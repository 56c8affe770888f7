/*
 * Binds getStarted, imageview and bottomlayout of SignMeUpActivity from a root view and nulls them
 * on unbind. The one-argument form uses the window's decor view, so the content view must already
 * be set.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class SignMeUpActivity_ViewBinding implements Unbinder {
    private SignMeUpActivity target;

    public SignMeUpActivity_ViewBinding(SignMeUpActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SignMeUpActivity_ViewBinding(SignMeUpActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not of the given type.
        target.getStarted = Utils.findRequiredViewAsType(source, R.id.getstartedbtn, "field 'getStarted'", TextView.class);
        target.imageview = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageview'", ImageView.class);
        target.bottomlayout = Utils.findRequiredViewAsType(source, R.id.bottomlayout, "field 'bottomlayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SignMeUpActivity target = this.target;
        // A second unbind throws because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.getStarted = null;
        target.imageview = null;
        target.bottomlayout = null;
    }
}
