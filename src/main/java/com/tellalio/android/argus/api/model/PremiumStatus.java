/*
 * Holds the user's premium subscription state as read from the API: a status flag and a list of
 * subscription assets. isPremium decides from the status alone, while the joining date, the
 * expiration date and the award check read only the first asset in the list. Instances come from
 * Jackson through the annotated constructor or from a Parcel, and both paths wrap the asset list
 * as unmodifiable. The no-argument constructor keeps the field's mutable empty list instead.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ParcelHelper;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A class that holds premium subscription assets of the user.
 *
 *
 */
public class PremiumStatus extends AbstractAPIObject {

	public enum Status {
		INACTIVE("inactive"),
		ACTIVE("active");

		private final String status;

		Status(String status) {
			this.status = status;
		}

		@JsonValue
		public String getStatus() {
			return status;
		}
	}

	private static final String LOG_TAG = PremiumStatus.class.getSimpleName();
	private static final String AWARDED_PREMIUM_PRODUCT_ID = "tellalio.branch.reward.month";


	/**
	 * This is the answer used when the status cannot be read, either because the PremiumStatus is
	 * null or because an enum case is unmatched. It is false, so an unknown state means not
	 * premium.
	 */
	private static Boolean ASSUME_PREMIUM_WHEN_DONT_KNOW = false;

	/**
	 * Starts as an empty mutable list, so the no-argument constructor never leaves it null. The
	 * other constructors replace it and may set it to null.
	 */
	@JsonProperty("assets")
	@JsonDeserialize(as = ArrayList.class, contentAs = PremiumSubscriptionAssets.class)
	private List<PremiumSubscriptionAssets> mAssets = new ArrayList<PremiumSubscriptionAssets>();

	@JsonProperty("status")
	private Status mStatus;

	@JsonProperty("status")
	public Status getStatus() {
		return mStatus;
	}

	@JsonProperty("status")
	public void setStatus(Status mStatus) {
		this.mStatus = mStatus;
	}


	public PremiumStatus(){
		super();
	}

	/**
	 * Creates a new instance of {@link PremiumStatus}.
	 * 
	 * @param assets
	 *            premium assets
	 */
	@JsonCreator
	public PremiumStatus(
			@JsonProperty("assets") @JsonDeserialize(as=ArrayList.class, contentAs=PremiumSubscriptionAssets.class) List<PremiumSubscriptionAssets> assets,
			@JsonProperty("status") Status status) {
		// Wraps the list rather than copying it: later changes to the caller's list still show
		// through, but this object cannot modify it.
		mAssets = assets == null ? null : Collections.unmodifiableList(assets);
		mStatus = status;
	}

	@JsonProperty("assets")
	public List<PremiumSubscriptionAssets> getAssets() {
		return mAssets;
	}

	/**
	 * Returns premium status expiration date.
	 * 
	 * @return user's premium status expiration date, or <code>null</code> if cannot be determined
	 */
	public Date getExpirationDate() {
		// Takes the end date of the first asset as epoch milliseconds for Date. A null or empty
		// list gives null.
		return mAssets != null && mAssets.size() > 0 ? new Date(mAssets.get(0).getEndDate()) : null;
	}

	/**
	 * Returns premium status joining date.
	 * 
	 * @return user's premium status joining date, or <code>null</code> if cannot be determined
	 */
	public Date getJoiningDate() {
		return mAssets != null && mAssets.size() > 0 ? new Date(mAssets.get(0).getStartDate()) : null;
	}

	
	public static final Creator<PremiumStatus> CREATOR = new Creator<PremiumStatus>() {
		@Override
		public PremiumStatus createFromParcel(Parcel source) {
			return new PremiumStatus(source);
		}

		@Override
		public PremiumStatus[] newArray(int size) {
			return new PremiumStatus[size];
		}
	};

	protected PremiumStatus(Parcel source) {
		super();
		// Reads in the same order writeToParcel writes: the asset list first, then the nullable
		// status.
		List assets = ParcelHelper.readParcelableList(source,
				PremiumSubscriptionAssets.class.getClassLoader());
		mAssets = assets != null ? Collections.unmodifiableList(assets) : null;
		Serializable status = ParcelHelper.readNullableSerializable(source);
		// Anything that is not a Status, including null, leaves the status null, and isPremium
		// treats a null status as not premium.
		mStatus = status instanceof Status ? (Status) status : null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelHelper.writeParcelableList(dest, mAssets, flags);
		ParcelHelper.writeNullable(dest, mStatus);
	}

    @Override
    public String toString() {
        return "PremiumStatus{" +
                "isPremium=" + isPremium() +
                " expirationDate=" + getExpirationDate() + " status" + getStatus() +
                '}';
    }

    /**
     * Returns whether user is premium from an award only.
     *
     * @return true if user is premium from an award, otherwise false
     */
    public static boolean isPremiumFromAward(PremiumStatus premiumStatus) {
        List<PremiumSubscriptionAssets> assets = premiumStatus.getAssets();
        // Compares the first asset's product id with the award product id, ignoring case. Later
        // assets are not checked, and a null or empty list gives false.
        if (assets != null && !assets.isEmpty())
            return AWARDED_PREMIUM_PRODUCT_ID.equalsIgnoreCase(assets.get(0).productId);
        return false;
    }

	public static boolean isPremium(PremiumStatus premiumStatus) {
		// A null argument yields the fallback flag, which is false, instead of throwing.
		return premiumStatus == null ? ASSUME_PREMIUM_WHEN_DONT_KNOW : premiumStatus.isPremium();
	}

	public boolean isPremium() {

		Status premiumStatus = getStatus();
		if (premiumStatus != null) {
			switch (premiumStatus) {
				case ACTIVE:
					return true;
				case INACTIVE:
					return false;
				default:
					String message = String.format("Unrecognized user status in the API - check the implementation, %s enum doesn't contain value \"%s\"",
							PremiumStatus.class.getSimpleName(), premiumStatus);
					Log.e(LOG_TAG, message, new RuntimeException(message));
					return ASSUME_PREMIUM_WHEN_DONT_KNOW;
			}
		}
		// Reached when the status is null, as with JSON that has no "status" key; this also counts
		// as not premium.
		return false;
	}
}
