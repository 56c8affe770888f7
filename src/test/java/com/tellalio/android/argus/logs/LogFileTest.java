/*
 * Writes a warning through the app's Log wrapper, then reads each log file the storage service
 * lists and joins them as UTF-8 text. The line must appear somewhere in that text, and the whole
 * text becomes the failure message.
 */
package com.tellalio.android.argus.logs;

import static org.junit.Assert.assertTrue;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.host.HostRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The app's log lines reach its log files (the file sink BaseApplication registers). */
@RunWith(HostRunner.class)
public class LogFileTest {

    @Test
    public void aLoggedLineIsWrittenToTheLogFiles() throws Exception {
        Log.w("LogFileTest", "a line for the log file");

        StringBuilder written = new StringBuilder();
        for (File file : new LogsStorageServiceImpl(RuntimeEnvironment.getApplication()).getSortedByLastModifiedLogFiles()) {
            written.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        assertTrue(written.toString(), written.toString().contains("a line for the log file"));
    }
}
