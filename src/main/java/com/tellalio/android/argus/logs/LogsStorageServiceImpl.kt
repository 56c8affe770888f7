/*
 * Resolves absolute path templates under the app's internal files directory once, in init, and
 * hands out files in its "logs" subdirectory. It provides motion-processor CSV writers, a network
 * log file, JSON dumps of check-ins and a listing sorted by modification time. The file-creating
 * methods call ensureLogDirExists first. Generated names fill a formatted timestamp and
 * System.nanoTime() into %s and %d, so two files made within the same millisecond still get
 * different names.
 */
package com.tellalio.android.argus.logs

import android.content.Context
import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.FileUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ObjectMapperProvider
import com.google.android.gms.common.util.Strings
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

class LogsStorageServiceImpl(
    applicationContext: Context = AppContextProvider.getContext(),
) :
    LogsStorageService {

    companion object {

        private val LOG_TAG: String = LogsStorageServiceImpl::class.java.toString()

        private const val LOGS_DIRECTORY_PATH = "/logs"

        private const val DB_ZIP_FILE_NAME = "db.zip"
        /**
         * Digits only, year through milliseconds, so names from this format sort in time order as
         * text.
         */
        private val LOG_FILE_DATE_FORMAT = SimpleDateFormat("yyyyMMddHHmmssSSS")
        /**
         * %s takes the LOG_FILE_DATE_FORMAT timestamp and %d takes System.nanoTime(), filled in
         * createMotionProcessorSensonsLogFilePathFileWriter.
         */
        private const val MOTION_PROCESSOR_SENSORS_LOG_FILE_PATH_FORMAT =
            "$LOGS_DIRECTORY_PATH/motion_processor_%s_%d.csv"
        /**
         * Not filled in this class; callers get it, made absolute, through logFilePathFormat.
         */
        private const val LOG_FILE_PATH_FORMAT = "$LOGS_DIRECTORY_PATH/%s_%s_%d.log"
        private const val CRASH_FILE_PATH_FORMAT = "$LOGS_DIRECTORY_PATH/crash_%s_%d.crash"
        /**
         * Relative name with the same %s/%d placeholders, joined onto networkLoggerFilePathFormat
         * in createNetworkLoggerFileIfNecessary.
         */
        private const val NETWORK_LOG_FILE = "/api_%s_%d.log"

        private const val NETWORK_LOG_FILE_PATH_FORMAT =
            ""
    }

    val applicationContext: Context = applicationContext

    override val logsDirectory: File
    override val dbZipPath: String
    private val motionProcessorSensorsLogFilePathFormat: String

    override val logFilePathFormat: String
    override val crashFilePathFormat: String
    private val networkLoggerFilePathFormat: String


    /**
     * File(parent, child) joins the two parts, so the leading "/" in the constants still yields
     * paths inside filesDir. Nothing is created on disk here; directories appear only when
     * ensureLogDirExists or mkdirs runs.
     */
    init {
        val baseDirectory = applicationContext.filesDir
        motionProcessorSensorsLogFilePathFormat =
            File(baseDirectory, MOTION_PROCESSOR_SENSORS_LOG_FILE_PATH_FORMAT).absolutePath
        logsDirectory = File(baseDirectory, LOGS_DIRECTORY_PATH)
        dbZipPath = File(logsDirectory.absolutePath, DB_ZIP_FILE_NAME).absolutePath
        logFilePathFormat = File(baseDirectory, LOG_FILE_PATH_FORMAT).absolutePath
        crashFilePathFormat = File(baseDirectory, CRASH_FILE_PATH_FORMAT).absolutePath
        networkLoggerFilePathFormat =
            File(baseDirectory, NETWORK_LOG_FILE_PATH_FORMAT).absolutePath
    }

    /**
     * mkdirs also creates missing parents; its boolean result is ignored, so "already exists" and
     * "failed" look the same to callers.
     */
    override fun ensureLogDirExists() {
        logsDirectory.mkdirs()
    }

    @Throws(IOException::class)
    override fun createMotionProcessorSensonsLogFilePathFileWriter(): PrintWriter {
        ensureLogDirExists()
        // Locale.US keeps the %d digits ASCII whatever the device locale is.
        val file = File(
            String.format(
                Locale.US,
                motionProcessorSensorsLogFilePathFormat,
                LOG_FILE_DATE_FORMAT.format(Date()),
                System.nanoTime()
            )
        )
        // A mkdirs failure is only logged; if the folder is still missing, the FileWriter below
        // throws the declared IOException.
        runCatching {
            file.parentFile.mkdirs()
        }.onFailure { error -> Log.e(LOG_TAG, "Could not make log file folder!", error) }
        // The caller owns the returned writer and must close it.
        return PrintWriter(FileWriter(file))
    }

    /**
     * Returns every entry of the logs directory, oldest modification first. A missing or
     * unlistable directory (listFiles null) yields an empty list instead of an exception.
     */
    override fun getSortedByLastModifiedLogFiles(): List<File> {
        ensureLogDirExists()
        val logsFolder = logsDirectory
        if (!logsFolder.exists() || logsFolder.listFiles() == null) {
            return ArrayList()
        }

        val result = ArrayList<File>()
        val files = logsFolder.listFiles()
        if (files == null || files.isEmpty()) {
            return result
        }
        for (file in files) {
            if (file != null) {
                result.add(file)
            }
        }

        // Ascending order: an entry modified at 1000 ms comes before one modified at 2000 ms.
        Collections.sort(result, Comparator<File> { first, second ->
            first.lastModified().compareTo(second.lastModified())
        })
        return result
    }

    /**
     * Builds a network log path from networkLoggerFilePathFormat plus NETWORK_LOG_FILE and makes
     * its parent folder; errors inside the outer runCatching are only logged.
     */
    override fun createNetworkLoggerFileIfNecessary(): File {
        ensureLogDirExists()
        lateinit var loggerFile: File
        runCatching {
            val fileName: String = networkLoggerFilePathFormat
            // Goes on only when NETWORK_LOG_FILE_PATH_FORMAT is empty or whitespace; otherwise it
            // leaves the runCatching block at once.
            if (!Strings.isEmptyOrWhitespace(NETWORK_LOG_FILE_PATH_FORMAT)) {
                return@runCatching
            }
            // Appends "/api_%s_%d.log" to the base, and the format call below fills in the
            // timestamp and nanoTime.
            val file: File = File(fileName, NETWORK_LOG_FILE).absoluteFile
            loggerFile = File(
                String.format(
                    Locale.US,
                    file.absolutePath,
                    LOG_FILE_DATE_FORMAT.format(Date()),
                    System.nanoTime()
                )
            )
            kotlin.runCatching {
                loggerFile.parentFile?.mkdirs()
            }.onFailure { error -> Log.e(LOG_TAG, "Could not make log file folder!", error) }
        }.onFailure { Log.e(LOG_TAG, it) }
        return loggerFile
    }

    @Throws(IOException::class)
    override fun writeCheckInsToFileInLogsDirectory(checkIns: List<ICheckIn?>?): File? {
        if (checkIns == null || checkIns.isEmpty()) {
            return null
        }
        ensureLogDirExists()
        // The name comes from the oldest check-in only, so lists that share it overwrite one
        // another's file.
        val fileName = createCheckInLogFileName(APIObjectUtils.getOldestCheckIn(checkIns))
        val filePath = File(logsDirectory.path, fileName)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(filePath, false)
            ObjectMapperProvider.getSharedJsonInstance().writeValue(fos, checkIns)
        } finally {
            FileUtils.quietCloseStream(fos)
        }
        return filePath
    }

    private fun createCheckInLogFileName(oldest: ICheckIn?): String {
        // Example: id 42 with timestamp 1000 gives "ID_42__TS_1000.txt"; a null id gives
        // "ID_not_synced__TS_1000.txt".
        return "ID_" + (oldest!!.id ?: "not_synced") + "__TS_" + oldest.getTimeStamp() + ".txt"
    }

}
