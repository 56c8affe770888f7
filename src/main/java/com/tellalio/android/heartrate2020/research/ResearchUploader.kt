/*
 * Gzips a byte payload and posts it to an upload endpoint through Retrofit, passing a generated
 * object name as a query parameter. Private helpers supply the name's UTC timestamp and random
 * part and do the compression; queueForUpload chains them, enqueues the call asynchronously and
 * routes the outcome to exactly one of its two callbacks.
 */
package com.tellalio.android.heartrate2020.research

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okio.ByteString
import okio.ByteString.Companion.toByteString
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query
import java.io.ByteArrayOutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.zip.GZIPOutputStream

private fun currentIsoTimestamp():String{
    val tz: TimeZone = TimeZone.getTimeZone("UTC")
    // No separators between hour, minute and second, so 14:05:09 UTC formats as T140509.
    val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HHmmss")
    df.timeZone = tz
    return df.format(Date())
}


private fun randomString(length:Int):String{
    // A dash-free UUID string has 32 hex characters, so length must lie between 0 and 32 or
    // substring throws.
    return UUID.randomUUID().toString().replace("-", "").substring(0, length);
}

private fun gzip(string:ByteString):ByteArray{
    val byteStream = ByteArrayOutputStream(string.size)
    val gzip = GZIPOutputStream(byteStream)
    gzip.write(string.toByteArray())
    // Closing writes the gzip trailer; reading the buffer before this would give an incomplete
    // stream.
    gzip.close()
    val bytes = byteStream.toByteArray()
    byteStream.close()
    return bytes
}

private interface ResearchApi {
    @POST("research/upload")
    fun upload(@Query("name") name: String, @Body body: okhttp3.RequestBody): Call<ResponseBody>
}

/**
 * Uploads raw measurement data for research: gzipped, under a name made of its type, the UTC time and a random
 * suffix. The callbacks get the uploaded name, or the error.
 */
class ResearchUploader(retrofit: Retrofit) {
    companion object {
        const val TYPE_IHR3 = "ihr3"
    }

    private val api = retrofit.create(ResearchApi::class.java)

    fun queueForUpload(type: String, data: ByteArray, onSuccess: (String) -> Unit, onError: (Throwable) -> Unit) {
        val name = "$type/${currentIsoTimestamp()}_${randomString(8)}.gz"
        val body = gzip(data.toByteString()).toRequestBody("application/gzip".toMediaType())
        api.upload(name, body).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // The response content is unused, so it is closed at once to release the
                // connection.
                response.body()?.close()
                if (response.isSuccessful) onSuccess(name) else onError(IllegalStateException("upload failed: HTTP ${response.code()}"))
            }

            // Only transport failures arrive here; HTTP error codes come through onResponse.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) = onError(t)
        })
    }
}
