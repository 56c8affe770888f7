// Written by hand in the style of the Kotlin Android Extensions' generated accessors for
// layout activity_profile (only the views the code uses).
package kotlinx.android.synthetic.main.activity_profile

import android.app.Activity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

val Activity.donebtn: XMLTypefaceTextView
    get() = findViewById(R.id.donebtn)

val Activity.toolbar_back_arrow: CenteredCustomFontView
    get() = findViewById(R.id.toolbar_back_arrow)
