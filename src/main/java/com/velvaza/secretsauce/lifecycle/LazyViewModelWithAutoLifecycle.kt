/*
 * Acts as a factory lambda for an AttachableViewModel: it gets the clazz ViewModel from the
 * activity's provider, built with the factory from SecretSauceSettings. It then registers a
 * ViewModelAutoLifecycleA, given the view and that model, on the application. Each call registers
 * another callback. The cast throws if the model is not an AttachableViewModel.
 */
package com.velvaza.secretsauce.lifecycle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import com.velvaza.secretsauce.SecretSauceSettings

import kotlin.reflect.KClass

class LazyViewModelWithAutoLifecycle(
        private val activity: FragmentActivity,
        private val clazz: KClass<*>,
        private val view: Any) : () -> AttachableViewModel {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): AttachableViewModel = (ViewModelProviders.of(activity, SecretSauceSettings.viewModelFactoryProvider(activity)).get(clazz.java as Class<ViewModel>) as AttachableViewModel)
            .also {
                activity.application.registerActivityLifecycleCallbacks(
                        ViewModelAutoLifecycleA(activity.application, view, it))
            }
}
