// A stand-in for ExpandableViewHolder of FlexibleAdapter (eu.davidea:flexible-adapter), served only
// as Java 21 bytecode: a row's view holder that tells the adapter's click listener of clicks and,
// unless the holder says otherwise, expands or collapses an expandable row clicked.
package eu.davidea.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IExpandable;

public abstract class ExpandableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected final FlexibleAdapter mAdapter;

    public ExpandableViewHolder(View view, FlexibleAdapter adapter) {
        super(view);
        mAdapter = adapter;
        view.setOnClickListener(this);
    }

    protected boolean isViewExpandableOnClick() {
        return true;
    }

    protected boolean isViewCollapsibleOnClick() {
        return true;
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        Object item = mAdapter.getItem(position);
        if (item instanceof IExpandable) {
            if (((IExpandable) item).isExpanded()) {
                if (isViewCollapsibleOnClick()) mAdapter.collapse(position, false);
            } else if (isViewExpandableOnClick()) {
                mAdapter.expand(position, false);
            }
        }
        if (mAdapter.mItemClickListener != null) mAdapter.mItemClickListener.onItemClick(view, position);
    }
}
