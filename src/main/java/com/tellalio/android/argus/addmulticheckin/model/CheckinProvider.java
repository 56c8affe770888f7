package com.tellalio.android.argus.addmulticheckin.model;

import android.content.Context;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Finds stored check-ins for the multi check-in form through the check-ins sync service: the
 * service is bound for each query and unbound when the query ends.
 */
public class CheckinProvider {

    public Observable<ICheckIn> findCheckinById(String id, Context context) {
        return query(context, service -> CheckinServiceHelper.getCheckinById(service, id));
    }

    public Observable<ICheckIn> findCheckinByGroupRemoteId(String groupRemoteId, Context context) {
        return query(context, service -> CheckinServiceHelper.getCheckinByGroupId(service, groupRemoteId));
    }

    /** The calories check-in of the day holding the timestamp (a new one when there is none). */
    public Observable<CheckIn> findFoodCheckinFromDay(Context context, Long timestamp) {
        long time = timestamp != null && timestamp > 0 ? timestamp : System.currentTimeMillis();
        return query(context, service -> CheckinServiceHelper.getCaloriesCheckin(service, time));
    }

    private <T> Observable<T> query(Context context, Function<CheckInsSyncService, Observable<T>> query) {
        return Observable.create(emitter -> {
            CheckinsSyncServiceConnectionHelper helper = new CheckinsSyncServiceConnectionHelper(context);
            helper.setOnServiceReadyListener((service, serviceInterface) -> {
                try {
                    query.apply(service)
                            .doFinally(helper::unbindService)
                            .subscribe(emitter::onNext, emitter::onError, emitter::onComplete);
                } catch (Exception e) {
                    helper.unbindService();
                    emitter.onError(e);
                }
            });
            helper.bindService();
        });
    }
}
