package com.tellalio.android.argus.check_ins.sync

import com.tellalio.android.argus.BuildConfig
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.CheckInsRequest

/**
 * Contains {@link CheckInsRequest} factories.
 */
object CheckInsRequestFactory {
    /**
     * Creates just type and subtype filter
     * @param session - the current user session
     * @param limit - how many objects to load
     * @return request object
     */
    @JvmStatic
    fun createInitialLoad(session: Session, limit: Int): CheckInsRequest {
        // Type and subtype are fixed per build by BuildConfig. The limit is forwarded unchecked.
        return CheckInsRequest.Builder()
            .setSession(session)
            .setType(BuildConfig.CHECK_INS_ONLY_SYNC_TYPE)
            .setSubtype(BuildConfig.CHECK_INS_ONLY_SYNC_SUBTYPE)
            .setLimit(limit).build()
    }
}
