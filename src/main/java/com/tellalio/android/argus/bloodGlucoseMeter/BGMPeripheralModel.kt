package com.tellalio.android.argus.bloodGlucoseMeter

/** The glucose meter models the app pairs with. */
enum class BGMPeripheralModel {
    /** The AgaMatrix Jazz wireless meter. */
    JAZZ
}
