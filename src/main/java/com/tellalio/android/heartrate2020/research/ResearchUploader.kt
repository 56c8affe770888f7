package com.tellalio.android.heartrate2020.research

import okio.ByteString
import java.io.ByteArrayOutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.zip.GZIPOutputStream

private fun currentIsoTimestamp():String{
    val tz: TimeZone = TimeZone.getTimeZone("UTC")
    // Time part has no separators between hours, minutes and seconds; a fresh formatter per call
    // shares no SimpleDateFormat state between threads.
    val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HHmmss")
    df.timeZone = tz
    return df.format(Date())
}


private fun randomString(length:Int):String{
    // A dashless UUID is 32 hex characters, so length must be 0..32 or substring throws.
    return UUID.randomUUID().toString().replace("-", "").substring(0, length);
}

private fun gzip(string:ByteString):ByteArray{
    val obj = ByteArrayOutputStream(string.size)
    val gzip = GZIPOutputStream(obj)
    gzip.write(string.toByteArray())
    // close() writes the gzip trailer, so the buffer is read only after it.
    gzip.close()
    val bytes = obj.toByteArray()
    obj.close()
    return bytes
}
