package com.tellalio.android.argus.workoutplan.common;

import com.tellalio.android.argus.utils.AppContextProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * File and download helpers of the workout plan screens.
 */
public final class Utils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private Utils() {
    }

    /** Runs a plain GET of the url on the calling thread; the caller closes the response. */
    public static Response getResponse(String url) throws IOException {
        return CLIENT.newCall(new Request.Builder().url(url).get().build()).execute();
    }

    /** Copies the stream to the end and returns the number of bytes copied. */
    public static int copyStream(InputStream input, OutputStream output) throws IOException {
        final byte[] buffer = new byte[8192];
        int total = 0;
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
            total += read;
        }
        output.flush();
        return total;
    }

    /** The folder the plan's downloaded files (pictures, videos) are kept in. */
    public static File getProgramFilesDir() {
        return new File(AppContextProvider.getContext().getFilesDir(), "workout_plan");
    }

    /** Whether the plan's files were downloaded: their folder exists and holds at least one file. */
    public static boolean isDirFilesExist() {
        final File dir = getProgramFilesDir();
        if (!dir.isDirectory()) return false;
        final String[] files = dir.list();
        return files != null && files.length > 0;
    }
}
