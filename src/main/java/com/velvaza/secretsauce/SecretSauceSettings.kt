package com.velvaza.secretsauce

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * App-wide settings of the view-model helpers: how view models are created for an activity. The
 * default makes AndroidViewModels (and plain ViewModels) with the activity's application; an app
 * or a test can replace it.
 */
object SecretSauceSettings {
    @JvmStatic
    var viewModelFactoryProvider: (FragmentActivity) -> ViewModelProvider.Factory = { activity ->
        ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application)
    }
}
