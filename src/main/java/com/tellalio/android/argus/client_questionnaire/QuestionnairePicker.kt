/*
 * Shows one questionnaire question whose answer is a date of birth, a weight or a height, picked
 * through a settings-style option that starts from the stored user profile. onViewCreated reads
 * the GlucoseQuestion from the arguments, shows its text and sets pickerKey, then asks
 * UserProfileRetriever for the profile. onRetrieved keeps the profile, and showUser adds the
 * option that pickerKey selects to the child fragment. While the fragment is resumed it listens
 * for option changes, copies each value into the profile and saves the profile through
 * TestProfileRepositoryImpl. The answer property later formats the profile's value as text, so for
 * the three known keys it needs onRetrieved to have run first.
 */
package com.tellalio.android.argus.client_questionnaire

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.GlucoseQuestion
import com.tellalio.android.argus.api.model.GlucoseQuestionAnswer
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.authentication.UserProfileRetriever.UserRetrieveListener
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.settings.SettingsFragment
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.ConvertersUtils
import com.tellalio.android.argus.utils.ViewUtils
import com.tellalio.android.argus.view.XMLTypefaceTextView
import java.text.SimpleDateFormat
import java.util.Date

class QuestionnairePicker : BaseQuestionnaireFragment(), OptionsFragment.OnOptionValueChangeListener, UserRetrieveListener {
    /**
     * Set only in onRetrieved and changed in place by onOptionValueChanged; being lateinit,
     * reading it before the retriever delivers a profile throws.
     */
    private lateinit var profile: UserProfile // Instance of user profile
    private var userProfileRetriever: UserProfileRetriever? = null
    /**
     * Created in showUser; onOptionValueLaunchUri delegates to it, so that method cannot run
     * before a profile has been shown.
     */
    private lateinit var settingsHelper: SettingsHelper
    /**
     * Empty until setUpUIData runs; "dob", "weight" and "height" choose the option in showUser and
     * the branch in answer, and any other value shows no option and gives a null answer.
     */
    private var pickerKey: String = ""
    /**
     * Set only when the user changes the weight option; answer reads profile.weight, and this
     * field only lets the missing-value check pass.
     */
    private var weight // weight of the user
            : Double? = null
    private var height // height of the user
            : Double? = null
    /**
     * Set with profile.birthday on a birthday change; like weight, it only lets the missing-value
     * check in answer pass.
     */
    private var dateOfBirth: Date? = null
    private lateinit var glucoseQuestion: GlucoseQuestion

    override fun onRetrieved(userProfile: UserProfile) {
        profile = userProfile
        showUser(userProfile)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frament_clientquestionnaire_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments come from newInstance; both non-null assertions throw if the fragment was
        // built another way.
        val d = arguments!!.getParcelable<GlucoseQuestion>(PLAN_DATA)!!
        // pickerKey has to be set before retrieval starts, because showUser reads it when the
        // profile arrives.
        setUpUIData(d)
        this.glucoseQuestion = d
        userProfileRetriever = UserProfileRetriever()
        userProfileRetriever!!.setRetrieveListener(this)
        userProfileRetriever!!.retrieveFromProfileRepository()
    }

    /**
     * Returns null and shows a toast when neither the local field nor the profile has a value;
     * otherwise the text is taken from the profile.
     */
    override val answer: GlucoseQuestionAnswer?
        get() {
            var answer: GlucoseQuestionAnswer? = null
            when (pickerKey) {
                "dob" -> {
                    if (dateOfBirth == null) {
                        if (profile.birthday == null) {
                            Toast.makeText(activity!!, "Please fill the value", Toast.LENGTH_LONG).show()
                            return answer
                        }
                    }
                    // Uses the default locale; for example, 5 March 1990 becomes "05-03-1990".
                    val format = SimpleDateFormat("dd-MM-yyyy")
                    val newDateString = format.format(profile.birthday)
                    answer = GlucoseQuestionAnswer(glucoseQuestion.id, emptyList(), newDateString)
                }
                "weight" -> {
                    if (weight == null) {
                        if (profile.weight == null) {
                            Toast.makeText(activity!!, "Please fill the value", Toast.LENGTH_LONG).show()
                            return answer
                        }
                    }
                    // Only one decimal place is kept
                    answer = GlucoseQuestionAnswer(glucoseQuestion.id, emptyList(), String.format("%.1f", profile.weight))
                }
                "height" -> {
                    if (height == null) {
                        if (profile.height == null) {
                            Toast.makeText(activity!!, "Please fill the value", Toast.LENGTH_LONG).show()
                            return answer
                        }
                    }
                    // Only one decimal place is kept
                    answer = GlucoseQuestionAnswer(glucoseQuestion.id, emptyList(), String.format("%.1f", profile.height))
                }
            }
            return answer
        }

    override fun onDestroy() {
        super.onDestroy()
        setOnOptionValueChangeListenerToFragments(null)
        // Drops the retriever reference so the fragment no longer holds it.
        userProfileRetriever = null
    }

