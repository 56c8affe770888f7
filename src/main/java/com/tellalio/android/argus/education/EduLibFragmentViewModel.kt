/*
 * Emits the welcome-popup signal only while the stored preference says the popup is unshown: on
 * each ON_RESUME of the lifecycle it observes, it checks the project preferences and, if the popup
 * is not yet marked as shown, sets true and marks it.
 */
package com.tellalio.android.argus.education

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.tellalio.android.argus.preferences.ProjectPreferences
import com.tellalio.android.argus.preferences.ProjectPreferencesImpl
import com.tellalio.android.argus.utils.framework.DisposableViewModel

class EduLibFragmentViewModel(application: Application) : DisposableViewModel(application),
    LifecycleObserver {

    private val projectPreferences: ProjectPreferences = ProjectPreferencesImpl()

    val showWelcomeDialogLiveData by lazy { MutableLiveData<Boolean>() }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onScreenEntered() {
        if (!projectPreferences.isEducationLibraryWelcomePopupShown()) {
            showWelcomeDialogLiveData.value = true
            // The flag is saved right after emitting, whether or not an observer is active yet.
            projectPreferences.setEducationLibraryWelcomePopupShown(true)
        }
    }
}
