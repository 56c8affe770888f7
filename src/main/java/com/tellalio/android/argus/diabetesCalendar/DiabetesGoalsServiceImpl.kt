/*
 * Builds the diabetes calendar: it turns logged health check-ins, goals and curriculum lessons
 * into per-day lists of categorized display items. Control runs from the public requestDays
 * through a medicines request and a connected-glucose check, then through queryDataItemsRange,
 * which binds a check-ins sync service and issues two nested asynchronous queries. The check-ins
 * are folded into mutable GoalMetadata accumulators, one per goal type per day. Those become daily
 * and weekly data items, which convertDataItemsToCalendarDays groups by date, merges with lessons,
 * sorts and splits into categories. Day matching throughout relies on timestamps reset to midnight
 * by DateUtils, so every lookup compares exact values.
 */
package com.tellalio.android.argus.diabetesCalendar

import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.idOrRemoteId
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.check_ins.readCheckIns
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService
import com.tellalio.android.argus.diabetesCalendar.model.CurriculumLessonModel
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesCalendarDay
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemCategory
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemSubType
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemType
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesItemCategory
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel
import com.tellalio.android.argus.goal.AZGoal
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.medicines.MedicineService
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.IdGenerator
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.google.common.collect.ArrayListMultimap
import io.reactivex.Single
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import org.threeten.bp.LocalDate

/**
 * Only the goal-types repository can be injected; the other collaborators are built from their
 * Default implementations when the object is created.
 */
