/*
 * Handles "water" app-scheme links by binding to the check-in sync service, reading today's
 * drink/water check-ins and opening the check-in detail screen with them. handleUri returns true
 * as soon as the bind is requested, and the rest runs asynchronously once the service is ready.
 * The connection is unbound after both success and failure. If no water check-in exists for today,
 * one with value 1.0 is inserted first and shown.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.Collections;
import java.util.List;

public class OpenWaterCheckinUriHandler implements UriHandler {

	private static final String TAG = "OpenWater";

	/**
	 * Holds the most recent connection helper; each handled link replaces it with a new one.
	 */
	private CheckinsSyncServiceConnectionHelper helper;

	@Override
	public boolean handleUri(Context context, Uri uri, Bundle extras) {
		boolean isHandled = false;

		if (DeepLinkUtils.isAppScheme(uri) && "water".equalsIgnoreCase(uri.getAuthority())) {

			final CheckinsSyncServiceConnectionHelper connectionHelper =
				new CheckinsSyncServiceConnectionHelper(context);
			helper = connectionHelper;
			// The work waits for this ready callback because the service is usable only after the
			// bind; the listener is registered before bindService so the callback is in place.
			connectionHelper.setOnServiceReadyListener((service, extras1) -> {
				requestWaterCheckin(service, connectionHelper, context);
			});
			connectionHelper.bindService();

			isHandled = true;
		}

		return isHandled;
	}

	private void requestWaterCheckin(CheckInsSyncService service, CheckinsSyncServiceConnectionHelper helper,
									 Context context) {
		// The check-in stream is collected into one list so the detail screen gets all of today's
		// entries in a single call.
		CheckinServiceHelper
			.getTodayCheckinsByTypeAndSubtype(service, "drink", "water")
			.toList()
			.subscribeWith(new DisposableSingleObserver<List<ICheckIn>>() {
				@Override
				public void onSuccess(List<ICheckIn> checkIns) {
					onWaterCheckinsReady(checkIns, helper, context);
				}

				@Override
				public void onError(Throwable e) {
					// On failure no screen opens, but the binding is still released.
					e.printStackTrace();
					Log.e("Failed to receive checking", e);
					helper.unbindService();
				}
			});
	}

	private void onWaterCheckinsReady(List<ICheckIn> checkIns,
									CheckinsSyncServiceConnectionHelper helper,
									Context context) {
		// An empty list means no water was logged today, so a new check-in is created and shown
		// alone; otherwise the existing ones are shown unchanged.
		List<ICheckIn> todayCheckins =
			checkIns.isEmpty() ? Collections.singletonList(createWaterCheckin(context)) : checkIns;

		CheckinDetailActivity.start(todayCheckins);

		helper.unbindService();
	}

	private ICheckIn createWaterCheckin(Context context) {
		// Creates a drink/water check-in with value 1.0 and passes it to the sync API for
		// insertion before returning it for display.
		CheckIn checkin = new CheckIn("drink", "water");
		checkin.setValue(1.0);
		CheckinSyncServiceAPI.insertCheckin(context, checkin);
		return checkin;
	}

}
