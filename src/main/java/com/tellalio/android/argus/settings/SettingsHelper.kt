/*
 * Builds the rows of a SettingsFragment from a UserProfile and writes the user's edits back into a
 * profile object held here. Each add method reads a profile value, turns it into the row's form (a
 * choice index, a picker number, a date range or a switch) and registers it under an option id.
 * When the fragment reports a change, onOptionValueChanged maps that id and the new value back
 * onto a profile field, so both sides must agree on ids and on choice order. Two EditText
 * properties feed the same listener through debounced text events, and the report date range goes
 * to SharedPreferences instead of the profile. Callers read the edited profile through
 * userProfile, and photo picking is handed to PictureProvider.
 */
package com.tellalio.android.argus.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.EditText
import android.widget.NumberPicker
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.BodyType
import com.tellalio.android.argus.api.model.Gender
import com.tellalio.android.argus.api.model.LocationClientType
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.fragments.option_value_fillers.NumberOptionValueViewFiller
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.settings.stepcounting.BeforeOptionCheckedListener
import com.tellalio.android.argus.utils.ConvertersUtils
import com.tellalio.android.argus.utils.CustomTypefaceSpan
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.units_converts.UnitsConverter
import com.tellalio.android.sleeptime.media.SleepTimeAlarmReferences
import com.jakewharton.rxbinding2.widget.RxTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import pl.aprilapps.easyphotopicker.DefaultCallback

/**
 * Helper for Settings and Main Menu.
 * Util class for adding Settings items to [SettingsFragment].
 */

open class SettingsHelper(profile: UserProfile, protected val context: Context) : OptionsFragment.OnOptionValueChangeListener {


    /**
     * Holds the result of profile.copy() taken in init; every profile read and write in this class
     * goes through this field rather than the constructor argument.
     */
    protected val profile: UserProfile
    /**
     * One provider per helper, so showTakePhotoDialog and onActivityResult must reach the same
     * instance for a pick started in one to finish in the other.
     */
    private val pictureProvider: PictureProvider

    init {
        this.profile = profile.copy()
        this.pictureProvider = PictureProvider()
    }

    /**
     * Returns the same object that onOptionValueChanged keeps writing to, so a caller holding it
     * sees later edits without asking again.
     */
    val userProfile: UserProfile
        get() = profile

    /**
     * Assigning a view sets up its hint, fills it with the trimmed name and subscribes to its
     * text; 500 ms after the last keystroke the text goes to onOptionValueChanged under the
     * full-name id. For example, typing three letters quickly gives one call, not three.
     */
    var userFullNameEditText: EditText? = null
        set(value) {
            // Stored before setupNameSpan runs, because that method sets the hint through this
            // property and would find it null otherwise.
            field = value
            value?.apply {
                setupNameSpan()
                // When the profile has no name, setText is skipped and the view keeps whatever
                // text it already had.
                profile.name?.trim()?.let { setText(it) }
                // There is no observeOn, so the listener runs on the thread that debounce emits
                // on, and oldValue is whatever profile.name holds at that moment.
                RxTextView.textChangeEvents(this)
                        .debounce(500, TimeUnit.MILLISECONDS)
                        .subscribe({ onOptionValueChanged(null, OPTION_ID_FULL_NAME_FOR_REPORTS, profile.name, text.toString()) }, logOnError)
            }
        }

    /**
     * Same debounced path as the name field, but under the about id and with a plain hint; a null
     * about is passed to setText and leaves the field empty.
     */
    var userQuoteEditText: EditText? = null
        set(value) {
            field = value
            value?.apply {
                hint = context.getText(R.string.activity_settings_option_quote_hint)
                setText(profile.about?.trim())
                RxTextView.textChangeEvents(this)
                        .debounce(500, TimeUnit.MILLISECONDS)
                        .subscribe({ onOptionValueChanged(null, OPTION_ID_PERSONAL_ABOUT, profile.about, text.toString()) }, logOnError)
            }
        }

    /**
     * Opened only on first use, which happens when a report from or to date changes.
     */
    private val prefs: SharedPreferences by lazy {context.getSharedPreferences(PREF, Context.MODE_PRIVATE)}

    /**
     * Shared by every imperial height row this helper builds.
     */
    private val singleDigitNumberFormatter = SingleDigitNumberFormatter()
    /**
     * Position of the Google Fit entry in the step counter choice list; addStepCounterOption
     * inserts it there and isGoogleFitClientOptionSelected compares against it, so both depend on
     * that entry staying at index 1.
     */
    private val GOOGLE_FIT_VALUE_INDEX = 1
    /**
     * Read from resources on every access, so it follows the current configuration.
     */
    private val googleFitValue: CharSequence
        get() = context.getText(R.string.activity_settings_sensor_option_google_fit)

