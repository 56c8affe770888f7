/*
 * Declares the app's operations on named files: existence and emptiness checks, text, byte and
 * JSON writes, create-only variants that report whether a new file was made, reads, and saving a
 * bitmap as an image with a shareable URI.
 */
package com.tellalio.android.argus.files

import android.graphics.Bitmap
import android.net.Uri

import java.io.File
import java.io.IOException

interface FilesService {
    fun fileExists(fileName: String): Boolean
    fun isFileEmpty(fileName: String): Boolean

    /**
     * Declared to throw IOException so that Java callers must handle a failed append.
     */
    @Throws(IOException::class)
    fun appendToFile(fileName: String, content: String)
    fun writeToFile(fileName: String, content: String)
    fun writeToFile(fileName: String, content: ByteArray)
    fun writeJsonToFile(fileName: String, content: Any)
    fun createFile(fileName: String): Boolean
    fun createFile(fileName: String, content: String): Boolean
    fun createFile(fileName: String, content: ByteArray): Boolean
    fun createJsonFile(fileName: String, content: Any): Boolean
    fun createOrWriteJsonToExistingFile(fileName: String, content: Any)
    fun readFile(fileName: String): String
    fun readByteArrayFromFile(fileName: String): ByteArray
    fun <T> readJsonFile(fileName: String, type: Class<T>): T
    fun <T> readJsonFile(fileName: String, type: Class<T>, defaultIfFileNotExists: T): T
    fun compressBitmapAndSave(currentView: Bitmap, fileNameDatePattern: String): Uri?
    fun getUriForFile(file: File): Uri
}
