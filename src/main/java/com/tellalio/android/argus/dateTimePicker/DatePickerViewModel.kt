package com.tellalio.android.argus.dateTimePicker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Date

/**
 * Shared (activity-scoped) holder of the date and time chosen in the date/time pickers; the
 * pickers set it and the logging screens observe it.
 */
class DatePickerViewModel : ViewModel() {

    @JvmField
    val selectedDate = MutableLiveData<Date>()

    fun getSelectedDate(): MutableLiveData<Date> = selectedDate
}
