/*
 * Shows one workout's details and its exercise list. onViewCreated sets the description to a
 * collapsed state, builds a WorkoutDetailsPresenter from the id stored by setWorkoutId, and calls
 * onViewReady. updateView and setExercises are the contract's view callbacks: updateView fills the
 * header text and rebuilds the exercise list. The nested adapter pairs each row's Exercise with
 * the workout JSON entry at the same index to show name, sets, reps and image. The isCollapsed
 * flag drives the description toggle, and the start button logs an analytics event before passing
 * control to the presenter.
 */
package com.tellalio.android.argus.fitnessbuddy.workout_details

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.api.model.WorkoutExerciseJsonModel
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.workout_details.model.WorkoutParamsModel
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModelJson
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModelJson
import com.fasterxml.jackson.databind.ObjectMapper

import java.util.ArrayList

class WorkoutDetailsFragment : BaseFragment(), WorkoutDetailsContract.View, View.OnClickListener {

    private lateinit var presenter: WorkoutDetailsContract.Presenter
    /**
     * Set only in updateView. Tapping the start button before the first updateView throws, because
     * onClick reads this lateinit field.
     */
    private lateinit var workoutDetailDataModel: WorkoutDetailsDataModelJson

    /**
     * Label text for the toggle view: EXPAND_VIEW_TEXT shows while the description is collapsed,
     * COLLAPSE_VIEW_TEXT while it is expanded.
     */
    private val EXPAND_VIEW_TEXT = "Show More"
    private val COLLAPSE_VIEW_TEXT = "Show Less"
    /**
     * Read once, in onViewCreated, when the presenter is built. setWorkoutId must run before the
     * view is created, or the presenter receives 0.
     */
    private var mWorkoutId = 0
    /**
     * Used only in start-event logging, where a "BuiltIn" workout type is reported as "Premade".
     */
    private val WORKOUT_TYPE_PREMADE = "Premade"
    private val WORKOUT_TYPE_BUILTIN = "BuiltIn"
    /**
     * Replaced as a whole reference by setExercises. An adapter keeps whichever list this field
     * holds when loadExercisesAdapter constructs it.
     */
    private var workoutExercises: MutableList<Exercise> = ArrayList()

    /**
     * The model is kept so the start button can later log its type and name. A null
     * workoutExercises list fails at the !! below.
     */
    override fun updateView(workoutDetailsData: WorkoutDetailsDataModelJson) {
        workoutDetailDataModel = workoutDetailsData

        requireView().findViewById<XMLTypefaceTextView>(R.id.workoutName)
            .setText(workoutDetailsData.workoutName)

        requireView().findViewById<XMLTypefaceTextView>(R.id.workoutType)
            .setText(workoutDetailsData.workoutCategory)

        requireView().findViewById<XMLTypefaceTextView>(R.id.workoutDescription)
            .setText(workoutDetailsData.workoutDescription)

        // loadExercisesAdapter calls presenter.fetchExercises before it creates the adapter. If
        // the presenter calls setExercises during that call, the new adapter gets the fresh list.
        // Otherwise it gets the list held before.
        loadExercisesAdapter(workoutDetailsData.workoutExercises!!)

        val scrollView =
            requireView().findViewById<ScrollView>(R.id.scrollView)
        // Returns the outer scroll to the top so newly loaded data is shown from its header.
        scrollView.smoothScrollTo(0, 0)
    }

    override fun setExercises(exercises: MutableList<Exercise>) {
        this.workoutExercises = exercises
    }

