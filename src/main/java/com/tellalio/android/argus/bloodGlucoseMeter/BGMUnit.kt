package com.tellalio.android.argus.bloodGlucoseMeter

/** The glucose unit a meter reports in. */
enum class BGMUnit {
    MGDL,
    MMOLL
}
