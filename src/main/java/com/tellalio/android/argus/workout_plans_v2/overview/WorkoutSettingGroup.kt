/*
 * Groups setting rows under a section title.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

data class WorkoutSettingGroup (val title: String, val child: List<WorkoutSetting>)
