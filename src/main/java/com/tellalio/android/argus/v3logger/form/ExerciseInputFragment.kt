/*
 * Builds the exercise logging form, with an exercise type picker, a duration field and a distance
 * field that all write into the shared model. The user profile is loaded when the view is created.
 * Its arrival in onRetrieved builds the distance field in the profile's units and replays any
 * preselected activity. Picking a type first checks calories setup, then opens a selection screen
 * whose result comes back through onActivityResult. The log button hands a cleared copy of the
 * model to the hosting LoggingActivity to start another entry.
 */
package com.tellalio.android.argus.v3logger.form

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.main_menu.SelectMovableActivity
import com.tellalio.android.argus.settings.CaloriesSettingsActivity
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.ExerciseModel
import com.tellalio.android.argus.v3logger.LogCategoryImpl
import com.tellalio.android.argus.v3logger.LoggingActivity

class ExerciseInputFragment : BaseInputFragment<ExerciseModel>(), UserProfileRetriever.UserRetrieveListener {

    /**
     * Set in onRetrieved before the distance field is built. The log button ignores clicks while
     * it is null.
     */
    private var profile: UserProfile? = null

    private lateinit var exercisesVh: RowViewHolder
    /**
     * Created only in onRetrieved, so code that can run before the profile arrives must check
     * isInitialized, as onActivitySelected does.
     */
    private lateinit var distanceViewHolder: RowViewHolder
    private lateinit var durationViewHolder: RowViewHolder

    companion object {
        /**
         * Request code matched in onActivityResult for the activity selection screen.
         */
        const val SELECT_ACTIVITY_CODE = 132

        fun newInstance(model: ExerciseModel) = ExerciseInputFragment().apply {
            arguments = BaseCategoryModelFragment.createStartingBundle(model)
        }
    }

    override fun isLogButtonShown(): Boolean {
        return true
    }

    /**
     * True only when an activity and a duration are set, the activity aggregates by distance, and
     * no distance has been entered yet. Every other case, an empty model included, gives false.
     */
    override fun isModePartiallyFilled(): Boolean {
        val activity = model.activity ?: return false
        if (model.durationInMinutes == null) return false
        return "distance".equals(model.activity?.aggregationQuantity) && model.distanceInKm == null
    }

