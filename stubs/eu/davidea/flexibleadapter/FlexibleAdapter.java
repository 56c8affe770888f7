// A stand-in for FlexibleAdapter (eu.davidea:flexible-adapter): the only served build, 5.1.0, is
// Java 21 bytecode, which this JDK 17 host cannot load. It has the members the app calls: a
// RecyclerView adapter over a list of IFlexible items, each making and binding its own view
// holder, with item clicks and the expanding and collapsing of expandable items.
package eu.davidea.flexibleadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told the position of a clicked row. */
    public interface OnItemClickListener {
        boolean onItemClick(View view, int position);
    }

    public OnItemClickListener mItemClickListener;
    private List<T> mItems = new ArrayList<>();
    // An item of each view type (its layout), to make that type's view holders
    private final Map<Integer, T> mTypeInstances = new HashMap<>();

    public FlexibleAdapter(List<T> items, Object listeners, boolean stableIds) {
        if (items != null) mItems = new ArrayList<>(items);
        if (listeners != null) addListener(listeners);
        setHasStableIds(stableIds);
    }

    public FlexibleAdapter<T> addListener(Object listener) {
        if (listener instanceof OnItemClickListener) mItemClickListener = (OnItemClickListener) listener;
        return this;
    }

    /** Shows these items instead of the current ones. */
    public void updateDataSet(List<T> items) {
        mItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return position < 0 || position >= mItems.size() ? null : mItems.get(position);
    }

    public final int getGlobalPositionOf(IFlexible item) {
        return item == null ? -1 : mItems.indexOf(item);
    }

    /** The expanded item whose sub-items hold the item at this position. */
    public IExpandable getExpandableOf(int position) {
        T child = getItem(position);
        for (T item : mItems) {
            if (item instanceof IExpandable && ((IExpandable) item).isExpanded()
                    && ((IExpandable) item).getSubItems().contains(child)) return (IExpandable) item;
        }
        return null;
    }

    /** Shows the sub-items of the expandable item at this position below it; returns how many. */
    public int expand(int position, boolean init) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || ((IExpandable) item).isExpanded()) return 0;
        List<T> subItems = ((IExpandable) item).getSubItems();
        if (subItems == null || subItems.isEmpty()) return 0;
        mItems.addAll(position + 1, subItems);
        ((IExpandable) item).setExpanded(true);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, subItems.size());
        return subItems.size();
    }

    /** Hides the sub-items of the expanded item at this position; returns how many. */
    public int collapse(int position, boolean init) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || !((IExpandable) item).isExpanded()) return 0;
        int count = ((IExpandable) item).getSubItems().size();
        mItems.subList(position + 1, position + 1 + count).clear();
        ((IExpandable) item).setExpanded(false);
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        T item = getItem(position);
        return item != null ? item.hashCode() : RecyclerView.NO_ID;
    }

    @Override
    public int getItemViewType(int position) {
        T item = mItems.get(position);
        mTypeInstances.put(item.getLayoutRes(), item);
        return item.getLayoutRes();
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        T item = mTypeInstances.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutRes(), parent, false);
        return item.createViewHolder(view, (FlexibleAdapter<IFlexible>) this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        mItems.get(position).bindViewHolder((FlexibleAdapter<IFlexible>) this, holder, position, payloads);
    }
}
