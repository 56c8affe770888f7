/*
 * Single pager page for one program, created by PlanFreePlanFragment's pager adapter through
 * newInstance, which stores the page index in the arguments and keeps the program in a field.
 * onCreateView loads three bundled exercise frames with a border transformation, then, if a
 * program was set, loads that program's cached image into the main view. Tapping the main image
 * opens the recommendation activity and writes two log entries.
 */
package com.tellalio.android.argus.workoutplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.utils.picasso.BitmapBorderTransformation;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.ImageViewTarget;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgram;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlanCache;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.tellalio.android.argus.workoutplan.utils.ProgramImageHandler;

/**
 * Pager page showing a program's image next to sample exercise frames.
 */
public class PlanLoadPagerFragment extends BaseFragment {

	private static final String TAG = PlanLoadPagerFragment.class.getSimpleName();
	private static final String NUM = "num";
	private DataProgram mDataProgram;
	private ImageViewTarget mKneesImageViewTarget;
	private ImageViewTarget mPushupImageViewTarget;
	private ImageViewTarget mSquatImageViewTarget;
	private ImageViewTarget mMainImageViewTarget;
	/**
	 * Picasso URIs that read frames packaged in the app's assets, so they load without network
	 * access.
	 */
	private static final String ASSETS_FILEPATH_HIGHT_KNEE = "file:///android_asset/video_frames/girl-Bodyweight High Knees - Loop_0.jpg";
	private static final String ASSETS_FILEPATH_BODYWEIGHT_PUSHUPS = "file:///android_asset/video_frames/boy-Bodyweight Pushup (Floor_Regular Grip_Crossed Leg_Left) - Loop_0.jpg";
	private static final String ASSETS_FILEPATH_BODYWEIGHT_SQUAT = "file:///android_asset/video_frames/girl-Bodyweight Squat (Cossack_Left) - Loop_0.jpg";

	public void setValue(DataProgram param) {
		mDataProgram = param;
	}

	public DataProgram getValue() {
		return mDataProgram;
	}

	public static PlanLoadPagerFragment newInstance(int num, DataProgram dataProgram) {
		PlanLoadPagerFragment fragment = new PlanLoadPagerFragment();
		Bundle args = new Bundle();
		args.putInt(NUM, num);
		fragment.setArguments(args);
		// The program is held only in a field, not in the arguments bundle.
		fragment.setValue(dataProgram);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.cell_plan_overview, container, false);
		ImageView imgGirl1 = (ImageView) rootView.findViewById(R.id.imgGirl1);
		mKneesImageViewTarget = new ImageViewTarget(imgGirl1);
		PicassoImageLoader.getInstance().load(ASSETS_FILEPATH_HIGHT_KNEE).transform(new BitmapBorderTransformation(15, 0)).into(mKneesImageViewTarget);
		ImageView imgBoy = (ImageView) rootView.findViewById(R.id.imgBoy);
		mPushupImageViewTarget = new ImageViewTarget(imgBoy);
		PicassoImageLoader.getInstance().load(ASSETS_FILEPATH_BODYWEIGHT_PUSHUPS).transform(new BitmapBorderTransformation(15, 0)).into(mPushupImageViewTarget);
		ImageView imgGirl2 = (ImageView) rootView.findViewById(R.id.imgGirl2);
		mSquatImageViewTarget = new ImageViewTarget(imgGirl2);
		PicassoImageLoader.getInstance().load(ASSETS_FILEPATH_BODYWEIGHT_SQUAT).transform(new BitmapBorderTransformation(15, 0)).into(mSquatImageViewTarget);
		final DataProgram dataprogram = getValue();
		ImageView mainImg = (ImageView) rootView.findViewById(R.id.mainImg);
		// Without a program the main image stays empty and has no click handler.
		if (dataprogram != null) {
			mMainImageViewTarget = new ImageViewTarget(mainImg);

			// Loads from the cache file path whether or not the download has finished;
			// PlanFreePlanFragment rebuilds the pager after downloads complete.
			PicassoImageLoader.getInstance().load(WorkoutPlanCache.loadFromCache(
					ProgramImageHandler.getProgramFileName(dataprogram), getActivity())).into(mMainImageViewTarget);

			mainImg.setOnClickListener(new View.OnClickListener() {

				// Opens the recommendations screen and logs the pressed program.
				private static final String TAB_PRESSED = "Plan Tab Program Pressed";

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PlanRecommendationActivity.class);
					startActivity(intent);
					// Logs the fixed tap message, then the program name formatted as
					// "Program:(name)".
					WorkoutPlansManager.getInstance().addToLog(TAB_PRESSED, true);
					WorkoutPlansManager.getInstance().addToLog(String.format("Program:(%s)", dataprogram.programName), false);
				}

			});
		}
		return rootView;
	}
}
