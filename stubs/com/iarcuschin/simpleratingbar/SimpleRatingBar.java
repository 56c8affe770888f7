// A stand-in for simpleratingbar (com.iarcuschin.simpleratingbar), which is not served: a star
// rating bar with the members the app uses, built on the platform RatingBar.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/** Five stars the user taps or drags to rate; the rating changes in steps of the step size. */
public class SimpleRatingBar extends RatingBar {

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyle);
        setNumStars(5);
        setIsIndicator(false);
    }
}
