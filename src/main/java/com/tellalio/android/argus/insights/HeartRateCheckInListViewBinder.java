/*
 * Renders heart-rate check-ins as insights list rows. createView inflates the shared insights row
 * layout, tints the go-to button, disables the note button and hides the sleep-time icons.
 * renderView then writes the formatted heart rate as the title and the check-in's time as the
 * description, and shows a note-on or note-off icon. It also sets the empty-state image and
 * message, and the plural text for unsynced heart-rate items.
 */
package com.tellalio.android.argus.insights;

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
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import java.util.TimeZone;

public class HeartRateCheckInListViewBinder extends CheckInListViewBinder {
    /**
     * One formatter serves every row this binder renders.
     */
    private final HeartRateFormatter formatter = new HeartRateFormatter();

    @Override
    public HeartRateViewHolder createView(LayoutInflater layoutInflater, ViewGroup parent) {
        final Context context = layoutInflater.getContext();
        // Runs before mTintDrawableHelper is used below, since that helper is created there when
        // null.
        ensureFieldsAreInitialized(context);
        final View rootView = layoutInflater.inflate(R.layout.insights_list_item, parent, false);
        final HeartRateViewHolder viewHolder = new HeartRateViewHolder(rootView);

        // The same control colour is passed twice, followed by black, to build the go-to arrow
        // drawable.
        final int tintColor = mTintDrawableHelper.getControlNormalColor();
        // noinspection ConstantConditions
        Drawable drawable = mTintDrawableHelper
                .getControlDrawable(tintColor, tintColor,
                        context.getResources().getColor(android.R.color.black),
                        R.drawable.button_go_to_mtrl_am_alpha);

        viewHolder.goToUriImageButton.setImageDrawable(drawable);
        // The note button only shows whether a note exists; renderView switches its background but
        // it never takes clicks.
        viewHolder.noteCheckable.setEnabled(false);
        //Hide sleep time icons.
        viewHolder.sleeptimeIcons.setVisibility(View.GONE);

        return viewHolder;

    }

    @Override
    public void renderView(ICheckIn checkIn, CheckInViewHolder checkInViewHolder) {
        // The holder must come from this class's createView; any other CheckInViewHolder fails
        // this cast.
        final HeartRateViewHolder viewHolder = (HeartRateViewHolder) checkInViewHolder;
        ensureFieldsAreInitialized(viewHolder.rootView.getContext());
        // A null check-in clears the three text fields and leaves the note icon and spacer as they
        // were.
        if (checkIn == null) {
            viewHolder.titleTextView.setText(null);
            viewHolder.subtitleTextView.setText(null);
            viewHolder.descriptionTextView.setText(null);
            return;
        }


        // The date formats are shared by every row, so each render sets them to its own check-in's
        // time zone before formatting. Skipping this would show a time in the zone left by the
        // previously rendered row.
        final TimeZone timeZone = DateUtils.establishTimeZone(checkIn);
        mCurrentYearDateFormat.setTimeZone(timeZone);
        mOtherYearDateFormat.setTimeZone(timeZone);

        final long timestamp = checkIn.getTimeStamp();
        final double value = checkIn.getValue();

        // No unit context is passed to the formatter; its output becomes the row title.
        final String title = formatter.format(value, null).toString();
        viewHolder.titleTextView.setText(title);

        String formattedTimeString = getFormattedTimestamp(timestamp);


        viewHolder.descriptionTextView.setText(formattedTimeString);

        if (!TextUtils.isEmpty(checkIn.getNote())) {
            viewHolder.noteCheckable.setBackgroundResource(R.drawable.icon_note_on);
        } else {
            viewHolder.noteCheckable.setBackgroundResource(R.drawable.icon_note_off);
        }

        viewHolder.space.setVisibility(View.GONE);
    }

    @Override
    public CharSequence getUnsyncedItemsText(final Context context, final int numberOfUnsyncedItems) {
        // The count is passed twice: once to pick the plural form and once as the format argument.
        // For example, 3 selects the plural form and fills it with 3.
        return context.getResources().getQuantityString(R.plurals
                .unsynced_items_instant_heart_rate, numberOfUnsyncedItems, numberOfUnsyncedItems);
    }

    @Override
    protected int getEmptyViewDrawableId() {
        return R.drawable.heartrate_measurement_mockup;
    }

    @Override
    protected int getEmptyViewLayoutId() {
        return R.layout.clean_slate_insights;
    }

    @Override
    protected int getEmptyViewMessageId() {
        return R.string.message_empty_insights_heartrate;
    }

    /**
     * Adds the text views and spacers of the insights row. noteCheckable and goToUriImageButton
     * are looked up by the same ids as the base holder's mImageButton and gobtn, so both pairs
     * refer to the same views.
     */
    private static class HeartRateViewHolder extends CheckInViewHolder {

        public final TextView descriptionTextView;
        public final TextView subtitleTextView;
        public final TextView titleTextView;
        public final ImageButton noteCheckable;
        public final ImageButton goToUriImageButton;
        public final View space, sleeptimeIcons;

        public HeartRateViewHolder(final View rootView) {
            super(rootView);
            titleTextView = (TextView) rootView.findViewById(R.id.text_view_title);
            subtitleTextView = (TextView) rootView.findViewById(R.id.text_view_subtitle);
            descriptionTextView = (TextView) rootView.findViewById(R.id.text_view_description);
            noteCheckable = (ImageButton) rootView.findViewById(R.id.checkable_note);
            goToUriImageButton = (ImageButton) rootView.findViewById(R.id.img_go_to);
            space = rootView.findViewById(R.id.space);
            sleeptimeIcons = rootView.findViewById(R.id.sleeptime_icons_container);
        }
    }

}
