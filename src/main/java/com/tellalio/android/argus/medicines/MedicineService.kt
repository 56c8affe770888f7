/*
 * Reads, adds, updates and deletes medicines through the remote API, wrapping callback-style
 * requests in RxJava Single objects and keeping MedicineCache in step whenever a request succeeds.
 * The list read keeps only entries typed "medicine", and the traceable and non-traceable reads
 * split that list further. Check-in work goes through a bound sync service: the code connects,
 * queries stored check-ins of type "medicine", then either deletes the one matching a medicine id
 * or inserts a group of dose check-ins for the current user profile. Nothing runs until the
 * returned Single or Completable is subscribed, and each subscription starts its own request or
 * connection.
 */
package com.tellalio.android.argus.medicines

import android.content.Context

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.readCheckIns
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.medicines.model.DoseOfMedicine
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.medicines.model.MedicineListModel
import com.tellalio.android.argus.medicines.request.AddMedicineRequestPost
import com.tellalio.android.argus.medicines.request.DeleteMedicineRequestPost
import com.tellalio.android.argus.medicines.request.GetMedicineRequest
import com.tellalio.android.argus.medicines.request.UpdateMedicineRequestPut
import com.tellalio.android.argus.utils.AppContextProvider

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter

interface MedicineService {

  fun requestMedicines(updateCache: Boolean = true): Single<List<Medicine>>

  fun requestTraceableMedicines(updateCache: Boolean = true): Single<List<Medicine>>

  fun requestNotTraceableMedicines(updateCache: Boolean = true): Single<List<Medicine>>

  fun requestDeleteMedicine(id: String): Single<Medicine>

  fun requestCheckMedicineExists(id: String): Single<Boolean>

  fun requestAddMedicine(medicine: Medicine): Single<Medicine>

  fun requestUpdateMedicine(medicine: Medicine): Single<Medicine>

  fun deleteMedicineCheckInIfExists(medicineId: String, context: Context): Single<Boolean>

  fun saveMedicinesAsCheckIns(medicines: List<Medicine>, timestamp: Long? = null, filterOutTraceable: Boolean = false): Completable

  fun saveMedicineDosesAsCheckIns(medicines: List<DoseOfMedicine>, timestamp: Long? = null, filterOutTraceable: Boolean = false): Completable

  /**
   * The context is used only to connect to the check-in sync service and to insert or delete
   * check-ins; by default it is the one AppContextProvider returns.
   */
  class Default(val context: Context = AppContextProvider.getContext()) : MedicineService {
    private val profileRepository: UserProfileRepository = UserProfileRepositoryImpl()
    private val goalsService: GoalsService = GoalsService.Default()

    override fun requestMedicines(updateCache: Boolean): Single<List<Medicine>> {
      return Single
        .create<List<Medicine>> { emitter ->
          API.getInstance().asyncCallRequest(GetMedicineRequest(), object : API.OnAPIAsyncResponse<MedicineListModel> {
            override fun onAPIRequestSuccess(request: APIRequest<MedicineListModel>, response: MedicineListModel?) {
              // A null response or null data gives an empty list rather than an error, and entries
              // whose type is not exactly "medicine" are dropped; for example, three entries typed
              // "medicine", "medicine" and "x" yield two medicines.
              val medicines = response?.data?.filter { it.type == "medicine" } ?: emptyList()

              emitter.onSuccess(medicines)
            }

            override fun onAPIRequestFailure(request: APIRequest<MedicineListModel>, exception: APIException) {
              emitter.onError(exception)
            }
          })
        }
        .doOnSuccess {
          // doOnSuccess runs before the subscriber receives the list, so with updateCache true the
          // cache is already replaced by the time the caller sees the result.
          if (updateCache) {
            MedicineCache.set(it)
          }
        }
    }

    override fun requestTraceableMedicines(updateCache: Boolean): Single<List<Medicine>> {
      // The list is flattened into single items, filtered on isTraceable and collected again, so
      // an empty or fully filtered list still succeeds with an empty list; updateCache is passed
      // through unchanged.
      return requestMedicines(updateCache)
        .flatMapObservable { medicines -> Observable.fromIterable(medicines) }
        .filter { it.isTraceable() }
        .toList()
    }

    override fun requestNotTraceableMedicines(updateCache: Boolean): Single<List<Medicine>> {
      return requestMedicines(updateCache)
        .flatMapObservable { medicines -> Observable.fromIterable(medicines) }
        .filter { !it.isTraceable() }
        .toList()
    }

    override fun requestDeleteMedicine(id: String): Single<Medicine> {
      // The cache entry is removed using the medicine the server sends back, not the id argument.
      return callMedicineRequestAsSingle(DeleteMedicineRequestPost(id))
        .doOnSuccess { MedicineCache.remove(it) }
    }

    override fun requestCheckMedicineExists(id: String): Single<Boolean> {
      // This always fetches from the network with the default updateCache of true, so checking
      // existence also refreshes the cache as a side effect.
      return requestMedicines()
        .map { medicines -> medicines.any { it.id == id } }
    }

    override fun requestAddMedicine(medicine: Medicine): Single<Medicine> {
      return callMedicineRequestAsSingle(AddMedicineRequestPost(medicine))
        .doOnSuccess {
          // The cache gets the object the server returned, not the argument that was sent.
          MedicineCache.add(it)
        }
    }

    override fun requestUpdateMedicine(medicine: Medicine): Single<Medicine> {
      return callMedicineRequestAsSingle(UpdateMedicineRequestPut(medicine))
        .doOnSuccess { MedicineCache.replace(it) }
    }

