package com.tellalio.android.argus.utils.picasso

import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.tellalio.android.argus.utils.AppContextProvider
import java.io.File

/**
 * Loads images into views with the app's Picasso (see [PicassoHttps]). The "cancelCurrent"
 * helpers first drop the request a recycled view still has, so an old image never lands in it.
 */
object PicassoImageLoader {

    /** The app-wide Picasso, created on first use. */
    @JvmStatic
    fun getInstance(): Picasso {
        PicassoHttps.init(AppContextProvider.getContext())
        return PicassoHttps.getInstance()
    }

    private fun request(image: String?): RequestCreator =
        if (image.isNullOrEmpty()) getInstance().load(null as String?) else getInstance().load(image)

    /** Drops the view's pending request. */
    @JvmStatic
    fun cancelCurrent(view: ImageView) {
        getInstance().cancelRequest(view)
    }

    /** Drops the view's pending request and loads the image fitted and center-cropped into it. */
    @JvmStatic
    fun cancelCurrentLoadNewImage(image: String?, view: ImageView) {
        cancelCurrent(view)
        request(image).fit().centerCrop().into(view)
    }

    @JvmStatic
    fun cancelCurrentLoadNewImage(image: Uri?, view: ImageView) {
        cancelCurrent(view)
        getInstance().load(image).fit().centerCrop().into(view)
    }

    /** As [cancelCurrentLoadNewImage], with rounded corners of the radius in dp. */
    @JvmStatic
    fun cancelCurrentLoadNewImage(image: String?, view: ImageView, cornerRadiusDp: Int) {
        cancelCurrent(view)
        request(image).fit().centerCrop()
            .transform(RoundedCournersAndStrokeTransformation(cornerRadiusDp.toFloat(), view.context))
            .into(view)
    }

    /** Drops the view's pending request and loads the image at its own size. */
    @JvmStatic
    fun cancelCurrentLoadNewImageWithoutFit(image: String?, view: ImageView) {
        cancelCurrent(view)
        request(image).into(view)
    }

    /** Drops the view's pending request and loads the image, showing the placeholder meanwhile. */
    @JvmStatic
    fun cancelCurrentLoadInto(image: String?, view: ImageView, @DrawableRes placeholder: Int) {
        cancelCurrent(view)
        request(image).placeholder(placeholder).fit().centerCrop().into(view)
    }

    /** Loads a drawable resource into the view. */
    @JvmStatic
    fun loadInto(@DrawableRes image: Int, view: ImageView) {
        getInstance().load(image).into(view)
    }

    /** Loads a drawable resource into the view, showing the placeholder meanwhile. */
    @JvmStatic
    fun loadInto(@DrawableRes image: Int, @DrawableRes placeholder: Int, view: ImageView) {
        getInstance().load(image).placeholder(placeholder).into(view)
    }

    /** Loads the image, showing the placeholder meanwhile. */
    @JvmStatic
    fun loadInto(image: String?, @DrawableRes placeholder: Int, view: ImageView) {
        request(image).placeholder(placeholder).fit().centerCrop().into(view)
    }

    /** Loads the image and runs onLoaded once it is shown. */
    @JvmStatic
    fun loadInto(image: String?, view: ImageView, onLoaded: () -> Unit) {
        request(image).fit().centerCrop().into(view, object : Callback {
            override fun onSuccess() {
                onLoaded()
            }

            override fun onError(e: Exception?) {
                // the view keeps what it showed; the failure is logged by PicassoHttps' listener
            }
        })
    }

    /** A round-cropped user picture with the default avatar as placeholder. */
    @JvmStatic
    fun buildAvatarRequest(image: Uri?, view: ImageView) {
        PicassoHttps.init(AppContextProvider.getContext())
        PicassoHttps.buildAvatarRequest(image, view)
    }

    /** A local food photo as a screen background. */
    @JvmStatic
    fun loadFoodBackground(image: Uri?, view: ImageView?) {
        PicassoHttps.init(AppContextProvider.getContext())
        PicassoHttps.loadFoodBackground(image, view)
    }

    @JvmStatic
    fun loadFoodBackground(image: File, view: ImageView?) {
        PicassoHttps.init(AppContextProvider.getContext())
        PicassoHttps.loadFoodBackground(image, view)
    }
}
