/*
 * Binds workout check-ins to rows of a list, building on the base check-in list binder. createView
 * inflates a row, tints its go-to button, disables the note button and hides the sleep icons.
 * renderView then fills that row with the duration as title and the timestamp as description, and
 * picks the note icon. The date formats shared across rows are set to each check-in's time zone
 * before its timestamp is formatted.
 */
package com.tellalio.android.argus.workouts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.insights.CheckInListViewBinder;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.TimeZone;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutHistoryCheckInListViewBinder extends CheckInListViewBinder {

    /**
     * Set from the inflater's context each time createView runs.
     */
    private Context mContext;
    DurationFormatter mDurationFormatter = new DurationFormatter();

    /* (non-Javadoc)
     * @see com.tellalio.android.argus.insights.CheckInListViewBinder#getUnsyncedItemsText(android.content.Context, int)
     */
    @Override
    public CharSequence getUnsyncedItemsText(Context context, int unsyncedCount) {
        // The count is passed twice: once to choose the plural form, once as the format argument.
        return context.getResources().getQuantityString(R.plurals.unsynced_items_instant_heart_rate, unsyncedCount, unsyncedCount);
    }

    @Override
    protected int getEmptyViewLayoutId() {
        return R.layout.clean_slate_insights;
    }

    @Override
    protected int getEmptyViewMessageId() {
        return R.string.message_empty_insights_heartrate;
    }

    /* (non-Javadoc)
     * @see com.tellalio.android.argus.insights.CheckInListViewBinder#getEmptyViewDrawableId()
     */
    @Override
    protected int getEmptyViewDrawableId() {
        return com.tellalio.android.argus.R.drawable.heartrate_measurement_mockup;
    }

    /* (non-Javadoc)
     * @see com.tellalio.android.argus.insights.CheckInListViewBinder#createView(android.view.LayoutInflater, android.view.ViewGroup)
     */
    @Override
    public WorkoutHistoryViewHolder createView(LayoutInflater inflater, ViewGroup parent) {
        mContext = inflater.getContext();
        // Runs before mTintDrawableHelper is read below.
        ensureFieldsAreInitialized(mContext);
        // Not attached to parent here; parent only supplies layout parameters.
        final View view = inflater.inflate(R.layout.insights_list_item, parent, false);
        final WorkoutHistoryViewHolder viewHolder = new WorkoutHistoryViewHolder(view);
        int color = mTintDrawableHelper.getControlNormalColor();
        int iconColor = inflater.getContext().getResources().getColor(android.R.color.black);
        // The background states use the normal control color, and the icon itself is drawn black.
        Drawable iconDrawable = mTintDrawableHelper.getControlDrawable(color, color, iconColor, R.drawable.button_go_to_mtrl_am_alpha);
        viewHolder.goToUriImageButton.setImageDrawable(iconDrawable);
        // The note button only shows whether a note exists, so it never takes taps.
        viewHolder.noteCheckable.setEnabled(false);
        viewHolder.sleeptimeIcons.setVisibility(View.GONE);
        return viewHolder;
    }

    /* (non-Javadoc)
     * @see com.tellalio.android.argus.insights.CheckInListViewBinder#renderView(com.tellalio.android.argus.api.model.ICheckIn, com.tellalio.android.argus.insights.CheckInListViewBinder.CheckInViewHolder)
     */
    @Override
    public void renderView(ICheckIn checkIn, CheckInViewHolder view) {
        final WorkoutHistoryViewHolder viewHolder = (WorkoutHistoryViewHolder) view;
        // Uses the row's own context, so rendering does not depend on which context createView
        // last saw.
        ensureFieldsAreInitialized(viewHolder.rootView.getContext());
        // A null check-in blanks the three text views so a reused row shows no stale values; the
        // note icon and spacer are left as they were.
        if (checkIn == null) {
            viewHolder.titleTextView.setText(null);
            viewHolder.subtitleTextView.setText(null);
            viewHolder.descriptionTextView.setText(null);
            return;
        }
        final TimeZone timeZone = DateUtils.establishTimeZone(checkIn);
        // Both formats are shared by every row, so they are reset for each check-in before
        // formatting.
        mCurrentYearDateFormat.setTimeZone(timeZone);
        mOtherYearDateFormat.setTimeZone(timeZone);
        long timeStamp = checkIn.getTimeStamp();
        // Active duration wins over total duration: active 1800.0 and total 2400.0 gives 1800.0;
        // active null and total 2400.0 gives 2400.0.
        final Double duration = checkIn.getActiveDuration() != null ? checkIn.getActiveDuration() : checkIn.getDuration();
        if (duration != null) {
            viewHolder.titleTextView.setText(mDurationFormatter.format(duration, null));
        } else {
            // With neither duration present, zero is formatted so the title is never left blank.
            viewHolder.titleTextView.setText(mDurationFormatter.format(Integer.valueOf(0), null));
        }
        final String formattedTimestamp = getFormattedTimestamp(timeStamp);
        viewHolder.descriptionTextView.setText(formattedTimestamp);
        // TextUtils.isEmpty treats both a null and an empty note as no note.
        if (!TextUtils.isEmpty(checkIn.getNote())) {
            viewHolder.noteCheckable.setBackgroundResource(com.tellalio.android.argus.R.drawable.icon_note_on_blue);
        } else {
            viewHolder.noteCheckable.setBackgroundResource(com.tellalio.android.argus.R.drawable.icon_note_off);
        }

        viewHolder.space.setVisibility(View.GONE);
    }

    /**
     * Looks up each child view once when the row is created, so renderView does not search the
     * layout again.
     */
    private static class WorkoutHistoryViewHolder extends CheckInViewHolder {
        final public TextView titleTextView;
        final public TextView subtitleTextView;
        final public TextView descriptionTextView;
        final public ImageButton noteCheckable;
        final public ImageButton goToUriImageButton;
        final public View space;
        final public View sleeptimeIcons;

        public WorkoutHistoryViewHolder(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.text_view_title);
            subtitleTextView = (TextView) view.findViewById(R.id.text_view_subtitle);
            descriptionTextView = (TextView) view.findViewById(R.id.text_view_description);
            noteCheckable = (ImageButton) view.findViewById(R.id.checkable_note);
            goToUriImageButton = (ImageButton) view.findViewById(R.id.img_go_to);
            space = view.findViewById(R.id.space);
            sleeptimeIcons = view.findViewById(R.id.sleeptime_icons_container);
        }

    }
}
