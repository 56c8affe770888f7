package com.tellalio.android.instantheartrate;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.details.sections.fragments.CheckinDetailFragment;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;

import java.util.List;

/**
 * A check-in detail section that queries check-ins and shows what it found: the full result for premium users,
 * a teaser for free users.
 */
public abstract class BaseQueryListener extends CheckinDetailFragment implements CheckInsSyncService.OnQueryResultsListener<Object> {
    /** Reads {@code results} into {@code checkInList}, then shows it for query {@code queryType}. */
    public abstract void onQueryResults(CheckInsCursor results, List<CheckIn> checkInList, int queryType);

    public abstract void processForPremium(List<CheckIn> checkIns, int queryType);

    public abstract void processForNonPremium();
}
