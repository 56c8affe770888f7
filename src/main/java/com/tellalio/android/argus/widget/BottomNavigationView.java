/*
 * Bottom navigation bar that inflates four menu items and a central shutter view into itself. A
 * tap on a menu item first tells the listener, then marks that item as the active one. A tap on
 * the shutter only tells the listener. selectedItem tracks the single active item, so each new
 * selection can switch the previous one off.
 */
package com.tellalio.android.argus.widget;

import android.content.Context;
import android.os.Build;
import androidx.annotation.IntDef;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BottomNavigationView extends FrameLayout {

    /**
     * These values are the ones allowed by the MenuItem annotation and handled by the switch in
     * setSelectedItem.
     */
    public static final int MENU_CALORIES = 0;
    public static final int MENU_SOCIAL = 1;
    public static final int MENU_WEIGHT = 2;
    public static final int MENU_SETTINGS = 3;

    public interface OnMenuItemClickListener {
        void onSmallMenuItemClicked(@MenuItem int menuItem);

        void onShutterItemClicked();

        /**
         * No-op listener used when none has been set or null is passed, so the click handlers
         * never need null checks.
         */
        OnMenuItemClickListener NULL = new OnMenuItemClickListener() {
            public void onSmallMenuItemClicked(@MenuItem int menuItem) {

            }

            @Override
            public void onShutterItemClicked() {

            }
        };
    }

    /**
     * With SOURCE retention the allowed values are checked only by lint at compile time; at
     * runtime any int can be passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MENU_CALORIES, MENU_SOCIAL, MENU_WEIGHT, MENU_SETTINGS})
    public @interface MenuItem {
    }

    @BindView(R.id.bottom_navigation_calories)
    protected NavigationItem buttonCalories;
    @BindView(R.id.bottom_navigation_social)
    protected NavigationItem buttonSocial;
    @BindView(R.id.bottom_navigation_weight)
    protected NavigationItem buttonWeight;
    @BindView(R.id.bottom_navigation_settings)
    protected NavigationItem buttonSettings;
    @BindView(R.id.bottom_navigation_shutter)
    protected View shutter;

    /**
     * Null until the first selection, which is why setSelectedItem checks it before switching it
     * off.
     */
    protected NavigationItem selectedItem;


    private OnMenuItemClickListener listener = OnMenuItemClickListener.NULL;

    public BottomNavigationView(Context context) {
        super(context);
        init();
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this. Inflating with attach set to true puts the layout's children
     * directly inside this FrameLayout, and binding has to come after inflation so the ids can be
     * found.
     */
    private void init() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_bottom_navigation, this, true);
        ButterKnife.bind(this);
        // The listener is called before the highlight changes, so during the callback the old item
        // is still the active one.
        buttonCalories.setOnClickListener(view -> {
            listener.onSmallMenuItemClicked(MENU_CALORIES);
            setSelectedItem(MENU_CALORIES);
        });
        buttonSocial.setOnClickListener(view -> {
            listener.onSmallMenuItemClicked(MENU_SOCIAL);
            setSelectedItem(MENU_SOCIAL);
        });

        buttonWeight.setOnClickListener(view -> {
            listener.onSmallMenuItemClicked(MENU_WEIGHT);
            setSelectedItem(MENU_WEIGHT);
        });
        buttonSettings.setOnClickListener(view -> {
            listener.onSmallMenuItemClicked(MENU_SETTINGS);
            setSelectedItem(MENU_SETTINGS);
        });
        // The shutter never changes which menu item is selected.
        shutter.setOnClickListener(view -> listener.onShutterItemClicked());
    }

    /**
     * The current item is switched off first. Selecting the same item again turns it off and then
     * on. A value outside the four constants switches the current item off and activates nothing,
     * while selectedItem still points to that item.
     */
    public void setSelectedItem(@MenuItem int menuItem) {
        if (selectedItem != null) {
            selectedItem.setActive(false);
        }
        switch (menuItem) {
            case MENU_CALORIES:
                selectButton(buttonCalories);
                break;
            case MENU_SOCIAL:
                selectButton(buttonSocial);
                break;
            case MENU_WEIGHT:
                selectButton(buttonWeight);
                break;
            case MENU_SETTINGS:
                selectButton(buttonSettings);
                break;
        }
    }

    private void selectButton(NavigationItem button) {
        button.setActive(true);
        selectedItem = button;
    }

    public void setMenuListener(OnMenuItemClickListener listener) {
        // Passing null restores the no-op listener instead of storing null.
        this.listener = listener != null ? listener : OnMenuItemClickListener.NULL;
    }
}
