package com.tellalio.android.argus.deeplink;

/**
 * Thrown when a recorder deep link needs the motion monitor service and no binder is connected.
 */
public class IMotionMonitorServiceNotPresentException extends Exception {

    public IMotionMonitorServiceNotPresentException(String message) {
        super(message);
    }
}
