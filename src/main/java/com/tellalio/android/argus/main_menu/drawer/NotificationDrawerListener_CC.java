/*
 * Static drawer-item hook whose body is empty, so any position is ignored.
 */
package com.tellalio.android.argus.main_menu.drawer;

public final class NotificationDrawerListener_CC
{
  // Intentionally does nothing.
  static void handleDrawerItem(int position) {
  }
}
