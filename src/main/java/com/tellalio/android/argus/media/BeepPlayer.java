package com.tellalio.android.argus.media;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.tellalio.android.argus.utils.Log;

/**<p>
 * A class for playing beeps spontaneously, throughout the app usage.
 * The instance of <code>MediaPlayer</code> used for that is kept in memory and re-created after an error.
 * </p>
 */
public class BeepPlayer {

    private static final String LOG_TAG = BeepPlayer.class.getSimpleName();

    /**
     * Indicates whether a MediaPlayer is prepared for playback (or release).
     */
    private boolean isPrepared;

    /**
     * A backing instance of <code>MediaPlayer</code> for audio playback in-app.
     */
    private MediaPlayer mMediaPlayer;

    public BeepPlayer(Context context) {
        Asserts.assertNotNull("context", context);
        initializeMediaPlayer(context);
    }

    /**
     * A method for playing the sound all over the app.
     * It doesn't allow for calling playback without preparation complete,
     * so it is safe to call this even at an instantiation-phase.
     */
    public synchronized void play() {
        // Calls before onPrepared has fired, or after onDestroy, are dropped with a warning
        // instead of reaching the player.
        if (!isPrepared) {
            Log.w(LOG_TAG, "Ignored attempt to play a sound while MediaPlayer was not prepared");
            return;
        }

        try {
            // A beep that is still playing is rewound and restarted rather than overlapped or
            // skipped.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mMediaPlayer.seekTo(0);
            }

            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Critical error while trying to play a sound.", e);
        }
    }

    /**
     * Initializes the <code>MediaPlayer</code> reference.
     *
     * @param context A context in which <code>MediaPlayer</code> instance will be created.
     */
    private void initializeMediaPlayer(Context context) {
        Log.d(LOG_TAG, "Initializing a MediaPlayer instance for " + context.getClass().getSimpleName());
        try {
            // A missing beep resource throws NotFoundException below: no player is created,
            // mMediaPlayer stays null, and play() keeps returning early.
            mMediaPlayer = MediaPlayer.create(context, R.raw.beep);

            if (mMediaPlayer != null) {
                mMediaPlayer.setOnPreparedListener(createOnPreparedListener());
                mMediaPlayer.setOnErrorListener(createOnErrorListener(context));
                // MediaPlayer.create() returns an already prepared player.
                isPrepared = true;
            } else
                onMediaPlayerCreationFailed();
        } catch (Resources.NotFoundException e) {
            ErrorHandlingKt.getLogOnError().invoke(e);
            onMediaPlayerCreationFailed();
        }
    }

    /**
     * To be called when <code>MediaPlayer.create(...)</code> returns null which indicates some issues at the app level
     * (missing media files/wrong context/etc.)
     */
    private void onMediaPlayerCreationFailed() {
        // Apart from just logging what happened, it will be good enough for us to realize e.g. why is there no sound coming from the app at all.
        Log.e(LOG_TAG, "Creating a MediaPlayer failed - check system logs for a reason");
    }

    /**
     * Stops the player and releases its resources.
     */
    public void onDestroy() {
        Log.d(LOG_TAG, "Shutting the media player down");
        // Cleared first so play() stops using the player while it is being torn down.
        isPrepared = false;

        try {
            // Stop first, then take care of releasing the actual resources.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error attempting to stop the MediaPlayer", e);
        }
        // Separate try blocks, so release still runs when stop throws.
        try {
            if (mMediaPlayer != null)
                mMediaPlayer.release();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error attempting to release the MediaPlayer", e);
        }

        // With the field null, a later onDestroy only logs.
        mMediaPlayer = null;
    }

    private MediaPlayer.OnPreparedListener createOnPreparedListener() {
        return new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Also marks the player as prepared when preparation completes asynchronously.
                isPrepared = true;
                Log.d(LOG_TAG, "MediaPlayer preparation completed");
            }
        };
    }

    private MediaPlayer.OnErrorListener createOnErrorListener(final Context context) {
        return new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String errMessage = "Controlled error occurred in MediaPlayer - attempting to restart it. Metadata: what [%d], extra [%d]";
                errMessage = String.format(errMessage, what, extra);
                Log.e(LOG_TAG, errMessage);

                // Attempt to recover from this state and continue operating on a MediaPlayer.
                onDestroy();
                initializeMediaPlayer(context);

                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // an OnCompletionListener.
                return true;
            }
        };
    }
}
