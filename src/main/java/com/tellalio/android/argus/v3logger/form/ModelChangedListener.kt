package com.tellalio.android.argus.v3logger.form

import com.tellalio.android.argus.v3logger.CategoryModel

/**
 * Told by a logger form about every change of its model.
 */
interface ModelChangedListener {

    fun onModelChanged(model: CategoryModel, isPartiallyFilled: Boolean)

    fun onModelSaved(model: CategoryModel)

    fun onModelInvalid(model: CategoryModel)
}
