package com.tellalio.android.argus.v3logger

/**
 * Receives the models edited in the logger forms, with the category they belong to.
 */
interface ModelConsumer {

    fun onModelChanged(category: LogCategory, model: CategoryModel, isPartiallyFilled: Boolean)

    fun onModelSaved(category: LogCategory, model: CategoryModel)

    fun onModelRemoved(model: CategoryModel)

    fun onModelInvalid(model: CategoryModel)
}
