/*
 * Turns a list of TagElement into styled TextViews: each call clears the target group and adds a
 * fresh label per tag, using the three colors held at that moment. The setters only affect labels
 * made afterwards, so colors must be set before updateTagsInViewGroup to show.
 */
package com.tellalio.android.argus.check_ins.details.sections;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;

import java.util.List;

/**
 * Shows tags as rounded labels in a view group (for example a flow layout), in the colors set on it.
 */
public class TagPresenter {

    private final Context mContext;
    /**
     * Defaults: white text, white outline and no fill.
     */
    private int mTagTextColor = Color.WHITE;
    private int mTagOvalAndIconColor = Color.WHITE;
    private int mBackgroundOvalColor = Color.TRANSPARENT;

    public TagPresenter(Context context) {
        mContext = context;
    }

    public void setTagTextColor(int tagTextColor) {
        mTagTextColor = tagTextColor;
    }

    /**
     * The color of the label's outline.
     */
    public void setTagOvalAndIconColor(int tagOvalAndIconColor) {
        mTagOvalAndIconColor = tagOvalAndIconColor;
    }

    /**
     * The fill color of the label; it is drawn at a fifth of its opacity.
     */
    public void setBackgroundOvalColor(int backgroundOvalColor) {
        mBackgroundOvalColor = backgroundOvalColor;
    }

    /**
     * Replaces the views of the group with one label per tag.
     */
    public void updateTagsInViewGroup(ViewGroup viewGroup, List<TagElement> tags) {
        // Cleared first, so a null list leaves the group empty and repeated calls do not duplicate
        // labels.
        viewGroup.removeAllViews();
        if (tags == null) {
            return;
        }
        for (TagElement tag : tags) {
            viewGroup.addView(createTagView(tag));
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics()));
    }

    private TextView createTagView(TagElement tag) {
        TextView textView = new TextView(mContext);
        textView.setText(tag.getText());
        textView.setTextColor(mTagTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dp(12), dp(4), dp(12), dp(4));
        GradientDrawable oval = new GradientDrawable();
        oval.setCornerRadius(dp(16));
        oval.setStroke(dp(1), mTagOvalAndIconColor);
        // Transparent stays transparent; otherwise the alpha is divided by five with integer
        // division while the color stays, e.g. opaque 255 becomes 51.
        int fill = mBackgroundOvalColor == Color.TRANSPARENT ? Color.TRANSPARENT
                : Color.argb(Color.alpha(mBackgroundOvalColor) / 5, Color.red(mBackgroundOvalColor),
                Color.green(mBackgroundOvalColor), Color.blue(mBackgroundOvalColor));
        oval.setColor(fill);
        textView.setBackground(oval);
        // Margins of 4 dp on every side put 8 dp between adjacent labels.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(4), dp(4), dp(4), dp(4));
        textView.setLayoutParams(params);
        return textView;
    }
}
