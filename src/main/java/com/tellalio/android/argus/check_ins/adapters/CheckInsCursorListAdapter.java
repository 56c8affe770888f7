package com.tellalio.android.argus.check_ins.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.CheckInsFragmentsLoader;
import com.tellalio.android.argus.db.ObjectCursor;

import java.util.Collection;

/**
 * List adapter over a {@link CheckInsCursor}; subclasses make the row views. The adapter owns its
 * cursor: a replaced cursor is closed. When the check-ins behind the cursor change, the adapter
 * tells its data set observers so the owner can query again.
 */
public abstract class CheckInsCursorListAdapter extends BaseAdapter
        implements ObjectCursor.ObjectCursorDataObserver<ICheckIn, ICheckIn> {

    private final Context mContext;
    private CheckInsCursor mCursor;
    private CheckInsFragmentsLoader mCheckInsFragmentsLoader;

    public CheckInsCursorListAdapter(Context context, CheckInsCursor cursor) {
        mContext = context;
        swapCursor(cursor);
    }

    public Context getContext() {
        return mContext;
    }

    public CheckInsCursor getCursor() {
        return mCursor;
    }

    /**
     * Loader rows may use for the parts of check-ins not kept locally; null while none is bound.
     */
    public void setCheckInsFragmentsLoader(CheckInsFragmentsLoader checkInsFragmentsLoader) {
        mCheckInsFragmentsLoader = checkInsFragmentsLoader;
        notifyDataSetChanged();
    }

    public CheckInsFragmentsLoader getCheckInsFragmentsLoader() {
        return mCheckInsFragmentsLoader;
    }

    /**
     * Shows the new cursor and closes the old one.
     */
    public void changeCursor(CheckInsCursor cursor) {
        CheckInsCursor old = swapCursor(cursor);
        if (old != null && old != cursor && !old.isClosed()) {
            old.close();
        }
    }

    /**
     * Shows the new cursor and returns the old one without closing it.
     */
    public CheckInsCursor swapCursor(CheckInsCursor cursor) {
        if (cursor == mCursor) {
            return null;
        }
        CheckInsCursor old = mCursor;
        if (old != null) {
            old.setObjectCursorDataObserver(null);
        }
        mCursor = cursor;
        if (cursor != null) {
            cursor.setObjectCursorDataObserver(this);
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
        return old;
    }

    @Override
    public int getCount() {
        CheckInsCursor cursor = mCursor;
        return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
    }

    /**
     * @return whether the screen should show its empty view: the cursor holds no check-ins (unlike
     * getCount(), which subclasses may raise for headers).
     */
    public boolean getEmptyView() {
        CheckInsCursor cursor = mCursor;
        return cursor == null || cursor.isClosed() || cursor.getCount() == 0;
    }

    @Override
    public ICheckIn getItem(int position) {
        CheckInsCursor cursor = mCursor;
        if (cursor == null || cursor.isClosed() || position < 0 || position >= cursor.getCount()) {
            return null;
        }
        return cursor.getObjectAtPosition(position);
    }

    @Override
    public long getItemId(int position) {
        ICheckIn checkIn = getItem(position);
        return checkIn != null && checkIn.getRemoteId() != null ? checkIn.getRemoteId().hashCode() : position;
    }

    @Override
    public void onDataAdded(ObjectCursor<ICheckIn, ICheckIn> objectCursor, Collection<ICheckIn> items) {
        notifyDataSetChanged();
    }

    @Override
    public void onDataChanged(ObjectCursor<ICheckIn, ICheckIn> objectCursor, Collection<ICheckIn> items) {
        notifyDataSetChanged();
    }

    @Override
    public void onDataRemoved(ObjectCursor<ICheckIn, ICheckIn> objectCursor, Collection<ICheckIn> items) {
        notifyDataSetChanged();
    }
}
