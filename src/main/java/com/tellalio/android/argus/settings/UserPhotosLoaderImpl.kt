/*
 * Loads a user's profile picture and profile background into image views with Picasso, with one
 * set of overloads for User and a matching set for UserProfile that follow the same steps. Each
 * call first gets a target size from extractViewSize, which tries the measured size, then fixed
 * layout sizes, then a forced measure or the screen width. It then asks the model for a URI at
 * that width. Local file URIs load at their own size, while other URIs are resized to the view and
 * center-cropped. A missing background falls back to the blurred profile picture, and only when
 * both are missing is a bundled default drawable set.
 */
package com.tellalio.android.argus.settings

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.User
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.picasso.BlurTransformation
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.ImageViewTarget
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Target

import hell.views.Size

class UserPhotosLoaderImpl : UserPhotosLoader {

    val TAG = "UserPhotosLoader"
    /**
     * Load the profile picture into an ImageView
     *
     * @param profile profile of the user to extract the picture
     * @param source ImageView to target for the new picture
     */
    override fun loadProfilePicture(profile: User, source: ImageViewTarget) {
        // The view's width decides which picture size the profile returns.
        val viewSize = extractViewSize(source.getImageView())
        val pictureUri = profile.getPictureUri(viewSize.width)

        if (pictureUri != null) {
            lateinit var requestCreator: RequestCreator

            // Compared without regard to case; a URI with no scheme gives false here, so it takes
            // the resize branch.
            if (pictureUri.scheme.equals(ContentResolver.SCHEME_FILE, true)) {
                // with returns its last expression; priority() returns the same RequestCreator, so
                // requestCreator ends up as the configured builder.
                requestCreator = with(PicassoImageLoader.getInstance().load(pictureUri)) {
                    priority(Picasso.Priority.HIGH)
                }
            } else {
                // Remote images are downscaled and cropped to exactly the view size before they
                // are shown; file images skip this.
                requestCreator = with(PicassoImageLoader.getInstance().load(pictureUri)) {
                    priority(Picasso.Priority.HIGH)
                    resize(viewSize.width, viewSize.height)
                    centerCrop()
                }
            }

            // The ImageViewTarget is handed to Picasso as its Target; the cast throws if the
            // passed object does not implement Target.
            requestCreator.into(source as Target)
        } else {
            // Reached when the profile has no picture URI for this width.
            source.getImageView().setImageDrawable(ContextCompat.getDrawable(source.getImageView().context, R.drawable.avatar_default_85x98))
        }
    }

    /**
     * Load the background of the profile block
     *
     * @param profile profile of the user to extract the picture
     * @param source ImageView to target for the background
     */
    override fun loadBackgroundPicture(profile: User, source: ImageView) {
        val backgroundViewSize: Size = extractViewSize(source)
        // The background is requested at half the view width, for example Math.round(1080 / 2f) =
        // 540 for a 1080 px view; non-file images are still resized to the full view size later.
        loadBackgroundPicture(profile.getBackgroundUri(Math.round(backgroundViewSize.width /2f)), profile, backgroundViewSize, source, source.context)
    }

