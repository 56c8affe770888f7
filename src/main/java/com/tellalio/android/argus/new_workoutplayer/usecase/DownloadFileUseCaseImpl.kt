package com.tellalio.android.argus.new_workoutplayer.usecase

import com.tellalio.android.argus.utils.Log

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL

class DownloadFileUseCaseImpl : DownloadFileUseCase {
    val TAG = "DownloadFileUseCase"
    /**
     * Copies the resource at path into file in 1 KB chunks. On any exception the file is deleted
     * (callers take an existing file as downloaded) and the exception is rethrown to the caller.
     */
    override fun downloadFile(path: String, file: File) {
        Log.d(TAG, "downloading file: " + path)
        try {
            val u = URL(path)
            val conn = u.openConnection()
            conn.connect()

            BufferedInputStream(u.openStream(), 8192).use { input ->

                FileOutputStream(file).use { output ->

                    val data = ByteArray(1024)
                    var read: Int
                    while (input.read(data).also { read = it } >= 0) {
                        output.write(data, 0, read)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            file.delete()
            throw e
        }
    }
}