    /**
     * Builds the hint as the resource text, a space and the pencil glyph from
     * MaterialDesignIconMap, then puts the typeface loaded from assets over the end of the builder
     * only.
     */
    private fun setupNameSpan() {
        val hint = context.getText(R.string.activity_settings_option_full_name_hint)
        val builder = SpannableStringBuilder()
        builder.append(hint).append(" ").append(MaterialDesignIconMap.getInstance().get("pencil"))
        val typeface = TextUtils.loadTypefaceFromAssets(context, context.getString(R.string.font_path_material_design_set))
        // Icon font only for the trailing pencil glyph
        builder.setSpan(CustomTypefaceSpan(typeface), builder.length - 1, builder.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        userFullNameEditText?.hint = builder
    }

    /**
     * Replaces the profile weight with the first weight check-in from the sync service when that
     * check-in is newer than the profile's weight timestamp. For example, a stored time of 1000
     * and a check-in time of 1500 replaces the weight; a check-in time of 900 leaves it. A null
     * service or null cursor does nothing, and the weight row is not redrawn here.
     */
    fun updateProfileWeight(service: CheckInsSyncService?) {
        if (service == null) return

        val weightDate = profile.getWeightTimestamp(0)
        var cursor: CheckInsCursor? = null
        try {
            cursor = service.queryCheckInsByProperty("type", "weight")
            if (cursor == null) return

            if (cursor.count > 0) {
                // First check-in is taken as the latest weight value
                val latestWeightCheckIn = cursor.getObjectAtPosition(0)
                if (latestWeightCheckIn != null) {
                    // Uses the check-in's weight field when present and falls back to its value
                    // otherwise.
                    val weight: Double = latestWeightCheckIn.weight?.toDouble() ?: latestWeightCheckIn.value
                    val checkInDate = latestWeightCheckIn.timeStamp
                    // Strictly greater, so a check-in with the same timestamp leaves the profile
                    // unchanged.
                    if (checkInDate > weightDate) {
                        profile.weight = weight
                        profile.weightTimestamp = latestWeightCheckIn.timeStamp
                    }
                }
            }
        } finally {
            // Runs on every exit, including the early return when the query gave null and any
            // exception while reading the row.
            cursor?.close()
        }
    }

    fun addEditableFullName(settingsFragment: SettingsFragment) {
        // Registered under the same id as the name EditText's events, so edits from either place
        // land in the trimmed-name branch of onOptionValueChanged.
        settingsFragment.addOptionWithEditableTextValue(OPTION_ID_FULL_NAME_FOR_REPORTS, true, true, context.getString(R.string.name), profile.name, null, 96, 6)
    }

    fun addEmail(settingsFragment: SettingsFragment) {
        addEmail(settingsFragment, OPTION_ID_PERSONAL_EMAIL, false)
    }

    fun addEditableEmail(settingsFragment: SettingsFragment) {
        addEmail(settingsFragment, OPTION_ID_EMAIL_FOR_REPORTS, true)
    }

    /**
     * Both public email variants end here and differ only in id and editable flag; the listener
     * trims the value only under the reports id and stores it as given under the personal id.
     */
    private fun addEmail(settingsFragment: SettingsFragment, optionId: Int, editable: Boolean) {
        settingsFragment.addOptionWithEditableTextValue(optionId, true, editable, context.getText(R.string.activity_settings_option_e_mail_title), profile.email, null, 32, 6)
    }

    fun addWeight(settingsFragment: SettingsFragment) {
        // Tapping this row reaches onOptionValueLaunchUri, which opens the weight check-in screen
        // itself when an activity and a weight definition are available.
        val launchUri = DeepLinkUtils.newCheckInAddUri(ActivityDefinitionsProvider.getInstance().getActivityForType("weight", null))
        // The row shows formatted text converted for the profile's units rather than a picker, so
        // weight is not edited through onOptionValueChanged.
        val value = NumberOptionValueViewFiller.formatNumberValue(profile.weight, 1, ConvertersUtils.getWeightConverter(profile.unitsOrDefault))

        settingsFragment.addOptionWithTextValue(OPTION_ID_PERSONAL_WEIGHT, true, context.getText(R.string.activity_settings_option_weight_title), value, launchUri)
    }

    /**
     * Metric rows use no padding and the picker's default formatting; imperial rows get padding 10
     * and singleDigitNumberFormatter. valueSuffix stays null on both paths.
     */
    fun addHeight(settingsFragment: SettingsFragment) {
        val value = profile.height
        val units = profile.unitsOrDefault
        var valueSuffix: CharSequence? = null
        var numberPadding = 0
        var numberFormatter: NumberPicker.Formatter? = null
        if (UnitsType.IMPERIAL === units) {
            // Imperial heights are inches with one decimal (66.9 in), as the row shows them; the
            // separator stays the locale's. Metric keeps whole centimeters.
            numberPadding = 10
            numberFormatter = singleDigitNumberFormatter
        }

        settingsFragment.addOptionWithNumberValue(OPTION_ID_PERSONAL_HEIGHT, true, context.getText(R.string.activity_settings_option_height_title), value, 1.7, 0.3, 3.63, numberPadding, valueSuffix, ConvertersUtils.getHeightConverter(units), null, numberFormatter)
    }

    /**
     * Each add is applied to the previous result, so maxDate is one year before now, the preset is
     * 25 years before now and minDate is 150 years before now, all computed in a GMT zone that is
     * also handed to the row.
     */
    fun addBirthDay(settingsFragment: SettingsFragment) {
        // Date limits are calculated in the GMT time zone
        val utcTimeZoneId = "Etc/GMT+0"
        val timeZoneUTC = TimeZone.getTimeZone(utcTimeZoneId)
        val calendar = GregorianCalendar.getInstance()
        calendar.timeZone = timeZoneUTC
        calendar.add(Calendar.YEAR, -1)
        val maxDate = calendar.time
        // Counts back from maxDate, not from now.
        calendar.add(Calendar.YEAR, -24)
        val initPresetDate = calendar.time
        calendar.add(Calendar.YEAR, -125)
        val minDate = calendar.time

        settingsFragment.addOptionWithDateTimeValue(OPTION_ID_PERSONAL_DATE_OF_BIRTH, true, context.getText(R.string.activity_settings_option_date_of_birth_title), profile.birthday,
                initPresetDate, minDate, maxDate, timeZoneUTC, 2)
    }

    /**
     * Same chain as addBirthDay but in the device zone with no first step back: maxDate is now,
     * the preset is 24 years ago and minDate 149 years ago. The label is fixed text, the format
     * uses the default locale, and a change is stored in preferences, not in the profile.
     */
    fun addFromDate(settingsFragment: SettingsFragment, preselectedDate:Date) {
        val timeZoneDefault = TimeZone.getDefault()
        val calendar = GregorianCalendar.getInstance()
        calendar.timeZone = timeZoneDefault
        // Adding zero years leaves the calendar at the current instant.
        calendar.add(Calendar.YEAR, 0)
        val maxDate = calendar.time
        calendar.add(Calendar.YEAR, -24)
        val initPresetDate = calendar.time
        calendar.add(Calendar.YEAR, -125)
        val minDate = calendar.time
        val format = SimpleDateFormat("dd MMM yyyy")

        settingsFragment.addOptionWithDateTimeValue(OPTION_ID_PERSONAL_REPORT_FROM_DATE, true
                , "From Date", preselectedDate, initPresetDate, minDate, maxDate, timeZoneDefault, 2, format)
    }

    /**
     * Mirrors addFromDate with the to-date id and label; the caller's date is shown as the current
     * value, and a change goes to its own preference key.
     */
    fun addToDate(settingsFragment: SettingsFragment, date: Date) {
        val timeZoneDefault = TimeZone.getDefault()
        val calendar = GregorianCalendar.getInstance()
        calendar.timeZone = timeZoneDefault
        calendar.add(Calendar.YEAR, 0)
        val maxDate = calendar.time
        calendar.add(Calendar.YEAR, -24)
        val initPresetDate = calendar.time
        calendar.add(Calendar.YEAR, -125)
        val minDate = calendar.time
        val format = SimpleDateFormat("dd MMM yyyy")

        settingsFragment.addOptionWithDateTimeValue(OPTION_ID_PERSONAL_REPORT_TO_DATE, true
                , "To Date", date, initPresetDate, minDate, maxDate, timeZoneDefault, 2, format)
    }

    /**
     * Same date limits as the other addBirthDay, plus a display format picked by units: imperial
     * puts the month first and metric the day, so the fifth of March reads 03/05 or 05/03 before
     * the year. Locale.US keeps the output in ASCII digits.
     */
    fun addBirthDay(settingsFragment: SettingsFragment, unitsType: UnitsType) {


        val utcTimeZoneId = "Etc/GMT+0"
        val timeZoneUTC = TimeZone.getTimeZone(utcTimeZoneId)
        val calendar = GregorianCalendar.getInstance()
        calendar.timeZone = timeZoneUTC
        calendar.add(Calendar.YEAR, -1)
        val maxDate = calendar.time
        calendar.add(Calendar.YEAR, -24)
        val initPresetDate = calendar.time
        calendar.add(Calendar.YEAR, -125)
        val minDate = calendar.time

        val format: SimpleDateFormat
        if (UnitsType.IMPERIAL === unitsType)
            format = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        else
            format = SimpleDateFormat("dd/MM/yyyy", Locale.US)

        settingsFragment.addOptionWithDateTimeValue(OPTION_ID_PERSONAL_DATE_OF_BIRTH, true, context.getText(R.string.activity_settings_option_date_of_birth_title), profile.birthday,
                initPresetDate, minDate, maxDate, timeZoneUTC, 2, format)
    }

    /**
     * Uses OPTION_ID_DATE, which has the same value as the date-of-birth id, with the birthday
     * title and the current date as its value; a change on this row therefore reaches the
     * date-of-birth branch and sets profile.birthday. Its limits match addFromDate.
     */
    fun addDate(settingsFragment: SettingsFragment) {
        val timeZoneDefault = TimeZone.getDefault()
        val calendar = GregorianCalendar.getInstance()
        calendar.timeZone = timeZoneDefault
        calendar.add(Calendar.YEAR, 0)
        val maxDate = calendar.time
        calendar.add(Calendar.YEAR, -24)
        val initPresetDate = calendar.time
        calendar.add(Calendar.YEAR, -125)
        val minDate = calendar.time

        settingsFragment.addOptionWithDateTimeValue(OPTION_ID_DATE, true, context.getText(R.string.activity_settings_option_date_of_birth_title), Date(),
                initPresetDate, minDate, maxDate, timeZoneDefault, 2)
    }


    /**
     * Index 0 is female and 1 is male, the order onOptionValueChanged decodes. A null, UNKNOWN or
     * OTHER gender passes a null index, so the row opens with no choice selected.
     */
    fun addGender(settingsFragment: SettingsFragment) {
        val genderTexts = arrayOf<CharSequence>(context.getText(R.string.activity_settings_option_gender_value_female), context.getText(R.string.activity_settings_option_gender_value_male))
        val gender = profile.gender
        var genderIndex: Int? = null
        if (gender != null && gender !== Gender.UNKNOWN && gender !== Gender.OTHER)
            genderIndex = if (Gender.MALE === profile.gender) 1 else 0

        settingsFragment.addOptionWithRadioChoiceValue(OPTION_ID_PERSONAL_GENDER, true, context.getText(R.string.activity_settings_option_gender_title), genderIndex, genderTexts)
    }

    @JvmOverloads
    fun addUnits(settingsFragment: SettingsFragment, forcePadding: Boolean = false) {
        val unitsTexts = arrayOf<CharSequence>(context.getText(R.string.activity_settings_option_units_value_imperial), context.getText(R.string.activity_settings_option_units_value_metric))
        val unitsIndex = if (UnitsType.IMPERIAL === profile.unitsOrDefault) 0 else 1

        settingsFragment.addOptionWithChoiceValue(OPTION_ID_UNITS, true, context.getText(R.string.activity_settings_option_units_title), unitsIndex, unitsTexts, forcePadding)
    }

    /**
     * Selects index 1 only when the stored glucose units equal mmol/L ignoring case; any other
     * text, including mg/dL, selects index 0.
     */
    fun addGBUnits(settingsFragment: SettingsFragment) {
        val glucoseUnitsTexts = arrayOf<CharSequence>(context.getText(R.string.activity_settings_option_glucose_units_value_mg), context.getText(R.string.activity_settings_option_glucose_units_value_mmol))
        val unitsIndex = if (profile.glucoseUnitsOrDefault.equals("mmol/L", ignoreCase = true)) 1 else 0
        settingsFragment.addOptionWithChoiceValue(OPTION_ID_GB_UNITS, true, context.getText(R.string.activity_settings_option_glucose_units_title), unitsIndex, glucoseUnitsTexts, false)
    }

    /**
     * Index 0 is native and 1 is Google; a profile with no location client type falls back to
     * DEFAULT_LOCATION_CLIENT_TYPE, so it opens with Google selected.
     */
    fun addLocationClientType(settingsFragment: SettingsFragment) {
        val currentLocationClientTypeTexts = arrayOf<CharSequence>(context.getText(R.string.activity_settings_option_location_client_native), context.getText(R.string.activity_settings_option_location_client_google_play_services))
        val currentLocationClientTypeIndex = if (LocationClientType.GOOGLE === getLocationClientType(profile, DEFAULT_LOCATION_CLIENT_TYPE)) 1 else 0
        settingsFragment.addOptionWithChoiceValue(OPTION_ID_LOCATION_CLIENT_TYPE, true, context.getText(R.string.activity_settings_option_location_client_title), currentLocationClientTypeIndex, currentLocationClientTypeTexts, false)
    }

    /**
     * Index 0 is regular and 1 athletic; a null or UNKNOWN body type gives a null index and no
     * selection.
     */
    @JvmOverloads
    fun addBodyType(settingsFragment: SettingsFragment, forcePadding: Boolean = false) {
        val bodyTypeTexts = arrayOf<CharSequence>(context.getText(R.string.activity_settings_option_body_type_regular), context.getText(R.string.activity_settings_option_body_type_athletic))
        var bodyTypeIndex: Int? = null
        val bodyType = profile.bodyType
        if (bodyType != null && bodyType !== BodyType.UNKNOWN) bodyTypeIndex = if (BodyType.ATHLETIC === profile.bodyType) 1 else 0

        settingsFragment.addOptionWithChoiceValue(OPTION_ID_PERSONAL_BODY_TYPE, true, context.getText(R.string.activity_settings_option_body_type_title), bodyTypeIndex, bodyTypeTexts, forcePadding)
    }

    /**
     * Adds the automatic-stride switch and the walking and running stride pickers in that order,
     * both pickers editable only when automatic calculation is off. Their values are read from the
     * profile after the automatic branch has written approximations, so in automatic mode the rows
     * show the computed lengths.
     */
    fun addStrideLengths(settingsFragment: SettingsFragment) {
        val units = profile.unitsOrDefault

        settingsFragment.addOptionWithSwitchValue(OPTION_ID_STRIDE_LENGTH_AUTOMATIC, true, context.getText(R.string.activity_settings_option_automatic_stride_calculation_title), profile.isAutomaticStrideCalculationEnabled(true))

        val lengthConverter: UnitsConverter = ConvertersUtils.getLengthConverter(units)
        // The same flag is passed as the enabled state of the running row too.
        val walkingLengthEnabled = !profile.isAutomaticStrideCalculationEnabled(true)
        val minLength = 0.1
        if (!walkingLengthEnabled) {
            // Automatic mode: store approximate stride lengths in the profile
            profile.runningStrideLength = profile.computeApproximateRunningStrideLength()
            profile.walkingStrideLength = profile.computeApproximateWalkingStrideLength()
        }

        settingsFragment.addOptionWithNumberValue(OPTION_ID_STRIDE_LENGTH_WALK, walkingLengthEnabled, context.getText(R.string.activity_settings_option_walking_stride_length_title), profile.walkingStrideLength, 0.67, minLength, 2.00, 0, null, lengthConverter, null, null)
        settingsFragment.addOptionWithNumberValue(OPTION_ID_STRIDE_LENGTH_RUN, walkingLengthEnabled, context.getText(R.string.activity_settings_option_running_stride_length_title), profile.runningStrideLength, 0.67, minLength, 2.00, 0, null, lengthConverter, null, null)
    }

    fun addSaveToPhotoGallery(settingsFragment: SettingsFragment) {
        settingsFragment.addOptionWithSwitchValue(OPTION_ID_SAVE_PHOTO_TO_GALLERY, true, context.getText(R.string.activity_settings_option_save_photos_to_gallery_title), profile.isSavePhotosToGalleryEnabled(false))
    }

    /**
     * Builds the two-entry step source list with the pedometer at index 0 and Google Fit at
     * GOOGLE_FIT_VALUE_INDEX, then selects one of them from the flag.
     */
    fun addStepCounterOption(stepClient: SettingsFragment, isGoogleFitSelected: Boolean) {
        val clientTexts: MutableList<CharSequence> = ArrayList(2)
        clientTexts.add(context.getText(R.string.activity_settings_sensor_option_pedometer))
        // Inserting at index 1 needs the pedometer entry already in the list, or add throws
        // IndexOutOfBoundsException.
        clientTexts.add(GOOGLE_FIT_VALUE_INDEX, googleFitValue)
        addStepCounterOptions(stepClient, clientTexts, if (isGoogleFitSelected) GOOGLE_FIT_VALUE_INDEX else 0)
    }

    /**
     * Reads the value the fragment holds for the step counter row; a null fragment, a missing
     * entry or any other value gives false.
     */
    fun isGoogleFitClientOptionSelected(stepClient: SettingsFragment?): Boolean {
        val value = stepClient?.mOptionsValues?.get(OPTION_ID_STEP_COUNTER_CLIENT_TYPE)
        return value?.value == GOOGLE_FIT_VALUE_INDEX
    }

    /**
     * The list is passed as given, so the caller's order decides what each index means to code
     * that reads the selection back.
     */
    fun addStepCounterOptions(stepClient: SettingsFragment, options: List<CharSequence>, selectedClientIndex: Int) {

        stepClient.addOptionWithChoiceValue(OPTION_ID_STEP_COUNTER_CLIENT_TYPE, true,
                context.getText(R.string.activity_settings_step_counting_option_title), selectedClientIndex, options, false)
    }


    /**
     * Maps each option id to one profile field, decoding choice indexes in the order the add
     * methods built them; the two report dates go to SharedPreferences instead. fragment is null
     * when the call comes from the EditText subscriptions, and ids without a branch here, such as
     * weight or step counting, are ignored.
     */
    override fun onOptionValueChanged(fragment: OptionsFragment?, optionId: Int, oldValue: Any?, newValue: Any?) {
        when (optionId) {
            OPTION_ID_PERSONAL_DATE_OF_BIRTH -> {
                // A null date keeps the current birthday.
                val newDate = newValue as Date?
                if (newDate != null) profile.birthday = newDate
            }
            OPTION_ID_FULL_NAME_FOR_REPORTS -> {
                // The predicate strips leading and trailing spaces and control characters, so "
                // Ann\n" is stored as "Ann"; null becomes an empty name.
                val fullName = newValue?.toString()?.trim { it <= ' ' } ?: ""
                profile.name = fullName
            }
            OPTION_ID_PERSONAL_EMAIL -> profile.email = newValue.toString()
            OPTION_ID_EMAIL_FOR_REPORTS -> profile.email = newValue?.toString()?.trim { it <= ' ' } ?: ""
            OPTION_ID_PERSONAL_GENDER -> {
                // Zero means female, any other number male, and null UNKNOWN, matching the order
                // built in addGender.
                val gender = if (newValue != null) if ((newValue as Number).toInt() == 0) Gender.FEMALE else Gender.MALE else Gender.UNKNOWN
                if (profile.gender !== gender) profile.gender = gender
            }
            OPTION_ID_UNITS -> {
                // Zero means imperial, any other number metric; a null choice stores null units.
                val units = if (newValue != null) if ((newValue as Number).toInt() == 0) UnitsType.IMPERIAL else UnitsType.METRIC else null
                if (units !== profile.units) profile.units = units
            }
            OPTION_ID_GB_UNITS -> {
                // Any non-zero index means mmol/L. Comparing against glucoseUnitsOrDefault means a
                // choice equal to the default leaves a null field untouched.
                val gbUnit = if ((newValue as Number).toInt() == 0) "mg/dL" else "mmol/L"
                if (profile.glucoseUnitsOrDefault != gbUnit) profile.glucoseUnits = gbUnit
            }
            OPTION_ID_LOCATION_CLIENT_TYPE -> {
                // Null or zero means native, anything else Google; compared with the raw stored
                // field, so choosing Google when the field is null still writes GOOGLE.
                val lsType = if (newValue == null || (newValue as Number).toInt() == 0) LocationClientType.NATIVE else LocationClientType.GOOGLE
                if (lsType !== profile.locationClientType) profile.locationClientType = lsType
            }
            OPTION_ID_PERSONAL_BODY_TYPE -> {
                // Zero means regular, any other number athletic, and null UNKNOWN, matching
                // addBodyType.
                val bodyType = if (newValue != null) if ((newValue as Number).toInt() == 0) BodyType.REGULAR else BodyType.ATHLETIC else BodyType.UNKNOWN
                if (bodyType !== profile.bodyType) profile.bodyType = bodyType
            }
            OPTION_ID_PERSONAL_ABOUT -> profile.about = newValue?.toString()?.trim { it <= ' ' } ?: ""
            OPTION_ID_PERSONAL_HEIGHT -> {
                // Any Number is accepted and widened to Double; null clears the height.
                val height: Double? = (newValue as Number?)?.toDouble()
                if (height != profile.height) profile.height = height
            }
            OPTION_ID_STRIDE_LENGTH_RUN -> {
                // The cast expects a Double or null; the value is written only when it differs
                // from the stored running length.
                val stride = newValue as Double?
                if (stride != profile.runningStrideLength) profile.runningStrideLength = stride
            }
            OPTION_ID_STRIDE_LENGTH_WALK -> {
                val stride = newValue as Double?
                if (stride != profile.walkingStrideLength) profile.walkingStrideLength = stride
            }
            OPTION_ID_STRIDE_LENGTH_AUTOMATIC -> {
                // Compared with the no-argument form of the getter, while the add methods read the
                // form that takes true.
                val automaticStride = newValue as Boolean?
                if (automaticStride != profile.isAutomaticStrideCalculationEnabled()) profile.setAutomaticStrideCalculationEnabled(automaticStride)
            }
            OPTION_ID_SAVE_PHOTO_TO_GALLERY -> {
                val enabled = newValue as Boolean?
                if (enabled != profile.isSavePhotosToGalleryEnabled) profile.isSavePhotosToGalleryEnabled = enabled
            }
            OPTION_ID_PERSONAL_REPORT_FROM_DATE -> {
                // Stored as epoch milliseconds under its own key; apply writes in the background.
                // The value must be a non-null Date here.
                val prefsEditor = prefs.edit()
                prefsEditor.putLong(PREFS_FROM_DATE, (newValue as Date).time)
                prefsEditor.apply()
            }
             OPTION_ID_PERSONAL_REPORT_TO_DATE -> {
                 val prefsEditor = prefs.edit()
                 prefsEditor.putLong(PREFS_TO_DATE, (newValue as Date).time)
                 prefsEditor.apply()
            }
            OPTION_ID_SLEEP_TIME_WAKEUP_PHASE -> {
                val wakeUpTime = (newValue as Number?)?.toInt() // In 10 min periods
                // For example, a picker value of 2 stores 20 minutes; a null value clears the
                // phase.
                val wakeUpPhase = if (wakeUpTime != null) wakeUpTime * 10 else null // In minutes
                if (wakeUpPhase != profile.wakeUpPhase) profile.wakeUpPhase = wakeUpPhase
            }
            OPTION_ID_SLEEP_TIME_RINGTONE -> {
                // A null value selects index 0; the index is looked up in TITLES_LIST and that
                // title is stored, so index 3 stores the fourth title.
                val ringtoneIndex = if (newValue != null) (newValue as Number).toInt() else 0
                val ringtoneTitle = SleepTimeAlarmReferences.TITLES_LIST[ringtoneIndex]
                if (ringtoneTitle == null || ringtoneTitle != profile.ringtone) profile.ringtone = ringtoneTitle
            }
            OPTION_ID_SLEEP_TIME_SNOOZE_DURATION -> {
                // Picker values arrive as numbers and are truncated to Int; null clears the
                // duration.
                val duration = (newValue as Number?)?.toInt()
                if (duration != profile.snoozeDuration) profile.snoozeDuration = duration
            }
            OPTION_ID_SLEEP_TIME_VIBRATE_ENABLED -> {
                val enabled = newValue as Boolean?
                if (enabled != profile.isVibrateEnabled) profile.isVibrateEnabled = enabled
            }
            OPTION_ID_HEARTHEALTH_CIRCLES -> {
                // A null value is always passed to setHeartHealthCircle; otherwise it is written
                // only when it differs from isHeartHealthProgram().
                val isHeathHealthProgram = newValue as Boolean?
                if (isHeathHealthProgram == null || isHeathHealthProgram != profile.isHeartHealthProgram()) profile.setHeartHealthCircle(isHeathHealthProgram)
            }
            OPTION_ID_SLEEP_TIME_SNOOZE_ENABLED -> {
                val isSnoozeEnabled = newValue as Boolean?
                if (isSnoozeEnabled != profile.isSnoozeEnabled) profile.isSnoozeEnabled = isSnoozeEnabled
            }
        }
    }

    /**
     * Handles taps only for the weight row and does not use launchUri itself: it starts
     * UserActivityResolverActivity with the weight definition and returns true. A detached
     * fragment, a missing definition or any other id returns false.
     */
    override fun onOptionValueLaunchUri(fragment: OptionsFragment, id: Int, launchUri: Uri): Boolean {
        if (id == OPTION_ID_PERSONAL_WEIGHT) {
            val activity = fragment.activity
            val definitions = ActivityDefinitionsProvider.getInstance()
            val weightDefinition = definitions.getActivityForType("weight", null)
            if (activity != null && weightDefinition != null) {
                // Passes the fragment and the helper's profile along with the weight definition.
                UserActivityResolverActivity.start(activity as Context, weightDefinition, fragment, profile)
                return true
            }
        }
        return false
    }


    /**
     * Enables the two stride rows only in manual mode and, in automatic mode, recomputes both
     * lengths into the profile and pushes them into the rows. It reads the flag from profile, so
     * after a switch change it reflects the new state only once onOptionValueChanged has stored
     * it. A null fragment does nothing.
     */
    fun updateStridesLength(settingsFragment: SettingsFragment?) {
        if (settingsFragment != null) {
            // Stride length options are editable only in manual mode
            val automaticStrideLengthMode = !profile.isAutomaticStrideCalculationEnabled(true)
            settingsFragment.setOptionEnabled(OPTION_ID_STRIDE_LENGTH_RUN, automaticStrideLengthMode)
            settingsFragment.setOptionEnabled(OPTION_ID_STRIDE_LENGTH_WALK, automaticStrideLengthMode)

            // Store approximate stride lengths in the profile and show them
            if (!automaticStrideLengthMode) {
                profile.runningStrideLength = profile.computeApproximateRunningStrideLength()
                profile.walkingStrideLength = profile.computeApproximateWalkingStrideLength()

                settingsFragment.setOptionValue(OPTION_ID_STRIDE_LENGTH_RUN, profile.runningStrideLength)
                settingsFragment.setOptionValue(OPTION_ID_STRIDE_LENGTH_WALK, profile.walkingStrideLength)
            }
        }
    }


    /**
     * Forwards every result to the provider unchanged; the callback is passed through unchanged.
     */
    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?, callback: DefaultCallback) {
        pictureProvider.onActivityResult(activity, requestCode, resultCode, data, callback)
    }

