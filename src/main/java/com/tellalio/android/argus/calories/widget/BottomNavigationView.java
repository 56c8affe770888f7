/*
 * Bottom bar with four selectable menu buttons and a separate shutter button. It inflates
 * view_bottom_navigation into this FrameLayout and binds its views with ButterKnife. A tap on a
 * menu button first reports that item's constant to the listener, then marks the button active and
 * deactivates the previous one. The shutter only reports its tap and changes no selection. The
 * listener defaults to a do-nothing object, so click handlers never check for null.
 */
package com.tellalio.android.argus.calories.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.widget.NavigationItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BottomNavigationView extends FrameLayout
{
    /**
     * Values of the MenuItem annotation; setSelectedItem maps each one to its button.
     */
    public static final int MENU_CALORIES = 0;
    public static final int MENU_SOCIAL = 1;
    public static final int MENU_WEIGHT = 2;
    public static final int MENU_SETTINGS = 3;

    /**
     * The annotation is kept only in source, so it lets lint check that int arguments are one of
     * the four constants. At runtime any int is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MENU_CALORIES, MENU_SOCIAL, MENU_WEIGHT, MENU_SETTINGS})
    public @interface MenuItem {}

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
     * The button currently shown as active, or null before the first selection. Only selectButton
     * sets it.
     */
    protected NavigationItem selectedItem;

    public interface OnMenuItemClickListener
    {
        OnMenuItemClickListener NULL = new OnMenuItemClickListener()
        {
            @Override public void onSmallMenuItemClicked(@MenuItem int item) {}
            @Override public void onShutterItemClicked() {}
        };

        void onSmallMenuItemClicked(@MenuItem int item);
        void onShutterItemClicked();
    }

    /**
     * Field initializers run before each constructor body, so the listener is already NULL when
     * init installs the click handlers. The handlers read it at click time, so a later
     * setMenuListener takes effect at once.
     */
    private OnMenuItemClickListener listener = OnMenuItemClickListener.NULL;

    public BottomNavigationView(Context context)
    {
        // Every constructor calls init, so the layout is inflated and the fields are bound.
        super(context);
        init();
    }

    public BottomNavigationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init()
    {
        LayoutInflater.from(getContext()).
                inflate(R.layout.view_bottom_navigation, this, true);
        ButterKnife.bind(this);

        buttonCalories.setOnClickListener(v ->
        {
            listener.onSmallMenuItemClicked(MENU_CALORIES);
            setSelectedItem(MENU_CALORIES);
        });
        buttonSocial.setOnClickListener(v ->
        {
            listener.onSmallMenuItemClicked(MENU_SOCIAL);
            setSelectedItem(MENU_SOCIAL);
        });
        buttonWeight.setOnClickListener(v ->
        {
            listener.onSmallMenuItemClicked(MENU_WEIGHT);
            setSelectedItem(MENU_WEIGHT);

        });
        buttonSettings.setOnClickListener(v ->
        {
            listener.onSmallMenuItemClicked(MENU_SETTINGS);
            setSelectedItem(MENU_SETTINGS);
        });

        shutter.setOnClickListener(v -> listener.onShutterItemClicked());
    }

    public void setSelectedItem(@MenuItem int selectedItem)
    {
        // The parameter shadows this field, so this. is needed to reach the held button. An int
        // outside the four constants deactivates the current button and activates none. The field
        // then still points at that now inactive button.
        if (this.selectedItem != null)
        {
            this.selectedItem.setActive(false);
        }
        switch (selectedItem)
        {
            case MENU_CALORIES:
                this.selectButton(buttonCalories);
                break;
            case MENU_SOCIAL:
                this.selectButton(buttonSocial);
                break;
            case MENU_WEIGHT:
                this.selectButton(buttonWeight);
                break;
            case MENU_SETTINGS:
                this.selectButton(buttonSettings);
                break;
        }

    }

    private void selectButton(@NonNull NavigationItem item)
    {
        item.setActive(true);
        selectedItem = item;
    }

    public void setMenuListener(OnMenuItemClickListener listener)
    {
        // Null restores the do-nothing listener instead of being stored.
        this.listener = listener != null ? listener : OnMenuItemClickListener.NULL;
    }
}
