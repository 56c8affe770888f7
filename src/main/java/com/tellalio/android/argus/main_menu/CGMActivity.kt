/*
 * Prompt screen offering to connect a health-data provider. "Connect now" opens a full-screen web
 * view for the provider's authorize path on the configured server, then closes the prompt. "Not
 * now" just closes it.
 */
package com.tellalio.android.argus.main_menu

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.tellalio.android.argus.FullScreenWebViewActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.secret_settings.SecretSettingsPreferences
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.view.XMLTypefaceTextView

class CGMActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cgm)

        if ("CM".equals("GB", ignoreCase = true)) {
            val cleverTapEventsLogger = CleverTapEventsLogger()
            cleverTapEventsLogger.logEvent("Onboarding - Dexcom Prompt Viewed")
        }

        // The web view is started before finish(), so it opens while this prompt leaves the back
        // stack.
        findViewById<AppCompatButton>(R.id.connectNow).setOnClickListener {
            startConnect()
            finish()
        }

        findViewById<XMLTypefaceTextView>(R.id.notNow).setOnClickListener { finish() }
    }

    private fun startConnect() {
        val uri: Uri = buildConnectAndSettingsUri()
        FullScreenWebViewActivity.startForJsonResult(
            this,
            ACTIVITY_CONNECT_REQUEST_CODE,
            uri,
            false
        )
    }

    /**
     * Appends "v2/connect/<providerId>/authorize" unencoded after whatever path the serverUri from
     * SecretSettingsPreferences already has.
     */
    private fun buildConnectAndSettingsUri(): Uri {
        val preferences =
            SecretSettingsPreferences.getInstance(AppContextProvider.getContext())
        val builder: Uri.Builder = preferences.serverUri.buildUpon()
        val providerId = "dexcom"
        builder.appendEncodedPath(java.lang.String.format("v2/connect/%s/authorize", providerId))
        return builder.build()
    }
    companion object {
        /**
         * Request code passed to startForJsonResult to tag the web view's result.
         */
        val ACTIVITY_CONNECT_REQUEST_CODE = 20167
        /**
         * Plain launch with no intent flags, so the prompt stacks on the caller's task.
         */
        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, CGMActivity::class.java)
            context.startActivity(starter)
        }
    }
}
