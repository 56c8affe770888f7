/*
 * Navigation entry built as a FrameLayout around an inflated layout that holds an icon-font view
 * and a label. Every constructor runs init, which inflates the content, reads colors, icon names,
 * icon size, text, gravity and label visibility from XML attributes or defaults, binds the two
 * child views with ButterKnife, applies the values and only then adds the content as a child.
 * setActive switches both views between the normal and selected color and swaps the icon glyph
 * between the normal and selected icon names.
 */
package com.tellalio.android.argus.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class NavigationItem extends FrameLayout {
    /**
     * When no attributes are given, only the two colors get values; iconName and selectedIconName
     * stay null and iconSize stays 0.
     */
    private int normalColor;
    private int iconSize;
    private int selectedColor;
    private String iconName;
    private String selectedIconName;
    private String text = "";
    /**
     * -1 stands for no gravity attribute, and setupLayout then centers the content.
     */
    private int gravity = -1;
    private boolean hasText = true;
    private Context mContext;

    @BindView(R.id.navigation_item_icon)
    protected CenteredCustomFontView icon;

    @BindView(R.id.navigation_item_text)
    protected TextView textView;

    public NavigationItem(@NonNull Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public NavigationItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NavigationItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NavigationItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public void setIcon(String icon) {
        // The name is turned into glyph text through ArgusIconMap before display.
        this.icon.setText(ArgusIconMap.getInstance().get(icon));
    }

    public void setText(String text) {
        this.text = text;
        textView.setText(text);
    }

    public void setTextSize(int size) {
        iconSize = size;
        icon.setTextSize(iconSize);
    }

    public void setActive(boolean active) {
        // The selected state takes both the selected color and selectedIconName, and the normal
        // state takes normalColor and iconName.
        int colorToUse = active ? selectedColor : normalColor;

        icon.setTextColor(colorToUse);
        textView.setTextColor(colorToUse);
        if (active) {
            setIcon(selectedIconName);
        } else {
            setIcon(iconName);
        }
    }

    /**
     * Same as setActive(boolean) but with a caller-chosen active color instead of selectedColor.
     */
    public void setActive(boolean active, int color) {
        int colorToUse = active ? color : normalColor;
        icon.setTextColor(colorToUse);
        colorToUse = active ? color : normalColor;
        textView.setTextColor(colorToUse);
        if ("CM".equalsIgnoreCase("GB") ||
                "CM".equalsIgnoreCase("IHR") ||
                "CM".equalsIgnoreCase("SLEEP")) {
            return;
        }

        if (active) {
            setIcon(selectedIconName);
        } else {
            setIcon(iconName);
        }
    }

    private void init(AttributeSet attrs) {
        // Inflated without attaching, so the fields can be bound against it and setupLayout can
        // attach it with its own layout params.
        final View contentView = LayoutInflater.from(getContext()).
                inflate(R.layout.view_navigation_item, NavigationItem.this, false);

        readValuesFromAttributes(attrs);

        // Binding must come before setupValuesFromAttrs, which uses icon and textView.
        ButterKnife.bind(this, contentView);

        setupValuesFromAttrs(text);

        setupLayout(contentView, gravity);
    }

    private void readValuesFromAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // The TypedArray is recycled in finally, so it is returned even if reading an
            // attribute throws.
            TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.NavigationItem, 0, 0);
            try {
                normalColor = ta.getColor(R.styleable.NavigationItem_normalColor, getColor(R.color.bottom_bar_normal_icon_color));
                selectedColor = ta.getInteger(R.styleable.NavigationItem_selectedColor, getColor(R.color.bottom_bar_selected_icon_color));
                iconName = ta.getString(R.styleable.NavigationItem_iconName);
                iconSize = (int) ta.getDimension(R.styleable.NavigationItem_iconSize, getResources().getDimension(R.dimen.bottom_navigation_item_icon_height));
                text = ta.getString(R.styleable.NavigationItem_text);
                selectedIconName = ta.getString(R.styleable.NavigationItem_selectedIconName);
                // An empty or missing selected icon name falls back to iconName.
                selectedIconName = TextUtils.isEmpty(selectedIconName) ? iconName : selectedIconName;
                gravity = ta.getInteger(R.styleable.NavigationItem_android_gravity, -1);
                // A missing hasText attribute keeps the field's default of true.
                hasText = ta.getBoolean(R.styleable.NavigationItem_hasText, hasText);
            } finally {
                ta.recycle();
            }
        } else {
            normalColor = getColor(R.color.bottom_bar_normal_icon_color);
            // Without attributes, the selected color comes from a different color resource than
            // the attribute default uses.
            selectedColor = getColor(R.color.activity_select_icon_color);
        }
    }

    private void setupValuesFromAttrs(String text) {
        // The icon is set only when a name was given, so the glyph text is left as inflated
        // otherwise.
        if (!TextUtils.isEmpty(iconName)) {
            setIcon(iconName);
        }

        icon.setTextSize(iconSize);

        textView.setTextColor(selectedColor);

        // Resets both views to normalColor and the normal icon, replacing the selected color set
        // just above.
        setActive(false);

        setText(text);
        // hasText only hides the label; the text is still stored and set.
        textView.setVisibility(hasText ? View.VISIBLE : View.GONE);
    }

    private void setupLayout(View contentView, int contentGravity) {
        // The item fills its parent, while the content wraps its width, fills the height and is
        // placed by gravity.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LayoutParams contentLayoutParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        contentLayoutParams.gravity = contentGravity == -1 ? Gravity.CENTER : contentGravity;
        contentView.setLayoutParams(contentLayoutParams);

        addView(contentView);
    }

    private int getColor(int res) {
        return ContextCompat.getColor(getContext(), res);
    }
}
