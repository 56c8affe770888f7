package com.tellalio.android.argus.deeplink.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * This interface define the base-contract for all uri handlers, where
 * one typically handles a specific uri pattern.
 */
public interface UriHandler {

    public boolean handleUri(Context context, Uri uri, Bundle startActivityOptions);
}
