/*
 * Shows a body map whose tagged child images act as muscle pins. Tapping a pin, when selection is
 * allowed, turns it red and the previous pin blue, then places a floating label with the pin's tag
 * beside it and enables the confirm button. Confirm reports the red pin's tag to the listener and
 * dismisses, while closing or cancelling reports no selection. The companion's show builds the
 * argument bundle that onViewCreated reads, and sets the listener as a field rather than an
 * argument.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.bodymap

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.utils.DeviceUtils
import com.tellalio.android.argus.utils.UiUtils
import kotlinx.android.synthetic.main.fragment_body_map.*

class BodyMapDialog : DialogFragment() {

    // onSelected receives the confirmed pin's tag; onNoneSelected is reached through onCancel,
    // which the close button also triggers.
    interface MuscleSelectionListener {
        fun onSelected(dialog: DialogFragment, muscle: String)
        fun onNoneSelected(dialog: DialogFragment)
    }

    private var listener: MuscleSelectionListener? = null

    private var canSelect = false
    private var muscleName: String? = null
    // The pin currently drawn red; while null, the confirm click does nothing.
    private var currentChecked: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_body_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments at all this yields true; with arguments but no key it yields false.
        canSelect = arguments?.getBoolean(CAN_SELECT, false) ?: true
        muscleName = arguments?.getString(MUSCLE_NAME)

        // Only an explicit false hides the button, so missing arguments or a missing key leave it
        // visible.
        bodyMapConfirm.visibility = if (arguments?.getBoolean(SHOW_CONFIRM) != false) View.VISIBLE else View.GONE
        // Only a user tap enables confirm, so a preselected muscle from MUSCLE_NAME cannot be
        // confirmed as-is.
        bodyMapConfirm.isEnabled = false

        bodyMapConfirm.setOnClickListener {
            currentChecked?.let {
                listener?.onSelected(this, it.tag as String)
                dismiss()
            }
        }

        close.setOnClickListener {
            dialog?.cancel()
        }

        muscleName?.let {
            // Posted so the selection runs after layout, when view.right read in
            // setupLabelPosition holds its laid-out value.
            view.post {
                selectMuscle(it)
            }
        }

        setupAddingLabel()
    }

    override fun onCancel(dialog: DialogInterface) {
        listener?.onNoneSelected(this)
        super.onCancel(dialog)
    }

    private fun selectMuscle(name: String) {
        val rootLayout = bodyMapRoot
        for (index in 0 until rootLayout.childCount) {
            val child = rootLayout.getChildAt(index)
            // Every matching child is selected in turn, so with duplicate tags the last one stays
            // red; the cast requires tagged children to be ImageViews.
            if (child.tag != null && child.tag == name) {
                showLabelForMuscle(child as ImageView)
            }
        }
    }

    private fun setupAddingLabel() {
        val rootLayout = bodyMapRoot
        for (index in 0 until rootLayout.childCount) {
            val child = rootLayout.getChildAt(index)
            // Only tagged children become pins; the listener is set regardless of canSelect, which
            // is checked at click time.
            if (child.tag != null) {
                child.setOnClickListener {
                    if (canSelect) {
                        showLabelForMuscle(it as ImageView)
                        bodyMapConfirm.isEnabled = true
                    }
                }
            }
        }
    }

    private fun showLabelForMuscle(view: ImageView) {
        floatingMuscleNameLabel.visibility = View.VISIBLE
        floatingMuscleNameLabel.text = view.tag.toString()

        // The old pin is reset before currentChecked changes; tapping the same pin again sets it
        // blue and then red.
        currentChecked?.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pin_blue))
        setupLabelPosition(view)
        currentChecked = view
        view.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.pin_red))
    }

    private fun setupLabelPosition(view: View) {
        val viewStart = UiUtils.px(context, 42F)
        // Room to the right of the pin, e.g. width 1080 minus an offset of 126 minus right edge
        // 700 gives 254.
        val distanceToRight = DeviceUtils.getDeviceWidthPortait() - viewStart - view.right

        // the label goes before the pin when its text and padding don't fit after it
        val isInverted = floatingMuscleNameLabel.paint.measureText(floatingMuscleNameLabel.text.toString()) + UiUtils.px(context, 16F) > distanceToRight
        val constraintSet = ConstraintSet()
        constraintSet.clone(bodyMapRoot)
        // Clearing drops the anchors to the previously selected pin before new ones are added.
        constraintSet.clear(floatingMuscleNameLabel.id)
        constraintSet.constrainWidth(floatingMuscleNameLabel.id, ConstraintSet.WRAP_CONTENT)
        constraintSet.constrainHeight(floatingMuscleNameLabel.id, ConstraintSet.WRAP_CONTENT)
        val labelSide = if (isInverted) ConstraintSet.END else ConstraintSet.START
        val imageSide = if (isInverted) ConstraintSet.START else ConstraintSet.END
        constraintSet.connect(floatingMuscleNameLabel.id, labelSide, view.id, imageSide, 0)
        // Tying both top and bottom to the pin centres the label vertically on it.
        constraintSet.connect(floatingMuscleNameLabel.id, ConstraintSet.TOP, view.id, ConstraintSet.TOP, 0)
        constraintSet.connect(floatingMuscleNameLabel.id, ConstraintSet.BOTTOM, view.id, ConstraintSet.BOTTOM, 0)
        constraintSet.applyTo(bodyMapRoot)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(R.drawable.common_search_drawable)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // Set in onStart, once the dialog's window exists, so the dialog spans the screen width.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        val CAN_SELECT = "can_select"
        val SHOW_CONFIRM = "show_confirm"
        val MUSCLE_NAME = "muscle_name"

        fun showAsPicker(manager: FragmentManager, listener: MuscleSelectionListener?): BodyMapDialog {
            return show(manager, canSelect = true, showConfirm = true, listener = listener)
        }

        fun showMuscle(manager: FragmentManager, muscleName: String): BodyMapDialog {
            return show(manager, canSelect = false, showConfirm = false, muscleName = muscleName)
        }

        /**
         * Each call writes all three keys, so onViewCreated's fallbacks for missing keys are not
         * reached from here.
         */
        private fun show(manager: FragmentManager, canSelect: Boolean = false, showConfirm: Boolean = true, listener: MuscleSelectionListener? = null, muscleName: String? = null): BodyMapDialog {
            val bundle = Bundle().apply {
                putBoolean(CAN_SELECT, canSelect)
                putBoolean(SHOW_CONFIRM, showConfirm)
                putString(MUSCLE_NAME, muscleName)
            }
            val instance = BodyMapDialog()
            instance.listener = listener
            instance.arguments = bundle
            instance.show(manager, "body_picker_muscle")
            return instance
        }
    }
}
