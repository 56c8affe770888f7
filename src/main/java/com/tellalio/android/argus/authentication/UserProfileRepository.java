package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.UserProfile;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Source of the current user's profile: reads it, stores edits (uploading them for a logged-in
 * user) and tells listeners about every change.
 */
public interface UserProfileRepository {

    /**
     * The current profile; an empty profile while nothing has been stored yet.
     */
    Single<UserProfile> getUser();

    /**
     * Stores the profile and notifies listeners. For a logged-in user the profile is also
     * uploaded, at once when {@code instantSync} is true, otherwise after a short delay.
     */
    void updateUser(UserProfile userProfile, boolean instantSync);

    /**
     * {@link #updateUser(UserProfile, boolean)} run when subscribed.
     */
    Completable updateUserAsync(UserProfile userProfile, boolean instantSync);

    /**
     * Every profile stored from now on.
     */
    Observable<UserProfile> userProfileChanges();

    /**
     * The profiles stored from now on while a user is logged in.
     */
    Observable<UserProfile> loggedUserProfileChanges();
}
