/*
 * Shows one program workout: a header with its name, description and exercise count, and a list of
 * its exercises with sets, reps, rest and a thumbnail. The start button needs a connection, then
 * checks for the program files directory. If it is missing, the button opens a download activity
 * and sets a flag so that onResume carries on later. If it exists, the exercise videos are fetched
 * in repeated background passes, with progress shown. Once every video is present, end() stores a
 * fitness workout with its exercises plus a workout log in the Database, starts the player and
 * pops this fragment. The workout must be set through newInstance before the view is created.
 */
package com.tellalio.android.argus.workoutplan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.WorkoutExercises;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.picasso.BitmapBorderTransformation;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.workoutplan.common.Utils;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkout;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkoutExercise;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkoutLog;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlanCache;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.squareup.picasso.Downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment hosted by a parent that provides pop(); the parent pops it when the back arrow is
 * tapped or once the player has been launched.
 */
public class WorkoutDetailFragment extends BaseFragment {

    private static String TAG = WorkoutDetailFragment.class.getSimpleName();
    private static final String HEADER = "header";
    private static final String PROGRAM = "Program";
    private static final String FREEPLAY = "Freeplay";
    /**
     * Appended to each video name from an exercise's video map, giving both the local file name
     * and the last segment of the download URL.
     */
    private static final String MP4_FORMAT = ".mp4";

    /**
     * A thumbnail URL is THUMBNAIL_PATH + "thumb-" + exercise name + "-a.jpg"; an exercise named
     * "Squat" gives ".../thumbs/thumb-Squat-a.jpg".
     */
    private static final String THUMB_PREFIX = "thumb-";
    private static final String IMAGE_FORMAT = "-a.jpg";
    private static final String THUMBNAIL_PATH =
      com.tellalio.android.argus.BuildConfig.API_SERVER + "static/app_images/fitness_img_v5.0/thumbs/";
    /**
     * Intent extra keys that end() uses to hand the new log's uuid and the program workout to
     * WorkoutPlayerActivity.
     */
    private static final String WORKOUT_JSONOBJECT = "workout_jsonobject";
    private static final String WORKOUT_LOG_UUID = "workout_log_uuid";
    /**
     * Keys of the per-exercise parameter map built in end(); param_order holds the key order as
     * the string "sets,reps,rest".
     */
    private static final String PROPTERT_PARAMS = "param_order";
    private static final String PROPERTY_SETS = "sets";
    private static final String PROPERTY_REPS = "reps";
    private static final String PROPERTY_REST = "rest";
    /**
     * Scroll position saved in onPause and restored by refreshData: the first visible list
     * position and its pixel offset from the top.
     */
    private int index = 0;
    private int mTopOffset = 0;
    /**
     * Count returned by the last finished download pass; downloadVideos compares it with the
     * number of videos to choose between another pass and end().
     */
    private Integer mDownloadedVideos = 0;
    /**
     * True while a chain of download passes runs, so the start button cannot begin a second chain.
     * It is cleared when a pass stalls or the download activity is opened.
     */
    private boolean startVideoDownloading = false;

    private View mHeader;
    private View view;

    private DataProgramWorkout mWorkoutObject;
    private ListView mDetailList;

    private WorkoutAdapter mWorkoutAdapter;

    /**
     * Exercises of the workout. The adapter, the item click handler and the video name collection
     * all read this list; it may be null.
     */
    private List<WorkoutExercises> mJSONArray;
    /**
     * Video file names, rebuilt on every downloadVideos call; the progress text uses its size as
     * the total.
     */
    private ArrayList<String> mArrayVideos;
    /**
     * Workout whose uuid and name end() writes into the stored workout and the log.
     */
    private DataProgramWorkout mDataProgramWorkout;

    /**
     * Set when the download activity is opened; onResume then resumes the video download once the
     * program files exist.
     */
    private Boolean mIsCheck = false;
    /**
     * Chooses the stored workout type in end(): Freeplay when true, Program otherwise.
     */
    private Boolean mIsTry = false;

