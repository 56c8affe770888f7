// Written by hand in the style of the Kotlin Android Extensions' generated accessors for
// layout activity_referral_code (only the views the code uses).
package kotlinx.android.synthetic.main.activity_referral_code

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.tellalio.android.argus.R

val Activity.editText: EditText
    get() = findViewById(R.id.editText)

val Activity.closeIcon: ImageView
    get() = findViewById(R.id.closeIcon)

val Activity.redeemButton: TextView
    get() = findViewById(R.id.redeemButton)

val Activity.referralCodeText: TextView
    get() = findViewById(R.id.referralCodeText)

val Activity.codeText: TextView
    get() = findViewById(R.id.codeText)
