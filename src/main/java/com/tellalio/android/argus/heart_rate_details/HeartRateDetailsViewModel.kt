/*
 * Holds the editable state of one check-in on its detail screen and publishes that state to the
 * view through LiveData. init must run first, because every handler reads the lateinit check-in.
 * Tag and note edits rewrite the check-in and hand it to the sync service. Deletion and problem
 * reports pass the check-in on as a one-item list.
 */
package com.tellalio.android.argus.heart_rate_details

import android.app.Application
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.MutableCheckIn
import com.tellalio.android.argus.check_ins.DeleteCheckInsUseCase
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.common.ReportProblemComponent
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.view.RainbowView

class HeartRateDetailsViewModel(application: Application) : DisposableViewModel(application), LifecycleObserver {

    private lateinit var checkIn: MutableCheckIn

    private val deleteCheckInsUseCase = DeleteCheckInsUseCase()

    val articlesCarouselItemsLiveData = MutableLiveData<List<ArticlesCarouselItem>>()
    /**
     * Receives a new Any once deletion completes, as a signal to leave the screen.
     */
    val goBackLiveData = MutableLiveData<Any?>()
    val noteLiveData = MutableLiveData<String?>()
    val tagsLiveData = MutableLiveData<LinkedHashSet<TagItem>?>()

    fun init(checkIn: MutableCheckIn) {
        this.checkIn = checkIn
        tagsLiveData.value = createTagItems(checkIn)
        noteLiveData.value = checkIn.note
    }

    /**
     * A check-in with null tags yields an empty set. The LinkedHashSet keeps the tag order and
     * drops any item equal to an earlier one.
     */
    private fun createTagItems(checkIn: ICheckIn) =
        LinkedHashSet(checkIn.tags?.map { TagItem(it) } ?: emptyList())

    private fun createTagItems(tags: List<String>) = LinkedHashSet(tags.map { TagItem(it) })

    fun onDeleteCheckInMenuClick() {
        deleteCheckInsUseCase.delete(listOf(checkIn)) {
            goBackLiveData.value = Any()
        }
    }

    fun onReportAProblemMenuClick(reportProblemComponent: ReportProblemComponent) {
        reportProblemComponent.report(listOf(checkIn))
    }

    fun onZoneSectionChanged(zoneSection: RainbowView.Section) {
        // Works on a copy, so the value set below is a new instance. For example, [Run, Fat burn
        // (zone)] with Cardio chosen becomes [Cardio (zone), Run]: the zone tag always goes first.
        val currentTagSet = LinkedHashSet(tagsLiveData.value ?: setOf())
        currentTagSet.removeAll { it.isZoneTag }
        val newZoneTagItem = TagItem(zoneSection.text, zoneSection.colorRes, true)
        val newFullTagSet = LinkedHashSet(currentTagSet.toMutableList().also { it.add(0, newZoneTagItem) })
        updateCheckinWithTags(newFullTagSet)
        tagsLiveData.value = newFullTagSet
    }

    fun onTagsSelected(selectedTags: List<String>) {
        // This edits the current set in place, or a new set if there is none. Zone tags stay, and
        // all other tags are replaced by the selection appended after them. For example, [Cardio
        // (zone), Run] with [Yoga] selected gives [Cardio (zone), Yoga].
        val currentTagSet = tagsLiveData.value ?: LinkedHashSet()
        currentTagSet.removeAll { !it.isZoneTag }
        currentTagSet.addAll(createTagItems(selectedTags))
        updateCheckinWithTags(currentTagSet)
        tagsLiveData.value = currentTagSet
    }

    private fun updateCheckinWithTags(tags: LinkedHashSet<TagItem>) {
        // Only the tag texts are stored, in set order, so each tag's color and zone flag are not
        // kept on the check-in.
        checkIn.tags = tags.map { it.text }
        onCheckInChanged()
    }

    fun onNoteTextChanged(note: String) {
        checkIn.note = note
        onCheckInChanged()
    }

    /**
     * Each tag or note edit sends the whole check-in for update straight away.
     */
    private fun onCheckInChanged() {
        CheckinSyncServiceAPI.updateCheckin(getApplication(), checkIn)
    }

}
