/*
 * Turns the oldest of the given check-ins into heart-rate display values. init stores the
 * check-ins and subscribes to the user profile lookup. On success, onUserRetrieved publishes the
 * beats-per-minute text and the timestamp, plus either the gauge ranges or a hide signal, each
 * through its own LiveData for the fragment to observe. Nothing is published when the check-in's
 * activity definition has no value definition. The subscription is passed to disposeOnDetach.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.app.Application
import android.graphics.Color
import android.text.format.DateFormat

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.ValueDefinition
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.framework.DisposableViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

class HeartRateViewModel(application: Application) : DisposableViewModel(application), LifecycleObserver {

    private val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()
    val bpmTextLiveData = MutableLiveData<CharSequence>()
    val heartRateDateTextLiveData = MutableLiveData<String>()
    val rainbowViewProgressLiveData = MutableLiveData<HeartRateRainbowViewProgress>()
    val isRainbowViewVisibleLivedata = MutableLiveData<Boolean>()
    /**
     * Set by init and read when the profile arrives, so it must not be empty then:
     * getOldestCheckIn's result is asserted non-null.
     */
    var checkIns: List<ICheckIn> = emptyList()

    fun init(checkIns: List<ICheckIn>) {
        this.checkIns = checkIns
        // A failed profile lookup is only logged, so none of the LiveData values is set in that
        // case.
        val disposable = userProfileRepository.user
            .ioSingle()
            .subscribe(
                { userProfile -> onUserRetrieved(userProfile) },
                { logOnError(it) }
            )
        disposeOnDetach(disposable)
    }

    private fun getValueDefinitionOrNull(activityDefinition: ActivityDefinition?): ValueDefinition? {
        var valueDefinition: ValueDefinition? = null
        // Throws if the activity definition is null; a null or empty list gives null, and
        // otherwise only the first value definition is used.
        if (activityDefinition!!.valueDefinitions != null && !activityDefinition.valueDefinitions.isEmpty()) {
            valueDefinition = activityDefinition.valueDefinitions[0]
        }
        return valueDefinition
    }

    private fun onUserRetrieved(userProfile: UserProfile) {
        val checkIn = APIObjectUtils.getOldestCheckIn(checkIns)!!
        val activityDefinition: ActivityDefinition? = ActivityDefinitionsProvider.getInstance()
            .getActivityForType(checkIn.type, checkIn.subtype)
        val valueDefinition: ValueDefinition? = getValueDefinitionOrNull(activityDefinition)

        if (valueDefinition != null) {
            // Rounds to the nearest integer and clamps negatives to 0: for example, 72.6 becomes
            // 73 and -3.0 becomes 0.
            var bpm: Int = checkIn.getValue().roundToInt()
            if (bpm < 0) {
                bpm = 0
            }

            var unit = valueDefinition.getUnit()

            if (!TextUtils.isEmpty(unit)) {
                // Uppercases the unit in the default locale; a null or empty unit is left as it
                // is.
                unit = unit?.toUpperCase(Locale.getDefault())
            }
            // Combines the bpm number and the unit into one spannable, both drawn in white.
            val bpmText: CharSequence = TextUtils.createSpannable(
                bpm.toString(),
                Color.WHITE,
                unit,
                Color.WHITE, 0.5f, " ", null)
            bpmTextLiveData.setValue(bpmText)





            // Follows the device's 24-hour setting: HH gives hours 0 to 23, while hh with a gives
            // hours 1 to 12 and an AM/PM marker.
            val simpleDateFormat: SimpleDateFormat = if (DateFormat.is24HourFormat(getApplication<Application>())) {
                SimpleDateFormat("MMMM dd, yyyy HH:mm", Locale.getDefault())
            } else {
                SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.getDefault())
            }
            // Formats the time in the check-in's own time zone, as given by DateUtils, rather than
            // in the device default.
            simpleDateFormat.timeZone = DateUtils.establishTimeZone(checkIn)

            val date: String = simpleDateFormat.format(Date(checkIn.getTimeStamp()))
            heartRateDateTextLiveData.setValue(date)

            if (userProfile.birthday != null) {
                // Age-predicted maximum heart rate is 220 minus age, so a user aged 40 gets 180.
                val maxHr = MAXHR - userProfile.getAgeOrDefault()
                // Resting rate comes from the profile with 74 as the default and is truncated to
                // Int, so 61.9 becomes 61.
                val restHr: Int = userProfile.getRestingHR(DEFAULT_RESTHR.toDouble()).toInt()
                rainbowViewProgressLiveData.setValue(HeartRateRainbowViewProgress(restHr, maxHr, bpm))
            } else {
                // Without a birthday the gauge cannot be scaled, so the fragment's observer hides
                // it and shows the empty-state image.
                isRainbowViewVisibleLivedata.setValue(false)
            }
        }
    }

    companion object {
        private const val DEFAULT_RESTHR: Int = 74
        private const val MAXHR: Int = 220
    }
}
