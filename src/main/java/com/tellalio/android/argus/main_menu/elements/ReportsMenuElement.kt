/*
 * Supplies a white, always-enabled menu entry with no deep link. Its caption comes from a string
 * resource and its icon name is fixed, and a tap opens the reports screen through its startForGB
 * entry point.
 */
package com.tellalio.android.argus.main_menu.elements

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri

import com.tellalio.android.argus.R
import com.tellalio.android.argus.reports.ReportsActivity

internal class ReportsMenuElement : MenuElement() {

    override fun getCaption(context: Context): CharSequence {
        return context.getString(R.string.reports_menu_item_title)
    }

    override fun textColor(): Int {
        return Color.WHITE
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun getDrawableName(): String {
        return "argus-payment-processing"
    }

    override fun executeOnClick(activity: Activity) {
        ReportsActivity.startForGB(activity)
    }

    override fun deepLinkUri(): Uri? = null

}
