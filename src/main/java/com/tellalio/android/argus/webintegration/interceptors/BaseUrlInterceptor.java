package com.tellalio.android.argus.webintegration.interceptors;

/**
 * Sees every url a web integration page adds to its history.
 */
public interface BaseUrlInterceptor {

    void interceptUrl(String url);
}
