/*
 * Shows a web page inside this screen, under a toolbar with a title and a back arrow. onCreate
 * inflates the layout and sets up the toolbar, then setWebView configures the WebView, shows a
 * loading dialog and starts the load. The dialog is kept in loadingDialog, so it is dismissed
 * either when a page finishes or in onDestroy, whichever comes first. Other screens open it
 * through start().
 */
package com.tellalio.android.argus.settings

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.FillingView

import kotlin.jvm.JvmStatic

class TermsAndConditionsActivity : AppCompatActivity() {
    /**
     * Set by setWebView and cleared in onDestroy, so it is null before the WebView is set up and
     * after the activity is destroyed.
     */
    private var loadingDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_services)
        // Must follow setContentView, because the back arrow and toolbar views are looked up in
        // the inflated layout.
        initBackArrow()
        val textView = findViewById<TextView>(R.id.activity_with_fragment_toolbar_textview)
        textView.text = getString(R.string.terms_privacy)
        val toolBar = findViewById<FillingView>(R.id.main_menu_toolbars)
        toolBar.visibility = View.VISIBLE
        setToolBarBackgroundTheme(toolBar)
        // Runs last, after the toolbar is ready; from here the loading dialog stays on screen
        // until onPageFinished or onDestroy.
        setWebView()
    }

    override fun onDestroy() {
        // A dialog still showing when the activity goes away would leak its window, for example
        // when the user presses back before the page has loaded.
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
        loadingDialog = null
        super.onDestroy()
    }

    private fun setToolBarBackgroundTheme(mToolbar: FillingView) {
        val tintDrawableHelper = TintDrawableHelper(this)
        // Brand target of this build compared against the brands with a custom toolbar
        when {
            "CM" == "ihr" -> {
                tintDrawableHelper.setupToolbarBackgroundFromTheme(mToolbar)
                ColorUtils.setToolbarTextAndIconColors(mToolbar, ContextCompat.getColor(this, R.color.white))
            }
            "CM" == "FB" -> {
                mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.workout))
                ColorUtils.setToolbarTextAndIconColors(mToolbar, ContextCompat.getColor(this, R.color.white))
            }
        }
    }

    private fun setWebView() {
        val myWebView = findViewById<WebView>(R.id.webView)
        myWebView.settings.javaScriptEnabled = true
        myWebView.settings.javaScriptEnabled = true
        myWebView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        // Wide viewport with overview mode lays the page out at its own width and opens it zoomed
        // out to fit the screen; built-in zoom lets the user pinch to read it.
        myWebView.settings.builtInZoomControls = true
        myWebView.settings.useWideViewPort = true
        myWebView.settings.loadWithOverviewMode = true

        // The dialog is shown before loading starts and is dismissed in onPageFinished or onDestroy.
        // onReceivedError shows a toast and leaves the dialog as it is.
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.loading))
        progressDialog.show()
        loadingDialog = progressDialog

        myWebView.webViewClient = object : WebViewClient() {
            // Every followed link is loaded again into this same WebView, and returning true tells
            // the WebView the load is handled, so navigation stays in this activity.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                // onPageFinished also fires for each link followed later; the isShowing check
                // turns those later calls into no-ops.
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                Toast.makeText(this@TermsAndConditionsActivity, "Error:$description", Toast.LENGTH_SHORT).show()
            }

        }

        myWebView.loadUrl(HTTP_TERMS_AND_CONDITIONS)

    }

    private fun initBackArrow() {
        // The arrow is a text view that draws an icon glyph from the icon map; the cast throws if
        // the view with this id is of another type.
        val backArrow = findViewById<View>(R.id.toolbar_back_arrow) as CenteredCustomFontView
        backArrow.text = MaterialDesignIconMap.getInstance().get("arrow_left")
        // finish() destroys the activity, and onDestroy then clears any dialog that is still
        // showing.
        backArrow.setOnClickListener { finish() }
    }

    companion object {
        private const val HTTP_TERMS_AND_CONDITIONS = "https://company.example/page/privacypolicy"

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, TermsAndConditionsActivity::class.java)
            // Assigning the flags replaces any earlier ones; SINGLE_TOP reuses the instance if
            // this screen is already at the top of the task.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }
    }
}
