/*
 * Loads an exercise thumbnail into an ImageView through the shared Picasso loader. The image is
 * cropped to fit and given rounded corners and a stroke sized by UiUtils.px from 2.5. When no
 * address is given, the bundled default drawable is shown instead.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff

import android.content.Context
import android.widget.ImageView

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.utils.picasso.RoundedCournersAndStrokeTransformation

object WorkoutImageLoader {
    fun loadExerciseImage(imageView: ImageView, imgUrl: String?, context: Context) {
        // Cancels any earlier request on this view first, so a reused view does not later receive
        // an image meant for a previous item.
        PicassoImageLoader.getInstance().cancelRequest(imageView)
        // A null or empty address loads the local default drawable directly, with no network
        // request.
        if (TextUtils.isEmpty(imgUrl)) {
            PicassoImageLoader.getInstance()
                    .load(R.drawable.img_exercise)
                    .transform(RoundedCournersAndStrokeTransformation(UiUtils.px(context, 2.5f), context))
                    .centerCrop()
                    .fit()
                    .into(imageView)
        } else {
            // The same default drawable is shown both while loading and when the download fails.
            PicassoImageLoader.getInstance()
                    .load(imgUrl)
                    .placeholder(R.drawable.img_exercise)
                    .error(R.drawable.img_exercise)
                    .transform(RoundedCournersAndStrokeTransformation(UiUtils.px(context, 2.5f), context))
                    .centerCrop()
                    .fit()
                    .into(imageView)
        }
    }
}
