package com.tellalio.android.argus.permissions;

/**
 * Holds a no-op action for callers that need a placeholder.
 */
public final class IfGrantedThen_CC {

    /**
     * Empty action that does nothing.
     */
    static void emptyAction() {
    }
}
