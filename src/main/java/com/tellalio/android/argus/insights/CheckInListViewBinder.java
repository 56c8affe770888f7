/*
 * Defines the base binder behind an insights list of check-ins: it turns a check-in into a list
 * row and supplies the list's empty-state view, the row separator and the unsynced-items text.
 * Subclasses create their row holder in createView and fill it in renderView, and supply the
 * empty-view layout, image and message. The date formats, duration formatter and tint helper are
 * transient and built lazily by ensureFieldsAreInitialized, so they are rebuilt after the binder
 * is deserialized. That method must run before getFormattedTimestamp, which reads the two date
 * formats.
 */
package com.tellalio.android.argus.insights;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.timeline.formatters.HourAndMinutesDurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.TimeFormatter;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.CenteredCustomFontViewWithText;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Binds list item data and renders list items. Override this class to provide custom
 * insights list item rendering.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class CheckInListViewBinder implements Serializable {

    /**
     * Two date patterns for the same clock style: one without a year for recent timestamps and one
     * with a year for older ones.
     */
    protected transient SimpleDateFormat mCurrentYearDateFormat, mOtherYearDateFormat;
    protected transient TimeFormatter mDurationFormatter;
    protected transient TintDrawableHelper mTintDrawableHelper;
    /**
     * The 24-hour setting the current date formats were built for; comparing against it lets the
     * formats be rebuilt when the device setting changes.
     */
    private transient boolean mIs24Hour;

    private static final String LOG_TAG = CheckInListViewBinder.class.getSimpleName();

    /**
     * Safe to call on every bind: each helper is created only when null, and the date formats are
     * rebuilt only when missing or when the 24-hour setting no longer matches.
     */
    protected void ensureFieldsAreInitialized(final Context context) {
        Boolean newIs24Hour = null;
        // The setting is read inside the condition only when both formats exist, because the `||`
        // stops early; when a format is null, newIs24Hour stays null and is read on the next line
        // instead.
        if (mCurrentYearDateFormat == null
                || mOtherYearDateFormat == null
                || (newIs24Hour = DateFormat.is24HourFormat(context)) != mIs24Hour) {

            mIs24Hour = newIs24Hour != null ? newIs24Hour : DateFormat.is24HourFormat(context);

            if (mIs24Hour) {
                mCurrentYearDateFormat = new SimpleDateFormat("MMMM dd', at' HH:mm", Locale.getDefault());
                mOtherYearDateFormat = new SimpleDateFormat("yyyy MMMM dd', at' HH:mm", Locale.getDefault());
            } else {
                mCurrentYearDateFormat = new SimpleDateFormat("MMMM dd', at' hh:mm a", Locale.getDefault());
                mOtherYearDateFormat = new SimpleDateFormat("yyyy MMMM dd', at' hh:mm a", Locale.getDefault());
            }
        }

        if (mDurationFormatter == null) {
            mDurationFormatter = new HourAndMinutesDurationFormatter();
            // Duration parts are drawn at a relative height of 1.
            mDurationFormatter.setRelativeUnitsHeight(1);
        }

        if (mTintDrawableHelper == null) {
            mTintDrawableHelper = new TintDrawableHelper(context);
        }
    }

    /* Timestamps older than 364 days are rendered with the year */
    public String getFormattedTimestamp(final long timestamp) {
        SimpleDateFormat formatter;
        // Example: a timestamp 400 days old is past the 364-day limit and gets the pattern with
        // the year, while one 10 days old gets the pattern without it. The test is by elapsed
        // days, not calendar year, so an item from late last year under 364 days old shows no
        // year.
        if (System.currentTimeMillis() - timestamp > TimeUnit.DAYS.toMillis(364)) {
            formatter = mOtherYearDateFormat;
        } else {
            formatter = mCurrentYearDateFormat;
        }
        // The formats are null until ensureFieldsAreInitialized has run, so this needs that call
        // first.
        return formatter.format(timestamp);
    }

    public Drawable createSeparatorDrawable(Context context) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.insights_separator, context.getTheme());
    }

    protected abstract int getEmptyViewLayoutId();

    protected abstract int getEmptyViewDrawableId();

    protected abstract int getEmptyViewMessageId();

    /**
     * Inflates the subclass's empty layout without attaching it to the parent, then fills the
     * image and message views by their fixed ids with the subclass's resources. The layout must
     * therefore contain both ids.
     */
    public View createListEmptyView(final LayoutInflater layoutInflater, final ViewGroup parent) {
        final View rootView = layoutInflater.inflate(getEmptyViewLayoutId(), parent, false);
        final Resources resources = rootView.getResources();
        final ImageView cleanSlatePicture = rootView.findViewById(R.id.clean_slate_picture);
        cleanSlatePicture.setImageDrawable(resources.getDrawable(getEmptyViewDrawableId()));
        final TextView explanationMessage = rootView.findViewById(R.id.explanation_message);
        explanationMessage.setText(resources.getString(getEmptyViewMessageId()));
        return rootView;
    }

    public abstract CharSequence getUnsyncedItemsText(Context context, int numberOfUnsyncedItems);

    /**
     * Caches the row views shared by all binders and exposes the tag views through
     * MultiLineTagHolder. Each field is looked up once by id when the holder is created.
     */
    public static class CheckInViewHolder implements MultiLineTagHolder {
        public final View rootView;
        public final ImageButton mImageButton;
        public final ImageButton gobtn;
        public final RelativeLayout tagsView;
        public final CenteredCustomFontViewWithText tagIconText1;
        public final CenteredCustomFontViewWithText tagIconText2;
        public final CenteredCustomFontViewWithText tagIconTextMore;

        public CheckInViewHolder(final View rootView) {
            this.rootView = rootView;
            mImageButton = rootView.findViewById(R.id.checkable_note);
            gobtn = rootView.findViewById(R.id.img_go_to);
            tagsView = rootView.findViewById(com.tellalio.android.caloriesbuddy.R.id.tagsView);
            tagIconText1 = rootView.findViewById(R.id.tag_element1);
            tagIconText2 = rootView.findViewById(R.id.tag_element2);
            tagIconTextMore = rootView.findViewById(R.id.tag_element_more);
        }

        /**
         * @return Current holder's position
         */
        public int getPosition() {
            return mPosition;
        }

        public void setPosition(int position) {
            mPosition = position;
        }

        /**
         * Stays -1 until setPosition is called.
         */
        private int mPosition = -1;

        @Override
        public CenteredCustomFontViewWithText getTagIconTextFirstLine() {
            return tagIconText1;
        }

        @Override
        public CenteredCustomFontViewWithText getTagIconTextSecondLine() {
            return tagIconText2;
        }

        @Override
        public CenteredCustomFontViewWithText getTagIconTextMore() {
            return tagIconTextMore;
        }

        @Override
        public ImageButton getImageButton() {
            return mImageButton;
        }

        @Override
        public RelativeLayout getTagsView() {
            return tagsView;
        }
    }

    public abstract CheckInViewHolder createView(LayoutInflater layoutInflater, ViewGroup parent);

    public abstract void renderView(ICheckIn checkIn, CheckInViewHolder viewHolder);
}
