/*
 * Runs the diabetes plan start flow for a view that is held until onDestroy. startYourPlan first
 * loads the current profile; for a logged-in user it then asks the assets service whether coaching
 * premium is active. Users with neither account premium nor coaching premium are sent to the
 * purchase screen; all others continue to onAbleToStartPlan, which starts a curriculum if the
 * profile has none and then asks the view to reload. Every subscription goes into one
 * CompositeDisposable, and every view call uses view!!, so these methods must run before onDestroy
 * clears the view.
 */
package com.tellalio.android.argus.plans

import android.content.Context
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.model.isLoggedIn
import com.tellalio.android.argus.apiAssets.ApiAssetsService
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.diabetesCalendar.repository.GlucosePlanServiceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.azb_models.DiabetesPlanData
import com.tellalio.android.argus.utils.ioSingle
import io.reactivex.disposables.CompositeDisposable
import java.util.Date

class DiabetesEducationPresenter(context: Context, private var view: DiabetesEducationContract.View?) : DiabetesEducationContract.Presenter {

    /**
     * Shared by the profile, premium and curriculum requests so that onDestroy can cancel all of
     * them at once.
     */
    private val disposables = CompositeDisposable()
    private val assetsService: ApiAssetsService = ApiAssetsService.Default()

    /**
     * The loading indicator shown here is hidden on every branch below, except the one that hands
     * off to onAbleToStartPlan, which hides it itself on both success and error.
     */
    override fun startYourPlan() {
        view!!.showLoading()
        val retriever: UserProfileRetriever = UserProfileRetriever()
        // The listener is registered before retrieveCurrentProfile is called at the end, so the
        // profile result has somewhere to go.
        retriever.setRetrieveListener(
                {
                    if (it.isLoggedIn) {
                        disposables.add(assetsService.determineHasCoachingPremium().ioSingle().subscribe({
                            it ->
                            if (!PremiumStatus.isPremium(UserProfile.getPremiumStatus()) && !it) {
                                view!!.hideLoading()
                                startPremiumPurchaseActivity()
                            } else {
                                onAbleToStartPlan()
                            }
                        }, {
                            Log.e(it)
                            view!!.hideLoading()
                            view!!.showError(it.localizedMessage)
                        }))
                    } else {
                        view!!.hideLoading()
                    }
                })
        disposables.add(retriever.retrieveCurrentProfile())
    }

    internal fun startPremiumPurchaseActivity() {
        view!!.logAplicationPremiumSelectEvent()
        CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", "Diabetes Plans")
        view!!.startPremiumPurchaseActivity()
    }

    /**
     * Fetches the profile again and starts a curriculum dated now only when the profile has no
     * curriculum id yet; a profile that already has one just reloads the host fragment.
     */
    internal fun onAbleToStartPlan() {
        val retriever: UserProfileRetriever = UserProfileRetriever()
        retriever.setRetrieveListener(
            { profile ->
                if (profile.glucosePlanCurriculumId == null) {
                    disposables.add(
                        GlucosePlanServiceImpl()
                            .startUserCurriculum(
                                Date(),
                                profile.id ?: ""
                            )
                            .subscribe(
                                { model ->
                                    view!!.hideLoading()
                                    CleverTapEventsLogger().logStartPlanEvent("Plan Started", "Diabetes")
                                    // The new curriculum id is stored on the profile and saved
                                    // through updateUser before the reload, because
                                    // GlucosePlanCompositeFragment shows the calendar only when
                                    // glucosePlanCurriculumId is non-null.
                                    profile.glucosePlanCurriculumId = (model.curriculumId)
                                    TestProfileRepositoryImpl.updateUser(profile)
                                    view!!.reloadFragmentIfItsGlucosePlanCompositeFragment()
                                },
                                {
                                    view!!.hideLoading()
                                    view!!.showError(it.localizedMessage)
                                }))
                } else {
                    view!!.hideLoading()
                    view!!.reloadFragmentIfItsGlucosePlanCompositeFragment()
                }
            })
        disposables.add(retriever.retrieveCurrentProfile())
        // Runs right away, without waiting for the profile request or the curriculum start to
        // finish.
        view!!.setNotification()
    }

    private fun getDiabetePlanData() : DiabetesPlanData? {
        return AZB.getDiabetesPlanData()
    }

    override fun onViewCreated() {
        // Goals are shown only when AZB has plan data; if it does, its data field is expected to
        // be non-null.
        val diabetePlanData: DiabetesPlanData? = getDiabetePlanData()
        if (diabetePlanData != null) {
            view!!.showGoals(diabetePlanData.data!!)
        }
    }

    override fun onDestroy() {
        // Disposing the requests first stops their callbacks from reaching the view after it has
        // been released.
        disposables.dispose()
        view = null
    }
}
