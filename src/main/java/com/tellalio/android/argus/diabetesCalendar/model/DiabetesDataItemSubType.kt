package com.tellalio.android.argus.diabetesCalendar.model

/** The check-in kind behind a goal row; NONE for lessons, headers and the setup row. */
enum class DiabetesDataItemSubType {
    NONE,
    STEPS,
    GLUCOSE,
    CONSUMED_CALORIES,
    MEDICINE,
    BLOOD_PRESSURE,
    HEART_RATE
}
