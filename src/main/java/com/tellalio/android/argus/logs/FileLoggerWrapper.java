/*
 * Writes the app's byte-level log calls to a file through a java.util.logging Logger. The
 * constructor normalises the process name and opens the first file via swapFileHandler, which each
 * later call replaces with a fresh file named from that name, the current time and a nanosecond
 * stamp.
 */
package com.tellalio.android.argus.logs;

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

public class FileLoggerWrapper implements Log.Logger
{
    private final Logger mLogger;
    private final String mLogPathFormat;
    private final String mProcessName;
    
    /**
     * Only bytes 0 through 7 have an entry; 0 and 1 both map to FINEST, and 6 and 7 both map to
     * SEVERE.
     */
    static protected final HashMap<Byte, Level> LOG_LEVEL_TO_LOGGER_LEVEL = new HashMap<Byte, Level>();
    static
    {
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 0x00, Level.FINEST);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 0x01, Level.FINEST);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 0x02, Level.FINER);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 0x03, Level.FINE);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 0x04, Level.INFO);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 0x05, Level.WARNING);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 0x06, Level.SEVERE);
        LOG_LEVEL_TO_LOGGER_LEVEL.put((byte) 0x07, Level.SEVERE);
    }
    
    private FileHandler mFileHandler;
    
    /**
     * @param  logger        the logger.
     * @param  processName   the name of the process in which the log resides.
     * @param  logPathFormat the format of the log path, taking three arguments - the process name, a formatted 
     *                       time-stamp, and a timestamp in nanoseconds.
     */
    public FileLoggerWrapper(final Logger logger, final String processName, final String logPathFormat)
    {
        mLogPathFormat = logPathFormat;
        mLogger = logger;
        String processNameAdj;
        // A null name and the exact package name both become main; any other name has each
        // character outside a-z, A-Z and 0-9 turned into an underscore, so my.proc becomes
        // my_proc.
        if((processName == null) || processName.equals("com.tellalio.android.caloriesbuddy"))
            processNameAdj = "main";
        else
        {
            if(processName.startsWith("com.tellalio.android.caloriesbuddy:"))
                processNameAdj = processName.substring(0x21);
            else
                processNameAdj = processName;
            
            // only permit alphanumeric, please
            processNameAdj = processNameAdj.replaceAll("[^a-zA-Z0-9]", "_");
        }
        
        mProcessName = processNameAdj;
        swapFileHandler();
    }
    
    /**
     * Creates a new file for logging.
     */
    public void swapFileHandler()
    {
        // The old handler is detached and closed first so the logger stops writing to the previous
        // file before the new one is added.
        if(mFileHandler != null)
        {
            mLogger.removeHandler(mFileHandler);
            mFileHandler.close();
        }
        SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        File logFile = new File(String.format(Locale.US, mLogPathFormat, mProcessName, 
                logDateFormat.format(new Date()), System.nanoTime()));
        try
        {
            // Parent folders are created first; true makes the handler append to an existing file.
            logFile.getParentFile().mkdirs();
            mFileHandler = new FileHandler(logFile.getAbsolutePath(), true);
            mFileHandler.setFormatter(new SimpleFormatter());
            mLogger.addHandler(mFileHandler);
            // ALL lets every mapped level through the logger to its handlers.
            mLogger.setLevel(Level.ALL);
        }
        catch(Throwable exception)
        {
            // Failures are printed and swallowed, so the constructor and other callers never see
            // them.
            exception.printStackTrace();
        }
    }
    
    @Override
    public void log(byte logLevel, String tag, String logMessage, Throwable throwable)
    {
        // The tag is passed as the source class and an empty string as the source method.
        mLogger.logp(LOG_LEVEL_TO_LOGGER_LEVEL.get(logLevel), tag, "", logMessage, throwable);
    }
}