    /**
     * Passes null as the provider's last argument.
     */
    fun showTakePhotoDialog(activity: Activity, title: CharSequence, fromFlags: Int) {
        pictureProvider.showTakePhotoDialog(activity, title, fromFlags, null)
    }

    /**
     * Prints the picker's integer as plain decimal digits in the default locale, so 66 shows as
     * "66".
     */
    private class SingleDigitNumberFormatter : NumberPicker.Formatter {
        override fun format(value: Int): String {
            return String.format("%d", value)
        }
    }

    /**
     * The switch state and listener come from the caller, and the id has no branch in
     * onOptionValueChanged.
     */
    fun addStepCounting(settingsFragment: SettingsFragment, itemName: String, checked:Boolean, beforeOptionCheckedListener : BeforeOptionCheckedListener?) {
        settingsFragment.addOptionWithSwitchValue(OPTION_ID_STEP_COUNTING, true, itemName, checked, beforeOptionCheckedListener)
    }

    /**
     * The initial state comes from StepSettingsHelper rather than the profile.
     */
    fun addShowStepCountingNotification(settingsFragment: SettingsFragment, switchOptionCheckedListener: BeforeOptionCheckedListener?) {
        val showStepCountingNotification = StepSettingsHelper.isStepCountingNotificationEnabled()
        settingsFragment.addOptionWithSwitchValue(OPTION_ID_STEP_COUNTING_NOTIFICATION, true, context.getString(R.string.activity_settings_step_counting_notification), showStepCountingNotification, switchOptionCheckedListener)
    }