class DiabetesGoalsServiceImpl(
        private val goalTypesRepository: DiabetesGoalTypesRepository = DiabetesGoalTypesRepository.Default()
) : DiabetesGoalsService {

    /**
     * Id given to the "set up goals" prompt item that mapToDiabetesItems adds.
     */
    private val SETUP_GOAL_ITEM_ID = "SETUP_GOAL_ITEM_ID"
    /**
     * Holds the same string as SETUP_GOAL_ITEM_ID, so the weekly-goals header item and the setup
     * item carry equal ids.
     */
    private val WEEKLY_GOALS_ITEM_ID = SETUP_GOAL_ITEM_ID
    private val goalsService: GoalsService = GoalsService.Default()
    private val medicineService: MedicineService = MedicineService.Default()
    private val diabetesItemsFactory: DiabetesItemsFactory = DiabetesItemsFactory.Default()

    /**
     * Medicines are fetched first because both goal filtering (createGoals) and the per-day
     * medicine metadata depend on that list.
     */
    override fun requestDays(
            date: Date,
            startDayTimestamp: Long,
            endDayTimestamp: Long,
            curriculum: UserCurriculumModel
    ) : Single<List<DiabetesCalendarDay>> {
        return medicineService
                .requestTraceableMedicines()
                .flatMap { requestDays(date, startDayTimestamp, endDayTimestamp, curriculum, medicines = it) }
    }

    /**
     * Chains the connected-glucose check before the range query, because the glucose item built
     * later needs that flag.
     */
    private fun requestDays(
            date: Date,
            startDayTimestamp: Long,
            endDayTimestamp: Long,
            curriculum: UserCurriculumModel,
            medicines: List<Medicine>
    ) : Single<List<DiabetesCalendarDay>> {
        return determineIfIsCGMconnected()
                .flatMap {
                    queryDataItemsRange(date, startDayTimestamp, endDayTimestamp, isCGMConnected = it, medicines = medicines)
                        .map { convertDataItemsToCalendarDays(it, curriculum) }
                }
    }

    /**
     * Binds the sync service, asks for check-ins with subtype "continuous", and reports true when
     * at least one is returned. The single succeeds only when the query callback runs.
     */
    private fun determineIfIsCGMconnected(): Single<Boolean> {
        return Single.create { emitter ->
            val helper = CheckinsSyncServiceConnectionHelper(AppContextProvider.getContext())
            helper.setOnServiceReadyListener(
                    object : CheckinsSyncServiceConnectionHelper.OnServiceReadyListener {
                        override fun onServiceReady(service: CheckInsSyncService, iService: ICheckInsSyncService) {
                            queryCheckInsBySubTypeAsynchronously(
                                    service,
                                    "continuous",
                                    object : CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {
                                        override fun onQueryResults(cursor: CheckInsCursor) {
                                            val res = cursor.readCheckIns()
                                            emitter.onSuccess(res.isNotEmpty())
                                            // The helper is unbound only after the result has been
                                            // emitted; the service must stay bound until the
                                            // callback arrives.
                                            helper.unbindService()
                                        }
                                    })
                        }
                    })
            // Binding starts the work; nothing is queried until the helper calls onServiceReady.
            helper.bindService()
        }
    }

    /**
     * Time-bounded query: each type is wrapped as a one-entry map under the key "type". The end
     * timestamp is passed before the start, in the order the service method takes them.
     */
    internal fun queryCheckInsByTypesAsynchronously(
            service: CheckInsSyncService,
            types: List<DiabetesGoalType>,
            endDayTimestamp: Long,
            startDayTimestamp: Long,
            listener: CheckInsSyncService.OnQueryResultsListener<CheckInsCursor>) {
        service.queryCheckInsByTypesAsynchronously(
                mapForQuery(types),
                endDayTimestamp,
                startDayTimestamp,
                listener
        )
    }

    /**
     * Query without a time range, taking plain type ids; used for types whose check-ins count
     * regardless of the requested range.
     */
    internal fun queryCheckInsByTypesAsynchronously(
        service: CheckInsSyncService,
        types: List<DiabetesGoalType>,
        listener: CheckInsSyncService.OnQueryResultsListener<CheckInsCursor>
    ) {
        service.queryCheckInsByTypesAsynchronously(
                mapForNoSubtypeQuery(types),
                listener
        )
    }

    internal fun queryCheckInsBySubTypeAsynchronously(
            service: CheckInsSyncService,
            subType: String,
            listener: CheckInsSyncService.OnQueryResultsListener<CheckInsCursor>) {
        service.queryCheckInsBySubTypeAsynchronously(
                subType,
                listener)
    }

    /**
     * Emits the goal data items for the range. First it reads all check-ins of the no-time types.
     * Inside that callback it reads timed types limited to the midnight-aligned range. Then it
     * builds per-day metadata and maps it to items. The callbacks nest, so the second query starts
     * only after the first has returned.
     */
    internal fun queryDataItemsRange(
        date: Date,
        startTimestamp: Long,
        endTimestamp: Long,
        isCGMConnected: Boolean,
        medicines: List<Medicine>
    ): Single<List<DiabetesDataItem>> {
        return Single.create { emitter ->
            val helper = CheckinsSyncServiceConnectionHelper(AppContextProvider.getContext())
            // Cancellation and normal completion can both try to unbind; compareAndSet lets only
            // the first of them call unbindService.
            val unbound = AtomicBoolean(false)
            emitter.setCancellable { if (unbound.compareAndSet(false, true)) helper.unbindService() }
            helper.setOnServiceReadyListener(
                    object : CheckinsSyncServiceConnectionHelper.OnServiceReadyListener {
                        override fun onServiceReady(service: CheckInsSyncService, iService: ICheckInsSyncService) {

                            val timedTypes = goalTypesRepository.getTimedCheckinTypes()
                            val noTimeTypes = goalTypesRepository.getNoTimeCheckinTypes()

                            // Both ends are reset to midnight so the generated per-day metadata
                            // timestamps line up exactly with check-in days reset the same way.
                            val starTimestampAtMidnight = DateUtils.resetTimeInDate(startTimestamp)
                            val endTimestampAtMidnight = DateUtils.resetTimeInDate(endTimestamp)

                            queryCheckInsByTypesAsynchronously(
                                    service,
                                    noTimeTypes,
                                    object : CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {

                                        override fun onQueryResults(cursor: CheckInsCursor) {
                                            val noTimeCheckins: MutableList<CheckIn> = cursor.readCheckIns()

                                            // Sorting only matters when there are at least two
                                            // entries.
                                            if (noTimeCheckins.size > 1) {
                                                noTimeCheckins.sortBy { it.timeStamp }
                                            }

                                            queryCheckInsByTypesAsynchronously(
                                                    service,
                                                    timedTypes,
                                                    endTimestampAtMidnight,
                                                    starTimestampAtMidnight,
                                                    object : CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {

                                                        override fun onQueryResults(cursor: CheckInsCursor) {
                                                            val timedCheckins: MutableList<CheckIn> = cursor.readCheckIns()

                                                            // Timed and no-time check-ins are merged here;
                                                            // createCheckinsMetadataPerDay sorts the merged list
                                                            // again by timestamp.
                                                            val checkins = timedCheckins + noTimeCheckins
                                                            val filteredCheckins = filterIgnoredCheckIns(checkins)

                                                            // Goals are re-read on every request, so a goal
                                                            // changed since the last call is picked up.
                                                            val goals: List<AZGoal> = createGoals(medicines)

                                                            val checkinMetadatasPerDays = createCheckinsMetadataPerDay(
                                                                    goals,
                                                                    starTimestampAtMidnight,
                                                                    endTimestampAtMidnight,
                                                                    filteredCheckins,
                                                                    medicines)

                                                            // The service is no longer needed once both cursors
                                                            // are read, so it is unbound before the remaining
                                                            // in-memory work.
                                                            if (unbound.compareAndSet(false, true)) helper.unbindService()


                                                            // Keeps only timed check-ins created on the calendar
                                                            // day of `date`; these feed the heart-rate item. A
                                                            // check-in with no created time is treated as
                                                            // created now, so it counts only when `date` is
                                                            // today.
                                                            val checkinsOnlyForQueriedDay = timedCheckins.filter {
                                                                val createdDate = it.created?.let { created -> Date(created) } ?: Date()
                                                                val createdAtMidnight = DateUtils.resetTimeInDate(createdDate)
                                                                val dateAtMidnight = DateUtils.resetTimeInDate(date)

                                                                createdAtMidnight == dateAtMidnight
                                                            }

                                                            // The metadata covers the whole range, but only the
                                                            // queried day's timed check-ins are passed along.
                                                            emitter.onSuccess(mapToDiabetesItems(checkinMetadatasPerDays, checkinsOnlyForQueriedDay, goals, isCGMConnected))
                                                        }
                                                    })
                                        }
                                    })
                        }
                    })
            helper.bindService()
        }
    }

    /**
     * Drops a check-in only when it has the "ignored_by_diabetes_goals" property set to true;
     * check-ins without the property are kept.
     */
    internal fun filterIgnoredCheckIns(checkIns: List<ICheckIn>): List<ICheckIn> {
        return checkIns.filter { !(it.containsProperty("ignored_by_diabetes_goals") && it.getPropertyAsBoolean("ignored_by_diabetes_goals")) }
    }

    private fun mapForQuery(types: List<DiabetesGoalType>): List<Map<String, String>> {
        return types.map { hashMapOf("type" to it.getId()) }
    }

    private fun mapForNoSubtypeQuery(types: List<DiabetesGoalType>): List<String> {
        return types.map { it.getId() }
    }

    /**
     * For each metadata entry (one per goal type per day) whose type has a matching goal, this
     * adds a daily item and, for weekly types, a weekly item. Either may be null and is then
     * skipped. Metadata types with no goal produce nothing.
     */
    internal fun mapToDiabetesItems(
            metadatas: List<GoalMetadata>,
            checkIns: List<ICheckIn>,
            goals: List<AZGoal>,
            isCGMConnected: Boolean
    ) : List<DiabetesDataItem> {
        val diabetesItems = mutableListOf<DiabetesDataItem>()
        for (metadata in metadatas) {
            val type = metadata.type
            // The activity definition is looked up by metadata type and passed to whichever item
            // factory is used.
            val activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(type, null)
            val correspondingGoal = goals.firstOrNull { it.type == type }
            if (correspondingGoal != null) {
                val goalItem = createDailyDiabetesItem(correspondingGoal, checkIns, metadata, activityDefinition, isCGMConnected)
                val weeklyGoalItem = createWeeklyDiabetesItem(metadata, metadatas, activityDefinition)

                diabetesItems.addAll(listOf(goalItem, weeklyGoalItem).filterNotNull())
            }
        }
        // offer goal setup while fewer than three goals are set
        if (goals.size < 3) {
            // The setup prompt is stamped with the current time, so it is grouped under today's
            // date when days are built.
            val date = Date()
            val timestamp = date.time
            val goalSetupItem = diabetesItemsFactory.createSetupGoalItem(SETUP_GOAL_ITEM_ID, timestamp)
            diabetesItems.add(goalSetupItem)
        }

        return diabetesItems
    }

    /**
     * Returns null unless the metadata type is listed as weekly. Within this method only
     * "bloodpressure" produces an item; other weekly types also return null.
     */
    private fun createWeeklyDiabetesItem(
            metadata: GoalMetadata,
            metadatas: List<GoalMetadata>,
            activity: ActivityDefinition
    ): DiabetesDataItem? {
        val weeklyGoalCheckinTypes = goalTypesRepository.getWeeklyCheckinTypes()
        val isWeeklyGoal = weeklyGoalCheckinTypes.any { it.getId() == metadata.type }
        if (!isWeeklyGoal) {
            return null
        }

        var item: DiabetesDataItem? = null
        val type = metadata.type
        if (type == "bloodpressure") {
            // This cast depends on createEmptyGoalMetadatasPerDay creating every "bloodpressure"
            // entry as a BloodPressureGoalMetadata.
            var checkInBloodPressureMetadata = metadata as BloodPressureGoalMetadata
            // All blood-pressure entries across the range are collected; the week filtering
            // happens in the two calls below.
            val bloodPressureMetadatasPerWeek = metadatas.getAllByType("bloodpressure")
            val isWeeklyCompleted = determineIsWeeklyCompleted(checkInBloodPressureMetadata, bloodPressureMetadatasPerWeek)
            if (isWeeklyCompleted) {
                // The non-null assertion holds here: a completed entry exists in this week, and
                // among these entries only BloodPressureGoalMetadata can report completed. So
                // getLastlyCompletedMetadata returns one of that class.
                checkInBloodPressureMetadata = copyFromWeeklyCompletedMetadata(checkInBloodPressureMetadata, bloodPressureMetadatasPerWeek)!!
            }

            val systolic = checkInBloodPressureMetadata.value
            val diastolic = checkInBloodPressureMetadata.diastolic
            val timestamp = checkInBloodPressureMetadata.timestamp
            val id = initializeIdIfNeeded(checkInBloodPressureMetadata)

            // Systolic is stored as Double and truncated to Int for the item; isWeeklyCompleted
            // tells the item whether the values came from a completed reading in the same week.
            item = diabetesItemsFactory.createBloodPressureItem(id, systolic.toInt(), diastolic, activity, timestamp, isWeeklyCompleted)
        }

        return item
    }

    /**
     * Builds a copy of this day's entry that carries the latest completed reading in the same
     * week. For example, if 120/80 is logged on Monday and nothing on Wednesday, Wednesday's copy
     * shows 120/80 but keeps Wednesday's timestamp and id. Returns null when the week has no
     * completed reading.
     */
    private fun copyFromWeeklyCompletedMetadata(metadata: BloodPressureGoalMetadata, metadatas: List<GoalMetadata>): BloodPressureGoalMetadata? {
        val metadatasInWeek = metadatas.fromWeek(metadata.timestamp)
        val weeklyCopiedMetadata = metadatasInWeek.getLastlyCompletedMetadata()
        if (weeklyCopiedMetadata !is BloodPressureGoalMetadata) {
            return null
        }

        val value = weeklyCopiedMetadata.value
        val diastolic = weeklyCopiedMetadata.diastolic
        val timestamp = metadata.timestamp

        return BloodPressureGoalMetadata(value, diastolic, timestamp).apply {
            id = initializeIdIfNeeded(metadata)
        }
    }

    /**
     * Uses the metadata id when one was set from a check-in; otherwise a new id is generated on
     * every call and is not stored back on the metadata.
     */
    private fun initializeIdIfNeeded(metadata: GoalMetadata) = if (metadata.isIdInitialized) metadata.id else IdGenerator.newId()

    /**
     * True when any entry in the same week as this entry is completed, whichever day it falls on.
     */
    private fun determineIsWeeklyCompleted(metadata: GoalMetadata, metadatas: List<GoalMetadata>): Boolean {
        val metadatasPerWeek = metadatas.fromWeek(metadata.timestamp)
        return metadatasPerWeek.any { it.isCompleted }
    }

    /**
     * Builds the per-day item for a goal. The key comes from goalsService for the metadata type
     * and must be one of the daily or no-time types, otherwise null is returned. Only the five
     * keys handled below produce an item; any other daily key also yields null.
     */
    private fun createDailyDiabetesItem(
            goal: AZGoal,
            checkIns: List<ICheckIn>,
            metadata: GoalMetadata,
            activity: ActivityDefinition,
            isCGMConnected: Boolean
    ) : DiabetesDataItem? {
        val goalKey = goalsService.getGoalKeyFirstPart(metadata.type)
        val dailyGoalCheckinTypes = goalTypesRepository.getDailyCheckinTypes()
        val noTimeCheckInTypes = goalTypesRepository.getNoTimeCheckinTypes()

        val isDailyGoal = (dailyGoalCheckinTypes + noTimeCheckInTypes).any { it.getId() == goalKey }
        if (!isDailyGoal) {
            return null
        }

        var item: DiabetesDataItem? = null
        val id = initializeIdIfNeeded(metadata)

        val timestamp = metadata.timestamp
        val value = metadata.value

        when (goalKey) {
            "steps" -> {
                item = diabetesItemsFactory.createStepsItem(id, goal, value, activity, timestamp)
            }
            "glucose" -> {
                item = diabetesItemsFactory.createGlucoseItem(id, goal, value,  activity, timestamp, isCGMConnected)
            }
            "consumedcalories" -> {
                item = diabetesItemsFactory.createMealsItem(id, goal, value, activity, timestamp)
            }
            "medicine" -> {
                val medicineMetadata: MedicineGoalMetadata = metadata as MedicineGoalMetadata
                // The medicine entry's id is always set by its constructor, so metadata.id can be
                // read without the initialization check.
                item = diabetesItemsFactory.createMedicineItem(metadata.id, goal, metadata.value, activity, timestamp, medicineMetadata.medicines)
            }
            "heartrate" -> {
                // Heart rate receives the queried day's check-ins and the tags copied from the
                // last heart-rate check-in of that day.
                item = diabetesItemsFactory.createRestingHeartRateItem(id, checkIns, metadata.tags, value, timestamp)
            }
        }

        return item
    }

    /**
     * Keeps only goal, setup, meals, medicine and glucose items, groups them by local date, and
     * adds the lessons scheduled on each date before sorting and categorizing. A date with lessons
     * but no data items yields no day. The result follows the multimap's key order and is not
     * sorted by date here.
     */
    internal fun convertDataItemsToCalendarDays(
        dataItems: List<DiabetesDataItem>,
        curriculum: UserCurriculumModel
    ): List<DiabetesCalendarDay> {
        val dataItemsGroupedPerDate = ArrayListMultimap.create<LocalDate, DiabetesDataItem>()
        dataItems
                .filter { isDayItem(it) }
                .forEach { dataItemsGroupedPerDate.put(DateUtils.convertToThreeTenLocalDate(it.timestamp), it) }

        val dayItems = mutableListOf<DiabetesCalendarDay>()
        for (localDate in dataItemsGroupedPerDate.keySet()) {

            // get items from log
            val dataItemsPerDate = dataItemsGroupedPerDate[localDate]

            // get items from curriculum lessons
            val epochMilli = DateUtils.convertToDate(localDate).time

            // Lessons match only when the lesson day at midnight equals this epoch value exactly,
            // so both conversions must produce midnight on the same basis.
            val lessonsUpToToday = getLessonsForDay(epochMilli, curriculum)

            val itemsFromLessons = mapLessonsToDataItems(lessonsUpToToday)

            // Week number comes from the first matching lesson in curriculum order, or 0 when the
            // day has no lessons.
            val weekNumber = pickWeek(lessonsUpToToday)

            val dayItem = createDayItem(dataItemsPerDate, itemsFromLessons, weekNumber, localDate)
            dayItems.add(dayItem)
        }

        return dayItems.toList()
    }

    private fun isDayItem(it: DiabetesDataItem) = it.type == DiabetesDataItemType.GOAL ||
            it.type == DiabetesDataItemType.SETUP ||
            it.subType == DiabetesDataItemSubType.CONSUMED_CALORIES ||
            it.subType == DiabetesDataItemSubType.MEDICINE ||
            it.subType == DiabetesDataItemSubType.GLUCOSE

    private fun createDayItem(
            dataItemsPerDate: MutableCollection<DiabetesDataItem>,
            itemsFromLessons: List<DiabetesDataItem>,
            weekNumber: Int,
            localDate: LocalDate
    ) : DiabetesCalendarDay {
        val sortedItems = sortItems(dataItemsPerDate, itemsFromLessons)
        val categorizedItems = categorize(sortedItems, weekNumber)
        return DiabetesCalendarDay(localDate, categorizedItems)
    }

    private fun sortItems(
            dataItemsPerDate: MutableCollection<DiabetesDataItem>,
            itemsFromLessons: List<DiabetesDataItem>
    ): MutableList<DiabetesDataItem> {
        val totalItems = mutableListOf<DiabetesDataItem>()
        totalItems.addAll(dataItemsPerDate)
        totalItems.addAll(itemsFromLessons)

        // sortedBy is stable, so the second sort keeps the progress order within each completion
        // group: unfinished items come first, each group by ascending progress. For example, (0.5,
        // open), (0.2, open), (0.1, done) become 0.2, 0.5, 0.1.
        val items = totalItems.sortedBy { it.progress }.sortedBy { it.isCompleted }
        totalItems.clear()
        totalItems.addAll(items)

        return totalItems
    }

    /**
     * Mutates the sorted list. Both inserts go to index 0, so the week-name item ends up first and
     * the weekly-goals header second. Then each item of type CATEGORY_HEADER is offered to
     * tryCreateCategory.
     */
    private fun categorize(items: MutableList<DiabetesDataItem>, weekNumber: Int): List<DiabetesItemCategory> {
        val categories = mutableListOf<DiabetesItemCategory>()

        insertWeeklyGoalsDataItem(items)
        insertWeekNameDataItem(weekNumber, items)

        items
                .filter { it.type == DiabetesDataItemType.CATEGORY_HEADER }
                .forEach {
                    val category = tryCreateCategory(it, items)
                    if (category != null) {
                        categories.add(category)
                    }
                }
        return categories
    }

    private fun itemsHaveOnlyCategoryHeader(items: List<DiabetesDataItem>) = items.all { it.type == DiabetesDataItemType.CATEGORY_HEADER }

    private fun insertWeekNameDataItem(weekNumber: Int, dataItems: MutableList<DiabetesDataItem>) {
        val weekNameItem = diabetesItemsFactory.createWeekNameItem(weekNumber)
        dataItems.add(0, weekNameItem)
    }

    private fun insertWeeklyGoalsDataItem(dayItems: MutableList<DiabetesDataItem>) {
        val weeklyGoalsHeaderItem = diabetesItemsFactory.createWeeklyGoalsHeaderItem(this.WEEKLY_GOALS_ITEM_ID)
        dayItems.add(0, weeklyGoalsHeaderItem)
    }

    /**
     * A WEEKLY_GOAL header gathers all WEEKLY_GOAL items; a header of any other category gathers
     * the WEEK items. No category is created when the gathered list holds only headers, which also
     * covers an empty list, because all() is true on empty.
     */
    private fun tryCreateCategory(
            it: DiabetesDataItem,
            items: MutableList<DiabetesDataItem>
    ): DiabetesItemCategory? {
        val categoryDiabetesItems = when( it.category ) {
            DiabetesDataItemCategory.WEEKLY_GOAL -> {
                with(DiabetesDataItem) { items.getByCategory(DiabetesDataItemCategory.WEEKLY_GOAL) }
            } else -> {
                with(DiabetesDataItem) { items.getByCategory(DiabetesDataItemCategory.WEEK) }
            }
        }

        val itemsHaveOnlyCategoryHeader = itemsHaveOnlyCategoryHeader(categoryDiabetesItems)
        return if (!itemsHaveOnlyCategoryHeader) DiabetesItemCategory(categoryDiabetesItems) else null
    }

    private fun pickWeek(lessonsUpToToday: List<CurriculumLessonModel>) =
            lessonsUpToToday.firstOrNull()?.week ?: 0

    /**
     * Lessons are ordered by lesson number. Each item is stamped at midnight of its scheduled day,
     * which is stored as a count of days and converted to milliseconds.
     */
    private fun mapLessonsToDataItems(lessonsUpToToday: List<CurriculumLessonModel>) =
            lessonsUpToToday
                    .sortedBy { it.lesson }
                    .map {
                val timestamp = DateUtils.resetTimeInDate(DateUtils.countTimestampInMillisecondsFromTimestampInDays(it.scheduledDay.toInt()))
                diabetesItemsFactory.createLessonItem(it, timestamp)
            }

    private fun getLessonsForDay(timestamp: Long, curriculum: UserCurriculumModel) =
        curriculum.lessons
                .filter { DateUtils.resetTimeInDate(DateUtils.countTimestampInMillisecondsFromTimestampInDays(it.scheduledDay.toInt())) == timestamp }

    /**
     * Creates zeroed accumulators for one day, only for goals with both a type and a value. Each
     * non-medicine goal gets one entry, and "bloodpressure" gets the subclass with its extra
     * diastolic field. All medicine goals share a single entry holding one MedicineGoal per
     * medicine. For example, steps, glucose and medicine goals with two medicines give three
     * entries, the last holding two medicines.
     */
    private fun createEmptyGoalMetadatasPerDay(
            goals: List<AZGoal>,
            timestamp: Long,
            medicines: List<Medicine>
    ): List<GoalMetadata> {

        val filteredGoals = goals.filter { isGoalValid(it) }
        val goalsWithoutMedicines = filteredGoals.filter { !isMedicineGoal(it) }
        val basicMetadatas = goalsWithoutMedicines.map {
            val type = it.type!!
            if (type == "bloodpressure") {
                BloodPressureGoalMetadata(0.0, 0, timestamp)
            } else {
                GoalMetadata(type, 0.0, timestamp)
            }
        }.toMutableList()
        if (filteredGoals.any { isMedicineGoal(it) }) {
            val medicineMetadata = MedicineGoalMetadata(mutableListOf(), 0.0, timestamp)
            medicines.forEach {
                // Each medicine starts with zero doses taken and its frequency rate; the frequency
                // and rate are asserted non-null.
                medicineMetadata.addMedicine(DiabetesItemsFactory.MedicineGoal(it, 0.0, it.frequency!!.rate!!))
            }
            basicMetadatas.add(medicineMetadata)
        }

        return basicMetadatas.toList()
    }

    private fun isMedicineGoal(it: AZGoal) = it.type == "medicine"

    private fun isGoalValid(it: AZGoal) = it.type != null && it.value != null

    /**
     * Creates zeroed entries for every day in the range, then replays check-ins oldest first into
     * the entry of the same day and type. Check-ins outside the range, or of a type without a
     * goal, find no entry and are skipped. Medicine check-ins are handled afterwards in a separate
     * pass. The returned entries are the same mutable objects, edited in place.
     */
    internal fun createCheckinsMetadataPerDay(
            goals: List<AZGoal>,
            startTimestamp: Long,
            endTimestamp: Long,
            checkIns: List<ICheckIn>,
            medicines: List<Medicine>
    ): List<GoalMetadata> {
        val startDate = Date(startTimestamp)
        val endDate = Date(endTimestamp)
        val metadatas = createEmptyGoalMetadatas(goals, startDate.time, endDate.time, medicines)

        val sortedCheckIns = checkIns.sortedBy { it.timeStamp }
        for (checkIn in sortedCheckIns) {
            val date = Date(checkIn.timeStamp)
            val resetDate = DateUtils.resetTimeInDate(date)

            val metadatasPerDate = metadatas.getByTime(resetDate.time)

            // a check-in without any id is skipped
            val id = checkIn.idOrRemoteId() ?: continue

            val metadataType = checkIn.type
            val metadata = metadatasPerDate.getByType(metadataType) ?: continue

            when (checkIn.type) {
                "steps" -> {
                    // Each branch that sets the id overwrites it, so an entry ends up with the id
                    // of the last matching check-in of its day.
                    metadata.id = id

                    val checkinSteps = checkIn.value.toInt()

                    val overallSteps = metadata.value

                    // Steps keep the day's maximum rather than a sum: readings of 3000, 5000 and
                    // 4000 leave 5000.
                    if (overallSteps < checkinSteps) {
                        metadata.value = checkinSteps.toDouble()
                    }
                }
                "glucose" -> {
                    metadata.id = id
                    // Glucose counts readings; three check-ins that day give a value of 3.
                    metadata.value = metadata.value + 1.0
                }
                "consumedcalories" -> {
                    metadata.id = id
                    val foodLogs = CaloriesManager.getFoodFromFoodCheckin(checkIn)
                    val mealTypes = foodLogs.map { food -> food.meal }
                    val numberOfNonSnackMeals = mealTypes.filter { it != "snack" }.size
                    // Meals are overwritten, not added, so the value is the number of non-snack
                    // meals in the latest food check-in of that day.
                    metadata.value = numberOfNonSnackMeals.toDouble()
                }
                "bloodpressure" -> {
                    val bloodPressureMetadata = metadata as BloodPressureGoalMetadata
                    bloodPressureMetadata.id = id
                    // Because check-ins are replayed in time order, the latest blood-pressure
                    // reading of the day wins.
                    bloodPressureMetadata.value = checkIn.getPropertyAsDouble("systolic")
                    bloodPressureMetadata.diastolic = checkIn.getPropertyAsInteger("diastolic")
                }
                "medicine" -> {
                    // do nothing
                }
                "heartrate" -> {
                    metadata.id = id
                    metadata.value = checkIn.value
                    // Tags are replaced only when the check-in has them, so an earlier check-in's
                    // tags survive a later untagged one.
                    if (checkIn.tags != null) {
                        metadata.tags = checkIn.tags
                    }
                }
            }
        }
        fillMedicineMetadatasPerDay(sortedCheckIns, metadatas)

        return metadatas
    }

    /**
     * Works per distinct day that has check-ins, skipping days without a medicine entry. Only
     * medicine check-ins flagged "track_as_goal" count. They are grouped by "medicine_id" in
     * first-seen order.
     */
    private fun fillMedicineMetadatasPerDay(checkIns: List<ICheckIn>, checkinsMetadatas: List<GoalMetadata>) {
        val dates = checkIns.map { DateUtils.resetTimeInDate(Date(it.timeStamp)) }.toHashSet()
        dates.forEach { date ->
            val metadatasPerDate = checkinsMetadatas.getByTime(date.time)
            val medicineMetadata = metadatasPerDate.getByType("medicine") ?: return@forEach
            val checkInsForDate = checkIns.filter { DateUtils.resetTimeInDate(Date(it.timeStamp)) == date }

            val medicineCheckIns = checkInsForDate.filter { it.type == "medicine" && it.containsProperty("track_as_goal") && it.getPropertyAsBoolean("track_as_goal")}

            val medicineCheckInsById = LinkedHashMap<String, MutableList<ICheckIn>>()
            medicineCheckIns.forEach {
                val medicineId = it.getPropertyAsString("medicine_id")
                val listPerId = medicineCheckInsById.getOrPut(medicineId) { mutableListOf() }
                listPerId.add(it)
            }

            // The medicines getter returns a copied list whose MedicineGoal objects are the shared
            // ones, so setTimesDoseTaken updates the entry held by the metadata.
            medicineCheckInsById.forEach { (medicineId, medicineCheckIns) ->
                val medicineGoal = (medicineMetadata as MedicineGoalMetadata).medicines.firstOrNull { it.medicine.id == medicineId}
                // each logged dose counts at most up to the medicine's rate
                val doseTakenInValidIntervals = medicineCheckIns.map {
                    val dose =  it.value
                    val rate = it.getPropertyAsDouble("rate")
                    // With rate 2, doses of 3 and 1 count as 2 and 1, giving 3 times taken.
                    dose.coerceAtMost(rate)
                }
                medicineGoal?.setTimesDoseTaken(doseTakenInValidIntervals.sum())
                // The entry value adds the raw doses (4 in that example), including doses for ids
                // with no matching MedicineGoal.
                val medicineDose = medicineCheckIns.sumByDouble { it.value }
                medicineMetadata.value = medicineMetadata.value + medicineDose
            }
        }
    }

    /**
     * Builds one block of zeroed entries per day index, from 0 up to but excluding the day
     * difference DateUtils reports between the two timestamps. Each block is stamped at that day's
     * midnight.
     */
    private fun createEmptyGoalMetadatas(
            goals: List<AZGoal>,
            startTimestamp: Long,
            endTimestamp: Long,
            medicines: List<Medicine>
    ): List<GoalMetadata> {
        val metadatas = mutableListOf<GoalMetadata>()
        val numberOfDaysBetweenEpochTimestamps = DateUtils.countDaysDifference(startTimestamp, endTimestamp)

        for (i in 0 until numberOfDaysBetweenEpochTimestamps) {
            val timestamp = DateUtils.resetTimeInDate(DateUtils.addDays(startTimestamp, i))
            val metadatasPerDay = createEmptyGoalMetadatasPerDay(goals, timestamp, medicines)
            metadatas.addAll(metadatasPerDay)
        }

        return metadatas
    }

    /**
     * Asks goalsService for a goal for each configured check-in type and drops types with none. A
     * medicine goal is kept only when its boolean value is true and there is at least one
     * traceable medicine.
     */
    internal fun createGoals(medicines: List<Medicine>): List<AZGoal> {
        val types = goalTypesRepository.getCheckinTypes()
        val result = types.mapNotNull { goalsService.getGoalForType(it.getId(), it.getSubtype()) }
                .filter { it.type != "medicine" || (it.booleanValue() && !medicines.isEmpty())}
        return result
    }

    /**
     * These lookups compare types and timestamps exactly, so metadata timestamps must all be
     * midnight values from DateUtils. getByType returns the first match, which is unique within
     * one day's entries.
     */
    companion object {

        private fun List<GoalMetadata>.getByType(type: String): GoalMetadata? {
            return this.firstOrNull { it.type == type }
        }

        private fun List<GoalMetadata>.getAllByType(type: String): List<GoalMetadata> {
            return this.filter { it.type == type }
        }

        private fun List<GoalMetadata>.getByTime(timestamp: Long): List<GoalMetadata> {
            return this.filter { it.timestamp == timestamp }
        }

        /**
         * Newest completed entry by timestamp, or null when none is completed.
         */
        private fun List<GoalMetadata>.getLastlyCompletedMetadata(): GoalMetadata? {
            return this.sortedByDescending { it.timestamp }.firstOrNull() { it.isCompleted }
        }

        /**
         * Keeps entries whose timestamp DateUtils.isBetween places between the start and end of
         * the week containing the given time.
         */
        private fun List<GoalMetadata>.fromWeek(timestampInWeek: Long): List<GoalMetadata> {
            val date = Date(timestampInWeek)
            val startOfTheWeekDate = DateUtils.getStartOfTheWeek(date)
            val endOfTheWeekDate = DateUtils.getEndOfTheWeek(date)
            return this.filter { DateUtils.isBetween(it.timestamp, startOfTheWeekDate, endOfTheWeekDate) }
        }
    }

    /**
     * Mutable per-day accumulator for one goal type: value is the running figure, id is the id of
     * the latest contributing check-in, and isCompleted is false unless a subclass overrides it.
     */
    open class GoalMetadata(val type: String, var value: Double, val timestamp: Long) {
        var heartRateTags = listOf<String>()
        /**
         * tags is another name for heartRateTags; both read and write the same list.
         */
        var tags: List<String>
            get() = heartRateTags
            set(value) {
                heartRateTags = value
            }

        open val isCompleted: Boolean
            get() = false

        /**
         * Stays unset until a check-in is applied; read isIdInitialized before reading it
         * directly.
         */
        lateinit var id: String

        override fun toString(): String {
            return "GoalMetadata(type='$type', value=$value)"
        }

        val isIdInitialized: Boolean
            get() = this::id.isInitialized

    }

    /**
     * Single per-day entry for all medicine goals. Its value is the total logged dose and its list
     * holds one MedicineGoal per medicine.
     */
    private class MedicineGoalMetadata(medicines: List<DiabetesItemsFactory.MedicineGoal>, dose: Double, timestamp: Long)
        : GoalMetadata("medicine", dose, timestamp) {
        private val medicineList = medicines.toMutableList()
        /**
         * Exposes a copy, so callers cannot add entries except through addMedicine.
         */
        val medicines: List<DiabetesItemsFactory.MedicineGoal>
            get() = medicineList.toList()

        /**
         * The id is set to the type string at construction, so isIdInitialized is always true for
         * this class.
         */
        init {
            super.id = type
        }

        override fun toString(): String {
            return "MedicineGoalMetadata(dose=$value)"
        }

        fun addMedicine(medicineGoal: DiabetesItemsFactory.MedicineGoal) {
            medicineList.add(medicineGoal)
        }
    }

    /**
     * Here value holds the systolic reading and diastolic is kept in its own field; both start at
     * 0.
     */
    private class BloodPressureGoalMetadata(systolic: Double, var diastolic: Int, timestamp: Long)
        : GoalMetadata("bloodpressure", systolic, timestamp) {

        override fun toString(): String {
            return "CheckInBloodPressureMetadata(systolic=$value, diastolic=$diastolic)"
        }

        // metadata is completed only when both systolic and diastolic have values
        override val isCompleted: Boolean
            get() {
                return value != 0.0 && diastolic != 0
            }
    }
}