    /**
     * Use this factory so the workout is set before onCreateView reads it.
     */
    public static WorkoutDetailFragment newInstance(DataProgramWorkout workout){
        WorkoutDetailFragment fragment = new WorkoutDetailFragment();
        fragment.setWorkoutJsonObject(workout);
        return fragment;
    }

    public void setWorkoutJsonObject(DataProgramWorkout workout){
        this.mWorkoutObject = workout;
    }


    public DataProgramWorkout getWorkoutObject(){
        return mWorkoutObject;
    }

    public Boolean getCheck() {
        return mIsCheck;
    }

    public void setCheck(Boolean isCheck) {
        this.mIsCheck = isCheck;
    }

    public Boolean getTry() {
        return mIsTry;
    }

    public void setTry(Boolean isTry) {
        this.mIsTry = isTry;
    }

    /**
     * Builds the UI only when the device is online. Offline, nothing is inflated, so the returned
     * field stays null on first creation and mDetailList stays null, which makes onResume and
     * onPause return early.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        if(InternetReachabilityManager.isOnline()){
          mDataProgramWorkout = new DataProgramWorkout();
          try {
            mDataProgramWorkout = getWorkoutObject();
          } catch (Exception e) {
            Log.e(TAG, "JSONException: ", e);
          }

          view = inflater.inflate(R.layout.fragment_subs_workoutdetail, null);

          TextView titleView = (TextView)view.findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_text_view_title);
          try {
            titleView.setText(getWorkoutObject().workoutName);
          } catch (Exception e) {
            Log.e(TAG, "JSONException", e);
          }
          // Must run after view is inflated, since it searches that view for the arrow.
          initBackArrow();
          mDetailList = (ListView) view.findViewById(R.id.listview_workout_fitnessworkout);
          // The header is added before any adapter is set (refreshData runs in onResume) and is
          // marked unselectable. It takes list position 0, so exercise rows start at position 1.
          mHeader =
            getActivity().getLayoutInflater().inflate(R.layout.header_program_workout_detail, null);
          mDetailList.addHeaderView(mHeader, null, false);
          mHeader.setClickable(false);

          ((Button) view.findViewById(R.id.btnDoWorkout)).setOnClickListener(sender ->{
            if (InternetReachabilityManager.isOnline()) {
                if (!Utils.isDirFilesExist()) {
                  // Raising the flag before leaving lets onResume continue with the video download
                  // when the user comes back.
                  setCheck(true);
                  Intent i = new Intent(getActivity(), ProgramDownloadActivity.class);
                  startActivity(i);
                } else {
                    // downloading videos
                    if (!startVideoDownloading) {
                        downloadVideos(mDownloadedVideos);
                    }
                }
            } else {
                WorkoutPlansManager.getInstance().failedConnection(getActivity());
            }
          });

          final TextView mWorkoutDescription = (TextView) mHeader.findViewById(R.id.cell_workout_description);
          final TextView mWorkoutTitle = (TextView) mHeader.findViewById(R.id.cell_workout_title);
          final TextView mExerciseCount = (TextView) mHeader.findViewById(R.id.cell_exercise_count);
          try{
              mWorkoutDescription.setText(getWorkoutObject().workoutDescription);
              mWorkoutTitle.setText(getWorkoutObject().workoutName);

              mJSONArray = getWorkoutObject().getWorkoutExercises();
              // The count label is filled only for a non-empty list; 8 exercises give "8 Ex.".
              if(mJSONArray !=null && mJSONArray.size() > 0){
                  mExerciseCount.setText(mJSONArray.size() + " Ex.");
              }
          } catch (Exception e) {
               Log.e(TAG, "JSONException: ", e);
          }
        }
        return view;
    }

    /** Whether the toolbar's back arrow is hidden (for a screen shown as the first page). */
    private boolean hideBackButton;

