/*
 * Declares an empty class with no fields or methods.
 */
package com.tellalio.android.argus.check_ins.sync;

public class CheckinSyncBoundService { }