    /**
     * Finds the stored ringtone in TITLES_LIST ignoring case and selects its index; a null or
     * unmatched ringtone selects index 0. The listener stores the list's own title back, so a
     * stored value differing only in letter case is replaced by the list's spelling.
     */
    fun addRingtone(settingsFragment: SettingsFragment) {
        val ringtone_mp3 = profile.ringtone ?: ""
        var ringtoneIndex = 0
        val titles = SleepTimeAlarmReferences.TITLES_LIST
        val ringtoneList: MutableList<CharSequence> = ArrayList(titles.size)
        var i = 0
        for (ringtoneName in titles) {
            ringtoneList.add(ringtoneName)
            // A later match overwrites an earlier one, so with duplicates the last one wins.
            if (ringtoneName.equals(ringtone_mp3, ignoreCase = true)) ringtoneIndex = i
            i++
        }

        settingsFragment.addOptionWithChoiceValue(OPTION_ID_SLEEP_TIME_RINGTONE, true, context.getText(R.string.activity_settings_option_ringtone_title), ringtoneIndex, ringtoneList, false)
    }

    /**
     * The picker counts 10-minute steps from 0 to 3, so 0 to 30 minutes; a null phase opens at 30
     * minutes, value 3.0. WakeUpPhaseFormatter shows each step times ten, and the listener
     * multiplies by ten again when storing, so 20 minutes shows as 2.0, displays "20" and comes
     * back as 20.
     */
    fun addWakeUpPhase(settingsFragment: SettingsFragment) {
        val wakePhase = profile.wakeUpPhase
        val wakePhaseMinutes = wakePhase?.toDouble() ?: 30.0
        // Plain Double division, so a stored 25 minutes becomes 2.5.
        val wakeTimeIndex = wakePhaseMinutes / 10 // In 10 min periods
        val units = profile.unitsOrDefault
        val numbersFormatter = WakeUpPhaseFormatter()

        settingsFragment.addOptionWithNumberValue(OPTION_ID_SLEEP_TIME_WAKEUP_PHASE, true
                , context.getText(R.string.settings_wakePhase_title), wakeTimeIndex, 0.0, 0.0, 3.0, 0, "", ConvertersUtils.getSleepTimeConverter(units), numbersFormatter, null)
    }

