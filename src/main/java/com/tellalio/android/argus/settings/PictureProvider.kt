package com.tellalio.android.argus.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import java.io.File

/**
 * Lets the user take a photo or pick one from the gallery (for the profile picture, a workout
 * photo, a chat picture, ...). The picked file comes back through [onActivityResult].
 */
class PictureProvider {

    /**
     * Asks "camera or gallery" and opens the chosen picker.
     *
     * @param type passed back to the callback of [onActivityResult] as its type.
     * @param onSourceChosen run once the picker has been opened.
     */
    @JvmOverloads
    fun showTakePhotoDialog(activity: Activity, title: CharSequence?, type: Int, onSourceChosen: Runnable? = null) {
        showDialog(activity, title, onSourceChosen,
                { EasyImage.openCamera(activity, type) },
                { EasyImage.openGallery(activity, type) })
    }

    @JvmOverloads
    fun showTakePhotoDialog(fragment: Fragment, title: CharSequence?, type: Int, onSourceChosen: Runnable? = null) {
        showDialog(fragment.requireContext(), title, onSourceChosen,
                { EasyImage.openCamera(fragment, type) },
                { EasyImage.openGallery(fragment, type) })
    }

    /**
     * Hands a picker result to [callback]; the picked file's path is kept in [mCurrentPhotoPath].
     */
    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?, callback: DefaultCallback) {
        activity ?: return
        EasyImage.handleActivityResult(requestCode, resultCode, data, activity, object : DefaultCallback() {
            override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource?, type: Int) {
                mCurrentPhotoPath = imageFile?.absolutePath
                callback.onImagePicked(imageFile, source, type)
            }

            override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {
                callback.onImagePickerError(e, source, type)
            }

            override fun onCanceled(source: EasyImage.ImageSource?, type: Int) {
                callback.onCanceled(source, type)
            }
        })
    }

    private fun showDialog(context: Context, title: CharSequence?, onSourceChosen: Runnable?,
                           openCamera: () -> Unit, openGallery: () -> Unit) {
        val items = arrayOf<CharSequence>(
                context.getString(R.string.picture_provider_take_photo),
                context.getString(R.string.picture_provider_choose_from_gallery))
        AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items) { dialog, which ->
                    dialog.dismiss()
                    if (which == 0) openCamera() else openGallery()
                    onSourceChosen?.run()
                }
                .setNegativeButton(R.string.common_cancel, null)
                .show()
    }

    companion object {
        /**
         * Path of the last picture picked; screens keep it across being recreated.
         */
        @JvmField
        var mCurrentPhotoPath: String? = null
    }
}
