// Written by hand in the style of the Kotlin Android Extensions' generated accessors for
// layout activity_edu_lib_article (only the views the code uses).
package kotlinx.android.synthetic.main.activity_edu_lib_article

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.faltenreich.skeletonlayout.SkeletonLayout
import com.tellalio.android.argus.core.R

val Activity.titleTextView: TextView
    get() = findViewById(R.id.titleTextView)

val Activity.authorAvatarImageView: ImageView
    get() = findViewById(R.id.authorAvatarImageView)

val Activity.authorNameTextView: TextView
    get() = findViewById(R.id.authorNameTextView)

val Activity.authorBioTextView: TextView
    get() = findViewById(R.id.authorBioTextView)

val Activity.mainImageViewSkeletonLayout: SkeletonLayout
    get() = findViewById(R.id.mainImageViewSkeletonLayout)

val Activity.mainImageView: ImageView
    get() = findViewById(R.id.mainImageView)

val Activity.contentTextView: TextView
    get() = findViewById(R.id.contentTextView)
