/*
 * Classifies a free-text exercise name by substring tests on a lowercased copy of it. Each public
 * flag combines private keyword flags with `and`/`or`, so a name sets every flag whose keywords
 * all appear somewhere in it, and several flags can be true at once: "incline bench press" sets
 * isBenchPress and isInclineBenchPress. Flags are recomputed on every read from the fixed name.
 * Overlaps between flags are not resolved here; a caller decides which flag to test first.
 */
package com.tellalio.android.argus.googlefit

import java.util.Locale

class ExerciseNameResolver(exerciseName: String) {

    /**
     * Lowercased with Locale.ROOT so the result does not depend on the device locale. Every
     * keyword below is lowercase, so "Bench Press" becomes "bench press" and matches.
     */
    val exerciseName = exerciseName.lowercase(Locale.ROOT)

    /**
     * Substring matching also accepts longer forms: "high knee running" contains "run" and sets
     * this flag.
     */
    val isHighKneeRun: Boolean
        get() = isHigh and isKnee and isRun

    val isHighRow: Boolean
        get() = isHigh and isRow

    /**
     * A name that sets this flag also sets isHangClean, isPowerClean and isClean, because each of
     * those needs only a subset of these keywords.
     */
    val isHangPowerClean: Boolean
        get() = isHangClean and isPower

    val isHangClean: Boolean
        get() = contains("hang") and isClean

    val isGoodMorning: Boolean
        get() = contains("good") and contains("morning")

    val isFrontRaise: Boolean
        get() = contains("front") and isRaise

    val isDeclineBenchPress: Boolean
        get() = contains("decline") and isBenchPress

    val isCloseGripPushUp: Boolean
        get() = isCloseGrip and isPushup

    /**
     * The four spellings cover a space, no separator, a hyphen and an underscore; "Push-Ups"
     * lowercases to "push-ups" and matches "push-up".
     */
    val isPushup: Boolean
        get() = contains("push up") or
                contains("pushup") or
                contains("push-up") or
                contains("push_up")

    val isCloseGripBenchPress: Boolean
        get() = isCloseGrip and isBenchPress

    private val isCloseGrip: Boolean
        get() = contains("close grip") or
                contains("close-grip") or
                contains("close_grip")

    val isBenchPress: Boolean
        get() = contains("bench") and isPress or
                contains("bench press") or
                contains("bench_press")

    val isCleanJerk: Boolean
        get() = isClean and contains("jerk")

    val isChinUp: Boolean
        get() = contains("chinup") or
                contains("chin up") or
                contains("chin-up") or
                contains("chin_up")

    /**
     * Shares isDip() with isTricepsDip; a name holding "chest", "triceps" and "dip" sets both
     * flags.
     */
    val isChestDip: Boolean
        get() = contains("chest") and isDip()

    val isCalfRaise: Boolean
        get() = isCalf and contains("raise")

    val isCalfPress: Boolean
        get() = isCalf and isPress

    val isBicepCurl: Boolean
        get() = contains("bicep") and isCurl

    val isBackExtension: Boolean
        get() = contains("back") and isExtension

    val isArnoldPress: Boolean
        get() = isArnold and isPress or isArnold

    val isHipThrust: Boolean
        get() = isHip and isThrust

    val isHipExtension: Boolean
        get() = isHip and isExtension

    val isInclineBenchPress: Boolean
        get() = isIncline and isBenchPress

    val isTwistingCrunch: Boolean
        get() = isTwisting and isCrunch

    val isHipRaise: Boolean
        get() = isHip and isRaise

    val isJMPress: Boolean
        get() = contains("jm") and isPress

    val isJumpingJack: Boolean
        get() = contains("jumping") and contains("jack")

    val isLateralRaise: Boolean
        get() = contains("lateral") and isRaise

    val isLegCurl: Boolean
        get() = isLeg and isCurl

    val isLegExtension: Boolean
        get() = isLeg and isExtension

    val isLegPress: Boolean
        get() = isLeg and isPress

    val isLegRaise: Boolean
        get() = isLeg and isRaise

    val isSideLunge: Boolean
        get() = isSide and isLunge

    val isRearLunge: Boolean
        get() = isRear and isLunge

    val isMilitaryPress: Boolean
        get() = contains("military") and isPress

    val isPikePress: Boolean
        get() = isPike and isPress

    val isPikePushup: Boolean
        get() = isPike and isPushup

    val isSidePlank: Boolean
        get() = isSide and isPlank

    val isPowerClean: Boolean
        get() = isPower and isClean

    val isRDLDeadlift: Boolean
        get() = isRDL and isDeadlift

    /**
     * Requires "rear", "lateral" and "raise", so any match also sets isLateralRaise.
     */
    val isRearLateralRaise: Boolean
        get() = isRear and isLateralRaise

    val isUprightRow: Boolean
        get() = isUpright and isRow

    val isRussianTwist: Boolean
        get() = contains("russian") and contains("twist")

    /**
     * Needs "seated", "calf" and "raise"; "seated calf press" sets isCalfPress instead.
     */
    val isSeatedCalfRaise: Boolean
        get() = contains("seated") and isCalfRaise

    val isStandingCalfRaise: Boolean
        get() = contains("standing") and isCalfRaise

    val isShoulderPress: Boolean
        get() = contains("shoulder") and isPress

    val isSingleLegDeadlift: Boolean
        get() = isSingleLeg and isDeadlift

