/*
 * Profile sources that UserProfileRetriever tries in turn; both shared instances, NOT_LOGGED and
 * LOGGED, carry null data and read the same repository user.
 */
package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.model.UserProfile;

public class UserProfileSources {
    private static final String LOG_TAG = UserProfileSources.class.getSimpleName();

    public static final UserProfileSource<Void> NOT_LOGGED = new NotLogged();
    public static final UserProfileSource<Void> LOGGED = new Logged();

    public static abstract class UserProfileSource<T> {
        protected final T data;

        public UserProfileSource(T data) {
            this.data = data;
        }

        public abstract UserProfile retrieveProfile();
    }

    static class NotLogged extends UserProfileSource<Void> {

        private NotLogged() {
            super(null);
        }

        @Override
        public UserProfile retrieveProfile() {
            // blockingGet holds the calling thread until the repository yields a user and throws
            // on error, which forceRetrieve turns into null.
            return TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
        }
    }

    static class Logged extends UserProfileSource<Void> {

        private Logged() {
            super(null);
        }

        @Override
        public UserProfile retrieveProfile() {
            return TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
        }
    }
}
