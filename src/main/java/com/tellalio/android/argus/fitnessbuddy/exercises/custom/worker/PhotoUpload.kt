package com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker

import android.net.Uri
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.PhotoUploadResponse
import com.tellalio.android.argus.api.model.Session
import com.tellalio.android.argus.api.request.AbstractAPIRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.FileUtils
import com.tellalio.android.argus.utils.Log
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Photos of custom exercises and workouts are picked as local files ("file:" uris or plain paths)
 * and replaced by their server link once uploaded.
 */
fun hasLocalPhoto(imgUrl: String?): Boolean {
    if (imgUrl.isNullOrEmpty()) return false
    val uri = Uri.parse(imgUrl)
    return uri.scheme == null || uri.scheme == "file" || uri.scheme == "content"
}

/**
 * Uploads the photo on the calling thread and returns its server link, or null when there is no
 * session or the upload failed.
 */
fun uploadExercisePhoto(imgUrl: String): String? {
    val session = SessionController.getDefaultSession() ?: return null
    return try {
        API.getInstance().callRequest(ExercisePhotoUploadRequest(session, toUri(imgUrl)))?.href
    } catch (e: Exception) {
        Log.e("PhotoUpload", "Failed to upload photo", e)
        null
    }
}

/**
 * Uploads the photo in the background and answers on the main thread.
 */
fun uploadPhotoAsync(photoUri: Uri, callback: API.OnAPIAsyncResponse<PhotoUploadResponse>) {
    API.getInstance().asyncCallRequest(ExercisePhotoUploadRequest(SessionController.getDefaultSession(), photoUri), callback)
}

private fun toUri(imgUrl: String): Uri {
    val uri = Uri.parse(imgUrl)
    return if (uri.scheme == null) Uri.fromFile(File(imgUrl)) else uri
}

/**
 * Uploads a local picture to v2/photos as multipart "photo"; answers the stored photo's id and
 * link.
 */
class ExercisePhotoUploadRequest(session: Session?, photoUri: Uri) :
    AbstractAPIRequest<PhotoUploadResponse>("POST", session) {

    private val file: File = File(FileUtils.getImagePath(AppContextProvider.context, photoUri) ?: throw NullPointerException("photoUri has no path"))

    override fun getEncodedPath(): String = "v2/photos"

    override fun getRequestBody(): RequestBody = MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("photo", file.name, file.asRequestBody("image/jpeg".toMediaType()))
        .build()

    @Throws(APIException::class)
    override fun parseResponse(stream: InputStream): PhotoUploadResponse {
        try {
            val mapper = getSharedObjectMapper()
            val node = mapper.readTree(stream)
            ensureNotErrorOrThrowException(node, true)
            return PhotoUploadResponse(node.path("id").asText(null), node.path("href").asText(null))
        } catch (e: IOException) {
            throw APIException(e)
        }
    }
}