    /**
     * Needs both "single" and "leg" anywhere in the name, not as one adjacent phrase.
     */
    private val isSingleLeg: Boolean
        get() = isSingle and isLeg

    val isSingleLegHipBridge: Boolean
        get() = isSingleLeg and isHip and contains("bridge")

    val isTwistingSitup: Boolean
        get() = isTwisting and isSitup

    val isStepUp: Boolean
        get() = contains("step") and contains("up")

    /**
     * All three keywords must appear, in any order: "deadlift straight leg" also matches.
     */
    val isStraightLegDeadlift: Boolean
        get() = isStraight and isLeg and isDeadlift

    val isTricepsDip: Boolean
        get() = isTriceps and isDip()

    val isTricepsExtension: Boolean
        get() = isTriceps and isExtension

    val isVUps: Boolean
        get() = contains("v") and contains("ups")

    val isWallSit: Boolean
        get() = contains("wall") and contains("sit")

    private val isArnold: Boolean
        get() = contains("arnold")

    private val isPower: Boolean
        get() = contains("power")

    /**
     * Compares the whole lowercased name, unlike the substring checks, so "indoor cycling" is
     * false while "Cycling" is true.
     */
    val isCycling: Boolean
        get() = equals("cycling")

    val isWalking: Boolean
        get() = equals("walking")

    val isFly: Boolean
        get() = contains("fly")

    /**
     * A function rather than a property, but it is evaluated the same way, on every call.
     */
    fun isDip() = contains("dip")

    fun isBurpee() = contains("burpee")

    private val isExtension: Boolean
        get() = contains("extension")

    private val isPress: Boolean
        get() = contains("press")

    private val isThrust: Boolean
        get() = contains("thrust")

    private val isHip: Boolean
        get() = contains("hip")

    val isRow: Boolean
        get() = contains("row")

    private val isHigh: Boolean
        get() = contains("high")

    private val isRun: Boolean
        get() = contains("run")

    private val isKnee: Boolean
        get() = contains("knee")

    private val isIncline: Boolean
        get() = contains("incline")

    private val isTwisting: Boolean
        get() = contains("twisting")

    val isCrunch: Boolean
        get() = contains("crunch")

    val isClean: Boolean
        get() = contains("clean")

    private val isRaise: Boolean
        get() = contains("raise")

    private val isLeg: Boolean
        get() = contains("leg")

    private val isCurl: Boolean
        get() = contains("curl")

    private val isCalf: Boolean
        get() = contains("calf")

    private val isSide: Boolean
        get() = contains("side")

    val isLunge: Boolean
        get() = contains("lunge")

    private val isRear: Boolean
        get() = contains("rear")

    private val isPike: Boolean
        get() = contains("pike")

    val isPlank: Boolean
        get() = contains("plank")

    private val isRDL: Boolean
        get() = contains("rdl")

    val isShrug: Boolean
        get() = contains("shrug")

    private val isSingle: Boolean
        get() = contains("single")

    val isSitup: Boolean
        get() = contains("situp") or
                contains("sit up") or
                contains("sit-up") or
                contains("sit_up")

    val isDeadlift: Boolean
        get() = contains("deadlift")

    val isSquat: Boolean
        get() = contains("squat")

    private val isUpright: Boolean
        get() = contains("upright")

    private val isStraight: Boolean
        get() = contains("straight")

    val isSwing: Boolean
        get() = contains("swing")

    val isThruster: Boolean
        get() = contains("thruster")

    private val isTriceps: Boolean
        get() = contains("triceps")

    /**
     * Uses the same four separator variants as isPushup, kept as constants in the companion
     * object.
     */
    val isPulldown: Boolean
        get() = contains(PHRASE_PULLDOWN1) or contains(PHRASE_PULLDOWN2) or
                contains(PHRASE_PULLDOWN3) or contains(PHRASE_PULLDOWN4)

    val isPullover: Boolean
        get() = contains(PHRASE_PULLOVER1) or contains(PHRASE_PULLOVER2) or
                contains(PHRASE_PULLOVER3) or contains(PHRASE_PULLOVER4)

    val isPullup: Boolean
        get() = contains(PHRASE_PULLUP1) or contains(PHRASE_PULLUP2) or
                contains(PHRASE_PULLUP3) or contains(PHRASE_PULLUP4)

    /**
     * Plain case-sensitive String.contains on the lowercased name. An argument with uppercase
     * letters never matches, and a keyword also matches inside a longer word.
     */
    fun contains(partOf: String): Boolean {
        return exerciseName.contains(partOf)
    }

    /**
     * An overload taking String, not an override of Any.equals. Direct calls with a String reach
     * it, while the == operator on a resolver still uses Any.equals.
     */
    fun equals(partOf: String): Boolean {
        return exerciseName == partOf
    }

    companion object {

        private const val PHRASE_PULLDOWN1 = "pulldown"
        private const val PHRASE_PULLDOWN2 = "pull down"
        private const val PHRASE_PULLDOWN3 = "pull-down"
        private const val PHRASE_PULLDOWN4 = "pull_down"

        private const val PHRASE_PULLOVER1 = "pullover"
        private const val PHRASE_PULLOVER2 = "pull over"
        private const val PHRASE_PULLOVER3 = "pull-over"
        private const val PHRASE_PULLOVER4 = "pull_over"

        private const val PHRASE_PULLUP1 = "pullup"
        private const val PHRASE_PULLUP2 = "pull up"
        private const val PHRASE_PULLUP3 = "pull-up"
        private const val PHRASE_PULLUP4 = "pull_up"
    }
}
