/*
 * Gates switches of the insights chart between week, month and year ranges, and labels each range
 * toggle. When spans are locked, a change request is refused and a dialog is shown whose upgrade
 * button logs analytics events tagged with the requested range and opens the premium purchase
 * screen. The controller from the latest refused request is kept in a field so the dialog's click
 * handler can read it later. Labels are set as plain text when unlocked, or prefixed with an
 * enlarged glyph span when locked.
 */
package com.tellalio.android.argus.main_menu;

import androidx.fragment.app.Fragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.insights.IHRInsightsStatisticsFragment;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.CustomTypefaceSpan;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.span_range.MonthSpanRangeController;
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController;
import com.tellalio.android.argus.utils.span_range.WeekSpanRangeController;
import com.tellalio.android.argus.utils.span_range.YearSpanRangeController;
import com.facebook.appevents.AppEventsLogger;

import hell.views.Checkable;

/**
 * Updates the textual content of the time span range selector and prompts for an upgrade when a locked
 * time span is selected.
 */
public class LockingTimeSpanChangeListener implements OnTimeSpanRangeChangedListener
{
	/**
	 * Bundle key under which the selected range screen name is logged.
	 */
	private String KEY_SELECTION_SCREEN = "Selection Screen";
	/**
	 * Created anew on each prompt and kept so the dialog's click handler can log through it.
	 */
	private AppEventsLogger eventsLogger;
	/**
	 * Starts empty and keeps its last value when the controller matches none of the three range
	 * types.
	 */
	private String selectionScreen = "";
	/**
	 * Set just before the prompt appears; the click handler reads it when the button is pressed,
	 * so it holds the controller of the most recent refused change.
	 */
	private TimeSpanRangeController controller;

	/**
     * The Google Play package ID of the premium version.
     */
    private final String proVersionPackageId;
    
    /**
     * Create a new instance.
     *
     * @param proVersionPackageId the package ID of the premium version
     */
    public LockingTimeSpanChangeListener(final String proVersionPackageId)
    {
        this.proVersionPackageId = proVersionPackageId;
    }

    @Override
    public boolean shouldChangeTimeSpanRangeController(Activity context, Fragment container, TimeSpanRangeController controller)
    {
        // Checks run in order: unlocked spans and a null controller always allow the change; a
        // hidden container or a finishing activity refuses it silently; only then is the prompt
        // shown.
        if(shouldUnlockTimeSpans(context))
            return true;
        
        if(controller == null)
            return true;
        
        if(ContextUtils.isOutOfSight(container))
            return false;
        
        if(!ContextUtils.isNotFinishing(context))
            return false;
        
        this.controller = controller;
        displayUpgradePrompt(context);
        // False keeps the current range while the dialog is up.
        return false;
    }
    
    private void displayUpgradePrompt(final Activity context)
    {
        eventsLogger = AppEventsLogger.newLogger(context);
        CleverTapEventsLogger cleverTapEventsLogger=new CleverTapEventsLogger();

        new AlertDialog.Builder(context)
            .setCancelable(true)
            .setTitle(R.string.dialog_please_upgrade_title)
            .setMessage(R.string.dialog_please_upgrade_message)
            .setPositiveButton(R.string.action_upgrade, (dialog, which) -> {
				// The range is recognised by searching controller.toString() for the class name,
				// which relies on toString containing it as Object.toString's default output does.
				Bundle eventValues =new Bundle();
				//  w:Week, mo: Month, y:Year
				if (controller.toString().contains("WeekSpanRangeController")){
					//w
					selectionScreen ="Body Weight Tab - Insights Week Selection";
				} else if (controller.toString().contains("MonthSpanRangeController")){
					//mo
					selectionScreen ="Body Weight Tab - Insights Month Selection";
				} else if (controller.toString().contains("YearSpanRangeController")) {
					//y
					selectionScreen ="Body Weight Tab - Insights Year Selection";
				}
				eventValues.putString(KEY_SELECTION_SCREEN, selectionScreen);
				// Both analytics events carry the same screen name, and only then does the
				// purchase screen open.
				eventsLogger.logEvent("AA_Application Premium Select", eventValues );
				cleverTapEventsLogger.logPremiumPageEvents("Premium Page Viewed",selectionScreen);
            	PremiumPurchaseActivity.start(context);
            })
            .setNegativeButton(R.string.action_cancel, null)
            .create()
            .show();
    }

    /**
     * Go to Google Play.
     *
     * @param context the context from where to go to google play
     */
    private void goToPlayStore(final Activity context)
    {
        // Tries the store app's market link first; if no activity handles it, falls back to the
        // web page for the same package ID.
        Uri proVersionLink = Uri.parse("market://details?id="+proVersionPackageId);
        Intent proVersionIntent = new Intent(Intent.ACTION_VIEW,proVersionLink);
        try
        {
            context.startActivity(proVersionIntent);
        }
        catch(ActivityNotFoundException exception)
        {
            Uri proVersionWebLink = Uri.parse("http://play.google.com/store/apps/details?id="+proVersionPackageId);
            Intent proVersionWebIntent = new Intent(Intent.ACTION_VIEW, proVersionWebLink);
            context.startActivity(proVersionWebIntent);
        }
    }

    /**
     * No work is done once a change is accepted.
     */
    @Override
    public void onChangeTimeSpanRangeController(Activity context, Fragment container, TimeSpanRangeController controller) {}
    
