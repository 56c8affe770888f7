/*
 * Static helpers for the API model layer. They check and convert fragment property names against a
 * fixed set, build remote ids from a cached prefix derived from the device, and pick the oldest or
 * newest check-in by timestamp. They also move photo links between a Uri and a check-in's "photos"
 * property, and stamp the current session's user id onto check-ins. The two fragment sets are
 * filled once in the static block at the end and are read-only afterwards. Both id generators call
 * getDeviceSpecificRemoteIdPrefix, so whichever runs first does the hashing.
 */
package com.tellalio.android.argus.api.model;

import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.DeviceIdServiceImpl;
import com.tellalio.android.argus.utils.Log;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class APIObjectUtils
{
    /**
     * Bare property names that may be addressed as fragments; createFragmentForProperty,
     * propertyOfFragment and isFragment all test against this set, so matching is case-sensitive.
     */
    public static final Set<String> FRAGMENTS_PROPERTIES_SET;
    /**
     * The same names with a leading '#', filled separately in the static block, so a name added to
     * one set has to be added to the other by hand.
     */
    public static final Set<String> FRAGMENTS_SET;
    private static final String LOG_TAG = "APIObjectUtils";

    /**
     * Volatile so a value written under the lock in getDeviceSpecificRemoteIdPrefix is visible to
     * threads that read it without taking the lock.
     */
    private static volatile String sDeviceSerialId = null;

    /**
     * Accepts a name with or without a leading '#' and returns it with exactly one '#', or null
     * when it is null or unknown; "charts" and "#charts" both give "#charts", "foo" gives null.
     */
    public static String createFragmentForProperty(String property)
    {
        if (property != null)
        {
            if (property.startsWith("#"))
            {
                property = property.substring(1);
            }
            if (FRAGMENTS_PROPERTIES_SET.contains(property))
            {
                return "#" + property;
            }
        }

        return null;
    }

    /**
     * Computes the prefix once: the device UUID (or "unknown") and Build.SERIAL (or "unknown") are
     * joined with ':', hashed with SHA-1 and Base64-encoded. The second null check inside the lock
     * stops two racing threads from both computing it. If any step throws, the error is logged,
     * the field stays null and null is returned, so a later call tries again.
     */
    public static String getDeviceSpecificRemoteIdPrefix()
    {
        if (sDeviceSerialId == null)
        {
            synchronized (CheckIn.class)
            {
                if (sDeviceSerialId == null)
                {
                    try
                    {
                        AppContextProvider.getContext();
                        String deviceSerialId = new DeviceIdServiceImpl().getUUID();
                        if (deviceSerialId == null)
                        {
                            deviceSerialId = "unknown";
                        }
                        final String seed = deviceSerialId + ":" + ((Build.SERIAL != null) ? Build.SERIAL : "unknown");
                        final MessageDigest digest = MessageDigest.getInstance("SHA-1");
                        digest.update(seed.getBytes("UTF-8"));
                        sDeviceSerialId = Base64.encodeToString(digest.digest(), 27);
                    }
                    catch (Throwable t)
                    {
                        Log.e(LOG_TAG, "Exception will creating remoteid device specific prefix!", t);
                    }
                }
            }
        }

        return sDeviceSerialId;
    }

    /**
     * Joins the device prefix and the activity id with '_', so, unlike generateNewRemoteId, the
     * same activity gives the same id while the prefix is unchanged.
     */
    public static String generateStepsRemoteId(long activityId)
    {
       return getDeviceSpecificRemoteIdPrefix() + "_" + activityId;
    }

    /**
     * Builds prefix + '-' + Base64 of a 16-byte buffer holding the wall-clock milliseconds
     * followed by System.nanoTime(); the nano counter lets ids made within one millisecond differ.
     * Returns null if any step throws.
     */
    public static String generateNewRemoteId()
    {
        String uuid = null;
        try
        {
            final String devicePrefix = getDeviceSpecificRemoteIdPrefix();
            final ByteBuffer buffer = ByteBuffer.allocate(16); //2 longs
            final long time = System.currentTimeMillis();
            buffer.putLong(time);
            final long nanoTime = System.nanoTime();
            buffer.putLong(nanoTime);
            uuid = devicePrefix + "-" + Base64.encodeToString(buffer.array(), 27);
        }
        catch (Throwable t)
        {
            Log.e(LOG_TAG, "Exception will creating remoteid!", t);
        }
        return uuid;
    }

    public static boolean isPropertyFragmentationAvailable(String name)
    {
        return propertyOfFragment(name) != null;
    }

    /**
     * Strips one leading '#' and returns the bare name if it is a known fragment property, else
     * null; "#path" and "path" both give "path".
     */
    public static String propertyOfFragment(String fragment)
    {
        final String property;
        if (fragment != null)
        {
            String checkedProperty = fragment;
            if (checkedProperty.startsWith("#"))
            {
                checkedProperty = checkedProperty.substring(1);
            }

            property = FRAGMENTS_PROPERTIES_SET.contains(checkedProperty) ? checkedProperty : null;
        }
        else
        {
            property = null;
        }
        return property;
    }

    /**
     * Stricter than propertyOfFragment because the '#' is required: "#path" is true, "path" is
     * false.
     */
    public static boolean isFragment(String name)
    {
        return name != null && name.startsWith("#") && FRAGMENTS_PROPERTIES_SET.contains(name.substring(1));
    }

    /**
     * Linear scan for the smallest timestamp; with strict '<' the first of several equal
     * timestamps wins. Null or empty input gives null, and a single element is returned without
     * reading its timestamp.
     */
    public static <T extends ICheckIn> T getOldestCheckIn(List<T> checkIns)
    {
        T oldest = null;
        if (checkIns != null && !checkIns.isEmpty())
        {
            if (checkIns.size() > 1)
            {
                for (T el : checkIns)
                {
                    if (oldest == null || el.getTimeStamp() < oldest.getTimeStamp())
                    {
                        oldest = el;
                    }
                }
            }
            else
            {
                oldest = checkIns.get(0);
            }
        }
        return oldest;
    }

    /**
     * Mirror of getOldestCheckIn using '>'; ties again keep the earliest element in list order.
     */
    public static <T extends ICheckIn> T getNewestCheckIn(List<T> checkIns)
    {
        T newest = null;
        if (checkIns != null && !checkIns.isEmpty())
        {
            if (checkIns.size() > 1)
            {
                for (T el : checkIns)
                {
                    if (newest == null || el.getTimeStamp() > newest.getTimeStamp())
                    {
                        newest = el;
                    }
                }
            }
            else
            {
                newest = checkIns.get(0);
            }
        }
        return newest;
    }

    /**
     * Produces the one-element "photos" shape [{"href": uri.toString()}]; a null Uri gives null,
     * which CheckInSocialDataBundle treats as a signal to remove the property.
     */
    public static final List<HashMap<String, Object>> createPhotoJsonObject(Uri uri)
    {
        final List<HashMap<String, Object>> result;

        if (uri != null)
        {
            result = new ArrayList<HashMap<String, Object>>();
            final HashMap<String, Object> singleMap = new HashMap<String, Object>();
            singleMap.put("href", uri.toString());
            result.add(singleMap);
        }
        else
        {
            result = null;
        }

        return result;
    }

    /**
     * Returns photo uri raw string if possible
     * Currently we support only one photo
     */
    public static String getPhotoUri(ICheckIn checkIn)
    {
        final String uri;

        if (checkIn != null && checkIn.containsProperty("photos"))
        {
            final List<HashMap<String, Object>> photoMaps = checkIn.getPropertyAsList("photos");
            if (photoMaps != null && photoMaps.size() > 0)
            {
                // Only the first map is read and later photos are ignored; a missing "href" still
                // ends in null, just with a warning.
                final HashMap<String, Object> photoMap = photoMaps.get(0);
                uri = (String) photoMap.get("href");
                if (uri == null)
                {
                    Log.w(LOG_TAG, "Could not read valid uri - \"href\" property is null!");
                }
            }
            else
            {
                uri = null;
                Log.w(LOG_TAG, "Could not read valid uri - photos list is empty!");
            }
        }
        else
        {
            uri = null;
        }

        return uri;
    }

    /**
     * Reads every entry, skipping those whose "href" is null or fails to parse, so the result can
     * be an empty array; null comes back only when the check-in is null, lacks "photos", or the
     * list is null or empty.
     */
    public static Uri[] getPhotoUris(ICheckIn checkIn)
    {
        final Uri[] uris;

        if (checkIn != null && checkIn.containsProperty("photos"))
        {
            final List<HashMap<String, Object>> photoMaps = checkIn.getPropertyAsList("photos");
            if (photoMaps != null && photoMaps.size() > 0)
            {
                final List<Uri> uriList = new LinkedList<Uri>();
                for (HashMap<String, Object> photoMap : photoMaps)
                {
                    String uri = (String) photoMap.get("href");
                    if (uri != null)
                    {
                        try
                        {
                            uriList.add(Uri.parse(uri));
                        }
                        catch (Throwable th)
                        {
                            Log.w(LOG_TAG, "Could not parse uri - \"href\" property is ill formatted!", th);
                        }
                    }
                    else
                    {
                        Log.w(LOG_TAG, "Could not read valid uri - \"href\" property is null!");
                    }
                }
                uris = new Uri[uriList.size()];
                uriList.toArray(uris);
            }
            else
            {
                uris = null;
                Log.w(LOG_TAG, "Could not read valid uri - photos list is empty!");
            }
        }
        else
        {
            uris = null;
        }

        return uris;
    }

    /**
     * Will create check in with filled user id, if possible
     *
     * @param activityDefinition       activity definition to be used during check in creation
     *
     * @return new check in instance, with all required values present
     */
    public static CheckIn createCheckInWithCurrentUserId(ActivityDefinition activityDefinition)
    {
        // The check-in is returned even when attaching the user id fails.
        Asserts.assertNotNull("activityDefinition", activityDefinition);
        final CheckIn checkIn = new CheckIn(activityDefinition);
        tryAttachCurrentUserIdToCheckIn(checkIn);
        return checkIn;
    }

    /**
     * Will attempt to attach current session user id to check in
     *
     * @param checkIn check in to update
     */
    public static void tryAttachCurrentUserIdToCheckIn(CheckIn checkIn)
    {
        // Any failure, including one while reading the session, is only logged and leaves
        // "user_id" unset; with no default session the check-in is left unchanged.
        try
        {
            final Session currentSession = SessionController.getDefaultSession();
            if (currentSession != null)
            {
                checkIn.setProperty("user_id", currentSession.getUserId());
            }
        }
        catch (Throwable th)
        {
            Log.w(LOG_TAG, "Could not attach current user id to check-in!", th);
        }
    }

    /**
     * Runs at class load, before any method can read the sets; each anonymous HashSet fills itself
     * in its initializer and is then wrapped read-only.
     */
    static
    {
        //noinspection unchecked
        FRAGMENTS_PROPERTIES_SET = Collections.unmodifiableSet(new HashSet<String>()
        {
            {
                add("steps_profile");
                add("charts");
                add("workout");
                add("wavedata");
                add("other");
                add("heartrate_profile");
                add("pace_profile");
                add("speed_profile");
                add("distance_profile");
                add("cadence_profile");
                add("calorie_profile");
                add("walktest");
                add("scatterPlot");
                add("fitness_workout_json");
                add("path");
                add("splits");
            }
        });
        //noinspection unchecked
        FRAGMENTS_SET = Collections.unmodifiableSet(new HashSet<String>()
        {
            {
                add("#steps_profile");
                add("#charts");
                add("#workout");
                add("#wavedata");
                add("#other");
                add("#heartrate_profile");
                add("#pace_profile");
                add("#speed_profile");
                add("#distance_profile");
                add("#cadence_profile");
                add("#calorie_profile");
                add("#walktest");
                add("#scatterPlot");
                add("#fitness_workout_json");
                add("#path");
                add("#splits");
            }
        });
    }
}