    fun addDurationPhase(settingsFragment: SettingsFragment) {
        // The picker runs from 1 to 60 with no formatter.
        val duration = profile.getSnoozeDuration(10)
        val units = profile.unitsOrDefault

        settingsFragment.addOptionWithNumberValue(OPTION_ID_SLEEP_TIME_SNOOZE_DURATION, true
                , context.getText(R.string.settings_alarmSnooze_duration), duration.toDouble(), 1.0, 1.0, 60.0, 0, "", ConvertersUtils.getSleepTimeConverter(units), null, null)
    }

    fun addVibrateValue(settingsFragment: SettingsFragment) {
        // A null vibrate setting is shown as off.
        settingsFragment.addOptionWithSwitchValue(OPTION_ID_SLEEP_TIME_VIBRATE_ENABLED, true
                , context.getText(R.string.activity_settings_option_vibration_title), profile.isVibrateEnabled == true)
    }

    fun addSnoozeValue(settingsFragment: SettingsFragment) {
        settingsFragment.addOptionWithSwitchValue(OPTION_ID_SLEEP_TIME_SNOOZE_ENABLED, true,
                context.getText(R.string.activity_settings_option_snooze_enabled_title), profile.isSnoozeEnabled == true)
    }

    /**
     * Open so subclasses can replace the row; a null program flag is shown as off.
     */
    open fun addHeartHealthCircles(settingsFragment: SettingsFragment) {

        settingsFragment.addOptionWithSwitchValue(OPTION_ID_HEARTHEALTH_CIRCLES, true,
                context.getText(R.string.activity_settings_option_hearthealth_cirlces_title), profile.isHeartHealthProgram() == true)
    }

