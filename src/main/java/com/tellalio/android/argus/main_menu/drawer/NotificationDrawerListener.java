package com.tellalio.android.argus.main_menu.drawer;

/**
 * Told how many unread notifications the drawer holds, to show them on a badge.
 */
public interface NotificationDrawerListener {

    void setNotificationAmount(int amount);
}
