package com.tellalio.android.argus.api

/**
 * Articles of the service's blog. No call of it is made by this app flavour yet; ApiProvider
 * creates it with the other services.
 */
interface BlogApi
