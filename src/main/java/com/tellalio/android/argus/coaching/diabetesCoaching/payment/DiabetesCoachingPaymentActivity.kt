/*
 * Shows a payment page in a web view for a URI handed in through start and sends in-page
 * navigation to app handlers instead of loading it. onCreate reads the URI, wires the view model's
 * LiveData and finish streams, then installs a web view client that shows the loader while pages
 * load and hides it when they finish or fail. Only after the Play services security provider
 * install succeeds is the view model asked for the checkout URL, which returns through
 * webViewUrlLiveData and is loaded. setupViewModel runs before appWebView is assigned, which is
 * safe because LiveData delivers to observers only once the activity is started.
 */
package com.tellalio.android.argus.coaching.diabetesCoaching.payment

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.R
import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireCoachChatUriHandler
import com.tellalio.android.argus.utils.ActivityProvider
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.webview.DefaultWebView
import com.tellalio.android.argus.webview.DefaultWebViewClient
import com.tellalio.android.argus.webview.WebViewProvider
import com.google.android.gms.security.ProviderInstaller

class DiabetesCoachingPaymentActivity : DisposableActivity(), WebViewProvider, ActivityProvider {

    companion object {
        private const val KEY_DEFAULT_URI = "DEFAULT_URI"

        /**
         * The URI travels as a Parcelable extra and is read back by initParameters, so the caller
         * must always pass one.
         */
        fun start(context: Activity, uri: Uri) {
            val intent = Intent(context, DiabetesCoachingPaymentActivity::class.java)
            intent.putExtra(KEY_DEFAULT_URI, uri as Parcelable)
            context.startActivity(intent)
        }
    }

    /**
     * Retained across recreation by the ViewModel provider, so a checkout URL fetched earlier
     * survives rotation.
     */
    private lateinit var viewModel: DiabetesCoachingPaymentViewModel

    private lateinit var appWebView: DefaultWebView

    private lateinit var defaultUri: Uri

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        UiUtils.setupFullscreen(this)

        setContentView(R.layout.activity_diabetes_coaching_payment)

        initParameters()

        setupViewModel()

        appWebView = DefaultWebView(findViewById(R.id.webView), this)
        findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE
        // This client replaces the plain one the wrapper would use, so all loader and URI routing
        // lives here.
        appWebView.setWebViewClient(object : DefaultWebViewClient(this, this) {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
            }

            // Pre-API-24 overload; returning true consumes the URL so the web view never loads it,
            // otherwise the default client decides.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                val uri = Uri.parse(url)
                return if (handleUri(uri))
                    true
                else
                    super.shouldOverrideUrlLoading(view, url)
            }

            private fun handleUri(uri: Uri) =
                when {
                    ClientQuestionnaireCoachChatUriHandler()
                            .handleUri(this@DiabetesCoachingPaymentActivity, uri, null) -> {
                        viewModel.onCoachUriHandled()
                        true
                    }
                    securityHandling(uri) -> true
                    viewModel.onHandleUri(uri) -> true
                    else -> false
                }

            // API 24+ overload; routes through the same handleUri as the string variant so both
            // paths behave alike.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request!!.url
                return if (handleUri(url)) {
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, request)

                }
            }

            // Error callbacks hide the loader, since onPageFinished alone would leave it spinning
            // on some failures.
            @TargetApi(Build.VERSION_CODES.FROYO)
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
                findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
                super.onReceivedError(view, request, error)
            }

            // Any non-https navigation is intercepted and not loaded
            private fun securityHandling(uri: Uri): Boolean {
                return uri.scheme != "https"
            }

        })

        // The provider install runs asynchronously, and the checkout request waits for it to
        // succeed.
        ProviderInstaller.installIfNeededAsync(this, object : ProviderInstaller.ProviderInstallListener {
            override fun onProviderInstalled() {
                // Skips the request when the retained view model already holds a URL; the observer
                // reloads that one instead.
                if (viewModel.webViewUrlLiveData.value == null) viewModel.loadPaymentUrl(defaultUri)
            }

            // On failure only the loader is hidden; no checkout URL is requested on this path.
            override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
                findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
            }
        })
    }

    private fun initParameters() {
        // The cast expects the extra to be present and non-null.
        defaultUri = intent.getParcelableExtra(KEY_DEFAULT_URI) as Uri
    }

    private fun setupViewModel() {
        viewModel = ViewModelProviders
                .of(this)
                .get(DiabetesCoachingPaymentViewModel::class.java)

        viewModel.webViewUrlLiveData.observe(this, Observer {
            appWebView.loadUrl(it.toString())
        })

        viewModel.loadingLiveData.observe(this, Observer {
            findViewById<ProgressBar>(R.id.loader).visibility = if (it) View.VISIBLE else View.GONE
        })

        // Both subscriptions end in onDestroy, so events emitted after that are dropped.
        viewModel.finishNavigation
                .subscribe({
                    finish()
                }, logOnError)
                .disposeOnDestroy()

        viewModel.finishAffinityNavigation
                .subscribe({
                    finishAffinity()
                }, logOnError)
                .disposeOnDestroy()
    }

    /**
     * Returns the raw view from the layout, not the DefaultWebView wrapper.
     */
    override fun provideWebView(): WebView {
        return findViewById(R.id.webView)
    }

    override fun provideActivity(): Activity {
        return this
    }

}
