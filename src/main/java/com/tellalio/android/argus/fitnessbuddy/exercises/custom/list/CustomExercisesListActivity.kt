/*
 * Shows the user's custom exercises as the View half of a presenter pairing. onCreate reads the
 * add-to-workout flag from the launching intent, builds a presenter around a full repository and a
 * disk-only one, and asks for data; the presenter answers through showExercises, setLoadingVisible
 * and setNoExercisesVisible. onResume then asks again for disk-only data, so every return to the
 * screen reloads the list. onDestroy detaches the presenter, so results that arrive later go to a
 * no-op view instead.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.list

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.common.ToolbarActivity
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercises
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage.CustomExercisesDiskStorage
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage.CustomExercisesNetworkStorage
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage.CustomExercisesRepository
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.softwarehut.shrepository.domain.repository.SourcedRepository
import com.softwarehut.shrepository.domain.storage.EmptyWebReactiveStorage

class CustomExercisesListActivity : ToolbarActivity(), CustomExercisesListContract.View {

    companion object {

        private const val ADD_EXERCISE_TO_WORKOUT = "add_exercise_to_workout"

        /**
         * The flag defaults to false and travels as a boolean extra under ADD_EXERCISE_TO_WORKOUT,
         * which onCreate reads back.
         */
        fun start(context: Context, addExerciseToWorkout: Boolean = false) {
            val intent = Intent(context, CustomExercisesListActivity::class.java)
            intent.putExtra(ADD_EXERCISE_TO_WORKOUT, addExerciseToWorkout)
            context.startActivity(intent)
        }
    }

    private lateinit var presenter: CustomExercisesListContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_exercises_list)
        // A missing extras bundle or a missing key both give false.
        val addExerciseToWorkout = intent?.extras?.getBoolean(ADD_EXERCISE_TO_WORKOUT) ?: false
        presenter = CustomExercisesListPresenter(this, createRepository(), createLocalRepository())
        // The flag is set before any data request because showExercises reads it from the
        // presenter when it builds the adapter.
        presenter.addExerciseToWorkout = addExerciseToWorkout
        // Turns the spinner on, hides the empty state and subscribes to the logging subjects that
        // finish this activity.
        presenter.onViewReady()

        setupActionBar("")
        val tintDrawableHelper = TintDrawableHelper(this)
        val drawableColor = ContextCompat.getColor(this, R.color.fitnessbuddy_main_text_color)
        // The back arrow gets one colour, the same value passed for each colour argument, with
        // SRC_IN blending.
        val drawable = tintDrawableHelper.getToolbarDrawable(
                drawableColor,
                drawableColor,
                drawableColor,
                R.drawable.abc_ic_ab_back_material, PorterDuff.Mode.SRC_IN)
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = drawable

        findViewById<View>(R.id.item_exercise_create_exercise).setOnClickListener {
            CustomExerciseActivity.startForNewExercise(this)
        }

        val view = findViewById<XMLTypefaceTextView>(R.id.text)
        // toUpperCase() with no argument uses the device's default locale.
        view.text = getString(R.string.fb_custom_exercises_title_add).toUpperCase()
        // On first launch, onResume runs right after this and starts a second, disk-only load.
        // Each load calls showExercises on success, so whichever finishes last sets the list.
        presenter.requestData()
    }

    override fun onResume() {
        super.onResume()
        presenter.requestData(true)
    }

    /**
     * Pairs disk storage with network storage; requestData(false) restores through this one.
     */
    private fun createRepository(): CustomExercisesRepository {
        return CustomExercisesRepository(
            SourcedRepository<CustomExercises>(
                CustomExercisesDiskStorage(),
                CustomExercisesNetworkStorage()
            )
        )
    }

    /**
     * Uses the same disk storage but an empty web storage, so restore works from local data only;
     * requestData(true) uses this one.
     */
    private fun createLocalRepository(): CustomExercisesRepository {
        return CustomExercisesRepository(
            SourcedRepository<CustomExercises>(
                CustomExercisesDiskStorage(),
                EmptyWebReactiveStorage()
            )
        )
    }

    override fun showExercises(exercises: List<CustomExercise>) {
        val recyclerView = findViewById<RecyclerView>(R.id.exercisesList)
        // Each call installs a new layout manager and a new adapter, so the list is rebuilt from
        // scratch rather than updated in place.
        recyclerView.layoutManager = LinearLayoutManager(this)

        val addExerciseToWorkout = presenter.addExerciseToWorkout
        val adapter = CustomExercisesAdapter(
            exercises,
            this,
            addExerciseToWorkout
        )
        findViewById<RecyclerView>(R.id.exercisesList).adapter = adapter
        adapter.notifyDataSetChanged()
    }

    override fun setLoadingVisible(visible: Boolean) {
        findViewById<FrameLayout>(R.id.full_screen_progress).run {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun setNoExercisesVisible(visible: Boolean) {
        // This text view is hidden in every case; the empty state is shown through
        // emptyTextMessage instead.
        findViewById<TextView>(R.id.customExercisesListNoExercises).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.emptyTextMessage).run {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
        if (visible) {
            findViewById<XMLTypefaceTextView>(R.id.dumbelText).text =
                    getString(R.string.tap_the_plus_button_to_create_an_exercise)
        }
    }

    override fun onDestroy() {
        // Detaching first disposes the presenter's subscriptions while the views still exist.
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * Four distinct integer codes, 0 to 3, kept as compile-time constants.
     */
    class MenuActions {
        companion object {
            const val ADD_TO_WORKOUT_ACTION = 0
            const val CHANGE_FAVORITE_STATUS_ACTION = 1
            const val EXERCISE_HISTORY_ACTION = 2
            const val EXERCISE_GRAPH_ACTION = 3
        }
    }
}
