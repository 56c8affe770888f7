// A stand-in for AbstractExpandableItem of FlexibleAdapter (eu.davidea:flexible-adapter), served
// only as Java 21 bytecode: an expandable item keeping its expanded state and its sub-items.
package eu.davidea.flexibleadapter.items;

import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<VH extends ExpandableViewHolder, S extends IFlexible>
        implements IExpandable<VH, S> {

    protected boolean mExpanded = false;
    protected List<S> mSubItems = new ArrayList<>();

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    @Override
    public final List<S> getSubItems() {
        return mSubItems;
    }

    public AbstractExpandableItem addSubItems(int position, List<S> subItems) {
        mSubItems.addAll(position, subItems);
        return this;
    }
}