    private fun setUpUIData(glucoseQuestion: GlucoseQuestion?) {
        if (glucoseQuestion != null) {
            // requireView needs the inflated view, which is why this runs from onViewCreated.
            val questionTextView = requireView().findViewById<View>(R.id.question) as XMLTypefaceTextView

            questionTextView.text = glucoseQuestion.question
            pickerKey = glucoseQuestion.pickerKey
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener is attached again on every resume, so value changes are only received while
        // the fragment is resumed.
        setOnOptionValueChangeListenerToFragments(this)
    }


    private fun setOnOptionValueChangeListenerToFragmentWithId(optionFragmentId: Int, listener: OptionsFragment.OnOptionValueChangeListener?) {
        // The cast fails if no fragment with this id is present or if it is not an
        // OptionsFragment.
        val optionsFragment = childFragmentManager.findFragmentById(optionFragmentId) as OptionsFragment
        optionsFragment.setOnOptionValueChangeListener(listener)

    }

    private fun setOnOptionValueChangeListenerToFragments(listener: OptionsFragment.OnOptionValueChangeListener?) {
        if (listener != null) {

            setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_questionnaire, listener)

        }
    }

    /**
     * Called when an option associated with the given `fragment` has changed its
     * value from the option's current state into the given [Object], `to`.
     *
     */
    override fun onOptionValueChanged(fragment: OptionsFragment, optionId: Int, from: Any?, to: Any) {
        if (optionId == 4) { // birthday option
            // Sets dateOfBirth too, so answer no longer reports a missing value.
            this.profile.birthday = to as Date
            this.dateOfBirth = to
        } else if (optionId == 3) { // height option
            val value = to as Number
            // A value equal to the stored height is not copied again, but the profile is still
            // saved below.
            if (value.toDouble() != this.profile.height) {
                this.profile.height=value.toDouble()
                this.height = value.toDouble()
            }
        } else if (optionId == OPTION_ID_PERSONAL_WEIGHT_CALORIES) {
            // Unlike height, the weight value is cast straight to Double, so any other number type
            // makes the cast fail.
            val value = to as Double
            if (value != this.profile.weight) {
                this.profile.weight = value
                this.weight = value
            }
        }
        // Runs for every change, including unchanged values and unknown option ids, and each time
        // it saves the whole profile.
        TestProfileRepositoryImpl.updateUser(profile)
    }

    /**
     * Called when a link associated with an option of `optionId` in the given `fragment` should be launched to the
     * given `launchUri`.
     *
     */
    override fun onOptionValueLaunchUri(fragment: OptionsFragment, optionId: Int, launchUri: Uri): Boolean {
        return settingsHelper.onOptionValueLaunchUri(fragment, optionId, launchUri)
    }

    /**
     * Shows the given `user` in the fragments and a settings widget.
     *
     */
    private fun showUser(user: UserProfile) {
        // When the activity is gone nothing is built, and settingsHelper stays uninitialized.
        if (ContextUtils.isGoneOrFinishing(activity)) {
            return
        }
        settingsHelper = SettingsHelper(user, activity!!)
        // This is the same child fragment id that setOnOptionValueChangeListenerToFragments looks
        // up as an OptionsFragment.
        val settingsFragment = childFragmentManager.findFragmentById(R.id.fragment_questionnaire) as SettingsFragment
        when (pickerKey) {
            "dob" -> {
                settingsHelper.addBirthDay(settingsFragment)
            }
            "weight" -> {
                addWeight(settingsFragment, user)
            }
            "height" -> {
                settingsHelper.addHeight(settingsFragment)
            }
        }
    }

    private fun addWeight(settingsFragment: SettingsFragment, profile: UserProfile) {
        // Used only as the initial displayed value when the profile has no weight; profile.weight
        // stays null, so answer still asks for a value until the user changes it.
        val defaultValue: Number = 68.05
        val number = profile.weight ?: defaultValue

        // The converter comes from the profile's units, so the option can show the value in those
        // units.
        val converter = ConvertersUtils.getWeightConverter(profile.unitsOrDefault)
        // The option id is the one onOptionValueChanged checks for weight, and the one-digit
        // fraction range matches the "%.1f" that answer uses.
        settingsFragment.addOptionWithNumberValueCalories(
                OPTION_ID_PERSONAL_WEIGHT_CALORIES,
                true,
                true,
                getString(R.string.activity_settings_option_weight_title),
                number.toDouble(),
                40.0, 0.0, 398.0,
                ViewUtils.fractionDigitsToFractionRange(1),
                null,
                converter,
                null,
                null,
                false)
    }

    companion object {
        /**
         * Bundle key shared by newInstance and onViewCreated.
         */
        private val PLAN_DATA = "Plan_Data"
        val OPTION_ID_PERSONAL_WEIGHT_CALORIES = 513

        /**
         * Puts the question into the arguments, where onViewCreated requires it to be.
         */
        fun newInstance(glucoseQuestion: GlucoseQuestion): QuestionnairePicker {
            val fragment = QuestionnairePicker()
            val bundle = Bundle()
            bundle.putParcelable(PLAN_DATA, glucoseQuestion)
            fragment.arguments = bundle
            return fragment
        }
    }

}
