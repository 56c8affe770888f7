package com.tellalio.android.argus.settings

import android.widget.TextView
import com.tellalio.android.argus.R

/**
 * Shows the app version at the bottom of the settings screens.
 */
object VersionPresenter {

    @JvmStatic
    fun setVersion(textView: TextView?) {
        textView ?: return
        textView.text = textView.context.getString(
                R.string.settings_version_format,
                VersionRetriever.getVersionName(),
                VersionRetriever.getVersionCode()
        )
    }
}
