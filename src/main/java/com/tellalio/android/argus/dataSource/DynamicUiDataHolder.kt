package com.tellalio.android.argus.dataSource

object DynamicUiDataHolder {
    /**
     * Must be assigned before first read, or access throws UninitializedPropertyAccessException.
     */
    lateinit var provider: DynamicUiDataProvider
}