    /**
     * Turns a 10-minute step count into minutes for display, so 3 shows as "30".
     */
    private class WakeUpPhaseFormatter : NumberPicker.Formatter {
        override fun format(value: Int): String {
            return String.format("%d", 10 * value)
        }
    }

    companion object {
        /**
         * Used by addLocationClientType when the profile has no location client type.
         */
        val DEFAULT_LOCATION_CLIENT_TYPE = LocationClientType.GOOGLE
        /**
         * Returns the profile's own value when set and ifNull otherwise.
         */
        fun getLocationClientType(profile: UserProfile, ifNull: LocationClientType): LocationClientType {
            return profile.locationClientType ?: ifNull
        }


        /**
         * Name of the private preferences file that holds the report dates.
         */
        const val PREF = "APP_Preferences"
        /**
         * Option ids key both the rows built by the add methods and the branches of
         * onOptionValueChanged, so changing a value changes which branch a row reaches.
         */
        const val OPTION_ID_FULL_NAME_FOR_REPORTS = 0
        const val OPTION_ID_PERSONAL_EMAIL = 1
        const val OPTION_ID_EMAIL_FOR_REPORTS = 8
        const val OPTION_ID_PERSONAL_WEIGHT = 2
        const val OPTION_ID_VERY_LOW_BG = 2
        const val OPTION_ID_PERSONAL_HEIGHT = 3
        const val OPTION_ID_PERSONAL_DATE_OF_BIRTH = 4
        const val OPTION_ID_LOW_BG = 3
        const val OPTION_ID_PERSONAL_GENDER = 5
        const val OPTION_ID_HIGH_BG = 5
        const val OPTION_ID_VERY_HIGH_BG = 4
        const val OPTION_ID_PERSONAL_BODY_TYPE = 6
        const val OPTION_ID_PERSONAL_ABOUT = 7
        const val OPTION_ID_UNITS = 16
        const val OPTION_ID_GB_UNITS = 17
        /**
         * Report date ids; their changes are written to preferences under PREFS_FROM_DATE and
         * PREFS_TO_DATE.
         */
        const val OPTION_ID_PERSONAL_REPORT_FROM_DATE = 1025
        const val OPTION_ID_PERSONAL_REPORT_TO_DATE = 1026
        /**
         * Same value as the date-of-birth id, so it shares that branch of the listener.
         */
        const val OPTION_ID_DATE = OPTION_ID_PERSONAL_DATE_OF_BIRTH

        /**
         * The automatic switch and the two stride rows whose enabled state updateStridesLength
         * keeps in step with it.
         */
        const val OPTION_ID_STRIDE_LENGTH_AUTOMATIC = 32
        const val OPTION_ID_STRIDE_LENGTH_RUN = 33
        const val OPTION_ID_STRIDE_LENGTH_WALK = 34

        const val OPTION_ID_SAVE_PHOTO_TO_GALLERY = 48
        /**
         * Preference keys holding the report dates as epoch milliseconds.
         */
        private const val PREFS_FROM_DATE = "Prefs_From_Date"
        private const val PREFS_TO_DATE = "Prefs_To_Date"

        const val OPTION_ID_LOCATION_CLIENT_TYPE = 49

        /**
         * Sleep alarm ids, each matched by its own branch of onOptionValueChanged.
         */
        const val OPTION_ID_SLEEP_TIME_WAKEUP_PHASE = 52
        const val OPTION_ID_SLEEP_TIME_RINGTONE = 53
        const val OPTION_ID_SLEEP_TIME_VIBRATE_ENABLED = 64
        const val OPTION_ID_SLEEP_TIME_SNOOZE_ENABLED = 55
        const val OPTION_ID_SLEEP_TIME_SNOOZE_DURATION = 57

        /**
         * Step counting switch ids; neither has a branch in onOptionValueChanged.
         */
        const val OPTION_ID_STEP_COUNTING = 50
        const val OPTION_ID_STEP_COUNTING_NOTIFICATION = 51
        /**
         * A value of its own, so a change of the step source runs no branch of
         * onOptionValueChanged; StepCountingSettingsActivity handles it.
         */
        const val OPTION_ID_STEP_COUNTER_CLIENT_TYPE = 54
        /**
         * Heart health switch id, decoded by the branch that calls setHeartHealthCircle.
         */
        const val OPTION_ID_HEARTHEALTH_CIRCLES = 71
    }
}
