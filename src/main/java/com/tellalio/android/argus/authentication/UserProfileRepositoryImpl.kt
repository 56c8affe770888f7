package com.tellalio.android.argus.authentication

/**
 * Repository instance for callers that hold a [UserProfileRepository]; all instances share the
 * single profile store [TestProfileRepositoryImpl].
 */
class UserProfileRepositoryImpl : UserProfileRepository by TestProfileRepositoryImpl
