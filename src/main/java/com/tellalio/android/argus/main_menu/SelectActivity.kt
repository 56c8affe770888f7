/*
 * Builds the picker from the ActivityDefinitionsProvider's activities, and each row's view tag
 * holds its definition. A tap builds a check-in add URI for that definition and copies any addway
 * extra from the launching intent onto it. The URI then goes to ParseDeepLinkActivity, and this
 * screen closes.
 */
package com.tellalio.android.argus.main_menu

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.ActivityDefinitionViewGroup

/**
 * Lets the user pick what to add when a check-in "add" link names no type: every activity
 * definition is listed, and the pick opens the add link for it (keeping the link's "addway").
 */
class SelectActivity : DisposableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_full_user_activity)

        // The definitions are copied into a list once, at creation.
        val definitions = ActivityDefinitionsProvider.getInstance().activities.toList()
        val group = findViewById<ActivityDefinitionViewGroup>(R.id.content)
        // The click handler casts each row's tag to ActivityDefinition, so every row must carry
        // its definition as its tag.
        group?.insertDataIntoLayout(definitions, View.OnClickListener { view ->
            openAddLink(view.tag as ActivityDefinition)
        })
        group?.setHeaderVisibility(View.GONE)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar?.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        toolbar?.setNavigationOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.toolbar_title)?.setText(R.string.select_activity_title)
    }

    private fun openAddLink(activityDefinition: ActivityDefinition) {
        // When no URI can be built for the definition, the tap does nothing and the screen stays
        // open.
        var uri = DeepLinkUtils.newCheckInAddUri(activityDefinition) ?: return
        intent?.getStringExtra("addway")?.let { addway ->
            uri = uri.buildUpon().appendQueryParameter("addway", addway).build()
        }
        ParseDeepLinkActivity.launchDeepLinkActivity(this, uri)
        // Finishing removes the picker from the back stack, so going back from the add screen
        // skips it.
        finish()
    }
}
