/*
 * Collects a user's name, birthday and gender on the first workout-plan onboarding screen, then
 * saves them before moving on to the goals screen. onViewCreated starts the CleverTap logger and
 * subscribes to the stored profile. When the profile arrives, it is kept in userProfile and its
 * values are shown; only after that are the click listeners wired, so onClick never runs before
 * userProfile is set. The birthday is held as three text labels (short month name, day, year),
 * which the spinner date picker, showUserData and the continue handler all write or read. On
 * continue, the labels are parsed back into a GMT date, premium and profile events are logged, the
 * profile is written back to TestProfileRepositoryImpl and the host activity swaps in
 * WPGoalsScreenFragment.
 */
package com.tellalio.android.argus.workoutplans.onboardings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.api.model.Gender
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.ViewUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class WelcomeScreenFragment : DisposableFragment(), DatePickerDialog.OnDateSetListener, View.OnClickListener {
    /**
     * Assigned only inside the profile subscription in onViewCreated. The gender, name and
     * birthday are changed on it in place before it is written back on continue.
     */
    lateinit var userProfile: UserProfile

    /**
     * Created in logCleverTapEvents before the profile subscription starts, so it already exists
     * when any click handler logs to it.
     */
    lateinit var cleverTapEventsHelper: CleverTapEventsLogger

    companion object {
        /**
         * Customer type sent with the basic profile event. It stays Free unless the premium status
         * reports isPremium.
         */
        private const val FREE_CUSTOMER_TYPE = "Free"
        private const val PREMIUM_CUSTOMER_TYPE = "Premium"

        /**
         * Takes no arguments; all screen state comes from the profile repository in onViewCreated.
         */
        fun newInstance(): WelcomeScreenFragment {
            return WelcomeScreenFragment()
        }
    }


    /**
     * Callback from the spinner picker. monthOfYear is zero-based and indexes the default-locale
     * short month names, so 2 gives "Mar" in an English locale. The three labels it fills are the
     * same ones the continue handler later parses.
     */
    override fun onDateSet(datePicker: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val symbols = DateFormatSymbols()
        val months = symbols.shortMonths
        requireView().findViewById<TextView>(R.id.monthValue).text = months[monthOfYear]
        requireView().findViewById<TextView>(R.id.dayValue).text = dayOfMonth.toString()
        requireView().findViewById<TextView>(R.id.yearValue).text = year.toString()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The view is not attached to the container here; the returned view is added by the
        // fragment machinery.
        return inflater.inflate(R.layout.fragment_workoutplans_welcome_screen, container, false)
    }

    /**
     * A single listener serves every clickable view and dispatches on the view id. The two gender
     * branches set userProfile.gender and call onViewSelected with the male and female argument
     * roles swapped.
     */
    override fun onClick(clickedView: View) {
        when (clickedView.id) {
            R.id.monthView, R.id.dayView, R.id.yearView,
            R.id.monthValue, R.id.dayValue, R.id.yearValue ->
                calendarView()
            R.id.femaleIcon, R.id.femaleLayoutView -> {
                // User selected female
                userProfile.gender = Gender.FEMALE
                onViewSelected(
                        requireView().findViewById<CenteredCustomFontView>(R.id.femaleIcon),
                        requireView().findViewById<CenteredCustomFontView>(R.id.maleIcon),
                        requireView().findViewById<RelativeLayout>(R.id.femaleLayoutView),
                        requireView().findViewById<RelativeLayout>(R.id.maleLayoutView),
                        requireView().findViewById<XMLTypefaceTextView>(R.id.femaleText),
                        requireView().findViewById<XMLTypefaceTextView>(R.id.maleText),
                        requireView().findViewById<CenteredCustomFontView>(R.id.femaleIcon),
                        requireView().findViewById<CenteredCustomFontView>(R.id.maleIcon)
                )
            }
            R.id.maleIcon, R.id.maleLayoutView -> {
                // User selected male
                userProfile.gender = Gender.MALE
                onViewSelected(
                        requireView().findViewById<CenteredCustomFontView>(R.id.maleIcon),
                        requireView().findViewById<CenteredCustomFontView>(R.id.femaleIcon),
                        requireView().findViewById<RelativeLayout>(R.id.maleLayoutView),
                        requireView().findViewById<RelativeLayout>(R.id.femaleLayoutView),
                        requireView().findViewById<XMLTypefaceTextView>(R.id.maleText),
                        requireView().findViewById<XMLTypefaceTextView>(R.id.femaleText),
                        requireView().findViewById<CenteredCustomFontView>(R.id.maleIcon),
                        requireView().findViewById<CenteredCustomFontView>(R.id.femaleIcon)
                )
            }
            /** Continuing to a next screen */
            R.id.continuebtn -> {
                // If username entered
                val n = requireView().findViewById<EditText>(R.id.name)
                // A blank field keeps whatever name the profile already had.
                if (n.text.isNotEmpty()) {
                    userProfile.name = n.text.toString()
                }

                // If birthday entered
                if (requireView().findViewById<TextView>(R.id.yearValue).text.isNotEmpty()) {
                    // getMonthValue turns the label back into 1 to 12. For example, month "Mar",
                    // day "7" and year "1998" give "3/7/1998".
                    val mMonth = getMonthValue().toString()
                    val mDay = requireView().findViewById<TextView>(R.id.dayValue).text.toString()
                    val mYear = requireView().findViewById<TextView>(R.id.yearValue).text.toString()
                    val userBirthday = "$mMonth/$mDay/$mYear"
                    // Parsing in GMT matches showUserData, which reads the stored date back
                    // through a GMT calendar, so the shown day does not shift with the device time
                    // zone.
                    val simpleFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)
                    simpleFormat.timeZone = TimeZone.getTimeZone("GMT")

                    userProfile.birthday = simpleFormat.parse(userBirthday)
                }

                // Trial event logic
                var customerType = FREE_CUSTOMER_TYPE
                // A null premium status logs no trial event at all. If the user is premium and has
                // assets, a trial is logged only when the first asset's product id contains
                // "trial"; a non-premium user logs false.
                UserProfile.getPremiumStatus()?.let {
                    if (it.isPremium) {
                        customerType = PREMIUM_CUSTOMER_TYPE
                        it.assets?.let { assets ->
                            val productId: String = assets[0].productId
                            if (productId.contains("trial")) {
                                cleverTapEventsHelper.logTrialEvent(true)
                            } else {
                                cleverTapEventsHelper.logTrialEvent(false)
                            }
                        }
                    } else {
                        cleverTapEventsHelper.logTrialEvent(false)
                    }
                }
                // Fallbacks so the profile event always gets values: an empty name, the current
                // date for a missing birthday, and the gender in its string form.
                val name = userProfile.name ?: ""
                val birthday = userProfile.birthday ?: Date()
                val gender = userProfile.gender.toString()

                // Send basic user info to CleverTap
                cleverTapEventsHelper.logBasicProfileEvent(customerType, name, gender, birthday)

                // Writes the edited profile back before navigating. The host activity must be a
                // WorkoutPlansOnboardingFragmentManager, or the cast below throws
                // ClassCastException.
                TestProfileRepositoryImpl.updateUser(userProfile)

                (activity as WorkoutPlansOnboardingFragmentManager)
                        .changeFragment(WPGoalsScreenFragment(), false, "WPGoalsScreenFragment")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Init clever tap events collector
        logCleverTapEvents()

        // Get user profile data to fill
        val user = TestProfileRepositoryImpl.getUser()
        // Each emission replaces userProfile and refreshes the form; errors go to logOnError.
        val disposable = user.subscribe(
                { newUserProfile ->
                    userProfile = newUserProfile
                    showUserData()
                }, logOnError)
        // Hands the subscription to disposeOnDetach from DisposableFragment.
        disposeOnDetach(disposable)
    }

    /** Clever tap events collector initializing */
    private fun logCleverTapEvents() {
        // Because this runs from onViewCreated, the onboarding start event is logged each time the
        // view is created.
        cleverTapEventsHelper = CleverTapEventsLogger()
        cleverTapEventsHelper.logEvent("Workout Plan - Onboarding Start")
    }

    /** Set actual user profile values into WelcomeFragment */
    private fun showUserData() {
        // Fills the form from userProfile and registers the click listeners afterwards, so taps
        // reach onClick only once a profile exists.
        val n = requireView().findViewById<EditText>(R.id.name)
        n.setText(userProfile.name)

        // Icon glyphs are looked up from ArgusIconMap by key.
        requireView().findViewById<CenteredCustomFontView>(R.id.maleIcon).text =
                ArgusIconMap.getInstance().get("argus_boy")
        requireView().findViewById<CenteredCustomFontView>(R.id.femaleIcon).text =
                ArgusIconMap.getInstance().get("argus-fb-girl")

        val d: Date? = userProfile.birthday

        val mMonth: Int
        val mDay: Int
        val mYear: Int

        if (d !== null) {
            // Reading the date in GMT mirrors the GMT parse in the continue handler.
            // Calendar.MONTH is zero-based, so it indexes shortMonths directly.
            val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
            cal.time = d
            mDay = cal.get(Calendar.DAY_OF_MONTH)
            mMonth = cal.get(Calendar.MONTH)
            mYear = cal.get(Calendar.YEAR)

            val symbols = DateFormatSymbols()
            val months = symbols.shortMonths
            requireView().findViewById<TextView>(R.id.monthValue).text = months[mMonth]
            requireView().findViewById<TextView>(R.id.dayValue).text = mDay.toString()
            requireView().findViewById<TextView>(R.id.yearValue).text = mYear.toString()
        } else {
            // Getting current date
            val c = Calendar.getInstance()
            // Set the calendar to 25 years ago
            c.add(Calendar.YEAR, -25)

            // With no stored birthday, the labels show the 15th of month index 5 (June in an
            // English locale), 25 years before the current year. This is the same date
            // calendarView uses as its fallback.
            mDay = 15
            mMonth = 5
            mYear = c.get(Calendar.YEAR)

            val symbols = DateFormatSymbols()
            val months = symbols.shortMonths
            requireView().findViewById<TextView>(R.id.monthValue).text = months[mMonth]
            requireView().findViewById<TextView>(R.id.dayValue).text = mDay.toString()
            requireView().findViewById<TextView>(R.id.yearValue).text = mYear.toString()
        }

        // With no gender set, neither option is highlighted until the user taps one.
        if (userProfile.gender != null) {
            if (userProfile.gender === Gender.MALE) {
                onViewSelected(
                        requireView().findViewById<CenteredCustomFontView>(R.id.maleIcon),
                        requireView().findViewById<CenteredCustomFontView>(R.id.femaleIcon),
                        requireView().findViewById<RelativeLayout>(R.id.maleLayoutView),
                        requireView().findViewById<RelativeLayout>(R.id.femaleLayoutView),
                        requireView().findViewById<XMLTypefaceTextView>(R.id.maleText),
                        requireView().findViewById<XMLTypefaceTextView>(R.id.femaleText),
                        requireView().findViewById<CenteredCustomFontView>(R.id.maleIcon),
                        requireView().findViewById<CenteredCustomFontView>(R.id.femaleIcon)
                )
            } else {
                onViewSelected(
                        requireView().findViewById<CenteredCustomFontView>(R.id.femaleIcon),
                        requireView().findViewById<CenteredCustomFontView>(R.id.maleIcon),
                        requireView().findViewById<RelativeLayout>(R.id.femaleLayoutView),
                        requireView().findViewById<RelativeLayout>(R.id.maleLayoutView),
                        requireView().findViewById<XMLTypefaceTextView>(R.id.femaleText),
                        requireView().findViewById<XMLTypefaceTextView>(R.id.maleText),
                        requireView().findViewById<CenteredCustomFontView>(R.id.femaleIcon),
                        requireView().findViewById<CenteredCustomFontView>(R.id.maleIcon)
                )
            }
        }

        // Both the month, day and year containers and their value labels open the picker.
        requireView().findViewById<RelativeLayout>(R.id.monthView).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.dayView).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.yearView).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.monthValue).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.dayValue).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.yearValue).setOnClickListener(this)


        requireView().findViewById<CenteredCustomFontView>(R.id.femaleIcon).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.femaleLayoutView).setOnClickListener(this)

        requireView().findViewById<CenteredCustomFontView>(R.id.maleIcon).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.maleLayoutView).setOnClickListener(this)

        requireView().findViewById<XMLTypefaceTextView>(R.id.continuebtn).setOnClickListener(this)
    }

    /** Shows the spinner date picker dialog preset to the given date */
    private fun showDate(year: Int, monthOfYear: Int, dayOfMonth: Int, spinnerTheme: Int) {
        // Passing this fragment as the callback routes the chosen date to onDateSet.
        SpinnerDatePickerDialogBuilder()
                .context(activity)
                .callback(this@WelcomeScreenFragment)
                .spinnerTheme(spinnerTheme)
                .defaultDate(year, monthOfYear, dayOfMonth)
                .build()
                .show()

    }

    /** Opens the date picker with the displayed date, or a default date 25 years ago */
    fun calendarView() {
        // The year from 25 years ago is used only when the month label is empty.
        val c = Calendar.getInstance()
        c.add(Calendar.YEAR, -25)
        val year = c.get(Calendar.YEAR)
        val monthOfYear = getMonthValue()
        val month = requireView().findViewById<TextView>(R.id.monthValue).text
        // The labels hold the shown date, so the picker reopens on it. getMonthValue is 1-based,
        // so 1 is subtracted to get the picker's zero-based month; for example, "Mar" gives 3 and
        // the picker receives 2.
        if (month.isNotEmpty()) {
            val yearStr = requireView().findViewById<TextView>(R.id.yearValue).text.toString().toInt()
            val dayOfMonth = requireView().findViewById<TextView>(R.id.dayValue).text.toString().toInt()
            showDate(yearStr, monthOfYear - 1, dayOfMonth, R.style.NumberPickerStyle)
        } else {
            // The fallback mirrors showUserData: the 15th of month index 5.
            showDate(year, 5, 15, R.style.NumberPickerStyle)
        }
    }

    /** Returns the displayed month as a number from 1 to 12, or 0 if unknown */
    private fun getMonthValue(): Int {
        val month = requireView().findViewById<TextView>(R.id.monthValue).text.toString()
        // English full and short names are matched first. Anything else is looked up in the
        // default locale's short names; a name that is not found gives indexOf -1, so the result
        // is 0.
        return when (month) {
            "January", "Jan" -> 1
            "February", "Feb" -> 2
            "March", "Mar" -> 3
            "April", "Apr" -> 4
            "May" -> 5
            "June", "Jun" -> 6
            "July", "Jul" -> 7
            "August", "Aug" -> 8
            "September", "Sep", "Sept" -> 9
            "October", "Oct" -> 10
            "November", "Nov" -> 11
            "December", "Dec" -> 12
            else -> DateFormatSymbols().shortMonths.indexOf(month) + 1
        }
    }

    /** Tints views according to selections and changes other selection elements accordingly */
    private fun onViewSelected(
            selectedView: CenteredCustomFontView,
            unselectedView: CenteredCustomFontView,
            selectedLayout: RelativeLayout,
            unselectedLayout: RelativeLayout,
            selectedText: TextView,
            unselectedText: TextView,
            selectedIcon: CenteredCustomFontView,
            unselectedIcon: CenteredCustomFontView
    ) {
        // Each call here passes the same icon view as selectedView and selectedIcon, and likewise
        // for the unselected pair. Each icon therefore receives both a tintIfPossible call and a
        // text colour. The chosen layout gets the workout colour and the other gets light grey.
        ViewUtils.tintIfPossible(selectedView, requireContext(), R.color.white)
        ViewUtils.tintIfPossible(unselectedView, requireContext(), R.color.workout)
        ViewUtils.tintIfPossible(unselectedLayout, requireContext(), R.color.bg_light_grey_color)
        ViewUtils.tintIfPossible(selectedLayout, requireContext(), R.color.workout)
        selectedText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
        unselectedText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
        selectedIcon.setTextColor(ContextCompat.getColor(requireActivity(), R.color.workout))
        unselectedIcon.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
    }
}
