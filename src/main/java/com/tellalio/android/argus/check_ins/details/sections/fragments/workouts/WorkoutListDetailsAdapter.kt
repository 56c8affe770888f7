/*
 * Shows a list of logged exercises in a RecyclerView, one row per exercise with its name, an image
 * and a text block listing its sets. onCreateViewHolder inflates each row into an
 * ExercisesViewHolder, and onBindViewHolder hands that holder to bindExerciseData.
 * bindExerciseData walks the exercise's non-draft series through populateLoggedExerciseSeries,
 * which appends numbered set lines to one SpannableStringBuilder and passes a running set counter
 * along. It then loads the image and wires the row click to the OnClickListener given at
 * construction. The no-argument constructor sets none of the lateinit fields, so counting and
 * binding need the four-argument constructor.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments.workouts

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.LeadingMarginSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.ExerciseImageUrlGenerator
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

import java.text.NumberFormat

class WorkoutListDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private lateinit var mLoggedExerciseList: List<LoggedExerciseAccess>
    internal var nf = NumberFormat.getInstance()
    private lateinit var mUserProfile: UserProfile
    lateinit var mContext: Context
    var count:Int = 0
    private lateinit var mOnItemClickListener: OnClickListener
    /**
     * Used only by loadImage, to look up stored custom exercises by remote id.
     */
    private val dao = CustomDBExerciseDAO.Default()
    /**
     * Called when a row is tapped, with the exercise bound to that row and its adapter position.
     */
    interface OnClickListener {
        fun setOnClickListener(workoutDataModel: LoggedExerciseAccess,position: Int)
    }


    /**
     * The list, profile and listener are stored as given; mContext is also used to inflate rows
     * and to resolve strings and dimensions.
     */
    constructor(context: Context,workoutExercisesList : List<LoggedExerciseAccess>,userprofile: UserProfile,clickListener: OnClickListener){
        mContext = context
        mLoggedExerciseList  = workoutExercisesList
        mUserProfile = userprofile
        mOnItemClickListener = clickListener

    }
    constructor() : super() {

    }

    /**
     * The cast to ExercisesViewHolder holds because onCreateViewHolder creates no other holder
     * type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (mLoggedExerciseList[position] != null) {
            val holder = holder as ExercisesViewHolder
            bindExerciseData(holder, mLoggedExerciseList[position], position)

        }

    }
    /**
     * attachToRoot is false because RecyclerView attaches the returned row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.listview_workout_detail, parent, false)
        return ExercisesViewHolder(view)


    }

    override fun getItemCount(): Int {
        return mLoggedExerciseList.size
    }

    /**
     * Fills one row: the name, the "exercises logged" header, the set lines, the image and the
     * click handler, in that order.
     */
    private fun bindExerciseData(holder: ExercisesViewHolder, loggedSeriesExercise: LoggedExerciseAccess, position: Int) {
        holder.mExerciseName.text = loggedSeriesExercise.name
        holder.mExerciseLogged.text = mContext.resources.getString(R.string.exercises_logged)
        //set visibility of exercise logged
        if(position == 0) {
            holder.mExerciseLogged.visibility = View.VISIBLE
        }else{
            holder.mExerciseLogged.visibility = View.GONE
        }
        val loggedSeries = loggedSeriesExercise.loggedSeries
        val loggedSeriesBuilder = SpannableStringBuilder()
        loggedSeriesBuilder.clear()

        // Starting at 0 means the first shown set gets no leading newline and is numbered 1; for
        // series [draft, weight+reps, weight only] the draft is skipped, then "Set 1: …" and
        // "\nSet 2: …" are appended.
        var counter = 0
        nf.minimumFractionDigits = 0
        var i = 0
        val len = loggedSeries.size
        // The counter follows the count of sets actually shown, so draft series are skipped and
        // set numbers and the leading newline follow the shown sets.
        while (i < len) {
            val series = loggedSeries[i]
            if (!series.isDraft) {
                counter = populateLoggedExerciseSeries(mContext, series, loggedSeriesBuilder, counter)
            }
            i++
        }

        // The built text replaces whatever the TextView showed before.
        holder.mSets.setText(loggedSeriesBuilder)
        loadImage(loggedSeriesExercise, holder)

        // The lambda captures this row's exercise and the position at bind time.
        holder.holderView.setOnClickListener { mOnItemClickListener.setOnClickListener(loggedSeriesExercise, position) }
    }

    /**
     * Custom exercises take their image URL from the stored row with the matching remote id, and
     * nothing is loaded when the id, the row or its imgUrl is null. Other exercises get a URL
     * built from the exercise name.
     */
    private fun loadImage(loggedSeriesExercise: LoggedExerciseAccess, holder: ExercisesViewHolder) {
        val exerciseData: CustomDBExercise?
        if (loggedSeriesExercise.isCustom) {
            if (loggedSeriesExercise.exercise_remoteid != null) {
                exerciseData = dao.selectByRemoteId(loggedSeriesExercise.exercise_remoteid!!)
                if (exerciseData != null && exerciseData.imgUrl != null) {
                    WorkoutImageLoader.loadExerciseImage(holder.image, exerciseData.imgUrl, mContext)
                }
            }

        } else {
            val url = ExerciseImageUrlGenerator.buildImageUrl(loggedSeriesExercise.name)
            WorkoutImageLoader.loadExerciseImage(holder.image, url, mContext)
        }
    }
    /**
     * Both the first line and every following line of the note are indented by the
     * margin_text_value dimension, so wrapped note text stays aligned under the set line.
     */
    private fun createIndentedText(text: String): SpannableString {
        val result = SpannableString(text)
        val indentation = mContext.resources.getDimensionPixelOffset(R.dimen.margin_text_value)
        val bulletRadius = mContext.resources.getDimensionPixelOffset(R.dimen.margin_text_value)
        result.setSpan(LeadingMarginSpan.Standard(indentation, bulletRadius),
                0, text.length, 0)
        return result
    }

    /**
     * Each branch below that matches appends its own "Set n:" line and bumps the local counter.
     * A series with reps, weight and duration is shown by the first branch only. The final
     * counter is returned so the caller can continue numbering from it.
     */
    private fun populateLoggedExerciseSeries(context: Context, loggedSeries: LoggedSeries, sb: SpannableStringBuilder, counter: Int): Int {
        var counter = counter

        // Formatters are created anew on each call, once per shown series.
        val durationFormatter = DurationFormatter()
        val standardUnitsFormatter = WeightFormatter(UnitsType.DEFAULT)
        standardUnitsFormatter.setRelativeUnitsHeight(1.0f)
        standardUnitsFormatter.setPreciseFormat(true)
        var unitsFormatter = standardUnitsFormatter
        // With a profile set, weights are formatted in the profile's units by a new formatter; the
        // relative-height and precise settings made on the standard formatter are not applied to
        // it.
        if (mUserProfile != null) {
            unitsFormatter = WeightFormatter(mUserProfile.unitsOrDefault)
        }

        var value: CharSequence?

        if (loggedSeries.reps != null && loggedSeries.weight != null) {
            value = unitsFormatter.format(loggedSeries.weight, false)

            val repsText = loggedSeries.reps.toString() + " reps"
            if (counter > 0) {
                sb.append("\n")

            }
            counter = counter + 1
            sb.append(context.getString(R.string.set)+" "+counter+": ")
            sb.append(value)
            sb.append(" x ")
            sb.append(repsText)

            if (!TextUtils.isEmpty(loggedSeries.notes)) {
                sb.append("\n")

                // Notes sit on their own line after the set, indented by createIndentedText.
                sb.append(createIndentedText(loggedSeries.notes ?: ""))

            }

        }

        // Weight alone, with no reps and no duration, prints just "Set n: <weight>".
        if (loggedSeries.duration == null && loggedSeries.reps == null && loggedSeries.weight != null) {
            value = unitsFormatter.format(loggedSeries.weight, false)
            if (counter > 0) {
                sb.append("\n")

            }
            counter = counter + 1
            sb.append(context.getString(R.string.set)+" "+counter+": ")
            sb.append(value)

            if (!TextUtils.isEmpty(loggedSeries.notes)) {
                sb.append("\n")
                sb.append(createIndentedText(loggedSeries.notes ?: ""))
            }
        }

        // Weight with duration and no reps prints "Set n: <weight> x <duration> <label>".
        if (loggedSeries.duration != null && loggedSeries.weight != null && loggedSeries.reps == null) {
            value = unitsFormatter.format(loggedSeries.weight, false)
            val duration = loggedSeries.duration

            if (counter > 0) {
                sb.append("\n")

            }
            counter = counter + 1

            sb.append(context.getString(R.string.set)+" "+counter+": ")
            sb.append(value)
            sb.append(" x ")
            if (duration != null) {
                // A duration of 61 or more gets the duration_minutes label, and 60 or less gets
                // secs; the number itself comes from DurationFormatter either way.
                if (duration > 60) {
                    sb.append(durationFormatter.format(duration, null)).append(" " + context.getString(R.string.duration_minutes))
                } else {
                    sb.append(durationFormatter.format(duration, null)).append(" " + context.getString(R.string.secs))
                }
            }

            if (!TextUtils.isEmpty(loggedSeries.notes)) {
                sb.append("\n")
                sb.append(createIndentedText(loggedSeries.notes ?: ""))
            }

        }
        // Without weight, reps and duration are shown as separate sets. A series with 10 reps and
        // a duration, starting at counter 0, appends "Set 1: 10 reps" and then "\nSet 2: …",
        // returns 2, and repeats its notes under both lines.
        if (loggedSeries.weight == null) {
            if (loggedSeries.reps != null) {
                val repsText = loggedSeries.reps.toString() + " reps"
                if (counter > 0) {
                    sb.append("\n")

                }
                counter = counter + 1
                sb.append(context.getString(R.string.set)+" "+counter+": ")
                sb.append(repsText)

                if (!TextUtils.isEmpty(loggedSeries.notes)) {
                    sb.append("\n")
                    sb.append(createIndentedText(loggedSeries.notes ?: ""))

                }
            }
            if (loggedSeries.duration != null) {
                val duration = loggedSeries.duration
                if (counter > 0) {
                    sb.append("\n")

                }
                counter = counter + 1
                sb.append(context.getString(R.string.set)+" "+counter+": ")
                if (duration != null) {
                    if (duration > 60) {
                        sb.append(durationFormatter.format(duration, null)).append(" " + context.getString(R.string.duration_minutes))
                    } else {
                        sb.append(durationFormatter.format(duration, null)).append(" " + context.getString(R.string.secs))
                    }
                }

                if (!TextUtils.isEmpty(loggedSeries.notes)) {
                    sb.append("\n")
                    sb.append(createIndentedText(loggedSeries.notes ?: ""))

                }
            }
        }
        // A series that matches no branch (no weight, reps or duration) appends nothing and
        // returns the counter unchanged.
        return counter
    }

    /**
     * Returning the position makes every row its own view type, so a holder is never reused for a
     * different position; onCreateViewHolder ignores the type and inflates the same layout for
     * all.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Looks up the row's child views once when the row is inflated, so binding does not search the
     * view tree again.
     */
    class ExercisesViewHolder(mView: View ) : RecyclerView.ViewHolder(mView) {
         var holderView: View
         var mExerciseName : TextView
         var image: ImageView
         var mSets:TextView
         var mExerciseLogged: TextView
         var mNotes: TextView

        init {
            holderView  = mView
            mExerciseName             = mView.findViewById(R.id.exercise_name) as TextView
            image                   = mView.findViewById(R.id.cell_exercise_icon_image) as ImageView
            mSets                   = mView.findViewById(R.id.sets) as TextView
            mExerciseLogged     = mView.findViewById(R.id.exercise_logged) as TextView

            mNotes                  = mView.findViewById(R.id.notes) as TextView
        }

    }
}
