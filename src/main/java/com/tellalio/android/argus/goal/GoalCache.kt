/*
 * Keeps an in-memory list of AZGoal objects that is stored as a JSON map in shared preferences and
 * mirrored into the user profile. Default builds its list at construction by parsing that stored
 * map, with each key passed to createGoalFromSimpleType together with its value map. addGoal and
 * removeGoal change the list, then saveAsync writes the same serialized map locally and to the
 * profile. updateGoalsFromUserProfileAsync overwrites local storage with the profile's goals,
 * reloads the list and, once per profile, merges in the profile's goals2 entries.
 */
package com.tellalio.android.argus.goal

import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.common.containsIgnoreCase
import com.tellalio.android.argus.settings.SharedPreferencesHelper
import com.tellalio.android.argus.utils.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date
import java.util.Locale

interface GoalCache {
    fun getGoals(): List<AZGoal>
    fun createGoalFromSimpleType(simpleType: String): AZGoal
    fun createGoalFromSimpleType(simpleType: String, map: Map<String, Any>): AZGoal
    fun removeGoal(goal: AZGoal)
    fun getGoal(simpleType: String): AZGoal?
    fun getGoal(activityDefinition: ActivityDefinition): AZGoal?
    fun getGoal(type: String, subType: String?): AZGoal?
    fun addGoal(goal: AZGoal)

    companion object {
        // Lazily created shared instance; creating it reads shared preferences, so
        // SharedPreferencesHelper must be usable by then.
        val instance: GoalCache by lazy { Default() }
    }

    fun updateGoalsFromUserProfileAsync()
    class Default : GoalCache {
        // Mutable, so another repository can be assigned; saveAsync and loadGoalsForUserProfile
        // read it at call time.
        var userProfileRepository: UserProfileRepository =
            UserProfileRepositoryImpl()

        // Filled from shared preferences during construction; loadGoalsForUserProfile later
        // replaces the whole list.
        private var cachedGoals = loadGoals()

        // Returns after subscribing; cachedGoals changes only when getUser emits.
        override fun updateGoalsFromUserProfileAsync() {
            loadGoalsForUserProfile()
        }

        // Hands out the live mutable list, so callers see later additions and removals.
        override fun getGoals(): List<AZGoal> {
            return cachedGoals
        }

        override fun createGoalFromSimpleType(simpleType: String): AZGoal {
            var type = simpleType
            var subType: String? = null
            // Splits on "-": "run-outdoor" gives type "run" and subType "outdoor", while "a-b-c"
            // gives "a" and "c" and drops the middle part. Without a dash, subType stays null.
            if (simpleType.containsIgnoreCase("-")) {
                val splitted = simpleType.split("-")
                type = splitted.first()
                subType = splitted.last()
            }
            return AZGoal(type, subType, Date())
        }

        override fun createGoalFromSimpleType(simpleType: String, map: Map<String, Any>): AZGoal {
            var type = simpleType
            var subType: String? = null
            if (simpleType.containsIgnoreCase("-")) {
                val splitted = simpleType.split("-")
                type = splitted.first()
                subType = splitted.last()
            }
            // Target values come from map["value"]["sum"], or from map["duration"]["sum"] when
            // that is present, since it is read second and overwrites the first.
            var values: Map<*,*>?=null
            val value=map["value"]
            if (value!=null)
            {
               values = value as? Map<*,*>
               values  = values?.get("sum") as Map<*,*>?
            }

            val duration=map["duration"]
            if (duration!=null)
            {
                values = duration as? Map<*,*>
                values = values?.get("sum") as Map<*,*>?
            }


            // Date(0) remains unless a usable "created" entry follows.
            var goal = AZGoal(type, subType, Date(0))
            if (values!=null) {
                // Each key must be a String that names an AZGoalTargetType, or the cast or valueOf
                // throws. The last non-UNDEFINED key wins, so {"daily": 30.0} gives DAILY with
                // 30.0, and a non-Double value gives 0.0.
                for (i in values.keys) {
                    Log.i("GoalCache", " AZGoalTargetType key value " + (i as String).toUpperCase(Locale.ENGLISH))
                    val targetType =
                        AZGoalTargetType.valueOf(i.toUpperCase(Locale.ENGLISH))
                    if (targetType != AZGoalTargetType.UNDEFINED) {
                        goal.targetType = targetType
                        Log.i("GoalCache", " value " + values[i] as? Double)
                        goal.value = values[i] as? Double ?: 0.0
                    }
                }

            }else{
                // SEEMS TO BE LEGACY FORMAT
                for (i in map.keys) {
                    // Only keys with exactly three dot-separated parts are used, with the third
                    // part as the target type: "x.y.weekly" mapped to 5.0 gives WEEKLY with 5.0.
                    var splitted = i.split(".")
                    if (i.containsIgnoreCase(".") && splitted.size==3) {
                        Log.i("GoalCache", " AZGoalTargetType value " + splitted[2].toUpperCase(Locale.ENGLISH))
                        val targetType =
                            AZGoalTargetType.valueOf(splitted[2].toUpperCase(Locale.ENGLISH))
                        if (targetType != AZGoalTargetType.UNDEFINED) {
                            goal.targetType = targetType
                            Log.i("GoalCache", " map key value " + map[i] as? Double)
                            goal.value = map[i] as? Double ?: 0.0
                        }
                    }
                }
            }

            // Gson parses untyped JSON numbers as Double, so the millisecond timestamp is read as
            // a Double and converted to Long.
            val created=map["created"]
            if (created!=null)
            {
                val longval=(created as?Double)?.toLong()
                if (longval!=null)
                {
                    goal.created=Date(longval)
                }
            }


            return goal
        }


