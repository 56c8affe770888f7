package com.tellalio.android.argus.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Utility class for getting information about local device.
 */
public class DeviceInformation {

    // Initial constants
    public static final String VALUE_UNKNOWN = "Unknown";
    // Member fields
    private static final String LOG_TAG = "DeviceInformation";
    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile DeviceInformation sInstance = null;
    private final String mDeviceModel;
    private final String mDeviceHardware;
    private final String mDeviceName;

    /**
     * Private constructor, objects should be obtained by calling {@link #getInstance()} method
     */
    private DeviceInformation() {
        // Initialize values
        String deviceManufacturer = Build.MANUFACTURER;
        String deviceBrand = Build.BRAND;
        String deviceModel = Build.MODEL;

        // Checking
        if (deviceModel != null) {
            // Locale.US keeps lowercasing independent of the device locale, e.g. a Turkish dotless
            // i.
            deviceModel = deviceModel.toLowerCase(Locale.US);
            if (deviceManufacturer != null) {
                deviceManufacturer = deviceManufacturer.toLowerCase(Locale.US);
                // Example: manufacturer "samsung", model "SM-G960F" gives "samsung sm-g960f".
                if (!deviceModel.startsWith(deviceManufacturer)) {
                    // Model doesn't have manufacturer string as its prefix
                    deviceModel = deviceManufacturer + " " + deviceModel;
                }
            }
        } else {
            // The brand suffix below is still appended to "Unknown".
            deviceModel = VALUE_UNKNOWN;
        }
        // Add information about device brand if it exists
        if (deviceBrand != null) {
            deviceBrand = deviceBrand.toLowerCase(Locale.US);
            // A null manufacturer always counts as a different brand, so the suffix is added.
            boolean brandIsManufactured = deviceManufacturer != null && deviceBrand.equals(deviceManufacturer);
            if (!brandIsManufactured) {
                // Brand is not the same as manufacturer
                deviceModel += " (brand: " + deviceBrand + ")";
            }
        }

        mDeviceModel = deviceModel;
        mDeviceHardware = (Build.HARDWARE != null) ? Build.HARDWARE : null;
        // Called from the constructor, so the value is fixed when the singleton is first created.
        mDeviceName = extractDeviceName();
    }

    public static final DeviceInformation getInstance() {
        if (sInstance == null) {
            synchronized (DeviceInformation.class) {
                if (sInstance == null) {
                    sInstance = new DeviceInformation();
                }
            }
        }
        return sInstance;
    }

    public String getDeviceHardware() {
        return mDeviceHardware;
    }

    public String getDeviceModel() {
        return mDeviceModel;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    @Override
    public String toString() {
        return new StringBuilder(this.getClass().getSimpleName())
                .append("\n{\n")
                .append("  DeviceName = '").append(mDeviceName).append("'")
                .append(",\n  DeviceModel = '").append(mDeviceModel).append("'")
                .append(",\n  DeviceHardware = '").append(mDeviceHardware).append("'")
                .append("\n}")
                .toString();
    }

    /**
     * Returns the device name.
     *
     * @return always {@link #VALUE_UNKNOWN}
     */
    public String extractDeviceName() {
        return VALUE_UNKNOWN;
    }

}
