/*
 * Implements the file service on java.io.File, resolving every name against one directory. JSON
 * methods serialize through a Gson-backed service and then reuse the plain text read and write
 * methods. The create variants call createNewFile first, so they write only when no file existed.
 * Images are compressed in memory, written, and returned as FileProvider content URIs.
 */
package com.tellalio.android.argus.files

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.core.content.FileProvider

import com.tellalio.android.argus.serialization.GsonJsonServiceImpl
import com.tellalio.android.argus.serialization.JsonService
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.FileUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LOG_TAG

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Both parameters have defaults, so a call with no arguments uses the application context and its
 * filesDir; callers may pass another directory.
 */
class FilesServiceImpl constructor(
        private val context: Context = AppContextProvider.getContext(),
        private val dir: File = context.filesDir
) : FilesService {

    val jsonService: JsonService = GsonJsonServiceImpl()

    override fun fileExists(fileName: String): Boolean {
        return File(dir, fileName).exists()
    }

    /**
     * appendText creates a missing file and adds to its end, while the writeToFile overloads
     * replace any existing content.
     */
    override fun appendToFile(fileName: String, content: String) {
        File(dir, fileName).appendText(content)
    }

    override fun writeToFile(fileName: String, content: String) {
        File(dir, fileName).writeText(content)
    }

    override fun writeToFile(fileName: String, content: ByteArray) {
        File(dir, fileName).writeBytes(content)
    }

    override fun writeJsonToFile(fileName: String, content: Any) {
        writeToFile(fileName, jsonService.toJson(content))
    }

    override fun createFile(fileName: String): Boolean {
        return File(dir, fileName).createNewFile()
    }

    /**
     * Returns false and writes nothing when the file already exists, so this never overwrites
     * existing content.
     */
    override fun createFile(fileName: String, content: String): Boolean {
        val isFileCreated = createFile(fileName)
        if (isFileCreated) {
            writeToFile(fileName, content)
        }
        return isFileCreated
    }

    override fun createFile(fileName: String, content: ByteArray): Boolean {
        val isFileCreated = createFile(fileName)
        if (isFileCreated) {
            writeToFile(fileName, content)
        }
        return isFileCreated
    }

    override fun createJsonFile(fileName: String, content: Any): Boolean {
        return createFile(fileName, jsonService.toJson(content))
    }

    override fun createOrWriteJsonToExistingFile(fileName: String, content: Any) {
        if (fileExists(fileName)) {
            writeJsonToFile(fileName, content)
        } else {
            createJsonFile(fileName, content)
        }
    }

    override fun readFile(fileName: String): String {
        return File(dir, fileName).readText()
    }

    override fun readByteArrayFromFile(fileName: String): ByteArray {
        return File(dir, fileName).readBytes()
    }

    override fun <T> readJsonFile(fileName: String, type: Class<T>): T {
        val content: String = readFile(fileName)
        return jsonService.fromJson(content, type)
    }

    /**
     * A missing file yields the default instead of an exception; a file that exists but is empty
     * or malformed still goes to the JSON parser.
     */
    override fun <T> readJsonFile(fileName: String, type: Class<T>, defaultIfFileNotExists: T): T {
        return if (fileExists(fileName)) {
            readJsonFile(fileName, type)
        } else {
            defaultIfFileNotExists
        }
    }

    /**
     * Encodes the bitmap as JPEG with quality 93 into memory, then writes it to a file named by
     * formatting the current time with the given pattern plus .jpg. Two calls that format to the
     * same text target the same file, and the later one replaces the earlier.
     */
    override fun compressBitmapAndSave(currentView: Bitmap, fileNameDatePattern: String): Uri? {
        val byteArrayOutputStream = ByteArrayOutputStream()
        currentView.compress(Bitmap.CompressFormat.JPEG, 93, byteArrayOutputStream)
        val sdf = SimpleDateFormat(fileNameDatePattern, Locale.getDefault())
        val file = File(dir, "${sdf.format(Date())}.jpg")
        try {
            val fileOutputStream = FileOutputStream(file)
            fileOutputStream.use { it.write(byteArrayOutputStream.toByteArray()) }
        } catch (e: IOException) {
            Log.e(LOG_TAG, "Could not find file!", e)
            file.delete()
            return null
        }

        return getUriForFile(file)
    }

    /**
     * The file must lie under a path configured for this FileProvider authority to be mapped to a
     * content URI.
     */
    override fun getUriForFile(file: File): Uri {
        return FileProvider.getUriForFile(context, FileUtils.getFileProviderAuthority(), file)
    }

    /**
     * Loads the whole file to measure it, so a missing file makes readBytes throw instead of
     * returning true.
     */
    override fun isFileEmpty(fileName: String): Boolean {
        return readByteArrayFromFile(fileName).size == 0
    }
}
