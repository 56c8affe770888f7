package com.tellalio.android.argus.settings.stepcounting;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Asked before a switch option changes: it may toggle the switch itself (at once or after a
 * confirmation) or leave it as it is.
 */
public interface BeforeOptionCheckedListener {

    void onBeforeOptionChecked(SwitchCompat compat);
}
