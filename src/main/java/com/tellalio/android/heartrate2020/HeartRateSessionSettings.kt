package com.tellalio.android.heartrate2020

/** [autostopSeconds]: the measurement ends after this many seconds with a finger on the lens; 0 runs continuously. */
class HeartRateSessionSettings(val autostopSeconds: Double)
