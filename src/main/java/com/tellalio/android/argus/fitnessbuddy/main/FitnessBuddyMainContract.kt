package com.tellalio.android.argus.fitnessbuddy.main

/**
 * The exercise library screen's host: it closes once an exercise was logged or picked.
 */
interface FitnessBuddyMainContract {

    interface View {
        fun finish()

        companion object {
            /** A view that ignores everything, for after the real one has gone. */
            val NULL: View = object : View {
                override fun finish() {}
            }
        }
    }

    interface Presenter {
        fun onViewReady()
        fun detachView()
    }
}
