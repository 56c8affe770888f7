/*
 * Shows a single image from a Uri full screen, with a close control that ends the screen. Callers
 * go through either start overload; both build the same intent with the Uri stored under
 * IMAGE_KEY. onCreate reads that extra back, sets up the close control, then asks
 * PicassoImageLoader to load the Uri into the layout's image view.
 */
package com.tellalio.android.argus.imageDisplay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.core.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView

class FullscreenImageActivity : DisposableActivity() {
    companion object {
        private const val IMAGE_KEY = "IMAGE_KEY"

        fun start(activity: Activity, image: Uri) {
            activity.startActivity(createStartingIntent(activity, image))
        }

        fun start(fragment: Fragment, image: Uri) {
            val context = fragment.requireContext()
            fragment.startActivity(createStartingIntent(context, image))
        }

        private fun createStartingIntent(context: Context, image: Uri): Intent {
            return Intent(context, FullscreenImageActivity::class.java).apply {
                // The cast picks the Parcelable overload of putExtra, which is what
                // getParcelableExtra in onCreate reads back.
                putExtra(IMAGE_KEY, image as Parcelable)
            }
        }
    }

    private lateinit var image: Uri

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView so the fullscreen setup is in place before the layout is
        // inflated.
        UiUtils.setupFullscreen(/* activity = */ this)
        setContentView(R.layout.activity_fullscreen_image)

        // Throws if the activity was launched without the IMAGE_KEY extra, so it must be started
        // through start() or an intent built the same way.
        image = intent.getParcelableExtra(IMAGE_KEY)!!

        setupCloseButton()
        loadImage()
    }

    private fun loadImage() {
        // Any load still running on this image view is cancelled before the new Uri is loaded.
        PicassoImageLoader.cancelCurrentLoadNewImage(
            image,
            findViewById<ImageView>(R.id.imageView)
        )
    }

    private fun setupCloseButton() {
        findViewById<CenteredCustomFontView>(R.id.cross).text =
            ArgusIconMap.getInstance()["close"]

        findViewById<CenteredCustomFontView>(R.id.cross).setOnClickListener {
            finish()
        }
    }
}
