/*
 * Type keys that navigateToWorkout matches to open the gym, plan or custom workout screens.
 */
package com.tellalio.android.argus.multimodule

class WorkoutTypeConstants {
    companion object{
        val GYM = "gym"
        val PLAN = "plan"
        val CUSTOM = "custom"
    }
}
