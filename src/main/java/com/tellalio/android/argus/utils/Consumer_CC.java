/*
 * Declares a package-private static handleUri method that takes an Android Uri and has an empty
 * body.
 */
package com.tellalio.android.argus.utils;

import android.net.Uri;

public final class Consumer_CC {
    static void handleUri(Uri uri) {
    }
}
