/*
 * The Google Fit connection screen, split in two: View is what the screen can be told to show, and
 * Presenter takes the screen's lifecycle calls and the user's connect and disconnect requests.
 */
package com.tellalio.android.argus.googlefit

/** The Google Fit connection screen. Connection status: 0 connected, 2 disconnected. */
interface GoogleFitIntegrationContract {
    interface View {
        fun setConnectionStatus(status: Int)

        fun showAuthorizationError()

        fun showGoogleFitError()

        fun showOfflineError()

        fun setConnectionButtonVisible(visible: Boolean)

        fun setDisconnectButtonVisible(visible: Boolean)
    }

    interface Presenter {
        fun onCreate(moreTab: String)

        fun onResume()

        fun onDestroy()

        fun onConnectionRequest()

        fun onDisconnectRequest()
    }
}
