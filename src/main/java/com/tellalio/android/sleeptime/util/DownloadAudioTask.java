/*
 * Downloads a file over HTTP on a background thread into a .part file beside the target, then
 * renames it to the track name in the sounds directory. A non-2xx answer, an I/O or runtime error,
 * or cancellation ends with false. The finally block closes the streams, disconnects, and deletes
 * any leftover .part file. Whether the download worked or not, the completion subject is completed
 * on the main thread, so a waiting caller learns only that the task ended.
 */
package com.tellalio.android.sleeptime.util;

import android.os.AsyncTask;

import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.subjects.CompletableSubject;

/**
 * Downloads a sound into the sounds directory ({@link FileUtils#getSTAudioPath()}) under the track
 * name, then completes the subject, whether or not the download worked (a failed download leaves no
 * file behind).
 */
public class DownloadAudioTask extends AsyncTask<Void, Void, Boolean> {

    private static final String LOG_TAG = "DownloadAudioTask";
    private static final int TIMEOUT_MILLIS = 20_000;

    private final String mTrackName;
    private final String mRemoteUrl;
    private final CompletableSubject mCompletion;

    public DownloadAudioTask(String trackName, String remoteUrl, CompletableSubject completion) {
        mTrackName = trackName;
        mRemoteUrl = remoteUrl;
        mCompletion = completion;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File target = new File(FileUtils.getSTAudioPath(), mTrackName);
        // Writing to a separate file means the target name appears only once the data is complete.
        // An interrupted download never leaves a partial file under the track name.
        File partial = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(mRemoteUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Integer division by 100 keeps the class of the response code: 200 and 206 give 2 and
            // pass, while 304 and 404 do not.
            if (connection.getResponseCode() / 100 != 2) {
                Log.w(LOG_TAG, "Download of " + mRemoteUrl + " answered " + connection.getResponseCode());
                return false;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(partial);
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Cancellation is checked for each 16 KB chunk, so a cancelled task stops within
                // one read.
                if (isCancelled()) {
                    return false;
                }
                out.write(buffer, 0, read);
            }
            out.close();
            out = null;
            return partial.renameTo(target);
        } catch (IOException | RuntimeException e) {
            Log.w(LOG_TAG, "Download of " + mRemoteUrl + " failed", e);
            return false;
        } finally {
            FileUtils.quietCloseStream(in);
            FileUtils.quietCloseStream(out);
            if (connection != null) {
                connection.disconnect();
            }
            if (partial.exists()) {
                //noinspection ResultOfMethodCallIgnored
                partial.delete();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        if (mCompletion != null) {
            mCompletion.onComplete();
        }
    }

    @Override
    protected void onCancelled() {
        if (mCompletion != null) {
            mCompletion.onComplete();
        }
    }
}
