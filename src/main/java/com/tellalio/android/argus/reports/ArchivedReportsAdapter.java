/*
 * Binds an ArchivedReportsCollection to plain text rows built in code, reading the size and the
 * items straight from the collection. As the collection's DataWatcher it redraws every row after
 * each load. Taps go to the OnReportClickListener unless clicks have been turned off.
 */
package com.tellalio.android.argus.reports;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.settings.MonthAndYear;

/**
 * Rows of the archived reports: the report's title, or its month when it has none. A tap shares the
 * report (while clicks are enabled).
 */
public class ArchivedReportsAdapter extends RecyclerView.Adapter<ArchivedReportsAdapter.ReportViewHolder>
        implements ArchivedReportsCollection.DataWatcher {

    public interface OnReportClickListener {
        void onReportClicked(ReportData report);
    }

    private final Context mContext;
    private final ArchivedReportsCollection mReports;
    private final OnReportClickListener mListener;
    private boolean mClickItemsEnabled = true;

    public ArchivedReportsAdapter(Context context, ArchivedReportsCollection reports, OnReportClickListener listener) {
        mContext = context;
        mReports = reports;
        mListener = listener;
    }

    /**
     * The flag is read when a row is tapped, so turning clicks off takes effect at once without
     * rebinding the rows.
     */
    public void setClickItemsEnabled(boolean enabled) {
        mClickItemsEnabled = enabled;
    }

    @Override
    public void onDataChanged() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        // Sixteen density-independent pixels are converted to screen pixels, e.g. 32 pixels at a
        // density of 2.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, mContext.getResources().getDisplayMetrics()));
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ReportViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder holder, int position) {
        final ReportData report = mReports.get(position);
        String title = report.getTitle();
        // The month-and-year fallback needs both values. A report that has neither a title nor
        // both values gets a null title, which leaves the row empty.
        if ((title == null || title.isEmpty()) && report.getMonth() != null && report.getYear() != null) {
            title = new MonthAndYear(report.getMonth(), report.getYear()).toFormattedString();
        }
        holder.textView.setText(title);
        // The listener keeps the report bound here and is replaced on every bind, so a recycled
        // row reports the item it shows now.
        holder.textView.setOnClickListener(v -> {
            if (mClickItemsEnabled && mListener != null) {
                mListener.onReportClicked(report);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mReports.size();
    }

    static class ReportViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ReportViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
