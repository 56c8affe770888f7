/*
 * Adapter that renders a list of totals items into TotalHolder rows, taking each item's caption
 * and formatted value, and drawing a separator under every row except the last.
 */
package com.tellalio.android.argus.insights.totals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;

import java.util.List;

public class TotalsAdapter extends RecyclerView.Adapter<TotalHolder> {
    /**
     * Held by reference, not copied; changes to it show only after the adapter is notified.
     */
    private List<TotalsItems.TotalsItem> types;

    public TotalsAdapter(List<TotalsItems.TotalsItem> types) {
        this.types = types;
    }

    @Override
    public TotalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.fragments_total_element, parent, false);
        return new TotalHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TotalHolder holder, int position) {
        TotalsItems.TotalsItem totalsItem = types.get(position);
        holder.setCaption(totalsItem.caption);
        holder.setValue(totalsItem.getFormattedValue());
        // The separator hides on the last row: with 3 items, positions 0 and 1 show it and
        // position 2 does not.
        boolean isVisible = position < getItemCount() - 1;
        holder.setSeparatorVisibility(isVisible);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }
}
