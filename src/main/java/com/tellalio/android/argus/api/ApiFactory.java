package com.tellalio.android.argus.api;

/**
 * Creates the Retrofit services that are not kept by {@link ApiProvider}.
 */
public final class ApiFactory {

    private static volatile ReferralsApi sReferralsApi;

    private ApiFactory() {
    }

    public static ReferralsApi getReferralsAPI() {
        if (sReferralsApi == null) {
            synchronized (ApiFactory.class) {
                if (sReferralsApi == null) {
                    sReferralsApi = RetrofitProvider.INSTANCE.getRETROFIT().create(ReferralsApi.class);
                }
            }
        }
        return sReferralsApi;
    }
}
