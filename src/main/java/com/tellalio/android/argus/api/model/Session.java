/*
 * Carries an authenticated user id and access token. It can be passed between Android components
 * as a Parcelable and is marked Serializable. The public constructor rejects null values, and
 * equals and hashCode compare and hash both fields by calling methods on them directly.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A class that holds the authenticated session information sent back and forth from Argus API.
 *
 *
 */
public final class Session implements Serializable, Parcelable {

	private static final String LOG_TAG = Session.class.getSimpleName();

	/**
     * Creates a new instance of {@link Session}.
     * 
     * @param userId
     *            userId of the user of the session 
     * @param accessToken
     *            access token of the session
     */
	public Session(String userId, String accessToken) {
		// Fails fast with NullPointerException, so equals, hashCode and the parcel writer receive
		// non-null values from this path.
		if(userId == null) {
			throw new NullPointerException("UserId parameter cannot be null!");
		}
		if(accessToken == null) {
			throw new NullPointerException("AccessToken parameter cannot be null!");
		}

		this.mUserId = userId;
		this.mAccessToken = accessToken;
	}
	
	public String getAccessToken() {
        return mAccessToken;
    }
	
	public void setAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }
	
	public String getUserId() {
        return mUserId;
    }
	
	public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the Parcel constructor, which reads the user id first and
		// then the token.
		dest.writeString(mUserId);
		dest.writeString(mAccessToken);
	}
	
	public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel source) {
        	return new Session(source);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }

    };
    
    /**
     * Skips the null checks of the public constructor, so the values are taken straight from the
     * parcel.
     */
    protected Session(Parcel source) {
    	this.mUserId = source.readString();
    	this.mAccessToken = source.readString();
	}
    @Override
    public boolean equals(Object o) {
        return (this == o)  ||
               ((o instanceof Session) &&
                       this.getAccessToken().equals(((Session)o).getAccessToken())
                    &&
                    this.getUserId().equals(((Session)o).getUserId()));
    }
    @Override
    public int hashCode() {
        // Combines the two string hashes as userId hash * 31 + token hash, covering the same two
        // fields that equals compares.
        return getUserId().hashCode() * 31 + getAccessToken().hashCode();
    }

    @Override
    public String toString() {
        return "Session{" +
                "mAccessToken='" + mAccessToken + '\'' +
                ", mUserId='" + mUserId + '\'' +
                '}';
    }

    private String mUserId;
	private String mAccessToken;
}
