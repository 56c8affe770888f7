// A stand-in for IExpandable of FlexibleAdapter (eu.davidea:flexible-adapter), served only as Java
// 21 bytecode: an item whose sub-items the adapter shows below it while it is expanded.
package eu.davidea.flexibleadapter.items;

import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.List;

public interface IExpandable<VH extends ExpandableViewHolder, S extends IFlexible> extends IFlexible<VH> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<S> getSubItems();
}
