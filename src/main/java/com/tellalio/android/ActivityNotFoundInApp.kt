/*
 * Throwable subclass that carries an optional message and adds nothing else.
 */
package com.tellalio.android

class ActivityNotFoundInApp(message: String? = null) : Throwable(message)
