/*
 * Screen for free-play workout plans: a swipeable pager of programs above a list of workouts that
 * can be re-sorted by duration, calories or name. onCreateView builds the views and passes the
 * fragment as handler to ProgramEngine, whose results arrive through setWorkoutList and
 * onFetchDataProgramWorkoutDetails. onResume either pushes the subscription screen or fetches
 * programs over the API. Any program images missing from the cache are downloaded by
 * DownloadExerciseImages before refreshPager installs the pager adapter and a Timer that
 * auto-scrolls it. dataProgramList is shared by the pager adapter and the timer, and
 * mProgressDialog by getDialog, clearDialog and the download task.
 */
package com.tellalio.android.argus.workoutplan;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanProgramsRequest;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.picasso.TellalioDownloader;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.workoutplan.common.LazyImageLoadAdapter;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.tellalio.android.argus.workoutplan.globals.IDataProgramWorkoutsHandler;
import com.tellalio.android.argus.workoutplan.globals.ProgramEngine;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlanCache;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansUIManager;
import com.tellalio.android.argus.workoutplan.utils.ProgramImageHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Free plan screen: shows a pager of the available programs and a sortable list of workouts.
 */

public class PlanFreePlanFragment extends BaseFragment implements IDataProgramWorkoutsHandler {
	private static final String LOG_TAG = PlanFreePlanFragment.class.getSimpleName();

	public static final String TAG = PlanFreePlanFragment.class.getSimpleName();
	/**
	 * Set false in onCreateView and onResume and true in onPause; its current value is forwarded
	 * to ProgramEngine when workouts are fetched.
	 */
	private boolean isPaused;
	private View view;
	private LazyImageLoadAdapter mAdapter;
	private ListView mSubscribedListView;
	private ViewPager mViewPager;
	private ProgressDialog mProgressDialog;
	/**
	 * Period of the pager auto-scroll in milliseconds; the first step runs at once (delay 0), then
	 * one every 5 seconds.
	 */
	private static final long TIMER_DELAY = 5000;
	/**
	 * Index the auto-scroll timer requests next; it is resynced from mFocusedPage whenever the
	 * user's scroll state changes, so auto-scrolling resumes from the page the user left.
	 */
	private int mPageCount;
	private RadioGroup mLinearLayout;
	private RadioButton mDurationRB;
	private RadioButton mCaloriesRB;
	private RadioButton mNameRB;
	private Timer mTimer;
	/**
	 * Auto-scroll direction; flipped when mPageCount goes below 0 or past the program count.
	 */
	private boolean mForward = true;
	private int mFocusedPage;
	/**
	 * Rebuilt on every successful programs response and null before the first one; it backs
	 * ProgramImageAdapter and bounds the timer.
	 */
	private ArrayList<DataProgram> dataProgramList;
	private ArrayList<DataProgramWorkout> workoutList;
	/**
	 * Programs whose cached image file is missing, handed as a batch to DownloadExerciseImages.
	 */
	private ArrayList<ExercisePackage> mExercisePackagesQueue;

	/**
	 * Mode string passed to every LazyImageLoadAdapter this fragment creates.
	 */
	private static final String SUB = "sub";
	private String mTitle;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param title , Title of the header.
	 * @return A new instance of fragment PlanFreePlanFragment.
	 */

	public static PlanFreePlanFragment newInstance(String title) {
		PlanFreePlanFragment fragment = new PlanFreePlanFragment();
		fragment.setValue(title);
		return fragment;
	}

	public PlanFreePlanFragment(){
		setHasOptionsMenu(true);
	}

	/**
	 * Title Getter
	 * @return String
	 */
	public String getValue() {
		return mTitle;
	}

	/**
	 * Title Setter
	 * @param param String
	 */

	public void setValue(String param) {
		mTitle = param;
	}

