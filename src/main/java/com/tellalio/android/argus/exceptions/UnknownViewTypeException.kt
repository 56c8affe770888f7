package com.tellalio.android.argus.exceptions

/** An adapter was asked for a view type it does not know. */
class UnknownViewTypeException(message: String = "Unknown view type") : IllegalArgumentException(message)
