/*
 * Binds blood-pressure check-ins into list rows, building on CheckInListViewBinder. createView
 * inflates the row layout and wraps it in a BloodPressureViewHolder, which finds each child view
 * once. It also sets the row's fixed look, such as the tinted go-to icon. renderView then fills
 * that holder from an ICheckIn each time a row is bound. Both methods call
 * ensureFieldsAreInitialized first, and the remaining overrides give the unsynced-items text and
 * the empty-state resources.
 */
package com.tellalio.android.argus.bloodpressure;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter;
import com.tellalio.android.argus.insights.CheckInListViewBinder;
import com.tellalio.android.argus.utils.CommonTags;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText;

import java.util.TimeZone;

public class BloodPressureCheckInListViewBinder extends CheckInListViewBinder {

    private final HeartRateFormatter mFormatter = new HeartRateFormatter();

    @Override
    public BloodPressureViewHolder createView(LayoutInflater inflater, ViewGroup container) {
        // Runs before mTintDrawableHelper is read below, just as renderView calls it before
        // touching the shared date formats.
        ensureFieldsAreInitialized(inflater.getContext());
        // Passing the container with attachToRoot false applies its layout params while leaving
        // the list to attach the row itself.
        View layout = inflater.inflate(R.layout.bp_insights_list_item, container, false);
        BloodPressureViewHolder viewHolder = new BloodPressureViewHolder(layout);
        int primaryDarkAccentColor = mTintDrawableHelper.getControlNormalColor();
        // The control-normal color fills the first two color arguments and black the third; the
        // result replaces the go-to button's image.
        Drawable tintedGoToIconDrawable = mTintDrawableHelper.getControlDrawable(
                primaryDarkAccentColor,
                primaryDarkAccentColor,
                inflater.getContext().getResources().getColor(android.R.color.black),
                R.drawable.button_go_to_mtrl_am_alpha
        );
        viewHolder.goToUriImageButton.setImageDrawable(tintedGoToIconDrawable);
        // Disabled so taps do nothing; renderView only swaps its background to show whether a note
        // exists.
        viewHolder.noteCheckable.setEnabled(false);
        // Hidden once at creation; renderView never changes it, so recycled rows keep it gone.
        viewHolder.sleeptimeIcons.setVisibility(View.GONE);

        return viewHolder;
    }

    @Override
    public void renderView(ICheckIn model, CheckInViewHolder baseHolder) {
        BloodPressureViewHolder viewHolder = (BloodPressureViewHolder) baseHolder;
        ensureFieldsAreInitialized(viewHolder.rootView.getContext());

        // A null model clears the three text fields so a recycled row shows no stale values; the
        // note icon and tags are left as they were.
        if (model == null) {
            viewHolder.titleTextView.setText(null);
            viewHolder.subtitleTextView.setText(null);
            viewHolder.descriptionTextView.setText(null);
        } else {
            // The date formats are shared fields, so each bind resets their zone to this
            // check-in's before getFormattedTimestamp uses them.
            final TimeZone tZone = DateUtils.establishTimeZone(model);

            mCurrentYearDateFormat.setTimeZone(tZone);
            mOtherYearDateFormat.setTimeZone(tZone);

            long timestamp = model.getTimeStamp();

            // Wraps the primary and secondary values so the properties can be read by name below.
            CheckIn checkIn = new CheckIn(model.getPrimaryValues(), model.getSecondaryValues());

            // A missing property prints as "0"; for example, systolic 120, diastolic 80 and no
            // heart rate give "120 mmHg 80 mmHg 0 bpm".
            String bloodPressure = String.format(
                "%s mmHg %s mmHg %s bpm",
                checkIn.getProperty("systolic") != null ? checkIn.getPropertyAsString("systolic") : "0",
                checkIn.getProperty("diastolic") != null ? checkIn.getPropertyAsString("diastolic") : "0",
                checkIn.getProperty("heartrate") != null ? checkIn.getPropertyAsString("heartrate") : "0"
            );

            viewHolder.titleTextView.setText(bloodPressure);
            String formattedDate = getFormattedTimestamp(timestamp);
            viewHolder.descriptionTextView.setText(formattedDate);
            // Both a null and an empty note count as no note and select the off icon.
            if (!TextUtils.isEmpty(checkIn.getNote())){
                viewHolder.noteCheckable.setBackgroundResource(R.drawable.icon_note_on_red);
            } else {
                viewHolder.noteCheckable.setBackgroundResource(R.drawable.icon_note_off);
            }
            // Cleared before displayTags so a recycled row drops the previous model's tag text;
            // tagsView starts hidden on every bind.
            CommonTags.clearTextFields(viewHolder);
            viewHolder.tagsView.setVisibility(View.GONE);
            CommonTags.displayTags(viewHolder, model);
            viewHolder.space.setVisibility(View.GONE);
        }
    }

    @Override
    public CharSequence getUnsyncedItemsText(Context context, int unsyncedItemsCount) {

        // The count is passed twice: once to choose the plural form, and once as the format
        // argument, so 3 selects the plural form with 3 filled in.
        return context.getResources().getQuantityString(R.plurals.unsynced_items_instant_heart_rate,
                unsyncedItemsCount,
                unsyncedItemsCount);
    }

    @Override
    protected int getEmptyViewLayoutId() {
        return R.layout.clean_slate_insights;
    }

    @Override
    protected int getEmptyViewDrawableId() {
        return R.drawable.heartrate_measurement_mockup;
    }

    @Override
    protected int getEmptyViewMessageId() {
        return R.string.message_empty_insights_heartrate;
    }

    /**
     * Holds the row's child views in final fields, set once in the constructor, so renderView does
     * not search the view tree on each bind.
     */
    static class BloodPressureViewHolder extends CheckInViewHolder {

        public final TextView titleTextView;

        public final TextView subtitleTextView;

        public final TextView descriptionTextView;

        public final ImageButton noteCheckable;

        public final ImageButton goToUriImageButton;

        public final View space;

        public final View sleeptimeIcons;

        public final RelativeLayout tagsView;

        public final CenteredCustomFontViewWithText tagIconText1;

        public final CenteredCustomFontViewWithText tagIconText2;

        public final CenteredCustomFontViewWithText tagIconTextMore;

        public BloodPressureViewHolder(View rootView) {
            super(rootView);
            titleTextView = (TextView) rootView.findViewById(R.id.text_view_title);
            subtitleTextView = (TextView) rootView.findViewById(R.id.text_view_subtitle);
            descriptionTextView = (TextView) rootView.findViewById(R.id.text_view_description);
            noteCheckable = (ImageButton) rootView.findViewById(R.id.checkable_note);
            goToUriImageButton = (ImageButton) rootView.findViewById(R.id.img_go_to);
            space = rootView.findViewById(R.id.space);
            sleeptimeIcons = rootView.findViewById(R.id.sleeptime_icons_container);
            // This id is resolved through com.tellalio.android.caloriesbuddy.R, not this package's
            // R.
            tagsView = (RelativeLayout) rootView.findViewById(com.tellalio.android.caloriesbuddy.R.id.tagsView);
            tagIconText1 = (CenteredCustomFontViewWithText) rootView.findViewById(R.id.tag_element1);
            tagIconText2 = (CenteredCustomFontViewWithText) rootView.findViewById(R.id.tag_element2);
            tagIconTextMore = (CenteredCustomFontViewWithText) rootView.findViewById(R.id.tag_element_more);
        }
    }

}
