/*
 * Draws an alarm-style analog clock whose hands follow the system time and whose draggable set
 * button picks a wake-up time on a 12-hour dial. Once the user profile arrives, a ClockTimer post
 * redraws once per second. Each onDraw reads the time, fires Ticker callbacks, then paints the
 * sleep arc, the red wake-window arc, the hands and the button. Touching the button fades in an
 * overlay that sets setButtonLock; while it holds, drags turn the button in 2.5-degree steps and
 * report each new time to OnTimeChanged. Every wake, sleep and string getter derives its result
 * from the stored button angle, which saveState and restoreState keep in shared preferences.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.sleeptime.util.WeakReferenceRunnable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Clock extends View implements UserProfileRetriever.UserRetrieveListener {

    private static final String LOG_TAG = Clock.class.getSimpleName();
    private static final String PREF = "clock_preferences";
    private static final String PREF_SET_ROTATION = "mSetButtonRotation";
    /**
     * Degrees the set button turns per StartIndicator step, paired with BUTTON_ALPHA_INC alpha
     * units per step.
     */
    private static final int BUTTON_ROTATION_INC = 1;
    private static final int BUTTON_ALPHA_INC = 15;
    private static final int ALPHA_INC = 20;
    private static final int ALPHA_DELAY_TIME = 10;
    /**
     * Degrees of dial per hour on a 12-hour face: 360 / 12.
     */
    private static final int HOUR_FRACTION = 30;
    /**
     * Degrees per five-minute step: 30 degrees split into 12 steps.
     */
    private static final float MIN_FRACTION = 2.5f;
    /**
     * Minutes per MIN_FRACTION step, used to turn a step count into minutes.
     */
    private static final int SEC_TICKS_IN_HOUR = 5;
    private static final int ALPHA_FULL = 255;
    private static final int MAX_ALPHA = 200;
    private static final int MIN_ALPHA = 0;
    private static final int ALPHA_HALF = 150;

    /**
     * All three handlers are static, so every Clock instance posts to the same queues; the
     * no-argument Handler binds to the Looper of the thread that loads this class.
     */
    private static final Handler START_HANDLER = new Handler();
    private static final Handler HANDLER = new Handler();
    private static final Handler CLOCK_HANDLER = new Handler();

    private OnTimeChanged listener;
    private final Context context;
    /**
     * Smallest angle change, in degrees, a drag must make before the time moves; 2.5 degrees is
     * one five-minute step.
     */
    private final double timeChangeTreshold = 2.5;

    private Ticker ticker = null;
    /**
     * Last hour (12-hour), minute and second reported to the Ticker; they start at 0, so the first
     * draw fires only the units that are not already 0.
     */
    private int tickerHrs;
    private int tickerMin;
    private int tickerSec;
    private Calendar tickerCal = null;

    // paint objects
    private Paint antialias;
    /**
     * The alpha of this one paint shows or hides all three hands together during the overlay fade.
     */
    private Paint handPaint;

    private Paint darkBackground;
    private Paint lightBackground;
    private Paint redBackground;
    private Paint outerCircle;
    private Paint timeText;
    /**
     * Its alpha doubles as the progress counter that both fade runnables and toggleTimeOverlay
     * read.
     */
    private Paint timeTextBgCircle;
    private Paint setButtonPaint;
    private Path sleepTimeMarker;
    private Path wakeDiffPath;

    // Bitmaps
    private Bitmap background;
    private Bitmap handHour;
    private Bitmap handMinute;
    private Bitmap handSecond;
    private Bitmap setButton;
    // measures and size of all bitmaps
    private int width;
    private int height;

    private int clockWidth;

    private int clockHeight;

    private boolean running = false;

    /**
     * Button angle in degrees around the centre, stored as the touch angle minus 180 so that 0
     * leaves the bitmap at the bottom of the view; persisted by saveState.
     */
    private float setButtonRotation;
    /**
     * Button centre after rotation, recomputed in each onDraw and read by wasSetButtonTouched;
     * both coordinates stay 0 until the first draw.
     */
    private float setButtonX;
    private float setButtonY;
    private float setButtonXOrig;
    private float setButtonYOrig;
    private boolean setButtonAlphaGrow = false;

    /**
     * Last alpha written by StartIndicator; setButtonAlphaRunning marks a pulse loop in flight so
     * toggleStartIndicator does not start a second one.
     */
    private int setButtonAlpha = 0;
    private boolean setButtonAlphaRunning = false;

    private final float setButtonTouchMargin = 0.5f;

    private Rect bounds;
    private Point delimiterPoint;

    /**
     * True while the time overlay is shown or fading; it enables dragging and the wake-time text,
     * and is cleared only when the hide fade reaches alpha 0.
     */
    private boolean setButtonLock;


    private RectF clockRect;
    private int centerX, centerY;
    private double clockR;
    private boolean showOverlay = false;


    private boolean startIndication;

    /**
     * Width of the wake-up window in degrees of hour-hand travel, set by setWakeDiff.
     */
    private double wakeDiff;

    private Calendar currentTime;

    /**
     * lastAngle holds the snapped drag angle in degrees, 0 at the top and growing clockwise.
     */
    private float lastX, lastY, lastAngle;

    private boolean setButtonEnabled = true;
    public Clock(Context context) {
        super(context, null, 0);
        this.context = context;
        init();
    }

    public Clock(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        init();
    }

    public Clock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public Clock(Context context, AttributeSet attrs, int defStyle, int defResStyle) {
        super(context, attrs, defStyle, defResStyle);
        this.context = context;
        init();
    }
    /**
     * Restores the saved button angle first, then asks for the user profile; the once-a-second
     * redraw starts only in onRetrieved, so until the profile arrives no timer keeps the hands
     * moving.
     */
    private void init() {
        restoreState();
        UserProfileRetriever r = new UserProfileRetriever();
        r.setRetrieveListener(this);
        r.retrieveCurrentProfile();

        // create brushes
        background = BitmapFactory.decodeResource(getResources(), R.drawable.alarm_clock);
        handHour = BitmapFactory.decodeResource(getResources(), R.drawable.clock_hour);
        handMinute = BitmapFactory.decodeResource(getResources(), R.drawable.clock_minute);
        handSecond = BitmapFactory.decodeResource(getResources(), R.drawable.clock_second);
        setButton = BitmapFactory.decodeResource(getResources(), R.drawable.clock_set);

        antialias = new Paint();
        antialias.setAntiAlias(true);
        antialias.setFilterBitmap(true);

        handPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        lightBackground = new Paint();
        lightBackground.setColor(ContextCompat.getColor(context, R.color.clock_bg_light));

        darkBackground = new Paint();
        darkBackground.setColor(ContextCompat.getColor(context, R.color.clock_bg_dark));
        darkBackground.setAntiAlias(true);

        redBackground = new Paint();
        redBackground.setStyle(Paint.Style.STROKE);
        redBackground.setStrokeWidth(4f);
        redBackground.setColor(ContextCompat.getColor(context, R.color.clock_wakeup_time));
        redBackground.setAntiAlias(true);

        // 60 dp converted to pixels for the wake-time digits.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
                .getDisplayMetrics());
        timeText = new Paint();
        timeText.setAntiAlias(true);
        timeText.setTextSize(textSize);
        timeText.setColor(Color.WHITE);
        Typeface mTypeface = TextUtils.loadTypefaceFromAssets(context,
                getResources().getString(R.string.font_path_roboto_light));
        timeText.setTypeface(mTypeface);
        timeText.setFakeBoldText(true);

        timeTextBgCircle = new Paint();
        timeTextBgCircle.setAntiAlias(true);
        timeTextBgCircle.setColor(Color.BLACK);
        timeTextBgCircle.setAlpha(MIN_ALPHA);

        outerCircle = new Paint();
        outerCircle.setStyle(Paint.Style.STROKE);
        outerCircle.setStrokeWidth(4f);
        outerCircle.setAntiAlias(true);
        outerCircle.setColor(Color.WHITE);

        setButtonPaint = new Paint();
        setButtonPaint.setAntiAlias(true);
        setButtonPaint.setFilterBitmap(true);
        setButtonPaint.setAlpha(ALPHA_FULL);

        sleepTimeMarker = new Path();
        wakeDiffPath = new Path();

        bounds = new Rect();
        delimiterPoint = new Point();
        clockRect = new RectF();

        currentTime = Calendar.getInstance();
    }

    /**
     * Ignores the parent's specs and always asks for 1.2 times the background bitmap size, leaving
     * room for the arcs outside the dial; for a 500-pixel bitmap the view is 600, the centre 300,
     * clockR 250 and clockRect a circle of radius 267.5.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        clockWidth = background.getWidth();
        clockHeight = background.getHeight();

        width = (int) (clockWidth * 1.2f);
        height = (int) (clockHeight * 1.2f);

        int pw = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int ph = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        centerX = width / 2;
        centerY = height / 2;

        clockR = clockWidth / 2d;
        clockRect.set((float) (centerX - clockR - clockR * 0.07), (float) (centerY - clockR - clockR * 0.07),
                (float) (centerX + clockR + clockR * 0.07), (float) (centerY + clockR + clockR * 0.07));
        super.onMeasure(pw, ph);
    }

    /**
     * Reads the time once so every hand and the Ticker see the same instant, then draws back to
     * front: arcs, dial, hands, button and, while setButtonLock holds, the wake-time text.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        currentTime.setTimeInMillis(System.currentTimeMillis());

        if (ticker != null) {
            tickerCheck(currentTime.getTimeInMillis());
        }

        setButtonXOrig = (width / 2) - (setButton.getWidth() / 2);
        setButtonYOrig = height - setButton.getHeight();

        float setButtonCenterX = setButtonXOrig + (setButton.getWidth() / 2f);
        float setButtonCenterY = setButtonYOrig + (setButton.getHeight() / 2f);

        // The arc runs from the hour hand to the button: with the hour hand at 3:00 (90 degrees)
        // and the button at rotation 0, wakeUpAngle is 180 - 90 + 0 = 90, covering the quarter
        // from 3 to 6.
        float setButtonsRotationCorr = 180 - prettyAngle(getTimeRotation(Calendar.HOUR_OF_DAY));
        float wakeUpAngle = prettyAngle(setButtonsRotationCorr + prettyAngle(setButtonRotation));

        sleepTimeMarker.reset();
        sleepTimeMarker.setLastPoint(centerX, centerY);
        sleepTimeMarker.lineTo(setButtonCenterX, setButtonCenterY);
        sleepTimeMarker.arcTo(clockRect, 90f, -wakeUpAngle);

        // clock outer ring
        canvas.save();
        // Canvas angle 90 is the bottom of the view, where the button sits before rotation, so
        // after rotating by the button angle each arc starts at the button and sweeps
        // counterclockwise.
        canvas.rotate(setButtonRotation, centerX, centerY);
        canvas.drawArc(clockRect, 90f, -wakeUpAngle, false, outerCircle);
        canvas.restore();


        canvas.save();
        canvas.rotate(setButtonRotation, centerX, centerY);
        canvas.drawPath(wakeDiffPath, redBackground);

        // The red arc sits 4 percent of the radius outside the sleep arc and spans wakeDiff
        // degrees back from the button; a 30-minute window gives 15 degrees.
        canvas.drawArc(
                new RectF((float) (clockRect.left - clockR * 0.04),
                        (float) (clockRect.top - clockR * 0.04),
                        (float) (clockRect.right + clockR * 0.04),
                        (float) (clockRect.bottom + clockR * 0.04)), 90f, -(float) wakeDiff, false, redBackground);
        canvas.restore();

        // clock background
        canvas.drawBitmap(background, (width - clockWidth) / 2, (height - clockHeight) / 2, antialias);

        // hour hand
        canvas.save();
        // Each hand is turned by its time angle plus 180 degrees about the view centre; both
        // bitmap offsets use the bitmap width.
        canvas.rotate(getTimeRotation(Calendar.HOUR_OF_DAY) + 180, centerX, centerY);
        canvas.drawBitmap(this.handHour, centerX - this.handHour.getWidth() / 2, centerY - this.handHour.getWidth() / 2,
                handPaint);
        canvas.restore();

        // minute hand
        canvas.save();
        canvas.rotate(getTimeRotation(Calendar.MINUTE) + 180, centerX, centerY);
        canvas.drawBitmap(this.handMinute, centerX - this.handMinute.getWidth() / 2, centerY - this.handMinute.getWidth() / 2,
                handPaint);
        canvas.restore();

        // second hand
        canvas.save();
        canvas.rotate(getTimeRotation(Calendar.SECOND) + 180, centerX, centerY);
        canvas.drawBitmap(this.handSecond, centerX - this.handSecond.getWidth() / 2, centerY - this.handSecond.getWidth() / 2,
                handPaint);
        canvas.restore();

        // set button
        canvas.save();
        canvas.rotate(setButtonRotation, centerX, centerY);

        setButtonXOrig = (width / 2) - (setButton.getWidth() / 2);
        setButtonYOrig = height - setButton.getHeight();

        // The button centre is the bottom point of a circle of radius (width - button width) / 2,
        // turned by the button angle: at 0 it is straight below the centre, at 90 straight left.
        setButtonY = centerY + (float) Math.cos((float) Math.toRadians(setButtonRotation))
                * ((width - setButton.getWidth()) / 2);
        setButtonX = centerX - (float) Math.sin((float) Math.toRadians(setButtonRotation))
                * ((width - setButton.getWidth()) / 2);
        // When disabled, the button is hidden, but its angle still drives the arcs and the wake
        // time.
        if (setButtonEnabled)
            canvas.drawBitmap(setButton, setButtonXOrig, setButtonYOrig, setButtonPaint);
        canvas.restore();

        // text
        if (setButtonLock) {
            // The wake-time string has the form HH:mm or hh:mm, so it splits into exactly two
            // parts; the colon is centred about a third of the text size below the centre, the
            // hours end at the colon, and the minutes start a fifth of their own width to its
            // right.
            String[] time = getWakeUpTimeString().split(":");

            timeText.getTextBounds(":", 0, 1, bounds);
            delimiterPoint.set((int) (centerX - timeText.measureText(":") / 2f), (int) (centerY + timeText.getTextSize() / 3f));
            canvas.drawText(":", delimiterPoint.x, delimiterPoint.y, timeText);
            canvas.drawText(time[0], delimiterPoint.x - timeText.measureText(time[0]), delimiterPoint.y, timeText);
            canvas.drawText(time[1], delimiterPoint.x + timeText.measureText(time[1]) / 5f, delimiterPoint.y, timeText);

        }
    }

    /**
     * Starts both fade runnables only from a resting state: background alpha 0 when showing, or
     * 200 when hiding. If a fade is still running, flipping showOverlay is enough, because the
     * running step reads it on its next tick and reverses.
     */
    private void toggleTimeOverlay(boolean show) {
        if (showOverlay != show) {
            showOverlay = show;
            if ((showOverlay && timeTextBgCircle.getAlpha() == 0)
                    || (!showOverlay && timeTextBgCircle.getAlpha() == 200)) {
                HANDLER.postDelayed(toogleClockVisibility, 0);
                HANDLER.postDelayed(toogleHourMinitesSecondsVisibility, 0);
            }
        }
    }

    /**
     * Posts the pulse only when none is already running, so repeated calls never stack two pulse
     * loops.
     */
    public void toggleStartIndicator(boolean show) {
        if (startIndication != show) {
            startIndication = show;
            if (startIndication && !setButtonAlphaRunning) {
                START_HANDLER.post(startIndicator);
            }
        }
    }

    /**
     * Folds any angle into 0..360 by repeated steps of 360, keeping 360 itself: -30 gives 330 and
     * 725 gives 5.
     */
    private float prettyAngle(float angle) {
        if (angle > 360) {
            return prettyAngle(angle - 360);
        } else if (angle < 0) {
            return prettyAngle(angle + 360);
        }

        return angle;
    }

    /**
     * Converts the shared currentTime to a hand angle in degrees. Hours 13 to 23 drop by 12, so
     * 14:30 gives 2 * 30 + 30 * 0.5 = 75, while noon stays 12 and gives 360. The minute and second
     * hands move in whole 6-degree steps.
     */
    private float getTimeRotation(int unit) {
        switch (unit) {
            case Calendar.HOUR_OF_DAY:
                int hr = currentTime.get(Calendar.HOUR_OF_DAY);
                if (hr > 12)
                    hr = hr - 12;
                return hr * HOUR_FRACTION + currentTime.get(Calendar.MINUTE) * (HOUR_FRACTION / 60f);

            case Calendar.MINUTE:
                return currentTime.get(Calendar.MINUTE) * 6;

            case Calendar.SECOND:
                return currentTime.get(Calendar.SECOND) * 6;

            default:
                return 0;
        }
    }

    /**
     * Takes a window length in minutes and stores it as hour-hand degrees, at half a degree per
     * minute.
     */
    public void setWakeDiff(int d) {
        wakeDiff = d * 0.5;
    }

    /**
     * Undoes the -180 applied in setRotation, giving the dial angle with 0 at twelve o'clock.
     */
    private float getSetButtonRotation() {
        return prettyAngle(setButtonRotation + 180);
    }

    /**
     * Overrides View.setRotation without calling super, so the view itself never turns; the angle
     * only moves the set button.
     */
    @Override
    public void setRotation(float angle) {
        setButtonRotation = angle - 180;
    }

    /**
     * Runs the first tick at once; ClockTimer then keeps reposting itself while running is true.
     */
    public void startClock() {
        running = true;
        clock.run();
    }

    /**
     * Because the handlers are static, this clears pending posts for every Clock; a fade or pulse
     * stopped here keeps whatever alpha and lock values it had reached.
     */
    public void stopClock() {
        running = false;
        HANDLER.removeCallbacksAndMessages(null);
        CLOCK_HANDLER.removeCallbacksAndMessages(null);
        START_HANDLER.removeCallbacksAndMessages(null);
    }

    private final Runnable toogleClockVisibility = new ToggleClockVisibility(this);

    /**
     * One step of the time-overlay fade, repeated every 10 ms. The background paint's alpha is the
     * progress counter, rising by 20 from 0 to 200 in ten steps when shown and falling back to 0
     * when hidden.
     */
    private static class ToggleClockVisibility extends WeakReferenceRunnable<Clock> {
        public ToggleClockVisibility(Clock clock) {
            super(clock);
        }

        @Override
        public void runSafe(Clock clock) {
            if (clock.showOverlay) {
                clock.setButtonLock = true;
                clock.timeTextBgCircle.setAlpha(clock.timeTextBgCircle.getAlpha() + ALPHA_INC);
                clock.timeText.setAlpha(ALPHA_FULL);
                clock.invalidate();

                // Stops once alpha reaches 200, the value toggleTimeOverlay checks before starting
                // a hide.
                if (clock.timeTextBgCircle.getAlpha() < MAX_ALPHA) {
                    HANDLER.postDelayed(this, ALPHA_DELAY_TIME);
                }
            } else {
                if (clock.timeTextBgCircle.getAlpha() > MIN_ALPHA) {
                    clock.setButtonLock = true;
                    clock.timeTextBgCircle.setAlpha(clock.timeTextBgCircle.getAlpha() - ALPHA_INC);
                    clock.timeText.setAlpha(clock.timeText.getAlpha() - ALPHA_INC);
                    clock.invalidate();

                    if (clock.timeTextBgCircle.getAlpha() > MIN_ALPHA) {
                        HANDLER.postDelayed(this, ALPHA_DELAY_TIME);
                    } else {
                        // Only a finished hide releases the lock, which ends dragging and removes
                        // the wake-time text.
                        clock.setButtonLock = false;
                    }
                }
            }
        }
    }

    private final Runnable toogleHourMinitesSecondsVisibility = new ToggleTimeVisibility(this);

    /**
     * Runs beside ToggleClockVisibility on the same 10 ms beat. The hands turn transparent at once
     * when showing and opaque when hiding, and the step keeps reposting while the shared
     * background alpha is still moving.
     */
    private static class ToggleTimeVisibility extends WeakReferenceRunnable<Clock> {
        public ToggleTimeVisibility(Clock clock) {
            super(clock);
        }

        @Override
        public void runSafe(Clock clock) {
            if (clock.showOverlay) {
                // hands alpha
                clock.setButtonLock = true;
                clock.handPaint.setAlpha(MIN_ALPHA);
                clock.invalidate();

                // run again
                if (clock.timeTextBgCircle.getAlpha() < MAX_ALPHA) {
                    HANDLER.postDelayed(this, ALPHA_DELAY_TIME);
                }
            } else {
                if (clock.timeTextBgCircle.getAlpha() > MIN_ALPHA) {
                    // hands alpha
                    clock.setButtonLock = true;
                    clock.handPaint.setAlpha(ALPHA_FULL);
                    clock.invalidate();

                    // run again
                    if (clock.timeTextBgCircle.getAlpha() > MIN_ALPHA) {
                        HANDLER.postDelayed(this, ALPHA_DELAY_TIME);
                    } else {
                        clock.setButtonLock = false;
                    }
                }
            }
        }
    }

    private final Runnable startIndicator = new StartIndicator(this);

    /**
     * Pulses the set button alpha between about 150 and 210 in steps of 15 every 20 ms, turning
     * the button one degree with each step so it rocks back and forth. From the starting alpha of
     * 255 it first falls to 150, then climbs to 210 and turns around.
     */
    private static class StartIndicator extends WeakReferenceRunnable<Clock> {
        public StartIndicator(Clock clock) {
            super(clock);
        }

        @Override
        public void runSafe(Clock clock) {
            clock.setButtonAlpha = clock.setButtonPaint.getAlpha();
            if (clock.setButtonAlpha >= MAX_ALPHA) {
                clock.setButtonAlphaGrow = false;
            } else if (clock.setButtonAlpha <= ALPHA_HALF) {
                clock.setButtonAlphaGrow = true;
            }

            // The loop ends only when indication is off and the alpha is back at 200 or above, so
            // the button stops near full opacity.
            if (!clock.startIndication && clock.setButtonAlpha >= MAX_ALPHA) {
                clock.setButtonAlphaRunning = false;
            } else {
                if (clock.setButtonAlphaGrow) {
                    clock.setButtonAlpha += BUTTON_ALPHA_INC;
                    clock.setButtonRotation += BUTTON_ROTATION_INC;
                } else {
                    clock.setButtonAlpha -= BUTTON_ALPHA_INC;
                    clock.setButtonRotation -= BUTTON_ROTATION_INC;
                }
                clock.setButtonPaint.setAlpha(clock.setButtonAlpha);

                clock.setButtonAlphaRunning = true;
                clock.invalidate();

                START_HANDLER.postDelayed(this, ALPHA_DELAY_TIME * 2);
            }
        }
    }

    private final Runnable clock = new ClockTimer(this);

    /**
     * Redraws and schedules the next run at the start of the next wall-clock second: at
     * 12:00:00.300 the remainder 300 gives a 700 ms delay.
     */
    private static class ClockTimer extends WeakReferenceRunnable<Clock> {
        public ClockTimer(Clock clock) {
            super(clock);
        }

        @Override
        public void runSafe(Clock clock) {
            clock.invalidate();

            if (clock.running) {
                long delay = System.currentTimeMillis() % 1000;
                CLOCK_HANDLER.postDelayed(this, (1000 - delay));
            }
        }
    }

    /**
     * Accepts a touch inside the box from half to one and a half times the stored button-centre
     * coordinates, measured from the view origin; before the first draw both are 0 and no touch
     * passes.
     */
    public boolean wasSetButtonTouched(float touchX, float touchY) {
        if (touchX > setButtonX * setButtonTouchMargin && touchX < setButtonX * (1 + setButtonTouchMargin)

                && touchY > setButtonY * setButtonTouchMargin && touchY < setButtonY * (1 + setButtonTouchMargin)) {
            return true;
        }

        return false;
    }

    /**
     * Angle of a point around the centre in degrees: 0 straight up, 90 to the right, -90 to the
     * left and ±180 below, because y is flipped and atan2 gets x first.
     */
    private double getTouchAngle(float x, float y) {
        float xDiff = (x - centerX);
        float yDiff = (centerY - y);
        return Math.toDegrees(Math.atan2(xDiff, yDiff));
    }

    /**
     * Splits the dial angle into hour and minute. The hour rounds up to the next whole hour, and
     * the minute is the zero-or-negative step count back from it, times 5. At 45 degrees the hour
     * is ceil(1.5) = 2 and the minute is (int) ((45 - 60) / 2.5) * 5 = -30, which a lenient
     * Calendar, the default, folds into 1:30.
     */
    public int[] getWakeUpTime() {
        float roatation = getSetButtonRotation();

        int hour = (int) Math.ceil(roatation / HOUR_FRACTION);
        int min = (int)((roatation - HOUR_FRACTION * hour) / MIN_FRACTION) * SEC_TICKS_IN_HOUR;

        return new int[]{hour, min};
    }

    /**
     * @return si vrne int tabelo, ki ima spredaj hour, drugi mesto ima minute,
     * tretji pa 0 je AM in 1 je PM
     */
    public int[] getWakeUpTimeAMPM() {

        // Returns hour, minute and Calendar.AM (0) or Calendar.PM (1). The time is first placed in
        // the current half-day and moved 12 hours on when already past, so at 22:00 a 6:30 wake
        // becomes 6:30 AM tomorrow and the third entry is 0.
        int[] hm = getWakeUpTime();

        Calendar timeCheck = Calendar.getInstance();
        timeCheck.setTimeInMillis(System.currentTimeMillis());
        Calendar wakeTime = Calendar.getInstance();
        wakeTime.setTimeInMillis(System.currentTimeMillis());
        wakeTime.set(Calendar.AM_PM, timeCheck.get(Calendar.AM_PM));
        wakeTime.set(Calendar.HOUR, hm[0]);
        wakeTime.set(Calendar.MINUTE, hm[1]);
        wakeTime.set(Calendar.SECOND, 0);
        wakeTime.set(Calendar.MILLISECOND, 0);
        if (wakeTime.getTimeInMillis() < timeCheck.getTimeInMillis()) {
            wakeTime.add(Calendar.AM_PM, 1);
        }

        return new int[]{hm[0], hm[1], wakeTime.get(Calendar.AM_PM)};
    }

    /**
     * Same placement as getWakeUpTimeAMPM, returned as the epoch milliseconds of the next wake.
     */
    public long getWakeUpTimeMillis() {
        int[] hm = getWakeUpTime();

        Calendar timeCheck = Calendar.getInstance();
        timeCheck.setTimeInMillis(System.currentTimeMillis());
        Calendar wakeTime = Calendar.getInstance();
        wakeTime.setTimeInMillis(System.currentTimeMillis());
        wakeTime.set(Calendar.AM_PM, timeCheck.get(Calendar.AM_PM));
        wakeTime.set(Calendar.HOUR, hm[0]);
        wakeTime.set(Calendar.MINUTE, hm[1]);
        wakeTime.set(Calendar.SECOND, 0);
        wakeTime.set(Calendar.MILLISECOND, 0);
        if (wakeTime.getTimeInMillis() < timeCheck.getTimeInMillis()) {
            wakeTime.add(Calendar.AM_PM, 1);
        }

        return wakeTime.getTimeInMillis();
    }


    /**
     * Milliseconds from now to the next wake time; at 22:00 with a 6:30 wake this is 8.5 hours, or
     * 30,600,000.
     */
    public long getSleepTimeMillis() {
        int[] hm = getWakeUpTime();

        Calendar timeCheck = Calendar.getInstance();
        timeCheck.setTimeInMillis(System.currentTimeMillis());
        Calendar wakeTime = Calendar.getInstance();
        wakeTime.setTimeInMillis(System.currentTimeMillis());
        wakeTime.set(Calendar.AM_PM, timeCheck.get(Calendar.AM_PM));
        wakeTime.set(Calendar.HOUR, hm[0]);
        wakeTime.set(Calendar.MINUTE, hm[1]);
        wakeTime.set(Calendar.SECOND, 0);
        wakeTime.set(Calendar.MILLISECOND, 0);
        if (wakeTime.getTimeInMillis() < timeCheck.getTimeInMillis()) {
            wakeTime.add(Calendar.AM_PM, 1);
        }

        return wakeTime.getTimeInMillis() - timeCheck.getTimeInMillis();
    }

    public void setSetButtonEnabled(boolean enabled) {
        setButtonEnabled = enabled;
    }

    public boolean getSetBurronEnabled() {
        return setButtonEnabled;
    }
    /**
     * @return hours, minutes and seconds filled int []
     */
    public int[] getSleepTime() {
        // Integer division splits the span: 30,600,000 ms gives 8 hours, and the 1,800,000 left
        // gives 30 minutes and 0 seconds.
        long millis = getSleepTimeMillis();
        int hours = (int) (millis / 3600000);
        millis -= hours * 3600000L;
        int minutes = (int) (millis / 60000);
        millis -= minutes * 60000L;
        int seconds = (int) (millis / 1000);

        return new int[]{hours, minutes, seconds};
    }

    /**
     * Under one minute the result stays 00:00, unless showBigSeconds asks for a seconds count such
     * as 07s; otherwise hours and minutes print two digits each, so 8 h 30 min gives 08:30.
     */
    public String getSleepTimeString(boolean showBigSeconds) {
        int[] sleepTime = getSleepTime();

        int hours = sleepTime[0];
        int minutes = sleepTime[1];
        int seconds = sleepTime[2];

        String formatted = "00:00";

        if (hours == 0 && minutes == 0) {
            if (showBigSeconds)
                formatted = String.format("%02ds", seconds);
        } else if (hours == 0 && minutes > 0 && hours < 10) {
            formatted = String.format("00:%02d", minutes);
        } else if (hours == 0 && minutes > 0) {
            formatted = String.format("00:%02d", minutes);
        } else {
            formatted = String.format("%02d:%02d", hours, minutes);
        }

        return formatted;
    }

    /**
     * Builds the next-wake instant while keeping the calendar's current AM/PM before comparing.
     * 24-hour devices get HH:mm, others hh:mm with no AM/PM marker, and Locale.US keeps the digits
     * ASCII.
     */
    public String getWakeUpTimeString() {

        int[] hm = getWakeUpTime();

        long now = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);

        calendar.set(Calendar.HOUR, hm[0]);
        calendar.set(Calendar.MINUTE, hm[1]);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() < now) {
            calendar.add(Calendar.AM_PM, 1);
        }
        if (DateFormat.is24HourFormat(this.getContext()))
            simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        else
            simpleDateFormat = new SimpleDateFormat("hh:mm", Locale.US);

        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * The window length comes from the profile, or 30 minutes when the profile is null. A length
     * of 0 or less prints only the wake time; otherwise it prints the window start and end, so 30
     * minutes before a 6:30 wake gives 6:00 and 6:30. These times use the default locale and add
     * AM/PM in 12-hour mode.
     */
    public String getWakeUpDescriptionString(UserProfile userProfile) {
        int[] hm = getWakeUpTime();

        Calendar timeCheck = Calendar.getInstance();
        timeCheck.setTimeInMillis(System.currentTimeMillis());
        Calendar wakeTime = Calendar.getInstance();
        wakeTime.setTimeInMillis(System.currentTimeMillis());
        wakeTime.set(Calendar.AM_PM, timeCheck.get(Calendar.AM_PM));
        wakeTime.set(Calendar.HOUR, hm[0]);
        wakeTime.set(Calendar.MINUTE, hm[1]);
        wakeTime.set(Calendar.SECOND, 0);
        wakeTime.set(Calendar.MILLISECOND, 0);
        if (wakeTime.getTimeInMillis() < timeCheck.getTimeInMillis()) {
            wakeTime.add(Calendar.AM_PM, 1);
            Log.i("StreakAlarmManager","am/pm roll");
        }

        long twMinutes = (userProfile==null? 30 : userProfile.getWakeUpPhase(30));
        long twMillis = twMinutes * 60 * 1000;

        long twAlarmTimeMillis = wakeTime.getTimeInMillis();

        SimpleDateFormat simpleDateFormat;
        if (DateFormat.is24HourFormat(this.getContext()))
            simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        else
            simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        Resources r = context.getResources();
        String resultString;
        if (twMinutes <= 0) {
            resultString = r.getString(R.string.clock_sleep_time_alarm_set_to_format,
                    simpleDateFormat.format(twAlarmTimeMillis));
        } else {
            resultString = r.getString(R.string.clock_sleep_time_alarm_set_between_format,
                    twMinutes,
                    simpleDateFormat.format(twAlarmTimeMillis - twMillis),
                    simpleDateFormat.format(twAlarmTimeMillis));
        }

        return resultString;
    }

    /**
     * Down on the button shows the overlay, and up anywhere hides it. Any other event, mostly
     * moves, turns the button only while setButtonLock holds, so dragging works from the moment
     * the show fade starts until the hide fade ends.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(setButtonEnabled) {
            if (e.getPointerCount() > 0) {
                lastX = e.getX();
                lastY = e.getY();
            }

            if (e.getAction() == MotionEvent.ACTION_DOWN && wasSetButtonTouched(lastX, lastY) && !setButtonLock) {
                toggleTimeOverlay(true);
                return true;
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                {
                    toggleTimeOverlay(false);
                    return true;
                }
            }
            if (setButtonLock) {
                float myAngle = (float) (getTouchAngle(lastX, lastY));
                myAngle = prettyAngle(myAngle);
                // Moves lastAngle by whole 2.5-degree steps toward the finger: going from 10 to a
                // touch at 17.4, the difference of 7.4 holds two steps, so lastAngle becomes 15, a
                // five-minute change.
                if (myAngle >= lastAngle + timeChangeTreshold || myAngle <= lastAngle - timeChangeTreshold) {
                    lastAngle += (int) ((myAngle - lastAngle) / timeChangeTreshold) * timeChangeTreshold;
                    setRotation(lastAngle);
                    invalidate();

                    // Reports hour, minute, AM/PM and the display string only when the snapped
                    // angle has changed.
                    int[] hm = getWakeUpTimeAMPM();
                    if (listener != null) {
                        listener.timeChanged(hm[0], hm[1], hm[2], getWakeUpTimeString());
                    }
                }
                return true;
            }

            return false;
        }else{
            return false;
        }
    }

    /**
     * Receives each snapped time change from a drag, on the thread that delivers touch events to
     * this view.
     */
    public static abstract class OnTimeChanged {
        public abstract void timeChanged(int hour, int minute, int amPm, String timeString);
    }

    public void setOnTimeChangedListener(OnTimeChanged listener) {
        this.listener = listener;
    }

    /**
     * Expects a non-null profile, whose wake-up phase sets the red window before the once-a-second
     * redraw starts.
     */
    @Override
    public void onRetrieved(UserProfile profile) {
        setWakeDiff(profile.getWakeUpPhase(30));
        this.startClock();
    }

    /**
     * Callbacks fired from onDraw when the 12-hour hour, minute or second differs from the last
     * one reported; animation redraws reach them too, but a unit fires only when it changes.
     */
    public static abstract class Ticker {
        public abstract void hourTicker(int hour);

        public abstract void minuteTicker(int minutes);

        public abstract void secondTicker(int seconds);
    }

    public void setTicker(Ticker listener) {
        ticker = listener;
    }

    /**
     * Reuses one Calendar across draws; hours 13 to 23 drop by 12 to match the hour hand, so
     * midnight reports 0 and noon 12.
     */
    private void tickerCheck(long chkTime) {
        if (tickerCal == null)
            tickerCal = Calendar.getInstance();

        tickerCal.setTimeInMillis(chkTime);
        int hr = tickerCal.get(Calendar.HOUR_OF_DAY);
        if(hr>12)
            hr = hr - 12;
        int mn = tickerCal.get(Calendar.MINUTE);
        int sc = tickerCal.get(Calendar.SECOND);

        if (hr != tickerHrs) {
            tickerHrs = hr;
            ticker.hourTicker(tickerHrs);
        }

        if (mn != tickerMin) {
            tickerMin = mn;
            ticker.minuteTicker(tickerMin);
        }

        if (sc != tickerSec) {
            tickerSec = sc;
            ticker.secondTicker(tickerSec);
        }
    }

    /**
     * commit writes synchronously, blocking the caller until the preference file is written.
     */
    public void saveState(){
        SharedPreferences.Editor editor = getContext().getSharedPreferences(PREF, 0).edit();
        editor.putFloat(PREF_SET_ROTATION, setButtonRotation);
        editor.commit();
    }

    /**
     * Leaves setButtonRotation at its current value when nothing was saved; init calls this before
     * any other setup.
     */
    public void restoreState() {
        SharedPreferences prefs = getContext().getSharedPreferences(PREF, 0);
        if (prefs.contains(PREF_SET_ROTATION)) {
            setButtonRotation = prefs.getFloat(PREF_SET_ROTATION, 0f);
        }
    }
}
