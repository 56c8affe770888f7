package com.tellalio.android.argus.new_workoutplayer.usecase

import java.io.File

/**
 * Downloads the resource at [path] into [file].
 */
interface DownloadFileUseCase {
    fun downloadFile(path: String, file: File)
}
