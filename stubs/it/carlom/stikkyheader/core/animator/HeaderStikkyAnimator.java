// A stand-in for the StikkyHeader library (it.carlom.stikkyheader): only the members the app calls.
package it.carlom.stikkyheader.core.animator;

import android.view.View;

/**
 * Animates views of a sticky header while it collapses; subclasses say what changes in
 * {@link #getAnimatorBuilder()}.
 */
public abstract class HeaderStikkyAnimator {

    private View header;
    private int minHeightHeader;
    private AnimatorBuilder animatorBuilder;

    public abstract AnimatorBuilder getAnimatorBuilder();

    public void setupAnimator(View header, int minHeightHeader) {
        this.header = header;
        this.minHeightHeader = minHeightHeader;
        this.animatorBuilder = getAnimatorBuilder();
        onAnimatorReady();
    }

    protected void onAnimatorReady() {
    }

    /** @param scrolled the header's offset, 0 at rest, negative while collapsing */
    public void onScroll(int scrolled) {
        if (header == null || animatorBuilder == null) {
            return;
        }
        int maxOffset = Math.max(1, header.getHeight() - minHeightHeader);
        float ratio = Math.min(1f, Math.max(0f, -scrolled / (float) maxOffset));
        animatorBuilder.animate(ratio);
    }

    public View getHeader() {
        return header;
    }
}
