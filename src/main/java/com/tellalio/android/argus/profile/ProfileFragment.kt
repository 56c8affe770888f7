/*
 * Shows the user's profile header and a list of shortcut rows that open goals, medication,
 * reminders, health record and lesson screens. The fragment inflates a data-bound layout and gets
 * a DiabetesCalendarViewModel in onCreateView, then wires that view model and starts the profile
 * fetch in onViewCreated. The fetch result comes back through onRetrieved, which fills in or hides
 * the header. Row clicks either start activities directly or go through the view model, whose
 * emitted events are subscribed here and open the matching activity. Both the fetch and the
 * subscriptions are passed to disposeOnDetach.
 */
package com.tellalio.android.argus.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.databinding.FragmentProfileBinding
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel
import com.tellalio.android.argus.diabetesCalendar.model.LesssonsBookDataItem
import com.tellalio.android.argus.lesson_book.LessonBookActivity
import com.tellalio.android.argus.profile.HealthRecord.HealthRecordActivity
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.v3logger.form.meds.goal.MedicineGoalListActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Registers itself as the listener for UserProfileRetriever, so onRetrieved is called with the
 * fetched profile.
 */
class ProfileFragment : DisposableFragment(), UserProfileRetriever.UserRetrieveListener {

    private lateinit var binding: FragmentProfileBinding
    private lateinit var viewModel: DiabetesCalendarViewModel

    companion object {

        /**
         * Uses an empty Bundle as arguments, so the fragment needs no caller-supplied data.
         */
        fun newInstance(): Fragment {
            val bundle = Bundle()
            val fragment = ProfileFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * A null user is ignored and the header is left in its current state.
     */
    override fun onRetrieved(user: UserProfile?) {
        if (user != null) {
            // The header is shown only when both a first name and a picture URI exist. The URI is
            // requested at the current pixel width of the profile_image view.
            if (user.firstName != null && user.getPictureUri(requireView().findViewById<CircleImageView>(R.id.profile_image).width) != null) {
                requireView().findViewById<LinearLayout>(R.id.profileView).visibility = View.VISIBLE
                // The display name is preferred. The first name is used only when the name is
                // null.
                if (user.name == null) {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.userprofile_name).text = user.firstName
                } else {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.userprofile_name).text = user.name
                }
                PicassoImageLoader.getInstance().load(user.getPictureUri(requireView().findViewById<CircleImageView>(R.id.profile_image).width)).into(requireView().findViewById<CircleImageView>(R.id.profile_image))
            } else {
                // With a missing first name or picture URI, the whole profileView block is removed
                // from the layout rather than shown half filled.
                requireView().findViewById<LinearLayout>(R.id.profileView).visibility = View.GONE
            }
        }
    }

    /**
     * The call returned by retrieveCurrentProfile is passed to disposeOnDetach. The result itself
     * arrives later through onRetrieved, not here.
     */
    private fun retrieveProfile() {
        val userProfileRetriever = UserProfileRetriever()
        userProfileRetriever.setRetrieveListener(this)
        val retrieveCurrentProfile = userProfileRetriever.retrieveCurrentProfile()
        disposeOnDetach(retrieveCurrentProfile)

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile, container, false)
        // The view model is scoped to this fragment, so it lives as long as the fragment and not
        // the hosting activity.
        viewModel = ViewModelProviders.of(this).get(DiabetesCalendarViewModel::class.java)
        return binding.root

    }

    /**
     * Every lookup here uses requireView, so this must run only after onCreateView has returned
     * the view. onViewCreated does this.
     */
    private fun setupViewModel(binding: FragmentProfileBinding, viewModel: DiabetesCalendarViewModel) {
        binding.viewModel = viewModel
        viewModel.init()
        requireView().findViewById<RelativeLayout>(R.id.goalLayout).setOnClickListener(View.OnClickListener {
            ProfileGoalsActivity.start(activity!!, 3)
        })
        // This click only notifies the view model. The actual navigation happens in the
        // startMedicineGoalListActivity subscription further down.
        requireView().findViewById<RelativeLayout>(R.id.medicationLayout).setOnClickListener(View.OnClickListener {
            viewModel.onMyMedicationClick()
        })
        requireView().findViewById<RelativeLayout>(R.id.reminderLayout).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.reminderLayout).setOnClickListener(View.OnClickListener {
            ReminderSettingsActivity.start(activity!!)
        })
        hideLayoutForGB()
        requireView().findViewById<RelativeLayout>(R.id.healthRecordLayout).setOnClickListener(View.OnClickListener {
            HealthRecordActivity.start(activity!!)
        })

                // The flag is declared outside the observer, so a true value from one emission of
                // lessonsBookData carries over to later emissions.
                var anyLessonCompleted = false
        viewModel.lessonsBookData.observe(this, Observer<List<LesssonsBookDataItem>> {

            // A single completed lesson in any book item is enough to set the flag.
            it.forEach {
                it.listLessonModel.forEach {
                    if (it.isCompleted()) {
                        anyLessonCompleted = true
                        return@forEach
                    }
                }
            }
            // The lesson row is only ever made visible here. Nothing in this method sets it back
            // to hidden.
            if (anyLessonCompleted) {
                requireView().findViewById<RelativeLayout>(R.id.lessonLayout).visibility = View.VISIBLE

            }

        })
        // The view model's navigation events are turned into activity starts. Errors go to
        // logOnError, and each subscription is passed to disposeOnDetach.
        disposeOnDetach(viewModel.startMedicineGoalListActivity.subscribe(
                { MedicineGoalListActivity.start(requireContext()) },
                logOnError)
        )
        disposeOnDetach(viewModel.startProfileGoalsActivityWithPage.subscribe(
                { goalPage: Int -> ProfileGoalsActivity.start(requireContext(), goalPage) },
                logOnError)
        )
        disposeOnDetach(viewModel.startProfileGoalsActivity.subscribe(
                { ProfileGoalsActivity.start(requireActivity()) },
                logOnError)
        )
        requireView().findViewById<RelativeLayout>(R.id.lessonLayout).setOnClickListener(View.OnClickListener {
            LessonBookActivity.start(activity!!)
        })

    }


    /**
     * Wiring comes before the profile fetch. By then binding and viewModel have been assigned in
     * onCreateView, and the view exists for requireView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewModel(binding, viewModel)
        retrieveProfile()
    }

    /**
     * Changes the health record row's visibility and the tools heading text depending on which
     * string the fixed label is compared against.
     */
    private fun hideLayoutForGB() {
        val xmlTypefaceTextView = binding.root.findViewById<XMLTypefaceTextView>(R.id.diabetesTools)
        // Build-flavor specific layout adjustments
        if ("CM" == "GB") {
            requireView().findViewById<RelativeLayout>(R.id.healthRecordLayout).visibility = View.VISIBLE
        }
        if ("CM" == "ihr") {
            xmlTypefaceTextView.text = getString(R.string.heart_health_tools)
            requireView().findViewById<RelativeLayout>(R.id.healthRecordLayout).visibility = View.GONE
        }
    }
}
