/*
 * Shows a dialog where the user picks one custom workout from a list, then hands the pick to a
 * listener. onCreate builds the presenter. onViewCreated wires the Add and Cancel buttons and asks
 * the presenter to load data. The presenter answers through showWorkouts and setLoadingVisible.
 * The nested adapter keeps the single selected row, which the Add button reads. An empty list
 * instead opens an alert that offers to start the workout creator, and this dialog closes.
 */
package com.tellalio.android.argus.customworkouts

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

class CustomWorkoutListDialog : DialogFragment(), CustomWorkoutsListContract.View {
    private lateinit var presenter: CustomWorkoutsListContract.Presenter
    /**
     * The caller sets this before showing the dialog; while it is null, Add and Cancel still
     * dismiss but report nothing.
     */
    var listener: IWorkoutDialogueResult? = null

    interface IWorkoutDialogueResult {
        fun onAdd(workout: WorkoutDetailsDataModel)
        fun onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter exists before any view, and it is first used at the end of onViewCreated,
        // so it has to be assigned here.
        presenter = CustomWorkoutsListPresenter(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialogue_workout_list, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window: Window? = dialog.window
        // requestFeature only works before the dialog gets its content, so it runs here, right
        // after super builds the dialog and before the fragment attaches its view.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.drawable.rounded_white)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = requireView().findViewById<View>(R.id.toolbar)
        toolbar.findViewById<TextView>(com.tellalio.android.argus.core.R.id.toolbar_text_view_title).text =
                context?.getString(R.string.fb_exercise_add_to_workout)

        requireView().findViewById<Button>(R.id.btnAdd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The adapter read here is the one showWorkouts attaches when the list is not
                // empty.
                val adapter = (requireView().findViewById<View>(R.id.workoutsList) as RecyclerView).adapter as CustomWorkoutsDialogAdapter
                // If no row is chosen, the dialog stays open and only a hint toast appears.
                if (adapter.getSelectedWorkout() != null) {
                    listener?.onAdd(adapter.getSelectedWorkout()!!)
                    dismiss()
                } else {
                    ToastUtils.makeInfoToast(context, context?.getString(R.string.fb_exercise_select_workout), Toast.LENGTH_SHORT).show()
                }
            }
        })

        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                listener?.onCancel()
                dismiss()
            }
        })

        // The presenter is readied first and then asked for data; its results come back through
        // showWorkouts and setLoadingVisible.
        presenter.onViewReady()
        presenter.onDataRequested()
    }

    override fun showPremiumDialog() {

    }

    override fun showWorkouts(workouts: List<WorkoutDetailsDataModel>) {
        if (workouts.isEmpty()) {
            val builder = AlertDialog.Builder(context)
            builder.setMessage(R.string.fb_exercise_create_workout)
                    .setCancelable(false)
                    .setPositiveButton(R.string.fb_exercise_create_custom_workout) { dialog, id ->
                        val context = AppContextProvider.getContext()
                        // The context comes from AppContextProvider rather than an activity, so
                        // FEATURE_ACTIVITY_NEW_TASK is added; Android requires it when starting an
                        // activity from a non-activity context.
                        val intent = Intent(context, CustomWorkoutActivity::class.java)
                        intent.putExtra("create", true)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                        dialog?.dismiss()
                    }
                    .setNegativeButton(R.string.action_cancel) { dialog, id ->
                        dialog?.dismiss()
                    }
            // The alert is shown, then the listener gets onCancel and this dialog is dismissed at
            // once, so the alert stays on screen on its own.
            builder.create().show()
            listener?.onCancel()
            dismiss()
        } else {
            val workoutsList = (requireView().findViewById<View>(R.id.workoutsList) as RecyclerView)
            workoutsList.layoutManager = LinearLayoutManager(context)
            // Each call installs a fresh adapter, so any earlier selection is reset to none.
            workoutsList.adapter = CustomWorkoutsDialogAdapter(workouts.toMutableList())
            (workoutsList.adapter as CustomWorkoutsDialogAdapter).notifyDataSetChanged()
        }
    }

    override fun navigateToCreateWorkout() {

    }

    /**
     * GONE rather than INVISIBLE, so the hidden progress overlay takes no layout space.
     */
    override fun setLoadingVisible(visible: Boolean) {
        (requireView().findViewById<View>(R.id.full_screen_progress) as FrameLayout).visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun setPremiumVisible(visible: Boolean) {

    }

    override fun setNoWorkoutsVisible(visible: Boolean, isPremium: Boolean) {

    }

    override fun setCreateWorkoutVisible(visible: Boolean) {

    }

    /**
     * Looks up the row's radio button and label once, when the holder is created, so binding does
     * not search the views again.
     */
    class WorkoutDialogViewHolder(inflate: View) : RecyclerView.ViewHolder(inflate) {
        var mRadio: RadioButton
        var mText: TextView

        init {
            mRadio = inflate.findViewById(R.id.radio)
            mText = inflate.findViewById(R.id.text)
        }
    }

    class CustomWorkoutsDialogAdapter(private val workouts: MutableList<WorkoutDetailsDataModel>) : RecyclerView.Adapter<WorkoutDialogViewHolder>() {
        /**
         * Holds the position of the chosen row, or -1 for none. For example, tapping the third row
         * sets it to 2, and getSelectedWorkout then returns workouts[2].
         */
        private var mSelectedItem = -1

        override fun onBindViewHolder(viewHolder: WorkoutDialogViewHolder, position: Int) {
            with(workouts[position]) {
                viewHolder.mText.text = this.workoutName
                // A row shows as checked only when its position equals the stored selection, so at
                // most one radio is on.
                viewHolder.mRadio.isChecked = position == mSelectedItem
                // Tapping either the row or its radio stores that position. notifyDataSetChanged
                // then rebinds every row, which clears the check on the row chosen before.
                viewHolder.itemView.setOnClickListener {
                    mSelectedItem = position
                    notifyDataSetChanged()
                }
                viewHolder.mRadio.setOnClickListener {
                    mSelectedItem = position
                    notifyDataSetChanged()
                }
                viewHolder.mRadio.isChecked = position == mSelectedItem
            }
        }

        override fun getItemCount(): Int {
            return workouts.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkoutDialogViewHolder {
            LayoutInflater.from(parent.context).inflate(R.layout.dialogue_workout_list_item, parent, false).also {
                return WorkoutDialogViewHolder(it)
            }
        }

        fun getSelectedWorkout(): WorkoutDetailsDataModel? {
            // Returns null until some row has been tapped.
            return if (mSelectedItem != -1) workouts[mSelectedItem] else null
        }
    }
}
