/*
 * Shows one day of a workout plan: a collapsing toolbar with a title and a header image, a list
 * built from the workout's circuits, and a button that starts the workout player. The companion's
 * start functions put the workout on the intent, and onCreate reads it before any view setup uses
 * it. setupRecycler flattens the circuits into header, exercise and footer rows, and the start
 * button walks the same circuits to collect equipment. A local broadcast receiver is registered in
 * onCreate and removed in onDestroy; it closes the screen when a video workout is requested.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.BuildConfig
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity
import com.tellalio.android.argus.new_workoutplayer.StartWorkoutActivity
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.CalendarWorkoutDetailAdapter
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.ExerciseItem
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.FooterItem
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.HeaderItem
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.ListHeaderItem
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.ListItem
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson
import java.util.Locale
import java.util.Random
import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout

class CalendarWorkoutDetailActivity : BaseFragmentActivity() {

    /**
     * Assigned in onCreate from the intent extra. Every other method reads it, so none of them may
     * run before that assignment.
     */
    lateinit var workout: WorkoutDayJson

    /**
     * Closes this screen on the "video_workout_requested" local broadcast. The filter registered
     * in onCreate admits only that action, and the action check inside repeats the test.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if ("video_workout_requested" == intent.action) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the extra is missing, so the activity must be launched through start
        // or startForResult, which store the workout under this key.
        workout = intent.extras?.getSerializable(WORKOUT_JSON_INTENT_EXTRA_NAME) as WorkoutDayJson
        setContentView(R.layout.activity_workout_plan_v2_workout_detail)

        // These calls come after setContentView because each looks views up by id, and all of them
        // read workout.
        setupRecycler()
        initBackArrow()
        updateCollapseToolbar()

        findViewById<AppCompatButton>(R.id.customWorkoutStartButton).setOnClickListener {
            val requiredEquipment: MutableList<String> = mutableListOf()

            val dataSource: ExercisesDataSource = ExercisesDataSourceImpl(assets)
            workout.circuits.forEach { circuit ->
                circuit.exercises.forEach { exercise ->
                    dataSource.selectById(exercise.exerciseID.toLong())?.selectEquipmentCategories()?.forEach { equipment ->
                        val category = equipment.value ?: ""
                        if (category != "bodyweight") {
                            requiredEquipment.add(category)
                        }
                    }
                }
            }

            // distinct keeps the first occurrence of each value in order, so categories [dumbbell,
            // mat, dumbbell] reach the player as [dumbbell, mat].
            StartWorkoutActivity.start(this,
                    ArrayList(requiredEquipment.distinct()),
                    workout)
        }
        // Paired with the unregister call in onDestroy, so the receiver lives exactly as long as
        // this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("video_workout_requested"))
    }

    private fun updateCollapseToolbar() {
        var weekNumberText: String
        var dayCategoryText: String

        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).title =
                "WEEK ${1}, ARMS"

        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setExpandedTitleColor(
                ContextCompat.getColor(this, R.color.white))
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setExpandedTitleTextAppearance(R.style.WorkoutPlanDetailTitleAppearance)
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).setCollapsedTitleTextColor(
                ContextCompat.getColor(this, R.color.white))

        // The `!!` throws if workoutCategory is null. Example: weekNumber 3 with category "Full
        // Body" gives "WEEK 3" and "FULL BODY". A null weekNumber shows "WEEK 1" here, but the
        // check below treats null as 0 and replaces it with the name.
        weekNumberText = "WEEK ${workout.weekNumber ?: 1}"
        dayCategoryText = workout.workoutCategory!!.uppercase(Locale.getDefault())
        // Workouts without a week number show their name only
        if ((workout.weekNumber ?: 0) < 1) {
            weekNumberText = workout.workoutName?.uppercase(Locale.getDefault()) ?: ""
            dayCategoryText = ""
        }
        // Any non-empty category is appended after a comma, as in "WEEK 3, FULL BODY". When the
        // category is empty, which is the no-week case, the title is the week text or the workout
        // name alone.
        if (dayCategoryText.length > 6)
            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).title =
                    "$weekNumberText, $dayCategoryText"
        else if (dayCategoryText.isNotEmpty())
            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).title =
                    "$weekNumberText, ${dayCategoryText}"
        else
            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).title =
                    "$weekNumberText"
        // nextInt(4) + 1 yields a value from 1 to 4, which selects one of the numbered preview
        // images.
        var randomNumber = Random().nextInt(4) + 1
        if (randomNumber > 5) randomNumber = 0
        // The category is lowercased and its spaces become underscores. For example, "Full Body"
        // with number 2 loads ".../workout_preview_thumb/full_body_2.jpg" from the API server.
        PicassoImageLoader.cancelCurrentLoadNewImageWithoutFit(
                "${BuildConfig.API_SERVER}assets/fb/workout_plans_v2_thumbs/workout_preview_thumb/${workout.workoutCategory!!.lowercase(Locale.getDefault()).replace(
                        " ", "_")}_$randomNumber${".jpg"}",
                findViewById(R.id.collapsing_toolbar_image_view))
    }

    /**
     * Returns the workout's own calorie count when it is positive. Otherwise it returns a fixed
     * figure for durations of exactly 1200, 1800 or 2400 seconds, and "0" for any other duration.
     * For example, 1500 seconds with no calories gives "0".
     */
    private fun getCalories(duration: Int): String {
        var text = "0"

        if ((workout.calories ?: 0) > 0) {
            text = (workout.calories ?: 0).toString()
        } else if (duration == 1200) { //20 min
            text = "118"
        } else if (duration == 1800) { //30
            text = "176"
        } else if (duration == 2400) {   //40
            text = "235"
        }

        return text
    }

    /**
     * Builds the flat row list the adapter renders. It starts with one summary header, followed by
     * a set header, the exercise rows and a rest footer for each circuit that is kept.
     */
    private fun setupRecycler() {
        val exerciseDataSource: ExercisesDataSource = ExercisesDataSourceImpl(assets)
        val list: MutableList<ListItem> = mutableListOf()

        //header
        val header = ListHeaderItem()
        // Integer division of seconds, so 1250 seconds shows as "20" minutes.
        header.duration = (workout.duration() / 60).toString()
        header.calories = getCalories(workout.duration())
        list.add(header)

        // Circuits whose name starts with "w", in either case, are left out of the list together
        // with all their exercises. A null circuit name throws.
        workout.circuits.forEach { circuit ->
            if (!circuit.circuitName!!.lowercase(Locale.getDefault()).startsWith("w")) {

                //set header
                val header = HeaderItem()
                header.text = "${circuit.sets} sets"
                list.add(header)

                //circuit exercises
                circuit.exercises.forEach { exercise ->
                    val item = ExerciseItem()
                    item.exercise = exercise
                    list.add(item)
                }

                //footer
                val footer = FooterItem()
                // A null rest counts as "0". The string is parsed through DateUtils.tryParseFloat
                // and formatted as minutes and seconds, so a rest of "90" becomes "Rest 1:30".
                footer.text = "Rest ${formatRest(DateUtils.tryParseFloat(circuit.rest
                        ?: "0").toDouble())}"
                list.add(footer)
            }
        }

        // The adapter also receives the exercise data source. The lambda passed last opens
        // ExerciseDetailsActivity for an exercise's id whenever the adapter invokes it.
        val adapter = CalendarWorkoutDetailAdapter(
                list,
                this,
                exerciseDataSource,
                { exercise -> ExerciseDetailsActivity.start(this, exercise.exerciseID.toLong()) }
        )

        findViewById<RecyclerView>(R.id.detail__recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.detail__recycler_view).addItemDecoration(object : RecyclerView.ItemDecoration() {})
        findViewById<RecyclerView>(R.id.detail__recycler_view).adapter = adapter
    }


    /**
     * Gives the toolbar a back arrow whose tap only finishes this activity, with no result set.
     */
    fun initBackArrow() {
        findViewById<Toolbar>(R.id.collapsing_toolbar).setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        findViewById<Toolbar>(R.id.collapsing_toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * The fraction of a second is truncated and minutes are not padded. So 90.0 gives "1:30", 45.5
     * gives "0:45", and 600.0 gives "10:00".
     */
    private fun formatRest(seconds: Double): String {
        val mins = Math.floor(seconds / 60).toInt()
        val secs = (seconds % 60).toInt()

        return String.format("%01d:%02d", mins, secs)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, so a broadcast arriving after this point no longer
        // reaches the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    companion object {
        /**
         * The same key is used to write the extra in createLaunchingIntent and to read it in
         * onCreate.
         */
        private const val WORKOUT_JSON_INTENT_EXTRA_NAME = "workout_json"

        /**
         * Starts new instance of [CalendarWorkoutDetailActivity]
         *
         * @param context                 context
         * @param workout                 workout to be played
         * @param intentFlags             0..many optional intent flags (see [Intent] for flags
         * that starts with FLAG_)
         */
        fun start(context: Context, workout: WorkoutDayJson, vararg intentFlags: Int) {
            val launchingIntent: Intent = createLaunchingIntent(context, workout, intentFlags)
            context.startActivity(launchingIntent)
        }


        /**
         * Starts new instance of [CalendarWorkoutDetailActivity]
         *
         * @param fragment         fragment that will handle the result
         * @param workout                 workout to be played
         * @param intentFlags             0..many optional intent flags (see [Intent] for flags
         * that starts with FLAG_)
         */
        fun startForResult(fragment: Fragment, workout: WorkoutDayJson,
                           vararg intentFlags: Int) {
            val launchingIntent: Intent = createLaunchingIntent(fragment.requireContext(),
                    workout,
                    intentFlags)
            // The request code is always 0, so the fragment's onActivityResult sees results from
            // this screen under code 0.
            fragment.startActivityForResult(launchingIntent, 0)
        }


        /**
         * Creates new intent that can be used to launch [CalendarWorkoutDetailActivity]
         *
         * @param context             context
         * @param workout             workout to be played
         * @param intentFlags         0..many optional intent flags (see [Intent] for flags
         * that starts with FLAG_)
         * @return new intent that can be used to launch [CalendarWorkoutDetailActivity]
         */
        private fun createLaunchingIntent(context: Context,
                                          workout: WorkoutDayJson,
                                          intentFlags: IntArray): Intent {
            val result = Intent(context, CalendarWorkoutDetailActivity::class.java)
            // The workout is stored as a Serializable extra, matching the getSerializable read in
            // onCreate. Each flag is OR-ed in, and an empty flag array leaves the intent's flags
            // unchanged.
            result.putExtra(WORKOUT_JSON_INTENT_EXTRA_NAME, workout)
            for (flag in intentFlags) {
                result.addFlags(flag)
            }
            return result
        }
    }
}
