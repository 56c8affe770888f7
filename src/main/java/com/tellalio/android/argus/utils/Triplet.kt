package com.tellalio.android.argus.utils

/** Three values carried together. */
data class Triplet<A, B, C>(val first: A, val second: B, val third: C)
