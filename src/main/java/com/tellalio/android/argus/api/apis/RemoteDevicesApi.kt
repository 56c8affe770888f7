package com.tellalio.android.argus.api.apis

/**
 * Devices (scales, meters) linked to the user's account. No call of it is made by this app
 * flavour yet; ApiProvider creates it with the other services.
 */
interface RemoteDevicesApi