	/**
	 * On create
	 *
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_subs_plan_overview, null);
		// Settings button opens the program settings
		final RelativeLayout settingsButton = (RelativeLayout) view.findViewById(R.id.fragment_wp_settings);
		// Pushes the settings screen through the shared UI manager.
		settingsButton.setOnClickListener((v ) -> {
			ProgramSettingsFragment programSettingsFragment = new ProgramSettingsFragment();
			WorkoutPlansUIManager.getInstance().presentOrPushFragment(programSettingsFragment, true, getActivity());
		});
		isPaused = false;
		initBackArrow();
		mSubscribedListView = (ListView) view.findViewById(R.id.list);
		TextView textViewTitle = (TextView) view.findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_text_view_title);
		textViewTitle.setText(mTitle);
		mLinearLayout = (RadioGroup) view.findViewById(R.id.selectionLayout);
		mDurationRB = (RadioButton) view.findViewById(R.id.radioGroupButton0);
		mCaloriesRB = (RadioButton) view.findViewById(R.id.radioGroupButton1);
		mNameRB = (RadioButton) view.findViewById(R.id.radioGroupButton3);
		// Re-sorts workoutList in place for whichever button is now checked and rebuilds the
		// adapter; nothing happens while the list is still null, before the first workout result.
		mLinearLayout.setOnCheckedChangeListener((radioGroup, checkedId) -> {
			if (mDurationRB.isChecked()){
				if (workoutList != null) {
					// Uses the natural ordering of workoutDuration.
					Collections.sort(workoutList, (first, second) -> first.workoutDuration.compareTo(second.workoutDuration));
					for (DataProgramWorkout workout:workoutList) {
						Log.v(workout.workoutDuration+"");
					}
					refreshAdapter();
				}
			} else if(mCaloriesRB.isChecked()){
				if (workoutList != null) {
					Collections.sort(workoutList, (first, second) -> {
						// Values are boxed through Integer.valueOf and compared as integers, so 90
						// sorts before 120.
						Integer caloriesFirst = Integer.valueOf(first.calories);
						Integer caloriesSecond = Integer.valueOf(second.calories);
						return caloriesFirst.compareTo(caloriesSecond);
					});
					for (DataProgramWorkout workout:workoutList) {
						Log.v(workout.calories+"");
					}
					refreshAdapter();
				}
			}else if(mNameRB.isChecked()){
				if (workoutList != null) {
					Collections.sort(workoutList, (first, second) -> first.workoutName.compareTo(second.workoutName));
					for (DataProgramWorkout workout:workoutList) {
						Log.v(workout.workoutName+"");
					}
					refreshAdapter();
				}
			}
		});
		mViewPager = (ViewPager) view.findViewById(com.tellalio.android.caloriesbuddy.R.id.viewpager);
		// Requested before any adapter is set; refreshPager installs the adapter later.
		mViewPager.setCurrentItem(0);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Remembers the page the user settled on.
				mFocusedPage = position;
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				// On each scroll-state change the pager is pinned to the last selected page and
				// the timer counter follows it.
				mViewPager.setCurrentItem(mFocusedPage);
				mPageCount = mFocusedPage;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});

		// Passes this fragment as the handler that receives the workout list.
		ProgramEngine.getInstance().fetchDataProgramWorkouts(this, getActivity(), isPaused);

		return view;
	}

	/**
	 * On Pause
	 *
	 */
	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}

	/**
	 * Get Context
	 *
	 */
	@Override
	public Context getContext() {
		return getActivity();
	}

	/**
	 * Get Dialog
	 *
	 */
	@Override
	public ProgressDialog getDialog() {
		// Created lazily and only while an activity exists; returns null otherwise.
		if (mProgressDialog == null && getActivity() != null) {
			mProgressDialog = new ProgressDialog(getActivity());
		}
		return mProgressDialog;
	}

	/**
	 * Clear Dialog
	 *
	 */
	@Override
	public void clearDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The reference is dropped even when not showing, so the next getDialog or download task
		// builds a fresh dialog.
		mProgressDialog = null;
	}

	/**
	 * Set Workout List
	 *
	 */
	@Override
	public void setWorkoutList(ArrayList<DataProgramWorkout> items) {
		// A non-null list is kept by reference, so the sort listener later reorders the caller's
		// list too.
		if (items != null){
			workoutList = items;
		} else if (workoutList != null){
			workoutList.clear();
		} else {
			workoutList = new ArrayList<>();
		}
		refreshAdapter();
	}

	/**
	 * On Resume
	 * @see BaseFragment#onResume()
	 *  <p/>
	 *  <p/>
	 *  onResume() function here will decide what has to be shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		if (getActivity() == null) {
			return;
		}
		// Outside free-play mode the subscription screen is pushed after 500 ms; in free-play mode
		// programs are fetched only while online, and offline nothing is loaded.
		if (!WorkoutPlansPreferences.getInstance().isFreePlayMode()) {
			if (ContextUtils.isAttachedToNotFinishing(this) && getActivity() != null) {
				new Handler().postDelayed(() -> {
					PlanSubscriptionFragment subsPlanNowFragment = new PlanSubscriptionFragment();
					WorkoutPlansUIManager.getInstance().presentOrPushFragment(subsPlanNowFragment, false, getActivity());
				}, 500);
			}
		} else if (InternetReachabilityManager.isOnline()){
			getPrograms();
		}
	}

	/**
	 * Initializes the back arrow to take one to the previous screen.
	 * The arrow is drawn as an icon font glyph.
	 */
	private void initBackArrow() {
		CenteredCustomFontView back_arrow = (CenteredCustomFontView) view.findViewById(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow);
		// The arrow is an icon-font glyph looked up by the key "arrow_left"; tapping it finishes
		// the hosting activity.
		back_arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
		back_arrow.setOnClickListener((v )-> getActivity().finish());
	}

	/**
	 * Fetches the programs and downloads the program images that are not cached yet.
	 */
	private void getPrograms() {
		API.getInstance().asyncCallRequest(new WorkoutPlanProgramsRequest(), new API.OnAPIAsyncResponse<List<DataProgram>>() {
			@Override
			public void onAPIRequestSuccess(APIRequest<List<DataProgram>> request, List<DataProgram> programs) {
				Log.v(LOG_TAG, "onAPIRequestSuccess - WorkoutPlanProgramsRequest: " + programs.toString());
				// Fresh lists on each response, so repeated onResume calls don't duplicate
				// programs in the pager.
				dataProgramList = new ArrayList<>();
				mExercisePackagesQueue = new ArrayList<>();
				try {
					// The callback can arrive after the fragment has left; stop before using the
					// activity.
					if (!ContextUtils.isAttachedToNotFinishing(PlanFreePlanFragment.this) || getActivity() == null) {
						return;
					}
					for (int i = 0; i < programs.size(); i++) {
						DataProgram program = programs.get(i);
						dataProgramList.add(program);

						// Only programs that have an image and no cached file yet are queued for
						// download.
						if (program.programImage != null && getActivity() != null) {
							String fileName = ProgramImageHandler.getProgramFileName(program);
							File file = WorkoutPlanCache.loadFromCache(fileName, getActivity());
							if (!file.exists()) {
								String url = ProgramImageHandler.createProgramPhotoUrl(program);
								addToDownloadQueue(fileName, url);
							}
						}
					}

					// When downloads are queued, the pager is refreshed only after they finish (in
					// onPostExecute); offline, a toast is shown and the pager is not refreshed.
					if (mExercisePackagesQueue.size() > 0) {
						if (InternetReachabilityManager.isOnline() && ContextUtils.isAttachedToNotFinishing(PlanFreePlanFragment.this)) {
							// start downloading files
							DownloadExerciseImages downloadExerciseImages = new DownloadExerciseImages();
							downloadExerciseImages.executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor, mExercisePackagesQueue);
						} else {
							ToastUtils.makeInfoToast(getActivity(),
									getString(R.string.internet_required), Toast.LENGTH_LONG).show();
						}
					} else {
						refreshPager();
					}
				} catch (Exception ex) {
					Log.e(LOG_TAG, "Exception in downloading FreePlan programs", ex);
				}
			}

			@Override
			public void onAPIRequestFailure(APIRequest<List<DataProgram>> request, APIException exception) {
				Log.e(LOG_TAG, "onAPIRequestFailure - WorkoutPlanProgramsRequest : Exception in getPrograms: ", exception);
			}
		});
	}

	private void refreshPager() {
		if (ContextUtils.isAttachedToNotFinishing(this)) {
			// A new adapter is built on each call so the pager picks up the current
			// dataProgramList.
			ProgramImageAdapter mProgramImageAdapter = new ProgramImageAdapter(getChildFragmentManager());
			mViewPager.setAdapter(mProgramImageAdapter);
			// Only one auto-scroll timer at a time
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread; the task cancels itself once the fragment has no
					// activity.
					if (getActivity() == null) {
						cancel();
						return;
					}
					// With three programs, successive ticks request pages 0,1,2,3, then
					// 4,3,2,1,0,-1, then forward again; ViewPager clamps out-of-range requests to
					// the first or last page, so the end pages stay on screen for extra ticks.
					if (mPageCount < 0) {
						mForward = true;
					}
					if (mPageCount > dataProgramList.size()) {
						mForward = false;
					}
					// Posts only while the pager is attached to a window; the counter itself is
					// changed on the UI thread inside the posted action.
					if (mViewPager != null && mViewPager.getWindowToken() != null) {
						mViewPager.post(() -> mViewPager.setCurrentItem(mForward ? mPageCount++ : mPageCount--, true));
					}

				}
			}, 0, TIMER_DELAY);
		}
	}

	private void addToDownloadQueue(String fileName, String url) {
		mExercisePackagesQueue.add(new ExercisePackage(fileName, url));
	}

	/**
	 * On destroy
	 *
	 */
	@Override
	public void onDestroy() {
		// Detaches the list adapter and stops the timer before the fragment is torn down.
		if (mSubscribedListView != null){
			mSubscribedListView.setAdapter(null);
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Refresh adapter and the task of updating the adapter with workout information.
	 */
	private void refreshAdapter() {
		// A new adapter is built on every call; tapping a workout asks ProgramEngine for its
		// details, which come back through onFetchDataProgramWorkoutDetails.
		mAdapter = new LazyImageLoadAdapter(getActivity(), workoutList, SUB);
		mAdapter.setAdpaterListerner((position, workout) -> {
			ProgramEngine.getInstance().fetchDataProgramWorkoutDetail(this, workout);
		});
		if (mSubscribedListView != null){
			mSubscribedListView.setAdapter(mAdapter);
		}

		// The sort buttons appear once a workout list has been set.
		mLinearLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFetchDataProgramWorkoutDetails(DataProgramWorkout workoutDetail) {
		WorkoutDetailFragment workoutDetailFragment = new WorkoutDetailFragment();
		workoutDetailFragment.setWorkoutJsonObject(workoutDetail);
		// Recorded as the current workout in the UI manager before the detail screen is pushed.
		WorkoutPlansUIManager.getInstance().setCurrentWorkout(workoutDetail);
		WorkoutPlansUIManager.getInstance().presentOrPushFragment(workoutDetailFragment, true, getActivity());
	}

	// ----------------------------------------------------------------------------------------

	private class ExercisePackage {
		public String fileName;
		public String url;

		public ExercisePackage(String fileName, String url) {
			this.fileName = fileName;
			this.url = url;
		}
	}

	/**
	 * Async task to download exercise images
	 */
	private class DownloadExerciseImages extends AsyncTask<ArrayList<ExercisePackage>, Integer, ArrayList<ExercisePackage>> {

		int total = 0;
		private final String path;
		private final Picasso picasso;

		public DownloadExerciseImages() {
			// Each task builds its own Picasso instance with the custom downloader and shuts it
			// down at the end of doInBackground.
			this.path = getString(R.string.programs_images_path);
			Picasso.Builder builder = new Picasso.Builder(getActivity());
			builder.downloader(new TellalioDownloader(getActivity()));
			this.picasso = builder.build();
		}

		@Override
		protected ArrayList<ExercisePackage> doInBackground(ArrayList<ExercisePackage>... arg0) {
			// Only the first list argument is processed.
			ArrayList<ExercisePackage> packages = arg0[0];
			total = packages.size();
			int i = 0;
			for (ExercisePackage packadge : packages) {
				i++;
				try {
					android.util.Log.e(LOG_TAG, "Loading item!" + packadge.url);
					// The get() call blocks, which is acceptable on the background thread; a
					// failed image is logged and the loop continues with the next one.
					Bitmap bitmap = picasso.load(packadge.url).get();
					if (bitmap != null) {
						WorkoutPlanCache.saveToCache(bitmap, FileUtils.getCachePath(packadge.fileName, path));
					}
				} catch (IOException e) {
					Log.w(LOG_TAG, "Exception while load image: ", e);
				}
				// Progress as a percentage of items processed: the 2nd of 4 packages publishes 50.
				this.publishProgress((int) (((float) i / packages.size()) * 100));
			}
			picasso.shutdown();
			return packages;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!ContextUtils.isAttachedToNotFinishing(PlanFreePlanFragment.this)) {
				return;
			}
			// Shows a non-cancelable loading dialog unless one already exists from getDialog.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(getActivity());
				mProgressDialog.setMessage(getString(R.string.loading));
				mProgressDialog.show();
				mProgressDialog.setCancelable(false);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			clearDialog();
		}

		@Override
		protected void onPostExecute(ArrayList<ExercisePackage> result) {
			// If the fragment has left, only the dialog is dismissed and the pager is not
			// refreshed.
			if (!ContextUtils.isAttachedToNotFinishing(PlanFreePlanFragment.this)) {
				clearDialog();
				return;
			}
			try {
				clearDialog();
				refreshPager();
			} catch (IllegalStateException e) {
				Log.e(LOG_TAG, "IllegalStateException inside onPostExecute:  ", e);
			}
		}
	}

	// ----------------------------------------------------------------------------------------

	/**
	 * Pager adapter with one page per program.
	 */
	private class ProgramImageAdapter extends FragmentPagerAdapter {

		public ProgramImageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// One page per program; the position is passed along as the page number.
			return PlanLoadPagerFragment.newInstance(position, dataProgramList.get(position));
		}

		@Override
		public int getCount() {
			// Read live from dataProgramList, which getPrograms replaces on each response.
			return dataProgramList.size();
		}
	}
}
