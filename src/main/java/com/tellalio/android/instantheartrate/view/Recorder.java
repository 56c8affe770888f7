/*
 * Buffers timestamped float samples in fixed arrays and writes them to external storage as a text
 * file of comma-separated lines. Everything is gated by the static disabled flag. When the flag is
 * set at construction, the arrays are never allocated, and addPoint and writeToCard rely on it
 * still being set.
 */
package com.tellalio.android.instantheartrate.view;

import android.os.Environment;
import android.text.format.DateFormat;

import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

//NOT THREAD SAFE!

public class Recorder {

    public static boolean disabled = true;

    int cnt = 0;
    long[] xpoints; // timestamp
    float[] ypoints; // value

    public Recorder(int maxSize) {
        if (disabled) {
            return;
        }
        xpoints = new long[maxSize];
        ypoints = new float[maxSize];
    }

    public void addPoint(long timestamp, float value) {
        if (disabled) {
            return;
        }
        // Once the buffer is full, new points are dropped without notice; this check keeps at most
        // maxSize - 1 points.
        if (cnt >= xpoints.length - 1) {
            return;
        }
        xpoints[cnt] = timestamp;
        ypoints[cnt] = value;
        cnt++;
    }

    public void writeToCard() {
        if (disabled) {
            return;
        }
        // Nothing is written when no points are stored.
        if (cnt == 0) return;
        OutputStreamWriter osw = null;
        FileOutputStream fos = null;
        try {

            String userFriendlyTime = DateFormat.format("yyyy-MM-dd-HH.mm.ss", new Date()).toString();

            File baseDir = Environment.getExternalStorageDirectory();
            File dataDir = new File(baseDir, "/InstantHeartRate");
            boolean didMkdir = dataDir.mkdirs();
            if (!didMkdir) {
                Log.e("Recorder", "MKDIR failed");
            }

            // The file name carries the current local time in the yyyy-MM-dd-HH.mm.ss pattern, so
            // each call creates a new file.
            String csvPath = dataDir.getAbsolutePath() + "/samples_" + userFriendlyTime + ".txt";
            fos = new FileOutputStream(csvPath);
            osw = new OutputStreamWriter(fos);

            // Each line holds 0, the timestamp and the value, separated by commas.
            for (int i = 0; i < cnt; i++) {
                //activity, time, value
                osw.write("0,"+xpoints[i] + "," + ypoints[i] + "\n");
            }

        } catch (Exception e) {
            Log.e("Recorder", "" + e, e);
        } finally {
            // The writer is closed first so its buffered data is flushed into the stream
            if (osw != null) {
                FileUtils.quietCloseWriter(osw);
            }
            if (fos != null) {
                FileUtils.quietCloseStream(fos);
            }
        }
        // The count resets even when writing failed, so the same samples are never written twice
        // but are lost after a failure.
        cnt = 0;
    }
}
