/*
 * Forwards lifecycle events to an EduLibFragmentViewModel held from construction. On ON_RESUME it
 * calls onScreenEntered, so that method runs each time the owner resumes; every other event is
 * ignored.
 */
package com.tellalio.android.argus.education;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class EduLibFragmentViewModel_LifecycleAdapter implements GeneratedAdapter {

    final EduLibFragmentViewModel mReceiver;

    EduLibFragmentViewModel_LifecycleAdapter(EduLibFragmentViewModel receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event, boolean onAny,
                            @Nullable MethodCallsLogger logger) {
        final boolean hasLogger = logger != null;
        // The onAny pass has nothing to call, so it returns at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            // With a logger, the call happens only if approveCall accepts this method name with
            // call type 1; without one it always happens.
            if (!hasLogger || logger.approveCall("onScreenEntered", 1)) {
                mReceiver.onScreenEntered();
            }
            return;
        }
    }
}