    /**
     * A null service or cursor makes the !! operator throw; that exception is caught and passed to
     * onError. Otherwise the result is true once a delete has been issued for a matching check-in,
     * and false when none matches.
     */
    override fun deleteMedicineCheckInIfExists(medicineId: String, context: Context): Single<Boolean> {
      return Single.create { emitter ->
        CheckinsSyncServiceConnectionHelper(context).connect(
          object : CheckinsSyncServiceConnectionHelper.OnServiceReadyListener {
            override fun onServiceReady(service: CheckInsSyncService?, checkInsService: ICheckInsSyncService?) {
              try {
                service!!.queryCheckInsByTypeAsynchronously("medicine",
                  object : CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {
                    override fun onQueryResults(cursor: CheckInsCursor?) {
                      try {
                        val result = cursor!!.readCheckIns()
                        // Only the first check-in in cursor order with a matching medicine_id is
                        // deleted, even if several carry the same id.
                        val checkInMedicine = result.getByMedicineId(medicineId)

                        if (checkInMedicine != null) {
                          CheckinSyncServiceAPI.deleteCheckins(context, arrayOf(checkInMedicine))
                          emitter.onSuccess(true)
                        } else {
                          emitter.onSuccess(false)
                        }
                      } catch (e: Exception) {
                        emitter.onError(e)
                      }
                    }
                  })
              } catch (e: Exception) {
                emitter.onError(e)
              }
            }
          })
      }
    }

    /**
     * Each Medicine is wrapped as a DoseOfMedicine of its usual dose and saved through the dose path
     * with the same options.
     */
    override fun saveMedicinesAsCheckIns(medicines: List<Medicine>, timestamp: Long?, filterOutTraceable: Boolean)
      : Completable = saveMedicineDosesAsCheckIns(medicines.map { DoseOfMedicine(it, it.dosage) }, timestamp, filterOutTraceable)

    companion object {

      // This is a linear scan that skips check-ins without a medicine_id property and returns null
      // when nothing matches.
      private fun List<CheckIn>.getByMedicineId(medicineId: String?): CheckIn? {
        var result: CheckIn? = null
        for (i in 0 until this.size) {
          val checkIn = this[i]
          if (checkIn.containsProperty("medicine_id")) {
            if (checkIn.getPropertyAsString("medicine_id") == medicineId) {
              result = checkIn
              break
            }
          }
        }
        return result
      }
    }

    /**
     * Order of work: fetch the user profile, create one group id shared by every check-in inserted
     * in this call, connect to the sync service, query the existing medicine check-ins, filter the
     * doses, then insert them. A failure to get the profile goes to onError.
     */
    override fun saveMedicineDosesAsCheckIns(medicines: List<DoseOfMedicine>, timestamp: Long?, filterOutTraceable: Boolean)
      : Completable = Completable.create { emitter ->
      profileRepository.getUser().subscribe({ profile ->
        val groupId = APIObjectUtils.generateNewRemoteId()

        CheckinsSyncServiceConnectionHelper(context).connect(
          object : CheckinsSyncServiceConnectionHelper.OnServiceReadyListener {
            override fun onServiceReady(service: CheckInsSyncService?, checkInsService: ICheckInsSyncService?) {
              service?.queryCheckInsByTypeAsynchronously(
                "medicine",
                object : CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {
                  override fun onQueryResults(cursor: CheckInsCursor?) {
                    val checkIns = cursor!!.readCheckIns()

                    if (checkIns.size > 1) {
                      checkIns.sortByDescending { it.timeStamp }
                    }

                    // With filterOutTraceable set, only traceable doses are kept
                    val toSave = medicines.filter { it.hasDose }
                      .filter { medicine -> !filterOutTraceable || medicine.isTraceable() }

                    // Doses without a dose are always dropped first. For example, with A (has a
                    // dose, traceable), B (has a dose, not traceable) and C (no dose),
                    // filterOutTraceable true keeps only A and false keeps A and B. When nothing
                    // is left, the Completable completes without inserting anything.
                    if (toSave.isEmpty()) {
                      emitter.onComplete()
                      return
                    }

                    // Without a timestamp, the overload that takes none is called; otherwise the
                    // given time is passed on to the insert.
                    if (timestamp == null) {
                      CheckinSyncServiceAPI.insertMedicineCheckInList(context, profile, toSave, groupId)
                    } else {
                      CheckinSyncServiceAPI.insertMedicineCheckInList(context, profile, toSave, groupId, timestamp)
                    }

                    emitter.onComplete()
                  }
                })
            }
          })
      }, { e -> emitter.onError(e) }
      )
    }

    private fun callMedicineRequestAsSingle(request: AbstractAPIRequest<Medicine>): Single<Medicine> {
      // The request is sent only when the Single is subscribed, once for each subscription.
      return Single.create { emitter -> callMedicineRequest(request, emitter) }
    }

    private fun callMedicineRequest(request: AbstractAPIRequest<Medicine>, emitter: SingleEmitter<Medicine>) {
      API.getInstance().asyncCallRequest(request, object : API.OnAPIAsyncResponse<Medicine> {
        override fun onAPIRequestSuccess(request: APIRequest<Medicine>, response: Medicine?) {
          // A successful call with a null body becomes an IllegalStateException, so a success
          // always delivers a non-null medicine to the cache updates above.
          if (response != null) emitter.onSuccess(response)
          else emitter.onError(IllegalStateException("Empty response body"))
        }

        override fun onAPIRequestFailure(request: APIRequest<Medicine>, exception: APIException) {
          emitter.onError(exception)
        }
      })
    }
  }
}
