package com.tellalio.android.argus.main_menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Screens bind the check-in sync service as on a device; the host answers bindService with a null binder unless
 * told which service answers, so the real service's binder is handed over.
 */
public final class CheckInsServiceBinding {
    private CheckInsServiceBinding() {}

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, CheckInsSyncService.class);
        IBinder binder = Robolectric.buildService(CheckInsSyncService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, CheckInsSyncService.class), binder);
    }
}
