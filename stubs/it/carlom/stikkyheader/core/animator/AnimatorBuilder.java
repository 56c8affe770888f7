// A stand-in for the StikkyHeader library (it.carlom.stikkyheader): only the members the app calls.
package it.carlom.stikkyheader.core.animator;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The view changes that follow the header's collapse: each fade goes linearly from the view's
 * alpha at rest to the given alpha when the header is fully collapsed.
 */
public class AnimatorBuilder {

    private final List<Fade> fades = new ArrayList<>();

    public static AnimatorBuilder create() {
        return new AnimatorBuilder();
    }

    public AnimatorBuilder applyFade(View view, float alpha) {
        if (view != null) {
            fades.add(new Fade(view, view.getAlpha(), alpha));
        }
        return this;
    }

    /** @param ratio 0 with the header open, 1 when fully collapsed */
    void animate(float ratio) {
        for (Fade fade : fades) {
            fade.view.setAlpha(fade.from + (fade.to - fade.from) * ratio);
        }
    }

    private static class Fade {
        final View view;
        final float from;
        final float to;

        Fade(View view, float from, float to) {
            this.view = view;
            this.from = from;
            this.to = to;
        }
    }
}
