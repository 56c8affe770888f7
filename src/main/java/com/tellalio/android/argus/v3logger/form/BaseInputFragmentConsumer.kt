package com.tellalio.android.argus.v3logger.form

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin function to an RxJava [Consumer].
 */
internal class BaseInputFragmentConsumer(private val function: (Any?) -> Any?) : Consumer<Any> {

    /**
     * The function's return value is discarded.
     */
    override fun accept(t: Any) {
        function(t)
    }
}
