package com.tellalio.android.argus.v3logger;

import android.content.Intent;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.host.HostJobScheduler;

import java.util.ArrayList;
import java.util.List;


/** Test support: the check-ins the app handed to {@link CheckinSyncServiceAPI}, from the host's job scheduler. */
public final class EnqueuedCheckIns {
    private EnqueuedCheckIns() {}

    public static void clear() {
        HostJobScheduler.clear();
    }

    /** The single check-ins inserted or updated through CheckinSyncServiceAPI so far. */
    public static List<ICheckIn> checkIns() {
        List<ICheckIn> result = new ArrayList<>();
        for (Intent intent : HostJobScheduler.work()) {
            intent.setExtrasClassLoader(ICheckIn.class.getClassLoader());
            ICheckIn checkIn = intent.getParcelableExtra(CheckinSyncServiceAPI.INTENT_EXTRA_CHECK_IN_KEY);
            if (checkIn != null) result.add(checkIn);
        }
        return result;
    }

    /** The check-ins of one type among {@link #checkIns()}. */
    public static List<ICheckIn> ofType(String type) {
        List<ICheckIn> result = new ArrayList<>();
        for (ICheckIn checkIn : checkIns()) {
            if (type.equals(checkIn.getType())) result.add(checkIn);
        }
        return result;
    }
}
