/*
 * Static helpers for workout-plan files on disk: one writes a bitmap as a PNG to a given path,
 * three return cache directory paths for programs and their videos and audio subfolders, and one
 * resolves an image file under external storage. Each path getter creates its directory if it is
 * absent before returning, so callers can write straight into it. No state is kept between calls.
 */
package com.tellalio.android.argus.workoutplan.globals;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class used for saving data to workout cache storage
 */

public class WorkoutPlanCache
{
    private static final String TAG = WorkoutPlanCache.class.getSimpleName();

    /**
     * Directory names: VIDEOS and AUDIO_ASSETS are nested under TRAINING_PROGRAMS, e.g.
     * training_programs/videos.
     */
    private static final String TRAINING_PROGRAMS = "training_programs";
    private static final String VIDEOS = "videos";
    private static final String AUDIO_ASSETS = "audio_assets";

    /**
     * Overwrites any file already at path. The quality value 100 has no effect on lossless PNG.
     * Open or write failures are logged rather than thrown, so the caller cannot tell whether the
     * file was written.
     */
    public static void saveToCache(Bitmap bitmapImage, String path)
    {
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(path);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "FileNotFoundException while save to internal storage", e);
        }
        catch (IOException e)
        {
            Log.e(TAG, "IOException while save to internal storage", e);
        }
        finally
        {
            // Runs on success and on failure so the stream is released even when compress fails.
            // fos is still null if the constructor threw.
            FileUtils.quietCloseStream(fos);
        }
    }

    public static String getProgramPath()
    {
        String path = FileUtils.getCachePath("", TRAINING_PROGRAMS);
        File directory = new File(path);
        if(!directory.exists())
            directory.mkdirs();
        return path;
    }

    public static String getProgramVideoPath()
    {
        String path = FileUtils.getCachePath("", TRAINING_PROGRAMS + File.separator + VIDEOS);
        File directory = new File(path);
        // mkdirs also creates any missing parent, so training_programs is made when only
        // training_programs/videos is requested.
        if(!directory.exists())
            directory.mkdirs();
        return  path;
    }

    public static String getProgramAudioPath()
    {
        String path = FileUtils.getCachePath("", TRAINING_PROGRAMS + File.separator + AUDIO_ASSETS);
        File directory = new File(path);
        if(!directory.exists())
            directory.mkdirs();
        return path;
    }

    /**
     * Returns a File handle only, and the image itself may not exist, so callers must check before
     * reading. The folder name comes from a string resource under the external storage root.
     */
    public static File loadFromCache(String imageName, Context context)
    {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getResources().getString(R.string.programs_images_path);
        File directory = new File(dir);
        if(!directory.exists())
            directory.mkdirs();
        return new File(dir + File.separator + imageName);
    }
}
