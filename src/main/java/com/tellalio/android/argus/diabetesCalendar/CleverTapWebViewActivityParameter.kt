/*
 * Carries a string-keyed map that is forwarded to the full-screen web view.
 */
package com.tellalio.android.argus.diabetesCalendar

import java.util.HashMap

data class CleverTapWebViewActivityParameter(val map: HashMap<String, Any>)