        // Locks the instance while the list changes, like the other synchronized members; getGoals
        // does not lock.
        @Synchronized
        override fun removeGoal(goal: AZGoal) {
            // Removal compares simpleType, so it removes every entry with that key.
            cachedGoals.removeAll { it.simpleType == goal.simpleType }
            saveAsync()
        }

        override fun getGoal(simpleType: String): AZGoal? {
            var type = simpleType
            var subType: String? = null
            if (simpleType.containsIgnoreCase("-")) {
                val splitted = simpleType.split("-")
                type = splitted.first()
                subType = splitted.last()
            }
            return getGoal(type, subType)
        }

        override fun getGoal(activityDefinition: ActivityDefinition): AZGoal? {
            val type = activityDefinition.type
            return getGoal(type, activityDefinition.subtype)
        }

        @Synchronized
        override fun getGoal(type: String, subType: String?): AZGoal? {
            // Treats a null subtype and an empty one as equal: a query for ("run", "") matches a
            // goal whose subtype is null.
            return cachedGoals.firstOrNull { type == it.type && ((subType.isNullOrEmpty() && it.subtype.isNullOrEmpty()) || subType==it.subtype) }
        }


        @Synchronized
        override fun addGoal(goal: AZGoal) {
            // Removing first keeps at most one goal per simpleType, because the stored map is
            // keyed by it.
            cachedGoals.removeAll { it.simpleType == goal.simpleType }
            cachedGoals.add(goal)
            saveAsync()
        }


        // Writes the local JSON before fetching the user, then sets the same map on the profile;
        // failures are only logged.
        private fun saveAsync() {
            Log.i("save()")
            val data = serialize();
            SharedPreferencesHelper.setGoals(Gson().toJson(data))
            userProfileRepository.getUser().subscribe({
                it.apply {
                    it.setGoals(data)
                    userProfileRepository.updateUser(it, true);
                }
            }, { Log.e(it) })
        }

        private fun loadGoalsForUserProfile() {
            Log.i("loadGoalsForUserProfile")
            userProfileRepository.getUser().subscribe(
                {
                    it.apply {
                        val data = Gson().toJson(it.getGoals())
                        SharedPreferencesHelper.setGoals(data)
                        Log.i("Goals=" + data)
                        // Rebuilds the AZGoal objects from the JSON just written, through the same
                        // parsing as at startup.
                        cachedGoals = loadGoals()

                        // A null flag counts as not imported.
                        if (it.goals2Imported != true) {
                            importUserProfileGoal2(it)
                        }
                    }
                },
                { Log.e(it)
                })
        }

        @Synchronized
        private fun importUserProfileGoal2(it: UserProfile) {
            Log.i("importUserProfileGoal2()")
            // Each goals2 entry replaces any cached goal with the same simpleType, is stamped with
            // the current time, and takes 0.0 when it has no goal value.
            it.getGoals2().entries.forEach { goal2Entry ->

                val azGoal = createGoalFromSimpleType(goal2Entry.key)
                azGoal.created = Date()

                azGoal.value = goal2Entry.value.goal ?: 0.0
                azGoal.targetType = getScope(goal2Entry.value.scope?.toLowerCase() ?: "");
                cachedGoals.removeAll { it.simpleType == azGoal.simpleType }
                cachedGoals.add(azGoal)
            }
            it.apply {
                this.goals2Imported = true
                // saveAsync runs only after the profile update succeeds, and then stores the
                // merged list locally and in the profile.
                userProfileRepository.updateUserAsync(it, true).subscribe({ saveAsync() },
                    { Log.e(it) })
            }
        }

        // Only "week" gives WEEKLY; "daily", "day", "weekly", empty and any other text all give
        // DAILY.
        private fun getScope(s: String): AZGoalTargetType {

            when (s) {
                "daily", "day" -> return AZGoalTargetType.DAILY
                "week" -> return AZGoalTargetType.WEEKLY
                else -> return AZGoalTargetType.DAILY
            }

        }

        @Synchronized
        private fun serialize(): MutableMap<String, Map<String, Any>> {
            // Keyed by simpleType, matching the keys that loadGoals passes back to
            // createGoalFromSimpleType.
            var map: MutableMap<String, Map<String, Any>> = mutableMapOf();

            for (i in cachedGoals) {
                map.put(i.simpleType, i.toHashMap())
            }
            return map;
        }

        private class GoalsTypeToken : TypeToken<HashMap<String, Any?>>()
        private fun loadGoals(): MutableList<AZGoal> {
            Log.i("loadGoals()")
            val goalsList = mutableListOf<AZGoal>()
            val data = SharedPreferencesHelper.getGoals()
            Log.i("Goals Local Cache=" + data)
            val goalMap = Gson().fromJson<HashMap<String, Any?>>(data, GoalsTypeToken().type)
            for (goalType in goalMap.keys) {
                val string = goalType
                // An entry that is not a JSON object is parsed from an empty map, so that goal
                // keeps Date(0) and gets no target value.
                val mapData = goalMap[string] as? Map<String, Any> ?: mapOf()
                val goal = createGoalFromSimpleType(string, mapData)
                goalsList.add(
                    goal
                )
            }
            return goalsList
        }
    }

}
