/*
 * Shows one image loaded from a local file path. newInstance stores the path in the arguments
 * bundle, onViewCreated reads it back into imagePath, and then Picasso loads the file into the
 * layout's image view.
 */
package com.tellalio.android.argus.workoutplan

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import java.io.File

class NoWorkoutImageFragment : Fragment() {
    private lateinit var imagePath: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The null parent means the root's layout params are not resolved against the container.
        return inflater.inflate(R.layout.fragment_no_workout_image, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before loadImage, which reads the lateinit imagePath and would throw if it were
        // still unset.
        initFieldsFromArguments()
        loadImage()
    }

    private fun loadImage() {
        PicassoImageLoader.getInstance().load(Uri.fromFile(File(imagePath))).into(view!!.findViewById<ImageView>(R.id.image))
    }

    private fun initFieldsFromArguments(){
        imagePath = arguments!!.getString(IMAGE_PATH_KEY)!!
    }

    companion object {
        private const val IMAGE_PATH_KEY = "IMAGE_PATH_KEY"

        fun newInstance(imagePath: String): NoWorkoutImageFragment {
            return NoWorkoutImageFragment().apply {
                // Keeping the path in arguments rather than a field lets it survive when the
                // system recreates the fragment.
                arguments = Bundle().apply {
                    putString(IMAGE_PATH_KEY, imagePath)
                }
            }
        }
    }
}
