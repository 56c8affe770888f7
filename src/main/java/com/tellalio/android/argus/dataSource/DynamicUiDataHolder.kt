package com.tellalio.android.argus.dataSource

object DynamicUiDataHolder {
    /**
     * The built-in look unless the app assigns another provider.
     */
    var provider: DynamicUiDataProvider = DynamicUiDataProvider.Default()
}