    override fun onClick(v: View) {
        when (v.id) {
            // A collapsed description expands to its current laid-out lineCount, and an expanded
            // one shrinks back to 2 lines. Flipping isCollapsed makes the next tap on the arrow or
            // the label do the opposite.
            R.id.arrow, R.id.expandCollapseView -> if (isCollapsed) {
                requireView().findViewById<XMLTypefaceTextView>(R.id.workoutDescription)
                    .setLines(
                        requireView().findViewById<XMLTypefaceTextView>(R.id.workoutDescription)
                            .lineCount
                    )
                requireView().findViewById<AppCompatImageView>(R.id.arrow)
                    .setBackgroundResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
                requireView().findViewById<XMLTypefaceTextView>(R.id.expandCollapseView)
                    .text = COLLAPSE_VIEW_TEXT
                isCollapsed = false
            } else {
                requireView().findViewById<XMLTypefaceTextView>(R.id.workoutDescription)
                    .setLines(2)
                requireView().findViewById<AppCompatImageView>(R.id.arrow)
                    .setBackgroundResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
                requireView().findViewById<XMLTypefaceTextView>(R.id.expandCollapseView)
                    .text = EXPAND_VIEW_TEXT
                isCollapsed = true
            }
            R.id.workoutDetailsStartWorkout -> {

                val cleverTapEventsLogger = CleverTapEventsLogger()

                // Example: a type of "BuiltIn" is logged as "Premade", while any other value, such
                // as "Custom", is logged as it is.
                var workoutType: String = workoutDetailDataModel.workoutType.toString()
                if (workoutDetailDataModel.workoutType!! == WORKOUT_TYPE_BUILTIN) {
                    workoutType = WORKOUT_TYPE_PREMADE
                }
               // The event name is fixed, and the last two arguments are always sent as empty
               // strings.
               cleverTapEventsLogger.logWorkoutStartEvent(
                   "Workout - Start",
                    workoutType,
                    workoutDetailDataModel.workoutName!!,
                    "",
                    ""
                )

                // The event is logged before the presenter's start action runs, so the start is
                // recorded even if that action leaves this screen.
                presenter.onStartWorkout()
            }
        }
    }

    /**
     * Starts true to match the 2-line, down-arrow state that onViewCreated sets up.
     */
    private var isCollapsed = true
    fun setWorkoutId(workoutId: Int) {
        mWorkoutId = workoutId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(
            R.layout.fragment_workout_details_exercises,
            container,
            false
        )
    }

    override fun finish() {
        activity?.finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This collapsed state must match isCollapsed's initial true, or the first tap would
        // toggle the wrong way.
        requireView().findViewById<XMLTypefaceTextView>(R.id.workoutDescription).setLines(2)
        requireView().findViewById<AppCompatImageView>(R.id.arrow).setBackgroundResource(
            R.drawable.ic_keyboard_arrow_down_black_24dp
        )
        requireView().findViewById<XMLTypefaceTextView>(R.id.expandCollapseView).text = EXPAND_VIEW_TEXT

        // onViewReady runs before the click listeners below are attached.
        presenter = WorkoutDetailsPresenter(context, this, mWorkoutId)
        presenter.onViewReady()

        initBackArrow()
        requireView().findViewById<AppCompatImageView>(R.id.arrow).setOnClickListener(this)
        requireView().findViewById<XMLTypefaceTextView>(R.id.expandCollapseView)
            .setOnClickListener(this)

        requireView().findViewById<ConstraintLayout>(R.id.workoutDetailsStartWorkout).setOnClickListener(this)
    }

