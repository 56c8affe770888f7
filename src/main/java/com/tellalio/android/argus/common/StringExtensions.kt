/*
 * Checks whether the string contains another one, ignoring case.
 */
package com.tellalio.android.argus.common

fun String.containsIgnoreCase(string: String): Boolean {
    return this.contains(string, true)
}
