package com.tellalio.android.argus.utils

/**
 * The log tag of any object: the simple name of its class (the enclosing class's name for
 * anonymous classes and lambdas).
 */
val Any.LOG_TAG: String
    get() {
        var type: Class<*>? = javaClass
        while (type != null && type.simpleName.isEmpty()) {
            type = type.enclosingClass
        }
        return type?.simpleName ?: javaClass.name
    }
