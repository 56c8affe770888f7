/*
 * Compound view that shows an amount as an icon, a prefix and a value, each a text view inflated
 * from a layout and bound with ButterKnife. Every constructor calls init, which reads optional XML
 * attributes for sizes, colors, the starting amount and an icon key, then applies them. setAmount
 * and setPrefix change the texts later. The icon text comes from ArgusIconMap, using
 * "argus-LC-logo" unless an icon key is given.
 */
package com.tellalio.android.argus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

import java.math.BigDecimal;

public class SimpleAmountView extends FrameLayout {

    @BindView(R.id.lifecoin_amount_icon)
    protected XMLTypefaceTextView iconView;

    @BindView(R.id.lifecoin_amount_prefix)
    protected XMLTypefaceTextView prefixText;

    @BindView(R.id.lifecoin_amount_value)
    protected XMLTypefaceTextView valueText;


    private void init(AttributeSet attrs, int defStyle) {
        // Inflate the views from the layout file
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_lifecoin_amount_simple, this, true);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL);
        view.setLayoutParams(params);
        ButterKnife.bind(view, this);

        // Default values for view
        int defaultValueColor = ContextCompat.getColor(getContext(), R.color.lc_gradient_from_color);
        int defaultIconColor = ContextCompat.getColor(getContext(), R.color.lc_gradient_from_color);
        int defaultPrefixColor = ContextCompat.getColor(getContext(), R.color.lc_gradient_from_color);
        // All three colors default to the same resource, and the value size defaults to 62 passed
        // through UiUtils.px. With no attributes, the icon and prefix sizes stay 0.
        int defaultValueTextSize = (int) UiUtils.px(getContext(), 62);

        String amountValue = null;
        String amountIcon = null;

        int valueTextColor = defaultValueColor;
        int iconTextColor = defaultIconColor;
        int prefixTextColor = defaultPrefixColor;

        int valueTextSize = defaultValueTextSize;
        int iconTextSize = 0;
        int prefixTextSize = 0;

        if (attrs != null) {
            // Load attributes
            final TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.SimpleAmountView, defStyle, 0);

            // Attributes are read by index into the SimpleAmountView styleable array. An unset
            // icon size falls back to 100 px, so the icon size is 100 when attrs exist but 0 when
            // attrs is null.
            iconTextSize = (int) a.getDimension(7, 100);
            valueTextSize = (int) a.getDimension(6, valueTextSize);
            prefixTextSize = (int) a.getDimension(8, prefixTextSize);

            iconTextColor = a.getColor(3, iconTextColor);
            valueTextColor = a.getColor(0, valueTextColor);
            prefixTextColor = a.getColor(5, prefixTextColor);

            amountValue = a.getString(1);
            amountIcon = a.getString(4);
            // recycle releases the TypedArray, so every read must come before it.
            a.recycle();
        }

        if (amountValue != null) {
            this.setAmount(amountValue);
        }


        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize);
        iconView.setTextColor(iconTextColor);
        // The default logo is set first and replaced only when an icon key was given in XML.
        iconView.setText(ArgusIconMap.getInstance().get("argus-LC-logo"));
        if (amountIcon != null) {
            iconView.setText(ArgusIconMap.getInstance().get(amountIcon));
        }

        // Sizes use pixel units because getDimension already returned pixel values.
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        valueText.setTextColor(valueTextColor);
        prefixText.setTextSize(TypedValue.COMPLEX_UNIT_PX, prefixTextSize);
        prefixText.setTextColor(prefixTextColor);
    }

    public void setAmount(BigDecimal amount) {
        // BigDecimal.toString may use exponent notation, e.g. new BigDecimal("1E+3") shows as
        // 1E+3.
        valueText.setText(amount.toString());
    }

    public void setAmount(String amount) {
        valueText.setText(amount);
    }

    public void setPrefix(String prefix) {
        prefixText.setText(prefix);
    }


    public SimpleAmountView(Context context) {
        super(context);
        init(null, 0);
    }

    public SimpleAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SimpleAmountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public SimpleAmountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // defStyleRes goes only to the superclass; the attributes here are resolved with
        // defStyleAttr and a style resource of 0.
        init(attrs, defStyleAttr);
    }

}
