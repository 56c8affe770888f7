/*
 * Base RecyclerView adapter that shows a list of items in the shared check-in form row layout,
 * leaving what each row displays to subclasses through bindItem. It inflates one RowViewHolder per
 * row. When a click consumer is given, tapping a row passes that row's item to it.
 */
package com.tellalio.android.argus.addmulticheckin.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Consumer;

import java.util.List;

public abstract class AbstractRowItemAdapter<T> extends RecyclerView.Adapter<RowViewHolder> {
    /**
     * The list is held as given, not copied, so later changes show only after the adapter is
     * notified.
     */
    protected final List<T> items;
    protected final Context context;
    protected final Consumer<T> onItemClickListener;

    public AbstractRowItemAdapter(List<T> items, Context context, Consumer<T> onItemClickListener) {
        this.items = items;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        bindItem(holder, items.get(position));
        // With a null consumer no click listener is set, so taps on rows do nothing here.
        if (onItemClickListener != null) {
            holder.view.setOnClickListener(view -> onItemClickListener.consume(items.get(position)));
        }
    }

    protected abstract void bindItem(RowViewHolder rowViewHolder, T item);

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Every row, whatever the subclass, uses this one layout, which RowViewHolder expects.
        View view = inflater.inflate(R.layout.item_checkin_form_old, parent, false);

        return new RowViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
