package com.tellalio.android.argus.permissions;

/** What to do when the user refused (any of) the asked permissions. */
public interface IfNotGrantedThen {

    /** Does nothing. */
    IfNotGrantedThen DO_NOTHING = IfGrantedThen_CC::emptyAction;

    void run();
}
