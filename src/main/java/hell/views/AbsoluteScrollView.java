/*
 * Scrolls a ViewGroup's content in both axes by dragging and flinging, keeping the scroll position
 * between zero and the content size minus the view size. setContentSize sets those bounds and
 * re-clamps the current position. Every move goes through the clamping scrollTo, whether it comes
 * from a drag, a fling frame in computeScroll or a subclass call, and each real change reaches the
 * listener through onScrollChanged. Touch handling is split: onInterceptTouchEvent decides when a
 * gesture that began over a child becomes a scroll, and onTouchEvent turns finger moves into
 * scrollBy calls and the lift-off speed into an OverScroller fling.
 */
package hell.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * A ViewGroup that scrolls its content in both directions by dragging and flinging. Subclasses
 * place their children in content coordinates and say how large the content is with
 * {@link #setContentSize}; the view keeps the scroll position within the content. Scroll
 * changes are reported to an {@link OnScrollChangeListener}.
 */
public abstract class AbsoluteScrollView extends ViewGroup {

    public interface OnScrollChangeListener {
        void onScrollChanged(AbsoluteScrollView view, int scrollX, int scrollY);
    }

    /**
     * Drives flings and smoothScrollBy; its positions are only applied in computeScroll, which
     * clamps them.
     */
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    /**
     * Created on the first tracked event of a gesture and recycled by endDrag, so each new gesture
     * starts with no old samples.
     */
    private VelocityTracker velocityTracker;
    private boolean dragging;
    /**
     * The finger position that drag deltas are measured from; onTouchEvent moves it only by the
     * whole pixels already scrolled.
     */
    private float lastX;
    private float lastY;
    private int contentWidth;
    private int contentHeight;
    private OnScrollChangeListener onScrollChangeListener;

    public AbsoluteScrollView(Context context) {
        this(context, null);
    }

    public AbsoluteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsoluteScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // ViewGroups skip their own draw pass by default; clearing that flag lets this view draw
        // itself as well as its children.
        setWillNotDraw(false);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        onScrollChangeListener = listener;
    }

    /** The content size, including padding. */
    protected void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        // Re-clamps the current position, so when the content shrinks below the scrolled-to place
        // the view jumps back to the new maximum.
        scrollTo(getScrollX(), getScrollY());
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    protected int getMaxScrollX() {
        // Content 1000 wide in a 400-wide view gives 600; content narrower than the view gives 0,
        // so that axis cannot scroll.
        return Math.max(0, contentWidth - getWidth());
    }

    protected int getMaxScrollY() {
        return Math.max(0, contentHeight - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        // Both axes are clamped to [0, max] before the base class moves, and the base call is
        // skipped when nothing changes, so onScrollChanged fires only for real moves.
        int clampedX = Math.max(0, Math.min(x, getMaxScrollX()));
        int clampedY = Math.max(0, Math.min(y, getMaxScrollY()));
        if (clampedX != getScrollX() || clampedY != getScrollY()) {
            super.scrollTo(clampedX, clampedY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScrollChanged(this, l, t);
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        // At least the view's own height, so the scrollbar fills its track when the content is
        // shorter than the view.
        return Math.max(contentHeight, getHeight());
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return Math.max(contentWidth, getWidth());
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // A negative direction asks about scrolling toward 0; any other direction asks about
        // scrolling toward the maximum.
        return direction < 0 ? getScrollY() > 0 : getScrollY() < getMaxScrollY();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return direction < 0 ? getScrollX() > 0 : getScrollX() < getMaxScrollX();
    }

    @Override
    public void computeScroll() {
        // While an animation runs, each frame moves to the scroller's position through the
        // clamping scrollTo and asks for another frame; once the scroller finishes, nothing more
        // is posted.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /** Scrolls by the given distance with an animation. */
    public void smoothScrollBy(int dx, int dy) {
        // The target is not limited here; positions beyond the content are clamped frame by frame
        // in computeScroll.
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy);
        postInvalidateOnAnimation();
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // A touch during a fling stops it and takes the gesture.
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                trackVelocity(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - lastX);
                float dy = Math.abs(event.getY() - lastY);
                // A move counts as a drag only past the touch slop along an axis that can actually
                // scroll, so a vertical swipe over content that only scrolls horizontally stays
                // with the child.
                if ((dy > touchSlop && getMaxScrollY() > 0) || (dx > touchSlop && getMaxScrollX() > 0)) {
                    dragging = true;
                    // Restarts the deltas from here so the first scroll step does not jump by the
                    // slop distance.
                    lastX = event.getX();
                    lastY = event.getY();
                    if (getParent() != null) {
                        // Keeps ancestors from taking the gesture once this view owns it.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                trackVelocity(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap that never became a drag ends here; a drag is finished by onTouchEvent,
                // which receives the events once this method returns true.
                if (!dragging) {
                    endDrag();
                }
                break;
            default:
                break;
        }
        // True steals the rest of the gesture from the child and sends it to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, including the first down, feeds the tracker that measures the fling speed.
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                scroller.forceFinished(true);
                // Returning true on down keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left or up, which scrolls the content toward
                // larger positions.
                float dx = lastX - event.getX();
                float dy = lastY - event.getY();
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    scrollBy((int) dx, (int) dy);
                    // Only the whole pixels actually scrolled are taken off, so fractions carry
                    // over: lastY 100 and a move to 97.6 give dy 2.4, a scroll of 2 and a new
                    // lastY of 98, and the remaining 0.4 counts toward the next move.
                    lastX -= (int) dx;
                    lastY -= (int) dy;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    // Gives the speed in pixels per second, capped at the system's maximum fling
                    // speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int vx = (int) velocityTracker.getXVelocity();
                    int vy = (int) velocityTracker.getYVelocity();
                    if (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity) {
                        // The velocities are negated because the content moves opposite to the
                        // finger; the fling stays within [0, max] on both axes.
                        scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, getMaxScrollX(), 0, getMaxScrollY());
                        postInvalidateOnAnimation();
                    }
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                return true;
            default:
                return true;
        }
    }
}
