package com.tellalio.android.argus.utils.picasso;

import android.content.Context;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttp3Downloader;
import com.tellalio.android.argus.api.HeadersFactoryImpl;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Picasso's downloader for the app: every image request carries the app's client and device
 * headers, like the API requests do.
 */
public class TellalioDownloader implements Downloader {

    private final OkHttp3Downloader mDelegate;

    /** Downloads with the given client (e.g. the API's, sharing its connections). */
    public TellalioDownloader(OkHttpClient client) {
        mDelegate = new OkHttp3Downloader(client);
    }

    /** Downloads with a client of its own, caching in the context's cache directory. */
    public TellalioDownloader(Context context) {
        mDelegate = new OkHttp3Downloader(context);
    }

    private static Headers createHeaders() {
        try {
            return new HeadersFactoryImpl().create();
        } catch (RuntimeException e) {
            // without an app context (or device information) the request goes without them
            return new Headers.Builder().build();
        }
    }

    /** The headers an image request to the url carries, one value per name. */
    public static Map<String, String> getHeaders(String url) {
        Map<String, String> result = new HashMap<>();
        Headers headers = createHeaders();
        for (Map.Entry<String, List<String>> entry : headers.toMultimap().entrySet()) {
            if (!entry.getValue().isEmpty()) {
                result.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        return result;
    }

    @Override
    public Response load(Request request) throws IOException {
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> header : getHeaders(request.url().toString()).entrySet()) {
            if (request.header(header.getKey()) == null) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        return mDelegate.load(builder.build());
    }

    @Override
    public void shutdown() {
        mDelegate.shutdown();
    }
}
