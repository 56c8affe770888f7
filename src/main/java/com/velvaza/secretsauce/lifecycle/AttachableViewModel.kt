package com.velvaza.secretsauce.lifecycle

/** A view model that is told when its view comes and goes. */
interface AttachableViewModel {
    /** The view (usually the activity) is ready to show the model's state. */
    fun attachView(view: Any)

    /** The view went away; the model must drop every reference to it. */
    fun detachView()
}
