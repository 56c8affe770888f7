/*
 * Creates OkHttp disk caches for API responses and for Picasso, each in its own directory under
 * the app's cache directory. Each cache is sized at 2% of its volume's total space, clamped
 * between 5 MB and 100 MB.
 */
package com.tellalio.android.argus.api

import android.content.Context
import android.os.StatFs

import java.io.File

import kotlin.math.max
import kotlin.math.min

import okhttp3.Cache

object OkHttpCacheGenerator {
    private const val MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024L // 5MB
    private const val MAX_DISK_CACHE_SIZE = 100L * 1024L * 1024L // 100MB
    private const val API_CACHE = "api-cache"
    private const val PICASSO_CACHE = "picasso-cache"

    /**
     * @param dir cache directory
     * @return recommended max size of http cache
     */
    @JvmStatic
    private fun calculateDiskCacheSize(dir: File): Long {
        // Stays at the 5 MB minimum if StatFs throws IllegalArgumentException for the path.
        var size = MIN_DISK_CACHE_SIZE
        try {
            val statFs = StatFs(dir.absolutePath)
            // Converting blockCount to Long before multiplying keeps large volumes from
            // overflowing Int. For example, 32 GiB gives about 687 MB at 2%, which is clamped to
            // 100 MB, while a 200 MiB volume gives 4 MiB, which is raised to 5 MiB.
            val total = statFs.blockCount.toLong() * statFs.blockSize
            // Target 2% of the total space.
            size = total / 50
        } catch (ignored: IllegalArgumentException) {
        }

        // Bound inside min/max size for disk cache.
        return max(min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE)
    }

    /**
     * Picasso's default cache directory.
     * @param context current context
     * @return default Picasso cache directory
     */
    @JvmStatic
    private fun defaultCacheDir(context: Context): File {
        return createCacheFile(context, PICASSO_CACHE)
    }

    /**
     * Each Cache gets its own directory, so the API cache and the Picasso cache never share files.
     */
    @JvmStatic
    fun createApiCache(context: Context): Cache {
        val cacheDir = apiCacheDir(context)
        return Cache(
            cacheDir,
            calculateDiskCacheSize(cacheDir)
        )
    }

    @JvmStatic
    fun createDefaultCache(context: Context): Cache {
        val cacheDir = defaultCacheDir(context)
        return Cache(
            cacheDir,
            calculateDiskCacheSize(cacheDir)
        )
    }

    private fun apiCacheDir(context: Context): File {
        return createCacheFile(context, API_CACHE)
    }

    /**
     * Creates the directory when it is absent and returns the File whether or not mkdirs
     * succeeded.
     */
    private fun createCacheFile(context: Context, cacheDir: String): File {
        val cacheDirectory = File(context.applicationContext.cacheDir, cacheDir)
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs()
        }
        return cacheDirectory
    }
}
