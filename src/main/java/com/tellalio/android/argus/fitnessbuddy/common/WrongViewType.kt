package com.tellalio.android.argus.fitnessbuddy.common

/**
 * Thrown by list adapters for a view type they do not handle.
 */
class WrongViewType : RuntimeException("Unknown view type")
