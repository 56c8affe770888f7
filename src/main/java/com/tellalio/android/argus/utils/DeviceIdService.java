package com.tellalio.android.argus.utils;

/** The id of this device, sent to the server with each request. */
public interface DeviceIdService {
    String getUUID();
}
