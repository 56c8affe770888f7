/*
 * Adapts the app's byte-level logging interface to java.util.logging, writing records to a
 * per-process file. The constructor turns the process name into a short file-safe label and then
 * opens the first file. swapFileHandler may be called again later to close the current file and
 * start a new one. log converts each byte level through a fixed table before handing the record to
 * the shared Logger.
 */
package com.tellalio.android;

import com.tellalio.android.argus.utils.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

class FileLoggerWrapper implements Log.Logger
{
    /**
     * Bytes 0 to 7 are mapped; 0 and 1 share FINEST, and 6 and 7 share SEVERE.
     */
    protected static final HashMap<Byte, Level> LOG_LEVEL_TO_LOGGER_LEVEL;
    static
    {
        HashMap<Byte, Level> levels = new HashMap<>();
        levels.put((byte) 0, Level.FINEST);
        levels.put((byte) 1, Level.FINEST);
        levels.put((byte) 2, Level.FINER);
        levels.put((byte) 3, Level.FINE);
        levels.put((byte) 4, Level.INFO);
        levels.put((byte) 5, Level.WARNING);
        levels.put((byte) 6, Level.SEVERE);
        levels.put((byte) 7, Level.SEVERE);

        LOG_LEVEL_TO_LOGGER_LEVEL = levels;
    }

    private final String mLogPathFormat;
    private final String mProcessName;
    private final Logger mLogger;
    private FileHandler mFileHandler;

    public FileLoggerWrapper(Logger logger, String processName, String logPathFormat)
    {
        mLogPathFormat = logPathFormat;
        mLogger = logger;
        // A null name or the bare package name counts as the main process. For other processes the
        // "package:" prefix is removed and non-alphanumerics become underscores, so
        // "com.tellalio.android.caloriesbuddy:sync.x" becomes "sync_x".
        if (processName != null && !processName.equals("com.tellalio.android.caloriesbuddy"))
        {
            String prefix = "com.tellalio.android.caloriesbuddy:";
            if (processName.startsWith(prefix))
            {
                processName = processName.substring(prefix.length());
            }
            processName = processName.replaceAll("[^a-zA-Z0-9]", "_");
        }
        else
        {
            processName = "main";
        }
        mProcessName = processName;

        swapFileHandler();
    }

    public void swapFileHandler()
    {
        // The old handler is detached and closed first, so records never go to two files at once.
        if (mFileHandler != null)
        {
            mLogger.removeHandler(mFileHandler);
            mFileHandler.close();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        // The path format receives the process label, a millisecond timestamp string and nanoTime,
        // in that order. The added nanoTime keeps two swaps in the same millisecond from sharing a
        // name.
        File logFile = new File(String.format(Locale.US, mLogPathFormat, mProcessName, sdf.format(new Date()), System.nanoTime()));
        try
        {
            // Any failure from here on is swallowed, including a path with no parent directory. In
            // that case no new handler is attached.
            logFile.getParentFile().mkdirs();
            // The second argument opens the file in append mode.
            mFileHandler = new FileHandler(logFile.getAbsolutePath(), true);
            mFileHandler.setFormatter(new SimpleFormatter());
            mLogger.addHandler(mFileHandler);
            // With Level.ALL, the logger itself filters out nothing that the table maps.
            mLogger.setLevel(Level.ALL);
        }
        catch (Throwable t)
        {
            // file logging is best effort
        }
    }

    @Override
    public void log(byte level, String tag, String message, Throwable error)
    {
        // The tag is passed as the source class name, with an empty source method.
        mLogger.logp(LOG_LEVEL_TO_LOGGER_LEVEL.get(level), tag, "", message, error);
    }
}
