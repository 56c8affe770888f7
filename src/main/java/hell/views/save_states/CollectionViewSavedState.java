/*
 * Saves and restores a collection view's scroll position as the first visible item path plus a
 * Point offset, stacked on the superclass's saved state. writeToParcel writes a one-byte presence
 * flag and then, only when both values are set, the path followed by the x and y offsets. The
 * Parcel constructor reads them back in that exact order, so the two must change together. CREATOR
 * rebuilds instances from a parcel, logging and returning null if reading fails.
 */
package hell.views.save_states;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import hell.views.ItemPath;

public class CollectionViewSavedState extends View.BaseSavedState {
    private static final String LOG_TAG = "CollectionViewSavedState";

    private final ItemPath mFirstVisibleItemPath;
    private final Point mScrollOffset;
    
    public CollectionViewSavedState(Parcelable superState, ItemPath firstVisibleItemPath, Point scrollOffet) {
        super(superState);
        mScrollOffset = scrollOffet;
        mFirstVisibleItemPath = firstVisibleItemPath;
    }

    /**
     * Superclass state is read first, matching writeToParcel, which writes it before the flag.
     */
    protected CollectionViewSavedState(Parcel in) {
        super(in);
        // A zero flag means the path or the offset was null when written, so both restore as null;
        // a state with only one value set loses the other.
        if (in.readByte() != 0) {
            mFirstVisibleItemPath = in.readParcelable(ItemPath.class.getClassLoader());
            mScrollOffset = new Point();
            mScrollOffset.x = in.readInt();
            mScrollOffset.y = in.readInt();
        }else {
            mFirstVisibleItemPath = null;
            mScrollOffset = null;
        }
    }

    @Override 
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Either value being null writes only the zero byte, so the parcel size varies with this
        // check.
        if (mFirstVisibleItemPath != null && mScrollOffset != null) {
            out.writeByte((byte) 1);
            out.writeParcelable(mFirstVisibleItemPath, flags);
            out.writeInt(mScrollOffset.x);
            out.writeInt(mScrollOffset.y);
        }else {
            out.writeByte((byte) 0);
        }
    }

    public ItemPath getFirstVisibleItemPath() {
        return mFirstVisibleItemPath;
    }

    public Point getScrollOffset() {
        return mScrollOffset;
    }

    public static final Parcelable.Creator<CollectionViewSavedState> CREATOR = new Parcelable.Creator<CollectionViewSavedState>() {

        @Override
        public CollectionViewSavedState createFromParcel(Parcel source) {
            try {
                // Any Throwable while reading, such as a parcel written in a different layout, is
                // logged, and the caller gets null rather than an exception.
                return new CollectionViewSavedState(source);
            }catch (Throwable th) {
                Log.e(LOG_TAG, "Exception while unmarshalling!", th);
                return null;
            }
        }

        @Override
        public CollectionViewSavedState[] newArray(int size) {
            return new CollectionViewSavedState[size];
        }
    };

    @Override
    public String toString() {
        // Follows the same both-non-null rule as writeToParcel, so a half-set state prints as
        // null.
        if (mFirstVisibleItemPath != null && mScrollOffset != null) {
            return "CollectionViewSavedState{" + Integer.toHexString(System.identityHashCode(this))
               + " firstItemPath.section=" + mFirstVisibleItemPath.getSection()
               + ", firstItemPath.item=" + mFirstVisibleItemPath.getItem()
               + ", scrollOffsetX=" + mScrollOffset.x + ", scrollOffsetY=" + mScrollOffset.y
               + "}";
        }else {
            return "CollectionViewSavedState{" + Integer.toHexString(System.identityHashCode(this))
               + " null}";
        }
    }
}
