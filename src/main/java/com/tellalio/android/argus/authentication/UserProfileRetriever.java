package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.UserProfile;

import io.reactivex.annotations.CheckReturnValue;
import io.reactivex.disposables.Disposable;

public class UserProfileRetriever {

    private static final String LOG_TAG = UserProfileRetriever.class.getSimpleName();
    private UserRetrieveListener listener;

    public UserProfileRetriever() {
    }

    /**
     * The caller owns the returned Disposable and must dispose it.
     */
    @CheckReturnValue
    public Disposable retrieveCurrentProfile() {
        return retrieveFromProfileRepository();
    }

    @CheckReturnValue
    public Disposable retrieveFromProfileRepository() {
        // setRetrieveListener must be called before retrieving.
        if (listener == null) {
            throw new IllegalArgumentException("Can't retrieve without listner set");
        }
        // On error the listener is still called, but with a null profile. The throwable itself is
        // not passed on.
        return TestProfileRepositoryImpl.INSTANCE.getUser().subscribe((userProfile, throwable) -> listener.onRetrieved(userProfile));
    }

    public UserProfileRetriever setRetrieveListener(UserRetrieveListener listener) {
        this.listener = listener;
        return this;
    }

    public interface UserRetrieveListener {
        void onRetrieved(UserProfile userProfile);
    }
}