    fun initBackArrow() {
        // The glyph comes from the icon map under "arrow_left". Tapping it finishes the host
        // activity, the same as finish().
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
            .text = MaterialDesignIconMap.getInstance()["arrow_left"].toString()
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    activity?.finish()
                }

            })
    }

    /**
     * Runs on each updateView, so every call installs a fresh layout manager and adapter on the
     * list.
     */
    fun loadExercisesAdapter(exercisesArray: List<WorkoutExercisesDataModelJson>) {
        requireView().findViewById<RecyclerView>(R.id.exercisesRecylerView).layoutManager =
            LinearLayoutManager(activity)
        presenter.fetchExercises(exercisesArray,  requireActivity())

        val adapter =
            ExercisesAdapter(requireActivity(), exercisesArray, workoutExercises, object : ExercisesAdapter.OnClickListener {
                override fun setOnClickListener(
                    categoriesModel: WorkoutExercisesDataModelJson,
                    position: Int
                ) {
                    if (position in 0..exercisesArray.size) {
                        // Maps the tapped row back to its exerciseId in the workout JSON list and
                        // opens that exercise's detail screen.
                        val exerciseId = exercisesArray[position].exerciseId
                        ExerciseDetailsActivity.start(requireContext(), exerciseId.toLong());
                    }
                }
            })

        requireView().findViewById<RecyclerView>(R.id.exercisesRecylerView).adapter = adapter
        adapter.notifyDataSetChanged()
        // Nested scrolling is turned off so the list moves with the enclosing ScrollView instead
        // of scrolling on its own.
        requireView().findViewById<RecyclerView>(R.id.exercisesRecylerView).setNestedScrollingEnabled(false);


    }


    /**
     * The row count comes from mCategoriesList, but rows are bound from mWorkoutExercises at the
     * same index. Both lists must therefore line up index by index.
     */
    class ExercisesAdapter(
        private val mContext: Context,
        private val mCategoriesList: List<WorkoutExercisesDataModelJson>,
        private val mWorkoutExercises: MutableList<Exercise>,
        private val mOnItemClickListener: OnClickListener
    ) : RecyclerView.Adapter<ExercisesAdapter.ExercisesViewHolder>() {
        /**
         * Looks up the three child views once per inflated row, so binding does not repeat
         * findViewById.
         */
        class ExercisesViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
            var holderView: View = mView
            var exercieName: TextView
            var exerciseSetsReps: TextView
            var image: ImageView

            init {
                exercieName = mView.findViewById(R.id.exercise_name);
                exerciseSetsReps = mView.findViewById(R.id.exercise_reps_sets);
                image = mView.findViewById(R.id.exercise_image);
            }
        }

        /**
         * Reports the tapped row's workout JSON entry and its index to the fragment.
         */
        interface OnClickListener {
            fun setOnClickListener(categoriesModel: WorkoutExercisesDataModelJson, position: Int)
        }

        override fun onBindViewHolder(holder: ExercisesViewHolder, position: Int) {

            // The row binds only when the Exercise at this index is not null.
            val exerciseModel= mWorkoutExercises[position]
            if (exerciseModel!=null){
                bindCategories(holder,exerciseModel, mCategoriesList, position)
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExercisesViewHolder {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.cell_item_workout_exercise, parent, false)
            return ExercisesViewHolder(view)
        }

        override fun getItemCount(): Int {
            return mCategoriesList.size
        }
        private fun bindCategories(
            holder: ExercisesViewHolder,
            exerciseModel:Exercise,
            workoutExercisesList: List<WorkoutExercisesDataModelJson>,
            position: Int
        ) {

            holder.exercieName.text=exerciseModel.name

            // Example: an exercise named "Squat" gives "Squat-a.jpg", which is appended to a fixed
            // base path for loading below.
            val imageFileName=exerciseModel.name+"-a.jpg"


            val jsonModel= workoutExercisesList.get(position).mWorkoutExerciseJson
            // The entry's JSON string is parsed on every bind. Its params must deserialize to a
            // WorkoutParamsModel, or the cast on the next line throws.
            val exerciseParams: WorkoutExerciseJsonModel = ObjectMapper().readValue(jsonModel, WorkoutExerciseJsonModel::class.java)
            val r: WorkoutParamsModel= exerciseParams.params as WorkoutParamsModel
            val reps=r.workoutReps
            val sets=r.workoutSets
            // Example: sets "3" and reps "12" display as "3 sets x 12 reps ".
            holder.exerciseSetsReps.text=sets+" sets x "+reps+" reps "

            WorkoutImageLoader.loadExerciseImage(
                holder.image,
                "http://static.images.example/app_images/img_v5.0/"+imageFileName,
                mContext
            );
            // The click listener is replaced on every bind, so it always reports the position this
            // holder was last bound to.
            holder.holderView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mOnItemClickListener.setOnClickListener(
                        workoutExercisesList.get(position),
                        position
                    )
                }
            })
        }
        override fun getItemViewType(position: Int): Int {
            return position;
        }

    }
}
