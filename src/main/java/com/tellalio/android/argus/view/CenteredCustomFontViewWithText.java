/*
 * Lays out an icon view and a label side by side, both created in code, and keeps the four display
 * strings (normal and checked icon, normal and checked label) and the checked flag in fields.
 * Every setter and setChecked ends in refresh, which picks the strings for the current state,
 * writes them to the two child views and hides a child whose string is empty. Checking also adds
 * state_checked to the drawable state, so selector backgrounds follow it. XML can give the normal
 * icon by argusIconMapKey, the label by android:text, and one colour for both.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;

/**
 * A font icon followed by a label, used as a two-state button (for example "Follow" /
 * "Following"). Each state has its own icon glyph and label; when no checked icon or label was
 * given, the normal one is shown in the checked state too.
 */
public class CenteredCustomFontViewWithText extends LinearLayout implements Checkable {

    /**
     * Merged into the drawable state while checked; it needs one slot, which is the extra slot
     * reserved in onCreateDrawableState.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private final CenteredCustomFontView iconView;
    private final XMLTypefaceTextView textView;

    /**
     * Normal strings start empty, so an unset one hides its view; checked strings stay null, which
     * means refresh falls back to the normal string.
     */
    private CharSequence iconText = "";
    private CharSequence iconTextChecked;
    private CharSequence text = "";
    private CharSequence textChecked;
    private boolean checked;

    public CenteredCustomFontViewWithText(Context context) {
        this(context, null);
    }

    public CenteredCustomFontViewWithText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenteredCustomFontViewWithText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        iconView = new CenteredCustomFontView(context);
        textView = new XMLTypefaceTextView(context);
        // 6 dp converted to pixels for this display and used as the label's start margin, so the
        // icon and label do not touch; a start margin follows the layout direction.
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.setMarginStart(gap);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, textParams);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CenteredCustomFontViewWithText, defStyleAttr, 0);
            try {
                String iconKey = array.getString(R.styleable.CenteredCustomFontViewWithText_argusIconMapKey);
                // The icon is set only when the key attribute is present; otherwise iconText stays
                // empty and the icon is hidden.
                if (iconKey != null) {
                    iconText = ArgusIconMap.getInstance().get(iconKey);
                }
                CharSequence label = array.getText(R.styleable.CenteredCustomFontViewWithText_android_text);
                if (label != null) {
                    text = label;
                }
                // Checked with hasValue because getColor needs a default, and without the check an
                // unset attribute would paint both views with 0, which is transparent.
                if (array.hasValue(R.styleable.CenteredCustomFontViewWithText_android_textColor)) {
                    int color = array.getColor(R.styleable.CenteredCustomFontViewWithText_android_textColor, 0);
                    setIconColor(color);
                    setTextColor(color);
                }
            } finally {
                array.recycle();
            }
        }
        // Runs after the attributes are read, so the initial strings reach the child views and any
        // empty one is hidden.
        refresh();
    }

    private void refresh() {
        // The checked string is used only when one has been set; for example, checked with
        // textChecked null shows the normal text.
        CharSequence icon = checked && iconTextChecked != null ? iconTextChecked : iconText;
        CharSequence label = checked && textChecked != null ? textChecked : text;
        iconView.setText(icon);
        // GONE rather than INVISIBLE, so an empty icon or label takes no space in the row.
        iconView.setVisibility(icon == null || icon.length() == 0 ? GONE : VISIBLE);
        textView.setText(label);
        textView.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
    }

    public CharSequence getIconText() {
        return iconText;
    }

    /** Glyph shown when not checked (and when checked, if no checked glyph was given). */
    public void setIconText(CharSequence iconText) {
        // Null is stored as an empty string, so refresh hides the icon and getIconText does not
        // return null after this call.
        this.iconText = iconText == null ? "" : iconText;
        refresh();
    }

    public CharSequence getIconTextChecked() {
        return iconTextChecked;
    }

    public void setIconTextChecked(CharSequence iconTextChecked) {
        this.iconTextChecked = iconTextChecked;
        refresh();
    }

    public CharSequence getText() {
        return text;
    }

    /** Label shown when not checked (and when checked, if no checked label was given). */
    public void setText(CharSequence text) {
        this.text = text == null ? "" : text;
        refresh();
    }

    public CharSequence getTextChecked() {
        return textChecked;
    }

    public void setTextChecked(CharSequence textChecked) {
        this.textChecked = textChecked;
        refresh();
    }

    public void setIconColor(int color) {
        iconView.setTextColor(color);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public CenteredCustomFontView getIconView() {
        return iconView;
    }

    public XMLTypefaceTextView getTextView() {
        return textView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is refreshed only on a real change, but refresh always runs, so
        // calling this with the same value still re-applies the strings.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
        refresh();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks the parent for one more slot than it needs, so that merging CHECKED_STATE_SET fits
        // into the returned array.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
