/**
 * Automatically generated file. DO NOT MODIFY
 * (Written by hand in the generated style: the build of this tree has no Gradle BuildConfig task.)
 */
package com.tellalio.android.argus;

import android.net.Uri;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tellalio.android.caloriesbuddy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "CM";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type / product flavor.
  /** The API server: system property "argus.api.server", else the secret-settings server, else a local placeholder. */
  public static final Uri API_SERVER = com.tellalio.android.argus.core.BuildConfig.API_SERVER;
  /** Web home of the service; kept on the same configured host so no page leaves this machine. */
  public static final Uri TELLALIO_HOME = com.tellalio.android.argus.core.BuildConfig.TELLALIO_HOME;
  public static final Uri GROUPS_URL = Uri.withAppendedPath(TELLALIO_HOME, "groups?chromeless");
  public static final Uri CHALLENGES_URL = Uri.withAppendedPath(TELLALIO_HOME, "challenges?chromeless");
  public static final Uri STORE_URL = Uri.withAppendedPath(TELLALIO_HOME, "store");
  public static final Uri TERMS_OF_USE_ADDRESS = Uri.withAppendedPath(TELLALIO_HOME, "terms");
  /** Check-in sync filters of this flavour: null syncs every type and subtype. */
  public static final String CHECK_INS_ONLY_SYNC_TYPE = null;
  public static final String CHECK_INS_ONLY_SYNC_SUBTYPE = null;
}
