package com.tellalio.android.argus.permissions;

/** What to do once the asked permissions are granted. */
public interface IfGrantedThen {

    /** Does nothing. */
    IfGrantedThen DO_NOTHING = IfGrantedThen_CC::emptyAction;

    void run();
}
