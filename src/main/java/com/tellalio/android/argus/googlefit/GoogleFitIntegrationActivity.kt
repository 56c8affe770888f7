/*
 * Screen where the user connects or disconnects the app from Google Fit, using a presenter for all
 * connection logic. onCreate inflates the layout, sets up the toolbar, builds the presenter and
 * passes it the optional screenFrom extra. Button taps and the resume and destroy lifecycle events
 * go to the presenter. The presenter calls back through the View methods to set the status text,
 * switch button visibility and show error toasts. The account chooser's result comes back through
 * onActivityResult and, on success, repeats the connection request.
 */
package com.tellalio.android.argus.googlefit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class GoogleFitIntegrationActivity : BaseCommonActivity(),
    GoogleFitIntegrationContract.View {

    /**
     * Nullable but assigned in onCreate. The `!!` uses rely on onCreate running first; that holds
     * for the listeners, onResume, onDestroy and onActivityResult.
     */
    private var presenter: GoogleFitIntegrationContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_fit_integration)
        initToolbar()
        // Created after setContentView, so the view callbacks can find their widgets. This
        // activity is passed for both constructor arguments.
        presenter = GoogleFitIntegrationPresenterImpl(this, this)
        // getStringExtra returns null when the activity was started without the extra; the value
        // is passed on unchanged.
        presenter!!.onCreate(intent.getStringExtra(SCREEN_FROM))

        // The analytics event is logged on every tap, before the presenter is asked to connect,
        // whether or not the connection then succeeds.
        findViewById<AppCompatButton>(R.id.google_fit_connect_button).setOnClickListener {
            logCTEvents()
            presenter!!.onConnectionRequest()
        }
        findViewById<AppCompatButton>(R.id.google_fit_disconnect_button).setOnClickListener {
            presenter!!.onDisconnectRequest()
        }
        // The status bar is styled twice: here from the theme, and earlier in initToolbar with a
        // fixed colour.
        TintDrawableHelper(this).setupStatusBarBackgroundFromTheme(this)
    }

    private fun logCTEvents() {
        CleverTapEventsLogger().logEvent("Google Fit Enabled")
    }

    override fun onResume() {
        super.onResume()
        presenter!!.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter!!.onDestroy()
    }

    private fun initToolbar() {
        // The arrow is an icon-font glyph looked up by name and shown as text; tapping it closes
        // the screen.
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).text =
            MaterialDesignIconMap.getInstance()["arrow_left"]
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setOnClickListener { finish() }
        setToolBarBackgroundTheme(TintDrawableHelper(this))
        ColorUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.default_status_bar_color)
        )
    }

    private fun setToolBarBackgroundTheme(tintDrawableHelper: TintDrawableHelper) {
        if ("CM" == "ihr") /* IHR */
        {
            tintDrawableHelper.setupToolbarBackgroundFromTheme(findViewById(R.id.toolbar_main))
            findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
            ColorUtils.setToolbarTextAndIconColors(
                findViewById(R.id.toolbar_main),
                ContextCompat.getColor(this, R.color.white)
            )
        } else if ("CM" == "FB") /* FB */
        {
            findViewById<Toolbar>(R.id.toolbar_main).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.workout
                )
            )
            findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
            ColorUtils.setToolbarTextAndIconColors(
                findViewById(R.id.toolbar_main),
                ContextCompat.getColor(this, R.color.white)
            )
        } else if ("CM" == "GB") {
            findViewById<Toolbar>(R.id.toolbar_main).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorPrimary
                )
            )
            findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
            ColorUtils.setToolbarTextAndIconColors(
                findViewById(R.id.toolbar_main),
                ContextCompat.getColor(this, R.color.white)
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home action closes the screen in the same way as the custom back arrow.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Status codes: 0 gives green "connected", 1 gives gray "connecting" and 2 gives gray
     * "disconnected". Only these three values choose a colour and a string; any other value leaves
     * both at 0.
     */
    override fun setConnectionStatus(status: Int) {
        var color = 0
        var text = 0
        when (status) {
            0 -> {
                color = ContextCompat.getColor(this, R.color.green_color)
                text = R.string.google_fit_integration_status_connected
            }
            1 -> {
                color = ContextCompat.getColor(this, R.color.user_details_gray)
                text = R.string.google_fit_integration_status_connecting
            }
            2 -> {
                color = ContextCompat.getColor(this, R.color.user_details_gray)
                text = R.string.google_fit_integration_status_disconnect
            }
        }
        findViewById<XMLTypefaceTextView>(R.id.curent_status).setTextColor(color)
        findViewById<XMLTypefaceTextView>(R.id.curent_status).setText(text)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the account-chooser request; other request codes go to super alone.
        if (requestCode == GoogleFitServiceImpl.GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION) {
            // On success the connection request is repeated, now with an account chosen. Any other
            // result, including cancel, shows the permission toast.
            if (resultCode == RESULT_OK) {
                presenter!!.onConnectionRequest()
            } else {
                showAuthorizationError()
            }
        }
    }

    /**
     * All three error methods show a short toast with fixed English text rather than a string
     * resource.
     */
    override fun showAuthorizationError() {
        Toast.makeText(
            this,
            "Accepting permission is required to use Google Fit",
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun showGoogleFitError() {
        Toast.makeText(this, "Google Fit authorization error", Toast.LENGTH_SHORT).show()
    }

    override fun showOfflineError() {
        Toast.makeText(
            this,
            "Internet connection is required to make Google Fit connection",
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun setConnectionButtonVisible(visible: Boolean) {
        val button =
            findViewById<AppCompatButton>(R.id.google_fit_connect_button);
        // GONE removes the button from the layout instead of leaving an empty space, which
        // INVISIBLE would do.
        button.visibility = if(visible) View.VISIBLE else View.GONE
    }

    override fun setDisconnectButtonVisible(visible: Boolean) {
        val button =
            findViewById<AppCompatButton>(R.id.google_fit_disconnect_button);
        button.visibility = if(visible) View.VISIBLE else View.GONE
    }


    companion object {
        private const val SCREEN_FROM = "screenFrom"
        /**
         * Puts the caller's screen name into the extra that onCreate reads and then starts the
         * activity with the given context.
         */
        fun start(context: Context, screenFromName: String) {
            val intent =
                Intent(context, GoogleFitIntegrationActivity::class.java)
            intent.putExtra(SCREEN_FROM, screenFromName)
            context.startActivity(intent)
        }
    }
}
