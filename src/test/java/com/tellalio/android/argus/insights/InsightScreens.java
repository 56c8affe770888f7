package com.tellalio.android.argus.insights;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.elements.MenuElement;
import com.tellalio.android.host.Host;

import org.robolectric.Robolectric;

/** Test support for the insights screens: opened from their main-menu entry, read as the user sees them. */
public final class InsightScreens {
    private InsightScreens() {}

    /** Clicks the menu entry as the main menu does (it shows the caption first) and starts the screen it opens. */
    public static Activity openFromMenu(MenuElement element) throws Exception {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        element.getCaption(menu);
        element.executeOnClick(menu, new View(menu));
        Intent intent = Host.awaitStartedActivity(5000);
        return Robolectric.buildActivity(Host.activityClass(intent), intent).setup().get();
    }

    /** Whether a view showing exactly this text is on screen. */
    public static boolean shown(Activity activity, String text) {
        View view = Host.viewWithText(activity, text);
        return view != null && view.isShown();
    }

    /** Whether a view showing exactly this text is on screen, with a size, below the screen's header (not under it). */
    public static boolean shownBelowHeader(Activity activity, String text) {
        View view = Host.viewWithText(activity, text);
        Rect shown = new Rect(), header = new Rect();
        return view != null && view.getGlobalVisibleRect(shown)
                && activity.findViewById(R.id.headerView).getGlobalVisibleRect(header) && shown.top >= header.bottom;
    }

    /** The value shown under a statistic's title, or null while that statistic is not on screen. */
    public static String statistic(Activity activity, String title) {
        View titleView = Host.viewWithText(activity, title);
        if (titleView == null || !titleView.isShown()) return null;
        return ((TextView) ((View) titleView.getParent()).findViewById(R.id.text_view_statistic_value)).getText().toString();
    }
}
