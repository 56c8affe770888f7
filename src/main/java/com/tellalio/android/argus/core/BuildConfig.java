/**
 * Automatically generated file. DO NOT MODIFY
 * (Written by hand in the generated style: the build of this tree has no Gradle BuildConfig task.)
 */
package com.tellalio.android.argus.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tellalio.android.argus.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "CM";
  /** System property that names the API server (the start command and the tests set it). */
  public static final String API_SERVER_PROPERTY = "argus.api.server";
  /** Placeholder host used when nothing else is configured. */
  public static final String DEFAULT_API_SERVER = "http://127.0.0.1:8080/";
  // Fields from build type / product flavor.
  public static final Uri API_SERVER = Uri.parse(apiServer());
  public static final Uri TELLALIO_HOME = API_SERVER;

  /**
   * The server address: the system property if set, else the server stored by the secret
   * settings screen (its preferences file and key), else the placeholder host.
   */
  private static String apiServer() {
    String server = System.getProperty(API_SERVER_PROPERTY);
    if (server == null || server.trim().isEmpty()) {
      try {
        final Context context = com.tellalio.android.argus.utils.AppContextProvider.getContext();
        if (context != null) {
          final SharedPreferences preferences = context.getSharedPreferences("SecretSettingsPreferences", Context.MODE_PRIVATE);
          server = preferences.getString("SERVER_KEY", null);
        }
      } catch (Throwable ignored) {
        server = null;
      }
    }
    if (server == null || server.trim().isEmpty()) {
      server = DEFAULT_API_SERVER;
    }
    server = server.trim();
    return server.endsWith("/") ? server : server + "/";
  }
}