    @Override
    public void setupTimeSpanRangeViewForController(Activity context, Fragment container, TimeSpanRangeController controller, android.widget.Checkable view)
    {
        String checkableText;
        // Both branches pick the label from the controller's class: week, month or year, and null
        // for any other type.
        boolean isTimeRangeUnlocked = shouldUnlockTimeSpans(context);
        if(!isTimeRangeUnlocked)
        {
            checkableText = null;
            if(controller instanceof WeekSpanRangeController)
            {
                checkableText = context.getString(R.string.insights_span_week);
            }
            else if(controller instanceof MonthSpanRangeController)
            {
                checkableText = context.getString(R.string.insights_span_month);
            }
            else if(controller instanceof YearSpanRangeController)
            {
                checkableText = context.getString(R.string.insights_span_year);
            }

            // Only TextView-based views can show text; other Checkable views are left as they are.
            if(view instanceof TextView)
            {
                if(!TextUtils.isEmpty(checkableText))
                {
                    // A space is prepended, and the lock typeface and the enlarged replacement
                    // span are attached at the start of the text.
                    checkableText = " " + checkableText;
                    Typeface lockTypeface = TextUtils.loadTypefaceFromAssets(context, context.getString(R.string.font_path_argus_set));
                    SpannableString textSpan = new SpannableString(checkableText);
                    textSpan.setSpan(new CustomTypefaceSpan(lockTypeface), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    textSpan.setSpan(getReplacementSpan(context), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    TextView textView = (TextView) view;
                    Typeface baseTypeface = textView.getTypeface();
                    // ToggleButton replaces its text with textOn or textOff whenever its checked
                    // state changes, so both must carry the same label or setText alone would be
                    // overwritten.
                    if(view instanceof ToggleButton)
                    {
                        ((ToggleButton) view).setTextOn(textSpan);
                        ((ToggleButton) view).setTextOff(textSpan);
                    }
                    textView.setText(textSpan);
                }
            }
        }
        else
        {
            if(controller instanceof WeekSpanRangeController)
            {
                checkableText = context.getString(R.string.insights_span_week);
            }
            else if(controller instanceof MonthSpanRangeController)
            {
                checkableText = context.getString(R.string.insights_span_month);
            }
            else if(controller instanceof YearSpanRangeController)
            {
                checkableText = context.getString(R.string.insights_span_year);
            }
            else
                checkableText = null;

            if(view instanceof TextView)
            {
                if(!TextUtils.isEmpty(checkableText))
                {
                    if(shouldUnlockTimeSpans(context))
                    {
                        TextView textView = (TextView) view;
                        Typeface baseTypeface = textView.getTypeface();
                        if(view instanceof ToggleButton)
                        {
                            ToggleButton toggle = (ToggleButton) view;
                            toggle.setTextOn(checkableText);
                            toggle.setTextOff(checkableText);
                        }
                        // Unlocked labels are plain strings with no spans.
                        textView.setText(checkableText);
                    }
                    else
                    {
                        checkableText = " " + checkableText;
                        Typeface lockTypeface = TextUtils.loadTypefaceFromAssets(context, context.getString(R.string.font_path_argus_set));
                        SpannableString textSpan = new SpannableString(checkableText);
                        textSpan.setSpan(new CustomTypefaceSpan(lockTypeface), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        textSpan.setSpan(getReplacementSpan(context), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        TextView textView = (TextView) view;
                        Typeface baseTypeface = textView.getTypeface();
                        if(view instanceof ToggleButton)
                        {
                            ((ToggleButton) view).setTextOn(textSpan);
                            ((ToggleButton) view).setTextOff(textSpan);
                        }
                        textView.setText(textSpan);
                    }
                }
            }
        }
    }
    
/**
 * Builds a span that draws its text 1.4 times larger and bottom-aligned; init runs right after
 * construction to turn the padding into pixels for this context's density.
 */
private ReplacementSpan getReplacementSpan(final Activity context)
{
    return new ReplacementSpan()
{
    private static final float TEXT_SIZE_RATIO = 1.4f;
    private static final int PADDING_BOTTOM_DP = 1;

    protected float paddingBottom;

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
    {
        // Width is measured at the enlarged size and then shrunk: with a 20px paint the text is
        // measured at 28px, and a measured width of 30 gives round(24) = 24, so the reported width
        // is smaller than the drawn one.
        float originalSize = paint.getTextSize();
        paint.setTextSize(TEXT_SIZE_RATIO*originalSize);
        float size = paint.measureText(text, start, end);
        // The paint is shared with the rest of the line, so its size is restored before returning.
        paint.setTextSize(originalSize);
        return Math.round(0.8f*size);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint)
    {
        float originalSize = paint.getTextSize();
        paint.setTextSize(TEXT_SIZE_RATIO * originalSize);
        // Text sits on a baseline at the line's bottom minus the padding, rather than on the given
        // baseline y.
        canvas.drawText(text, start, end, x, (float) bottom-this.paddingBottom, paint);
        // Restored for the same reason as in getSize.
        paint.setTextSize(originalSize);
    }

    private ReplacementSpan init(Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // One dp in pixels: at density 2 it is 2px.
        this.paddingBottom = (float) PADDING_BOTTOM_DP * displayMetrics.density;
        return this;
    }}.init(context);
}

    /**
     * Whether the time spans should be unlocked; they always are.
     * 
     * @param context the context for accessing the resources
     * @return        whether to unlock the time span
     */
    private boolean shouldUnlockTimeSpans(final Context context)
    {
        return true;
    }
}