    /**
     * Requires an activity and a duration. A distance is also required only when
     * aggregationQuantity is distance, so a duration-based activity is valid without one.
     */
    override fun isModelValid(): Boolean {
        val activity = model.activity ?: return false
        if (model.durationInMinutes == null) return false
        return when (model.activity?.aggregationQuantity) {
            "distance" -> {
                model.distanceInKm != null
            }
            else -> {
                true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initialize("activity", null, false)

        // The listener is this fragment, so the loaded profile arrives in onRetrieved. The
        // subscription is disposed when the fragment detaches.
        val retriever = UserProfileRetriever()
        retriever.setRetrieveListener(this)
        disposeOnDetach(retriever.retrieveFromProfileRepository())

        // Each tap fetches the current profile again. If calories setup is incomplete it opens
        // calories settings instead of the picker; otherwise the picker's result returns to
        // onActivityResult with SELECT_ACTIVITY_CODE.
        exercisesVh = addFormActionField("Exercise Type", "Add", Runnable {
            val userProfileRetriever = UserProfileRetriever()
            userProfileRetriever.setRetrieveListener(object : UserProfileRetriever.UserRetrieveListener {
                override fun onRetrieved(profile: UserProfile) {
                    if (!profile.isCaloriesSetupComplete()) {
                        val intent = Intent(activity, CaloriesSettingsActivity::class.java)
                        startActivity(intent)
                    } else {
                        SelectMovableActivity.startForResult(this@ExerciseInputFragment, SELECT_ACTIVITY_CODE)
                    }
                }
            })
            disposeOnDetach(userProfileRetriever.retrieveCurrentProfile())
        })

        // Starts a fresh exercise entry from a copy of the model with activity, distance and
        // duration cleared. It does nothing until onRetrieved has set profile.
        this.view!!.findViewById<Button>(R.id.logButton).setOnClickListener {
            val currentProfile = profile ?: return@setOnClickListener
            (activity as LoggingActivity).showCategory(LogCategoryImpl.EXERCISES, model.copy().apply {
                activity = null
                distanceInKm = null
                durationInMinutes = null
            }, currentProfile)
        }

        // Duration is built right away, unlike distance, which waits for the profile.
        setupDurationField()
    }

    override fun onRetrieved(userProfile: UserProfile?) {
        profile = userProfile!!
        setupDistanceField()
        // The distance row starts hidden unless the model already holds a distance. When an
        // activity is present, the next step's onActivitySelected overrides this by aggregation
        // type.
        distanceViewHolder.view.visibility = when (model.distanceInKm) {
            null -> View.GONE
            else -> View.VISIBLE
        }
        model.activity?.let { onActivitySelected(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // Only handled for RESULT_OK with this request code and a non-null activityDefinition
        // extra; anything else leaves the model unchanged.
        when (requestCode) {
            SELECT_ACTIVITY_CODE -> {
                if (data != null) {
                    val activity = data.getParcelableExtra<ActivityDefinition>("activityDefinition")
                    if (activity != null) {
                        // Clears the previous activity's values so they are not carried into the
                        // new one, and onActivitySelected then writes empty text into both fields.
                        model.durationInMinutes = null
                        model.distanceInKm = null
                        onActivitySelected(activity)
                    }
                }
            }

            else -> { /* nothing */ }
        }
    }

    private fun onActivitySelected(activity: ActivityDefinition) {
        model.activity = activity
        // For example, a title of RUNNING FAST is shown as Running fast.
        exercisesVh.actionLabel.text = activity.title.toLowerCase().capitalize()

        // The rows are touched only after the profile has built the distance field. Before that,
        // only the model and label change, and onRetrieved replays this call.
        if (::distanceViewHolder.isInitialized) {
            distanceViewHolder.view.visibility = when ("distance".equals(activity.aggregationQuantity)) {
                true -> View.VISIBLE
                else -> View.GONE
            }
            distanceViewHolder.itemValue.setText(model.distanceInKm?.toString() ?: "")
            durationViewHolder.itemValue.setText(model.durationInMinutes?.toString() ?: "")
        }
    }

    private fun setupDurationField() {
        if (::durationViewHolder.isInitialized) {
            // Removing the previous row keeps repeat calls from stacking duplicate fields.
            // setupDistanceField does the same, which matters because onRetrieved runs it on every
            // delivery.
            removeFormField(durationViewHolder)
        }

        durationViewHolder = addFormField("Duration", "min").also {
            // A null number clears the model value, and toInt drops any fraction, so 12.7 is
            // stored as 12 minutes.
            observeValueChanges(it) { _, number ->
                model.durationInMinutes = number?.toInt()
            }
            it.itemValue.setText(model.durationInMinutes?.toString() ?: "")
        }
    }

    private fun setupDistanceField() {
        if (::distanceViewHolder.isInitialized) {
            removeFormField(distanceViewHolder)
        }

        // The label is mi only for an IMPERIAL profile; METRIC, any other units value or a missing
        // profile give km.
        val units = (if (profile == null) "km"
        else when (profile!!.unitsOrDefault) {
            UnitsType.METRIC -> "km"
            UnitsType.IMPERIAL -> "mi"
            else -> "km"
        })

        distanceViewHolder = addFormField("Distance", units).also {
            observeValueChanges(it) { _, number ->
                model.distanceInKm = number?.toDouble()
            }
            it.itemValue.setText(model.distanceInKm?.toString() ?: "")
        }
    }

    override fun logButtonText(): String {
        return "ADD EXERCISE"
    }
}
