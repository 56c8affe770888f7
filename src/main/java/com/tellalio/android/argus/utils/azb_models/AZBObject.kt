/*
 * Wraps a string-keyed map, keeping the constructor's map in a mutable property.
 */
package com.tellalio.android.argus.utils.azb_models

open class AZBObject(hashMap: HashMap<String, Any>) {
    lateinit var hashMap: HashMap<String, Any>

    init {
        this.hashMap = hashMap
    }
}
