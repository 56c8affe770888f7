/*
 * Shows the past logged sets of one exercise. When the view is created it asks DisplayCheckinData
 * for all check-ins, and buildHistory filters and parses them in the callback. The result is then
 * posted to the main thread, where showHistory hides the loader and fills the list. Each check-in
 * keeps its exercises as an untyped property, so readExercises round-trips them through Jackson
 * JSON into LoggedExercise objects. onDestroyView drops pending posts, and showHistory returns
 * early once the view is gone.
 */
package com.tellalio.android.argus.exercise

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.check_ins.sync.DisplayCheckinData
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.utils.Log
import java.util.Date

/**
 * The history of one exercise: every workout check-in that logged it, newest first, with the sets
 * done that day.
 */
class ExerciseHistoryFragment : Fragment() {

    /** Receives the workout check-ins read from the check-in store. */
    interface GetCheckinListener {
        fun getResult(checkins: ArrayList<CheckIn>)
    }

    /** The logged entries of one exercise, one per workout that contained it. */
    class GetWorkoutHistoryCheckins(val exerciseId: Long, val entries: List<HistoryEntry>)

    /** The exercise as logged in one workout check-in. */
    class HistoryEntry(val timestamp: Long, val exercise: LoggedExercise)

    /**
     * Read from the arguments in onViewCreated; it is 0 when the arguments or the key are absent.
     */
    private var exerciseId: Long = 0
    /**
     * Posts results to the main looper, so view updates happen there whatever thread delivers the
     * check-ins.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_exercise_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        exerciseId = arguments?.getLong(EXERCISE_ID) ?: 0
        view.findViewById<RecyclerView>(R.id.exerciseHistoryList).layoutManager = LinearLayoutManager(context)
        setLoading(true)
        // buildHistory runs on whichever thread invokes the callback; only the view work is posted
        // through the handler.
        DisplayCheckinData.getAllCheckins(object : GetCheckinListener {
            override fun getResult(checkins: ArrayList<CheckIn>) {
                val history = buildHistory(exerciseId, checkins)
                handler.post { showHistory(history) }
            }
        })
    }

    override fun onDestroyView() {
        // Cancels a pending showHistory so it does not run after the view is torn down.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private fun setLoading(loading: Boolean) {
        // Uses a safe call, so this does nothing when there is no view.
        view?.findViewById<ProgressBar>(R.id.exerciseHistoryLoader)?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun showHistory(history: GetWorkoutHistoryCheckins) {
        // The view can be gone by the time the posted runnable runs, and then nothing is shown.
        val root = view ?: return
        setLoading(false)
        root.findViewById<TextView>(R.id.exerciseHistoryEmpty).visibility =
            if (history.entries.isEmpty()) View.VISIBLE else View.GONE
        // Each result gets a new adapter; an empty list shows the empty text and no rows.
        root.findViewById<RecyclerView>(R.id.exerciseHistoryList).adapter = HistoryAdapter(history.entries)
    }

    private class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.exerciseHistoryDate)
        val sets: TextView = view.findViewById(R.id.exerciseHistorySets)
    }

    private class HistoryAdapter(private val entries: List<HistoryEntry>) : RecyclerView.Adapter<HistoryViewHolder>() {

        /**
         * Rows are inflated unattached so that the RecyclerView adds them itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = HistoryViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_exercise_history, parent, false))

        override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
            val entry = entries[position]
            // The timestamp is read by Date as epoch milliseconds and formatted in the device's
            // medium date style.
            holder.date.text = DateFormat.getMediumDateFormat(holder.itemView.context).format(Date(entry.timestamp))
            holder.sets.text = describeSets(entry.exercise.loggedSeries)
        }

        override fun getItemCount() = entries.size
    }

    companion object {
        private const val EXERCISE_ID = "exercise_id"

        /**
         * Stores the id in the arguments bundle so it survives fragment recreation.
         */
        fun newInstance(exerciseId: Long): ExerciseHistoryFragment =
            ExerciseHistoryFragment().apply { arguments = bundleOf(EXERCISE_ID to exerciseId) }

        /**
         * One shared mapper that ignores unknown JSON properties, so extra fields in stored
         * exercises do not make parsing fail.
         */
        private val mapper: ObjectMapper = ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

        /**
         * Keeps the check-ins (not deleted) whose "exercises" list holds this exercise id, newest
         * first.
         */
        fun buildHistory(exerciseId: Long, checkins: List<CheckIn>): GetWorkoutHistoryCheckins {
            // Logged exercise ids are strings, so id 42 is matched against "42".
            val id = exerciseId.toString()
            // Example: two check-ins at timestamps 100 and 300 that both contain exercise "42"
            // give entries ordered [300, 100]. A deleted check-in, or one without "42", is
            // dropped, and only the first matching exercise per check-in is kept.
            val entries = checkins
                .filter { !it.isDeleted && it.containsProperty("exercises") }
                .mapNotNull { checkin ->
                    readExercises(checkin).firstOrNull { it.id == id }?.let { HistoryEntry(checkin.timeStamp, it) }
                }
                .sortedByDescending { it.timestamp }
            return GetWorkoutHistoryCheckins(exerciseId, entries)
        }

        private fun readExercises(checkin: CheckIn): List<LoggedExercise> = try {
            // Serializes the stored property back to JSON and reads it as a typed list, which
            // turns plain maps into LoggedExercise objects.
            val json = mapper.writeValueAsString(checkin.getProperty("exercises"))
            mapper.readValue(json, object : TypeReference<ArrayList<LoggedExercise>>() {})
        } catch (e: Exception) {
            Log.e("ExerciseHistoryFragment", "Unreadable exercises in check-in", e)
            // Any failure counts as no exercises, so one unreadable check-in is skipped and the
            // rest still show.
            emptyList()
        }

        /** One line per logged set, e.g. "1. 50.0 x 10". */
        fun describeSets(series: List<LoggedSeries>): String =
            series.filter { it.isLog }.mapIndexed { index, set ->
                val parts = listOfNotNull(
                    set.weight?.toString(),
                    set.reps?.let { "$it reps" },
                    set.duration?.let { "$it s" })
                "${index + 1}. ${parts.joinToString(" x ")}"
            }.joinToString("\n")
    }
}