    public boolean getHideBackButton() {
        return hideBackButton;
    }

    public void setHideBackButton(boolean hideBackButton) {
        this.hideBackButton = hideBackButton;
    }

    /**
     * When hiding is requested the arrow is set to GONE, but its icon and its click handler that
     * pops the parent are still set either way.
     */
    private void initBackArrow()
    {
      CenteredCustomFontView backArrow = (CenteredCustomFontView) view.findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow);
      if(getHideBackButton())
        backArrow.setVisibility(View.GONE);
      backArrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
      backArrow.setOnClickListener(view -> getParent().pop());
    }

    /**
     * Rebuilds the adapter and restores the scroll position on every resume. If the download
     * activity was opened and the files now exist, the video download resumes here.
     */
    @Override
    public void onResume() {
        super.onResume();
        getParent().getActiveFragment();
      if (mDetailList == null) {
          return;
      }
      refreshData();

      if(getCheck() && Utils.isDirFilesExist()) {
            if(InternetReachabilityManager.isOnline()) {
                // The flag is cleared before downloading, so later resumes do not start the
                // download again.
                setCheck(false);
                downloadVideos(mDownloadedVideos);
            } else {
                WorkoutPlansManager.getInstance().failedConnection(getActivity());
            }
        }

        mDetailList.setOnItemClickListener((parent, view, position, id) ->{
          // The header sits at position 0, so the tapped position is reduced by one; tapping
          // position 1 gives the first exercise at index 0.
          WorkoutExercises workoutExercises = mJSONArray.get(position-1);
        });

    }

    /**
     * Saves the first visible position and the top of its row so a partly scrolled row returns to
     * the same spot; a first child at top -40 is restored with offset -40.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mDetailList == null) {
            return;
        }
        index = mDetailList.getFirstVisiblePosition();
        View v = mDetailList.getChildAt(0);
        mTopOffset = (v == null) ? 0 : v.getTop();
    }

    /**
     * Creates a fresh adapter over mJSONArray each time rather than updating the old one, then
     * reapplies the saved scroll.
     */
    private void refreshData(){
        mWorkoutAdapter = new WorkoutAdapter(getActivity(), mJSONArray);
        mDetailList.setAdapter(mWorkoutAdapter);
        mDetailList.setSelectionFromTop(index, mTopOffset);
    }

    /**
     * Gathers every value of each exercise's video map as name + ".mp4". Values shorter than two
     * characters are skipped and duplicates are kept. An exercise whose map throws is logged and
     * left out, and the rest are still processed.
     */
    private void downloadProgramVideos() {
        mArrayVideos = new ArrayList<>();
        for(int i = 0; i < mJSONArray.size(); i ++){
            try {
                Map<String, String> mExerciseVideo = mJSONArray.get(i).getExerciseVideoJson();
                if(null != mExerciseVideo){
                    for(String s : mExerciseVideo.values()){
                        if(s.length() > 1)
                            mArrayVideos.add(s+MP4_FORMAT);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "JSONException", e);
            }
        }
    }

    /**
     * Runs only while the fragment is attached and its activity is not finishing. It stores the
     * workout and exercises if they are not yet saved, commits, then adds a log that references
     * them and commits again before opening the player.
     */
    private void end() {
       DataFitnessWorkoutLog fitnessWorkoutLog = new DataFitnessWorkoutLog();
        if(ContextUtils.isAttachedToNotFinishing(this)){
            // Saves the current date as the log date in preferences; it is read back further down
            // to fill readingOn.
            DateUtils.setNELogDate(new Date(),getActivity(),getString(R.string.PREFS_NAME));

            String workoutUUID = null;
            ArrayList<DataFitnessWorkoutExercise> list = new ArrayList<DataFitnessWorkoutExercise>();
            final Database db = new Database(true);

            workoutUUID = mDataProgramWorkout.uuid;


            // With a schedule id the stored uuid becomes "<workout uuid>_<schedule id>"; uuid
            // "abc" and schedule "s1" give "abc_s1". Without one the plain workout uuid is used.
            String exiUUID=WorkoutPlansManager.getInstance().getScheduleId();
            if(exiUUID!= null){
                workoutUUID = String.format("%s_%s", mDataProgramWorkout.uuid,exiUUID);
            }
            final DataFitnessWorkout workout = new DataFitnessWorkout(workoutUUID, db );

            // An id below 1 is taken to mean no workout with this uuid is stored, so one is built
            // here together with its exercises.
            if(workout.fitnessWorkoutId < 1) {
                DataFitnessWorkout fitnessWorkout = new DataFitnessWorkout();
                fitnessWorkout.userId = Long.parseLong("1");
                fitnessWorkout.createdOn = DateUtils.convertToUTC(new Date(), getActivity());
                fitnessWorkout.uuid = workoutUUID;
                fitnessWorkout.workoutName = mDataProgramWorkout.workoutName;
                if(mIsTry)
                    fitnessWorkout.workoutType = FREEPLAY;
                else
                    fitnessWorkout.workoutType = PROGRAM;
                fitnessWorkout.originatorUuid = "";
                // Placed after every existing workout by taking the current maximum sort order
                // plus one.
                fitnessWorkout.sortOrder = fitnessWorkout.getMaxSortOrder(db) + 1;
                fitnessWorkout.isCircuit = true;
                fitnessWorkout.updatedOn = DateUtils.convertToUTC(new Date(), getActivity());
                fitnessWorkout.deletedOn = null;

                db.mDataFitnessWorkouts.add(fitnessWorkout);

                final  List<WorkoutExercises> exercises = getWorkoutObject().getWorkoutExercises();
                if (exercises != null) {
                    for (int i = 0; i < exercises.size(); i++) {
                        final WorkoutExercises workoutExercise = exercises.get(i);
                        DataFitnessWorkoutExercise fitnessWorkoutExercise = new DataFitnessWorkoutExercise();
                        fitnessWorkoutExercise.createdOn = DateUtils.convertToUTC(new Date(), getActivity());
                        fitnessWorkoutExercise.uuid = WorkoutPlansManager.getInstance().getUUID();
                        // Each exercise stores its sets, reps and rest under fixed keys, plus
                        // param_order holding the joined key order "sets,reps,rest".
                        Map<String, Object> exercisePrams = new HashMap<>();
                        ArrayList<String> orders = new ArrayList<>();
                        exercisePrams.put(PROPERTY_SETS, workoutExercise.getExerciseSets());
                        orders.add(PROPERTY_SETS);
                        exercisePrams.put(PROPERTY_REPS, workoutExercise.getExerciseReps());
                        orders.add(PROPERTY_REPS);
                        exercisePrams.put(PROPERTY_REST, workoutExercise.getExerciseRests());
                        orders.add(PROPERTY_REST);
                        exercisePrams.put(PROPTERT_PARAMS, TextUtils.join(",", orders));
                        // The joined string is already in the map, so clearing the list does not
                        // change what was stored.
                        orders.clear();

                        fitnessWorkoutExercise.workoutExercise = exercisePrams;


                        fitnessWorkoutExercise.exerciseType = "";
                        fitnessWorkoutExercise.hname = "";
                        fitnessWorkoutExercise.exerciseId = String.valueOf(workoutExercise.getExerciseUuid());
                        fitnessWorkoutExercise.type = "";
                        fitnessWorkoutExercise.workoutUuid = workoutUUID;
                        // The list index is used as the sort order, keeping the program's exercise
                        // order.
                        fitnessWorkoutExercise.sortOrder = i;
                        fitnessWorkoutExercise.updatedOn = DateUtils.convertToUTC(new Date(), getActivity());
                        fitnessWorkoutExercise.deletedOn = null;
                        fitnessWorkoutExercise.dirty = true;

                        db.mDataFitnessWorkoutExercises.add(fitnessWorkoutExercise);
                   }
              }
            }
            // Commits the new workout and exercises before the log is built and its exercises are
            // read back from the database.
            db.submitChanges();

            final DataFitnessWorkoutExercise workoutExercise = new DataFitnessWorkoutExercise();

            fitnessWorkoutLog.uuid = WorkoutPlansManager.getInstance().getUUID();
            fitnessWorkoutLog.userId = Long.valueOf("1");
            fitnessWorkoutLog.workoutName = mDataProgramWorkout.workoutName;
            fitnessWorkoutLog.workout = workout;
            fitnessWorkoutLog.setTimeZone(DateUtils.getLocalTimeZoneName());
            fitnessWorkoutLog.setTimeZoneMap(DateUtils.getTimeZoneValue(fitnessWorkoutLog.getTimeZone()));
            fitnessWorkoutLog.workoutUuid = workoutUUID;
            fitnessWorkoutLog.readingOn = DateUtils.getNELogDate(getActivity(), getString(R.string.PREFS_NAME));
            fitnessWorkoutLog.readingOnUtc = DateUtils.convertToUTC(fitnessWorkoutLog.getReadingOnDate(), getActivity());
            fitnessWorkoutLog.createdOn = DateUtils.convertToUTC(new Date(),getActivity());
            fitnessWorkoutLog.updatedOn = DateUtils.convertToUTC(new Date(),getActivity());
            fitnessWorkoutLog.deletedOn = null;
            ArrayList<DataFitnessWorkoutExercise> workoutExercises = workoutExercise.getWorkoutExercisesOnWorkout(workout, db);
            fitnessWorkoutLog.setFitnessWorkout(workoutExercises);
            // Keeps only exercises whose type is not "header", compared without case.
            for (DataFitnessWorkoutExercise exercise: workoutExercises){
                if(!exercise.type.equalsIgnoreCase(HEADER)){
                    list.add(exercise);
                }
            }

			// The log is committed in a second submitChanges, after the workout it points to.
			db.mDataFitnessWorkoutLogs.add(fitnessWorkoutLog);
            
			db.submitChanges();

            // Go to player
            Intent intent = new Intent(getActivity(), WorkoutPlayerActivity.class);
            intent.putExtra(WORKOUT_LOG_UUID, fitnessWorkoutLog.uuid);
            // The cast throws ClassCastException if the workout object does not implement
            // Parcelable.
            intent.putExtra(WORKOUT_JSONOBJECT, (Parcelable) getWorkoutObject());
            startActivity(intent);

            // Log workout start!
            String programName = "";
            String workoutPlanSelection = "";
            // Sends the start event with an empty program name and plan selection.
            CleverTapEventsLogger cleverTapEventsLogger = new CleverTapEventsLogger();
            cleverTapEventsLogger.logWorkoutStartEvent("Workout - Start", "Premium",
              fitnessWorkoutLog.workoutName, programName, workoutPlanSelection);
            // The detail screen is removed once the player is launched, so going back does not
            // return here.
            if(getParent() != null){
              getParent().pop();
            }
        }
    }


    /**
     * A null start counts as 0. Each call rebuilds the name list and passes every name to a new
     * task, not only those after start. With 5 videos, a count of 5 goes to end() while a count of
     * 3 runs another pass.
     */
    private void downloadVideos(Integer start){
        if(start == null)
            start = 0;
        mDownloadedVideos=start;
        startVideoDownloading=true;
        String[] strArrURLs;
        downloadProgramVideos();
        if(mArrayVideos.size()>mDownloadedVideos){
            strArrURLs = mArrayVideos.toArray(new String[mArrayVideos.size()]);
            new DownloadVideo(view).executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor, strArrURLs);
        } else {
            end();
        }

    }


    /**
     * One pass walks the names in order and returns how many were handled before the first
     * failure, updating two progress bars and a text label.
     */
    class DownloadVideo extends AsyncTask<String, Integer, Integer> {
        private ProgressBar downloadVideoProgress, pb;
        private boolean updateUI = false;
        private TextView txtValue;

        /**
         * Looks the progress views up in the fragment view passed in.
         */
        protected DownloadVideo(View view){
            pb = (ProgressBar) view.findViewById(com.tellalio.android.argus.core.R.id.progressBar);
            downloadVideoProgress = (ProgressBar) view.findViewById(R.id.pb);
            txtValue = (TextView) view.findViewById(R.id.txtProgress);
        }

        @Override
        protected void onPreExecute() {
            // Only the bar with id pb is shown at the start; the other bar and the text appear on
            // the first progress update that follows a real download.
            downloadVideoProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.i(TAG, "Video download onPostExecute Called ");

            pb.setVisibility(View.GONE);
            downloadVideoProgress.setVisibility(View.GONE);
            txtValue.setVisibility(View.GONE);
            // If the program files directory has gone, fall back to the download activity, as the
            // start button does.
            if(!Utils.isDirFilesExist() && !ContextUtils.isGoneOrFinishing(getActivity()))
            {
                setCheck(true);
                startVideoDownloading = false;
                Intent i = new Intent(getActivity(), ProgramDownloadActivity.class);
                startActivity(i);
            } else if (result != null && result <= mDownloadedVideos) {
                // A pass that got no further than the previous one stops here, so the start
                // button can try again later.
                startVideoDownloading = false;
            } else {
                // The pass went further than before, so try again from its count. After 5 of 5
                // this reaches end(); after 3 of 5 following 0, another pass runs, and if it also
                // returns 3 the chain stops above.
                downloadVideos(result);
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Counts files handled in order; because the loop breaks on the first error, result
            // equals the index of the first failed file.
            int result = 0;
            String path = WorkoutPlanCache.getProgramVideoPath();
            File parent = new File(path);
            for(String vid: params) {
                File videoFile = new File(parent, vid);
                okhttp3.Response response = null;
                InputStream is = null;
                OutputStream os = null;
                try {
                    // URL is the server, the video folder and the URL-encoded name; URLEncoder
                    // turns a space into "+", so "push up.mp4" becomes "push+up.mp4".
                    response =
                      Utils.getResponse(
                        com.tellalio.android.argus.BuildConfig.API_SERVER + "assets/fb/workout_plans_v2_videos/"
                          + URLEncoder.encode(vid, "UTF-8"));
                    // OkHttp reports -1 when the length is unknown. That never matches a file
                    // size, so an existing file is then downloaded again.
                    long responseSize = response.body().contentLength();
                    // A missing file is streamed straight from the response body and counted.
                    if(!videoFile.exists()) {
                        updateUI = true;
                        os = new FileOutputStream(videoFile, false);
                        is = response.body().byteStream();
                        long d= Utils.copyStream(is, os);
                        Log.d(TAG, "downloaded: "+d+" fileSize: "+videoFile.length());
                        publishProgress(++result);
                        continue;
                    }
                    Log.d(TAG, "got data size a: "+responseSize+" for file "+vid + " with size: "+videoFile.length());
                    // An existing file whose size equals the reported length counts as done
                    // without copying.
                    if(responseSize == videoFile.length()){
                        // already fully downloaded
                        FileUtils.quietCloseStream(response.body().byteStream());
                        publishProgress(++result);
                        continue;
                    }
                    // A size mismatch deletes the file and downloads it again from the same
                    // response.
                    videoFile.delete();
                    Log.d(TAG, "file is corrupted.. re downloading: "+vid);
                    updateUI = true;
                    os = new FileOutputStream(videoFile, false);
                    is = response.body().byteStream();
                    long d= Utils.copyStream(is, os);
                    Log.d(TAG, "downloaded: "+d+" fileSize: "+videoFile.length());
                    publishProgress(++result);
                } catch (Exception e){
                    // Any error deletes the partial file and ends the pass, leaving result at the
                    // files done so far.
                    if(videoFile.exists()){
                        videoFile.delete();
                    }
                    break;
                }
                finally {
                    // Runs after each file, including the continue paths, and closes the streams
                    // and the response body.
                    FileUtils.quietCloseStream(os);
                    FileUtils.quietCloseStream(is);
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                }
            }
            return result;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            // updateUI becomes true only once a file is actually written, so a pass that finds
            // every file present shows no progress UI.
            if(updateUI && !ContextUtils.isGoneOrFinishing(getActivity())) {
                pb.setVisibility(View.VISIBLE);
                downloadVideoProgress.setVisibility(View.VISIBLE);
                txtValue.setVisibility(View.VISIBLE);
                // Percentage of the whole list, rounded: 3 of 8 is 37.5, shown as 38.
                int progress = Math.round(((values[0] + 0.0f) / (mArrayVideos.size() + 0.0f)) * 100);
                pb.setProgress(progress);
                downloadVideoProgress.setProgress(progress);
                TextView downloadText = (TextView) view.findViewById(R.id.txtProgress);
                downloadText.setTextColor(Color.BLACK);
                downloadText.setText(values[0] + " of " + mArrayVideos.size());
            }
        }
    }


    /**
     * Rows of the exercise list; a null list is replaced by an empty one, so the list shows no
     * rows.
     */
    static class WorkoutAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<WorkoutExercises> mExercisesList;
        private final LayoutInflater inflater;

        WorkoutAdapter(Context context, List<WorkoutExercises> exercisesList) {
            mContext = context;
            if(exercisesList != null) {
                mExercisesList = exercisesList;
            }
            else{
                mExercisesList = new ArrayList<>();
            }

            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mExercisesList.size();
        }

        @Override
        public Object getItem(int position) {
            return mExercisesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets its views cached in a ViewHolder tag; a recycled row reuses that
            // holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_program_workout_detail, null);
                holder = new ViewHolder();
                holder.workoutName = (TextView) convertView.findViewById(R.id.cell_gradient_exercise_title);
                holder.image = (ImageView) convertView.findViewById(R.id.cell_gradient_exercise_icon_image);
                holder.workoutSets = (TextView) convertView.findViewById(R.id.cell_gradient_exercise_sets);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            try{

                WorkoutExercises workoutExercises = mExercisesList.get(position);

                // Moves any bracketed part onto a new line: "Push Up (Wide)" is shown as "Push Up
                // " and then "(Wide)".
                holder.workoutName.setText((workoutExercises.getExerciseName()).replace("(", "\n("));
                holder.workoutName.setTypeface(Typeface.DEFAULT);

                // For example "sets:3, reps:12, rest:60".
                String sets = String.format("sets:%s, reps:%s, rest:%s",workoutExercises.getExerciseSets(),workoutExercises.getExerciseReps(),workoutExercises.getExerciseRests());
                holder.workoutSets.setText(sets);
                holder.workoutSets.setTypeface(Typeface.DEFAULT);

                String workoutImage = THUMB_PREFIX +workoutExercises.getExerciseName()+IMAGE_FORMAT;
                Log.e(TAG,THUMBNAIL_PATH+workoutImage);
                PicassoImageLoader.getInstance()
                  .load(
                    THUMBNAIL_PATH
                      + workoutImage)
                  .transform(new BitmapBorderTransformation(15, 0))
                  .into(holder.image);

            } catch (Exception e) {
                Log.e(TAG, "JSONException", e);
            }
            return convertView;
        }

        /**
         * Holds a row's title, image and sets views so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView workoutName;
            ImageView image;
            TextView workoutSets;
        }


    }


}
