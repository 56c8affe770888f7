package com.tellalio.android.argus.authentication

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ObjectMapperProvider
import android.os.Looper
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.observers.BlockingMultiObserver
import io.reactivex.subjects.PublishSubject
import java.io.File

/**
 * The profile store the whole app uses. The current profile is held in memory and kept in the
 * logged user profile file (JSON), so it survives restarts; a user who has not signed up yet
 * (onboarding) has a profile here too. Edits of a logged-in user are uploaded by
 * [UserProfileSyncService].
 */
object TestProfileRepositoryImpl : UserProfileRepository {

    private const val LOG_TAG = "TestProfileRepository"

    private val lock = Any()

    /** In-memory copy of the stored profile; null until first read or after sign-out. */
    @Volatile
    private var cachedProfile: UserProfile? = null

    private val changes: PublishSubject<UserProfile> = PublishSubject.create()

    private val loggedChanges: PublishSubject<UserProfile> = PublishSubject.create()

    /** The profile the listeners are being told of (they are told on the main thread). */
    @Volatile
    private var telling: UserProfile? = null

    /**
     * Emits the current profile, read from the file on first use. Without a stored profile a new,
     * empty one is emitted (and kept) so callers can fill it in. Subscribed on the main thread, it
     * answers on a later turn of the main loop, after the caller (an onCreate, say) has set up its
     * views; a blocking read gets it at once.
     */
    override fun getUser(): Single<UserProfile> = object : Single<UserProfile>() {
        override fun subscribeActual(observer: SingleObserver<in UserProfile>) {
            val profile = Single.fromCallable { currentProfile() }
            val later = Looper.myLooper() == Looper.getMainLooper() && observer !is BlockingMultiObserver<*>
            (if (later) profile.observeOn(AndroidSchedulers.mainThread()) else profile).subscribe(observer)
        }
    }

    override fun updateUser(userProfile: UserProfile?, instantSync: Boolean) {
        updateUser(userProfile, instantSync, false)
    }

    fun updateUser(userProfile: UserProfile?) {
        updateUser(userProfile, false, false)
    }

    /**
     * Stores [userProfile] and tells the listeners. A null profile clears the stored one.
     *
     * @param instantSync upload at once instead of after the usual delay.
     * @param fromServer the profile came from the server, so it is not uploaded again.
     */
    fun updateUser(userProfile: UserProfile?, instantSync: Boolean, fromServer: Boolean) {
        synchronized(lock) {
            cachedProfile = userProfile
            if (userProfile == null) {
                deleteStoredProfile()
            } else {
                writeStoredProfile(userProfile)
            }
        }
        // A listener that stores the very profile it is being told of is not told of it again.
        if (userProfile == null || userProfile === telling) {
            return
        }
        // The listeners (screens among them) are told on the main thread, later if stored off it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            tell(userProfile)
        } else {
            AndroidSchedulers.mainThread().scheduleDirect { tell(userProfile) }
        }
        if (SessionController.isUserLoggedIn() && !fromServer) {
            try {
                UserProfileSyncService.start(userProfile, instantSync)
            } catch (t: Throwable) {
                Log.e(LOG_TAG, "Could not schedule the profile upload", t)
            }
        }
    }

    private fun tell(userProfile: UserProfile) {
        val outer = telling
        telling = userProfile
        try {
            changes.onNext(userProfile)
            if (SessionController.isUserLoggedIn()) {
                loggedChanges.onNext(userProfile)
            }
        } finally {
            telling = outer
        }
    }

    override fun updateUserAsync(userProfile: UserProfile?, instantSync: Boolean): Completable =
            Completable.fromAction { updateUser(userProfile, instantSync, false) }

    override fun userProfileChanges(): Observable<UserProfile> = changes.hide()

    override fun loggedUserProfileChanges(): Observable<UserProfile> = loggedChanges.hide()

    /**
     * Forgets the profile of the user who signs out: memory and file.
     */
    fun signOut() {
        synchronized(lock) {
            cachedProfile = null
            deleteStoredProfile()
        }
    }

    private fun currentProfile(): UserProfile {
        synchronized(lock) {
            cachedProfile?.let { return it }
            val profile = readStoredProfile() ?: UserProfile()
            cachedProfile = profile
            return profile
        }
    }

    private fun profileFile(): File? = UserProfileManager.getLoggedUserProfileFile()

    private fun readStoredProfile(): UserProfile? {
        val file = profileFile() ?: return null
        if (!file.exists() || file.length() == 0L) {
            return null
        }
        return try {
            ObjectMapperProvider.getSharedJsonInstance().readValue(file, UserProfile::class.java)
        } catch (t: Throwable) {
            Log.e(LOG_TAG, "Could not read the stored profile", t)
            null
        }
    }

    private fun writeStoredProfile(userProfile: UserProfile) {
        val file = profileFile() ?: return
        try {
            ObjectMapperProvider.getSharedJsonInstance().writeValue(file, userProfile)
        } catch (t: Throwable) {
            Log.e(LOG_TAG, "Could not store the profile", t)
        }
    }

    private fun deleteStoredProfile() {
        val file = profileFile() ?: return
        // Emptied rather than deleted: the file handle is cached by UserProfileManager.
        try {
            file.writeText("")
        } catch (t: Throwable) {
            Log.e(LOG_TAG, "Could not clear the stored profile", t)
        }
    }
}
