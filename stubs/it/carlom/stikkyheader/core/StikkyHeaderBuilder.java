// A stand-in for the StikkyHeader library (it.carlom.stikkyheader): only the members the app calls.
package it.carlom.stikkyheader.core;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator;

/**
 * Sticks a header view over the top of a ListView: as the list scrolls, the header moves up with
 * it until only minHeightHeader pixels are left, and the animator hears the header's offset
 * (0 down to -(headerHeight - minHeight)).
 */
public class StikkyHeaderBuilder {

    private final ListView listView;
    private View header;
    private int minHeightHeader;
    private HeaderStikkyAnimator animator;
    private boolean allowTouchBehindHeader = true;

    private StikkyHeaderBuilder(ListView listView) {
        this.listView = listView;
    }

    public static StikkyHeaderBuilder stickTo(ListView listView) {
        return new StikkyHeaderBuilder(listView);
    }

    public StikkyHeaderBuilder setHeader(View header) {
        this.header = header;
        return this;
    }

    public StikkyHeaderBuilder minHeightHeader(int minHeightHeader) {
        this.minHeightHeader = minHeightHeader;
        return this;
    }

    public StikkyHeaderBuilder animator(HeaderStikkyAnimator animator) {
        this.animator = animator;
        return this;
    }

    public StikkyHeaderBuilder allowTouchBehindHeader(boolean allow) {
        this.allowTouchBehindHeader = allow;
        return this;
    }

    public StikkyHeader build() {
        StikkyHeader stikkyHeader = new StikkyHeader(listView, header, minHeightHeader, animator, allowTouchBehindHeader);
        stikkyHeader.attach();
        return stikkyHeader;
    }

    /** The built sticky header, tracking the list's scroll. */
    public static class StikkyHeader {
        private final ListView listView;
        private final View header;
        private final int minHeightHeader;
        private final HeaderStikkyAnimator animator;
        private final boolean allowTouchBehindHeader;

        StikkyHeader(ListView listView, View header, int minHeightHeader, HeaderStikkyAnimator animator,
                     boolean allowTouchBehindHeader) {
            this.listView = listView;
            this.header = header;
            this.minHeightHeader = minHeightHeader;
            this.animator = animator;
            this.allowTouchBehindHeader = allowTouchBehindHeader;
        }

        void attach() {
            if (animator != null) {
                animator.setupAnimator(header, minHeightHeader);
            }
            if (header != null && !allowTouchBehindHeader) {
                header.setClickable(true);
            }
            if (listView == null) {
                return;
            }
            if (header != null) {
                // An empty first row kept at the header's height at rest, so the rows start below the header.
                // Not while it is collapsed: the animator may change its height with the offset (the weight
                // screen's Record button), and a list keeping a selected row in place would then move this
                // row, hence the offset, hence the height again, a layout loop.
                final View space = new View(listView.getContext());
                space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, header.getHeight()));
                listView.addHeaderView(space, null, false);
                header.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    if (header.getTranslationY() == 0 && space.getLayoutParams().height != bottom - top) {
                        space.getLayoutParams().height = bottom - top;
                        space.requestLayout();
                    }
                });
            }
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    update(firstVisibleItem);
                }
            });
        }

        private void update(int firstVisibleItem) {
            if (header == null) {
                return;
            }
            int maxOffset = Math.max(0, header.getHeight() - minHeightHeader);
            int scrolled;
            View first = listView.getChildAt(0);
            if (firstVisibleItem == 0 && first != null) {
                scrolled = Math.max(first.getTop(), -maxOffset);
            } else {
                scrolled = -maxOffset;
            }
            header.setTranslationY(scrolled);
            if (animator != null) {
                animator.onScroll(scrolled);
            }
        }
    }
}
