/*
 * Looks up three views under a root view and stores them in the matching fields of a
 * GetStartedActivity, then clears those fields on unbind. The one-argument constructor uses the
 * activity window's decor view as the root, so the content view must already be set when it runs.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class GetStartedActivity_ViewBinding implements Unbinder {
    private GetStartedActivity target;

    public GetStartedActivity_ViewBinding(GetStartedActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public GetStartedActivity_ViewBinding(GetStartedActivity target, View source) {
        this.target = target;

        target.login = Utils.findRequiredViewAsType(source, R.id.login, "field 'login'", TextView.class);
        target.imageview = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageview'", ImageView.class);
        target.bottomlayout = Utils.findRequiredViewAsType(source, R.id.bottomlayout, "field 'bottomlayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        GetStartedActivity target = this.target;
        // unbind works once: target is nulled before the fields, so a second call throws instead
        // of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.login = null;
        target.imageview = null;
        target.bottomlayout = null;
    }
}
