// Written by hand in the style of the Kotlin Android Extensions' generated accessors for
// layout fragment_body_map (only the views the code uses).
package kotlinx.android.synthetic.main.fragment_body_map

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R

val Fragment.bodyMapConfirm: View
    get() = requireView().findViewById(R.id.bodyMapConfirm)

val Fragment.bodyMapRoot: ConstraintLayout
    get() = requireView().findViewById(R.id.bodyMapRoot)

val Fragment.floatingMuscleNameLabel: TextView
    get() = requireView().findViewById(R.id.floatingMuscleNameLabel)

val Fragment.close: View
    get() = requireView().findViewById(R.id.close)
