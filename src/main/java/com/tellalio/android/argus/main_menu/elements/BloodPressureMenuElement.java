/*
 * Main-menu entry for blood pressure: the caption comes from a string resource, and a click hands
 * the calling activity to BloodPressureHistoryActivity.start. It has no deep link, is always
 * enabled and uses the default text colour.
 */
package com.tellalio.android.argus.main_menu.elements;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.bloodpressure.BloodPressureHistoryActivity;

public class BloodPressureMenuElement extends MenuElement{



    @Override
    public CharSequence getCaption(Context context) {
        // getText keeps any styling in the string resource, whereas getString would return plain
        // text.
        return context.getText(R.string.blood_pressure_menu_element);
    }

    @Override
    protected void executeOnClick(Activity activity) {
        BloodPressureHistoryActivity.start(activity);
    }

    @Override
    public Uri deepLinkUri() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getDrawableName() {
        return "GB-bloodpressure";
    }

    @Override
    public int textColor() {
        return COLOR_DEFAULT;
    }
}
