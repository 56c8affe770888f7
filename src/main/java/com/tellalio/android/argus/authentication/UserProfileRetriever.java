package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.UserProfile;

import com.tellalio.android.argus.SchedulersHelper;

import io.reactivex.Single;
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

    /**
     * Reads the profile off the main thread from the first of the given sources that has one, and
     * hands it to the listener on the main thread (null if none can be read). The caller may
     * dispose the returned Disposable.
     */
    public Disposable retrieve(UserProfileSources.UserProfileSource<?>... sources) {
        if (listener == null) {
            throw new IllegalArgumentException("Can't retrieve without listner set");
        }
        return Single.fromCallable(() -> {
                    for (UserProfileSources.UserProfileSource<?> source : sources) {
                        UserProfile profile = forceRetrieve(source);
                        if (profile != null) {
                            return profile;
                        }
                    }
                    throw new IllegalStateException("No user profile in any source");
                })
                .compose(SchedulersHelper.<UserProfile>ioSingle())
                .subscribe((userProfile, throwable) -> listener.onRetrieved(userProfile));
    }

    /**
     * Reads the profile from the given source at once, on the calling thread (which it blocks
     * while the repository loads; not for the main thread). Null if it cannot be read.
     */
    public UserProfile forceRetrieve(UserProfileSources.UserProfileSource<?> source) {
        try {
            return source.retrieveProfile();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public UserProfileRetriever setRetrieveListener(UserRetrieveListener listener) {
        this.listener = listener;
        return this;
    }

    public interface UserRetrieveListener {
        void onRetrieved(UserProfile userProfile);
    }
}
