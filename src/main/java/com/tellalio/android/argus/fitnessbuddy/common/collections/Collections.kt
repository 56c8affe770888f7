package com.tellalio.android.argus.fitnessbuddy.common.collections

/**
 * Collection helpers of the fitness screens.
 */
object Collections {

    /**
     * Pairs the items of [first] with those of [second] by position, for as many positions as
     * [first] has; where [second] is shorter or null the pair holds null. For example [a, b] and
     * [x] give (a, x), (b, null).
     */
    fun <A, B> zipWithNulls(first: List<A>, second: List<B>?): List<Pair<A, B?>> =
        first.mapIndexed { index, item -> Pair(item, second?.getOrNull(index)) }
}