    private fun loadBackgroundPicture(backgroundUri: Uri?, userProfile: User, backgroundViewSize: Size, source: ImageView, context: Context) {

        var backgroundUri = backgroundUri
        var isBlurredImage = false

        // Use profile picture instead and overlay with a blur
        if (backgroundUri == null) {
            // The fallback uses the same half width and marks the image for blurring.
            backgroundUri = userProfile.getPictureUri(Math.round(backgroundViewSize.width /2f))
            isBlurredImage = true
        }

        // Reached only when the profile has neither a background nor a profile picture.
        if (backgroundUri == null) {
            source.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.profile_background_default))
            return
        }

        // apply returns the builder itself. Only the fallback profile picture is blurred; a real
        // background is never blurred.
        val requestCreator = PicassoImageLoader.getInstance().load(backgroundUri).apply {
            if (isBlurredImage) {
                transform(BlurTransformation(context))
            }
        }

        // Both branches yield the same builder, so the if expression only decides whether resize
        // and centerCrop are added before loading into the view.
        if (backgroundUri.scheme.equals(ContentResolver.SCHEME_FILE, true)) {
            requestCreator
        } else {
            with(requestCreator) {
                resize(backgroundViewSize.width, backgroundViewSize.height)
                centerCrop()
            }
        }.into(source)

    }

    /**
     * Load the profile picture into an ImageView
     *
     * @param userProfile profile of the user to extract the picture
     * @param source ImageView to target for the new picture
     */
    override fun loadProfilePicture(userProfile: UserProfile, source: ImageViewTarget) {
        // Same steps as the User overload, reading the URI from a UserProfile.
        val viewSize = extractViewSize(source.getImageView())
        val pictureUri = userProfile.getPictureUri(viewSize.width)

        if (pictureUri != null) {
            lateinit var requestCreator: RequestCreator

            if (pictureUri.scheme.equals(ContentResolver.SCHEME_FILE, true)) {
                requestCreator = with(PicassoImageLoader.getInstance().load(pictureUri)) {
                    priority(Picasso.Priority.HIGH)
                }
            } else {
                requestCreator = with(PicassoImageLoader.getInstance().load(pictureUri)) {
                    priority(Picasso.Priority.HIGH)
                    resize(viewSize.width, viewSize.height)
                    centerCrop()
                }
            }

            requestCreator.into(source as Target)
        } else {
            source.getImageView().setImageDrawable(ContextCompat.getDrawable(source.getImageView().context, R.drawable.avatar_default_85x98))
        }
    }

    /**
     * Load the background of the profile block
     *
     * @param userProfile profile of the user to extract the picture
     * @param source ImageView to target for the background
     */
    override fun loadBackgroundPicture(userProfile: UserProfile, source: ImageView) {
        val backgroundViewSize: Size = extractViewSize(source)
        // Same half-width request as the User overload, then the same fallback chain.
        loadBackgroundPicture(userProfile.getBackgroundUri(Math.round(backgroundViewSize.width /2f)), userProfile, backgroundViewSize, source, source.context)
    }

    private fun loadBackgroundPicture(backgroundUri: Uri?, userProfile: UserProfile, backgroundViewSize: Size, source: ImageView, context: Context) {

        var backgroundUri = backgroundUri
        var isBlurredImage = false

        // Use profile picture instead and overlay with a blur
        if (backgroundUri == null) {
            backgroundUri = userProfile.getPictureUri(Math.round(backgroundViewSize.width /2f))
            isBlurredImage = true
        }

        // Both URIs missing: the default background is set and nothing is loaded.
        if (backgroundUri == null) {
            source.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.profile_background_default))
            return
        }

        val requestCreator = PicassoImageLoader.getInstance().load(backgroundUri).apply {
            if (isBlurredImage) {
                transform(BlurTransformation(context))
            }
        }

        if (backgroundUri.scheme.equals(ContentResolver.SCHEME_FILE, true)) {
            requestCreator
        } else {
            with(requestCreator) {
                resize(backgroundViewSize.width, backgroundViewSize.height)
                centerCrop()
            }
        }.into(source)

    }

    /**
     * If either measured side is 0, only positive layout sizes are taken; MATCH_PARENT and
     * WRAP_CONTENT are negative and are ignored. For example, an unmeasured view with layout 200
     * by WRAP_CONTENT gives Size(200, 0). Only the width gets a further fallback, so the height
     * can stay 0.
     */
    private fun extractViewSize(view: View): Size {
        var measuredHeight = view.measuredHeight
        var measuredWidth = view.measuredWidth

        if (measuredWidth == 0 || measuredHeight == 0) {
            val lp = view.layoutParams
            if (lp.width > 0)
                measuredWidth = lp.width
            if (lp.height > 0)
                measuredHeight = lp.height
        }

        return Size(if (measuredWidth == 0) extractViewWidth(view) else measuredWidth, measuredHeight)
    }

    private fun extractViewWidth(view: View): Int {
        var measuredWidth = view.measuredWidth

        // A width below 1 means the view has not been laid out yet.
        if (measuredWidth < 1) {
            var lp: ViewGroup.LayoutParams = view.layoutParams
            if (lp.width > 0) {
                measuredWidth = lp.width
            } else {
                val context: Context = view.context
                val displayMetrics: DisplayMetrics = context.resources.displayMetrics
                val deviceSize = Size(displayMetrics.widthPixels, displayMetrics.heightPixels)

                // Measuring with AT_MOST at screen size lets the view report its own content width
                // within the screen, but it overwrites the view's measured size until the next
                // layout pass.
                view.measure(View.MeasureSpec.makeMeasureSpec(deviceSize.width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(deviceSize.height, View.MeasureSpec.AT_MOST))

                measuredWidth = view.measuredWidth
                if (measuredWidth < 1) {
                    // Last resort: the full screen width in pixels, for example 1080 on a
                    // 1080-pixel-wide display.
                    measuredWidth = deviceSize.width
                }
            }
        }

        return measuredWidth
    }
}
