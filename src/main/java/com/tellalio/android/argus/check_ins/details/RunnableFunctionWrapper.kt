package com.tellalio.android.argus.check_ins.details

/**
 * Wraps a function so that it can be run as a Runnable
 */

internal class RunnableFunctionWrapper(private val function: () -> Any) : Runnable {


    /**
     * The return value is discarded; exceptions reach the caller.
     */
    override fun run() {
        function()
    }
}
