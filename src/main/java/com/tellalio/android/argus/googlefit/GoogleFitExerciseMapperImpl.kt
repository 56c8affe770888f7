/*
 * Turns a logged exercise's name into a Google Fit workout exercise name by asking an
 * ExerciseNameResolver, built from that name, a series of yes-or-no questions in a fixed order.
 * map builds one resolver per call, tries the rules from top to bottom, and returns the name
 * paired with the first predicate that holds, or "" if none does. canBeMapped just checks whether
 * map's result is "". No state is kept between calls beyond the fixed rule list.
 */
package com.tellalio.android.argus.googlefit

import com.tellalio.android.argus.fitnessbuddy.exercises.NamedExerciseWithSeries

/**
 * Maps by the exercise's name, the more specific names first (an incline bench press is not a bench press,
 * a single-leg deadlift is not a deadlift).
 */
class GoogleFitExerciseMapperImpl : GoogleFitExerciseMapper {
    /**
     * Order decides the match: firstOrNull stops at the first true predicate, so a specific
     * variant must come before any broader name it may also satisfy. If a resolver reported both
     * isInclineBenchPress and isBenchPress, the result would be "incline_bench_press" because that
     * pair comes earlier; placed below "bench_press", it could never be reached. The same holds
     * for the clean variants before "clean", the deadlift variants before "deadlift", upright and
     * high row before "row", and chest and triceps dips before "dips". A new pair belongs above
     * any broader pair it overlaps.
     */
    private val rules: List<Pair<(ExerciseNameResolver) -> Boolean, String>> = listOf(
        { r: ExerciseNameResolver -> r.isHighKneeRun } to "high_knee_run",
        { r: ExerciseNameResolver -> r.isHangPowerClean } to "hang_power_clean",
        { r: ExerciseNameResolver -> r.isHangClean } to "hang_clean",
        { r: ExerciseNameResolver -> r.isPowerClean } to "power_clean",
        { r: ExerciseNameResolver -> r.isCleanJerk } to "clean_jerk",
        { r: ExerciseNameResolver -> r.isGoodMorning } to "good_morning",
        { r: ExerciseNameResolver -> r.isDeclineBenchPress } to "decline_bench_press",
        { r: ExerciseNameResolver -> r.isInclineBenchPress } to "incline_bench_press",
        { r: ExerciseNameResolver -> r.isCloseGripBenchPress } to "close_grip_bench_press",
        { r: ExerciseNameResolver -> r.isBenchPress } to "bench_press",
        { r: ExerciseNameResolver -> r.isCloseGripPushUp } to "close_grip_pushup",
        { r: ExerciseNameResolver -> r.isPikePushup } to "pike_pushup",
        { r: ExerciseNameResolver -> r.isPushup } to "pushup",
        { r: ExerciseNameResolver -> r.isChinUp } to "chin_up",
        { r: ExerciseNameResolver -> r.isChestDip } to "chest_dip",
        { r: ExerciseNameResolver -> r.isTricepsDip } to "triceps_dip",
        { r: ExerciseNameResolver -> r.isSeatedCalfRaise } to "seated_calf_raise",
        { r: ExerciseNameResolver -> r.isStandingCalfRaise } to "standing_calf_raise",
        { r: ExerciseNameResolver -> r.isCalfRaise } to "calf_raise",
        { r: ExerciseNameResolver -> r.isCalfPress } to "calf_press",
        { r: ExerciseNameResolver -> r.isBicepCurl } to "bicep_curl",
        { r: ExerciseNameResolver -> r.isBackExtension } to "back_extension",
        { r: ExerciseNameResolver -> r.isArnoldPress } to "arnold_press",
        { r: ExerciseNameResolver -> r.isHipThrust } to "hip_thrust",
        { r: ExerciseNameResolver -> r.isHipExtension } to "hip_extension",
        { r: ExerciseNameResolver -> r.isSingleLegHipBridge } to "single_leg_hip_bridge",
        { r: ExerciseNameResolver -> r.isHipRaise } to "hip_raise",
        { r: ExerciseNameResolver -> r.isTwistingCrunch } to "twisting_crunch",
        { r: ExerciseNameResolver -> r.isTwistingSitup } to "twisting_situp",
        { r: ExerciseNameResolver -> r.isJMPress } to "jm_press",
        { r: ExerciseNameResolver -> r.isJumpingJack } to "jumping_jack",
        { r: ExerciseNameResolver -> r.isRearLateralRaise } to "rear_lateral_raise",
        { r: ExerciseNameResolver -> r.isLateralRaise } to "lateral_raise",
        { r: ExerciseNameResolver -> r.isFrontRaise } to "front_raise",
        { r: ExerciseNameResolver -> r.isLegCurl } to "leg_curl",
        { r: ExerciseNameResolver -> r.isLegExtension } to "leg_extension",
        { r: ExerciseNameResolver -> r.isLegPress } to "leg_press",
        { r: ExerciseNameResolver -> r.isLegRaise } to "leg_raise",
        { r: ExerciseNameResolver -> r.isSideLunge } to "side_lunge",
        { r: ExerciseNameResolver -> r.isRearLunge } to "rear_lunge",
        { r: ExerciseNameResolver -> r.isLunge } to "lunge",
        { r: ExerciseNameResolver -> r.isMilitaryPress } to "military_press",
        { r: ExerciseNameResolver -> r.isPikePress } to "pike_press",
        { r: ExerciseNameResolver -> r.isShoulderPress } to "shoulder_press",
        { r: ExerciseNameResolver -> r.isSidePlank } to "side_plank",
        { r: ExerciseNameResolver -> r.isPlank } to "plank",
        { r: ExerciseNameResolver -> r.isRDLDeadlift } to "rdl_deadlift",
        { r: ExerciseNameResolver -> r.isSingleLegDeadlift } to "single_leg_deadlift",
        { r: ExerciseNameResolver -> r.isStraightLegDeadlift } to "straight_leg_deadlift",
        { r: ExerciseNameResolver -> r.isDeadlift } to "deadlift",
        { r: ExerciseNameResolver -> r.isUprightRow } to "upright_row",
        { r: ExerciseNameResolver -> r.isHighRow } to "high_row",
        { r: ExerciseNameResolver -> r.isRow } to "row",
        { r: ExerciseNameResolver -> r.isRussianTwist } to "russian_twist",
        { r: ExerciseNameResolver -> r.isStepUp } to "step_up",
        { r: ExerciseNameResolver -> r.isTricepsExtension } to "triceps_extension",
        { r: ExerciseNameResolver -> r.isVUps } to "v_ups",
        { r: ExerciseNameResolver -> r.isWallSit } to "wall_sit",
        { r: ExerciseNameResolver -> r.isFly } to "fly",
        { r: ExerciseNameResolver -> r.isDip() } to "dips",
        { r: ExerciseNameResolver -> r.isBurpee() } to "burpee",
        { r: ExerciseNameResolver -> r.isCrunch } to "crunch",
        { r: ExerciseNameResolver -> r.isClean } to "clean",
        { r: ExerciseNameResolver -> r.isShrug } to "shrug",
        { r: ExerciseNameResolver -> r.isSitup } to "situp",
        { r: ExerciseNameResolver -> r.isSquat } to "squat",
        { r: ExerciseNameResolver -> r.isSwing } to "swing",
        { r: ExerciseNameResolver -> r.isThruster } to "thruster",
        { r: ExerciseNameResolver -> r.isPulldown } to "pulldown",
        { r: ExerciseNameResolver -> r.isPullover } to "pullover",
        { r: ExerciseNameResolver -> r.isPullup } to "pullup"
    )

    override fun map(exercise: NamedExerciseWithSeries): String {
        // The resolver is made once per call and shared by every predicate tried; predicates after
        // the first match are never evaluated.
        val resolver = ExerciseNameResolver(exercise.name)
        // When no rule matches, the result is "", not null; every name in the list is non-empty,
        // so "" means only that no rule matched.
        return rules.firstOrNull { it.first(resolver) }?.second ?: ""
    }

    /**
     * This runs map again and rescans the rules, so calling canBeMapped and then map does the work
     * twice.
     */
    override fun canBeMapped(exercise: NamedExerciseWithSeries) = map(exercise) != ""
}
