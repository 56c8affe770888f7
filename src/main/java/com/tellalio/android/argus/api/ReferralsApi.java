package com.tellalio.android.argus.api;

import com.tellalio.android.argus.api.model.Reward;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Referrals: the rewards earned by inviting friends, the credits left and their redemption.
 */
public interface ReferralsApi {

    /** Reply of {@link #getReferralHistory()}. */
    class ReferralHistory {
        public List<Reward> data;
    }

    /** Reply of {@link #getAvailableCredits()}: months of premium that can be redeemed. */
    class Credits {
        public int credits;
    }

    @GET("v2/referrals/history")
    Observable<ReferralHistory> getReferralHistory();

    @GET("v2/referrals/credits")
    Observable<Credits> getAvailableCredits();

    /** Turns the available credits into premium time. */
    @POST("v2/referrals/redeem")
    Completable redeemReferrals();
}
