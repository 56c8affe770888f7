/*
 * OkHttp interceptor that gives a request a body which gzip-compresses the original body on the
 * fly, then passes the request on down the chain. The wrapper keeps the original content type and
 * reports length -1, so the size is not declared up front. Compression happens only when OkHttp
 * calls writeTo.
 */
package com.tellalio.android.argus.api.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Compresses request bodies with gzip and marks them with "Content-Encoding: gzip". Requests
 * without a body, or already encoded, go out unchanged.
 */
public class GZIPRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request originalRequest = chain.request();
        // Skipping requests that already have a Content-Encoding keeps a body from being
        // compressed a second time.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }
        // The method name is kept, so a POST or PUT stays what it was; only the header and body
        // change.
        final Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), gzip(originalRequest.body()))
                .build();
        return chain.proceed(compressedRequest);
    }

    private static RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // unknown after compression
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing writes the gzip trailer (checksum and length), which a reader needs to
                // accept the stream.
                gzipSink.close();
            }
        };
    }
}
