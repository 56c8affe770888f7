package com.tellalio.android.argus.logs

import com.tellalio.android.argus.api.model.ICheckIn
import java.io.File
import java.io.PrintWriter

/** Where the app writes its log, crash, network and sensor files, and helpers to create them. */
interface LogsStorageService {
    val logsDirectory: File
    val dbZipPath: String

    /** Path format of log files: process name, timestamp, nano time. */
    val logFilePathFormat: String

    /** Path format of crash files: timestamp, nano time. */
    val crashFilePathFormat: String

    fun ensureLogDirExists()

    fun createMotionProcessorSensonsLogFilePathFileWriter(): PrintWriter

    /** The log files, most recently modified first. */
    fun getSortedByLastModifiedLogFiles(): List<File>

    fun createNetworkLoggerFileIfNecessary(): File

    /** Writes the check-ins as JSON into a file in the logs directory; null when that failed. */
    fun writeCheckInsToFileInLogsDirectory(checkIns: List<ICheckIn?>?): File?
}
