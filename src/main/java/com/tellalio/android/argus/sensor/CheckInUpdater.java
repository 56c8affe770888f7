package com.tellalio.android.argus.sensor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.matlab.MotionProcessorLocation;
import com.tellalio.matlab.MotionProcessorStepCounterDetail;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class CheckInUpdater {
	
	private static final String LOG_TAG = "CheckInUpdater";
	private static final long BROADCAST_THRESHOLD_IN_MILLISECONDS = 500;
	private static final long SYNC_THRESHOLD_IN_MILLISECONDS = 5 * 1000;
	private final LinkedList<Number[]> mProfilePath = new LinkedList<Number[]>();
	private final LinkedList<Number[]> mProfileStepsPerMinute = new LinkedList<Number[]>();
	private final LinkedList<Number[]> mProfileSpeed = new LinkedList<Number[]>();
	private final LinkedList<Number[]> mProfileCumulativeDistance = new LinkedList<Number[]>();
	private LinkedList<Long> mPauses = new LinkedList<Long>();
	
	private Context mApplicationContext;
	private SharedPreferences mRestoreSharedPreferences;
	
	private int mCheckInVersion;
	private CheckIn mCheckIn;
	private UserProfile mUserProfile;
	private double mAverageCadence;
	private double mAverageSpeed;
	private double mMaxSpeed;
	private double mMaxCadence;
	private int mStepsOffset;
	private float mElevationGainOffset;
	private long mLastSyncTimestamp;
	private long mStartTime;
	private float mDistanceOffset;
	private long mLastBroadcastTimestamp;
	private CheckInCaloriesStatisticsCalculator mCaloriesStatisticsCalculator;
	private boolean logMovement = true;

	private boolean mIncludeStepCounter;
	private boolean mIncludeGPS;
	
	/**
	 * Computes the time if both parameters are not <code>null</code>: <code>forwardRelative - backwardRelative</code>.
	 * 
	 * @param backwardRelative
	 *            The backward relative time. May be <code>null</code> in which case <code>null</code> is returned.
	 * @param forwardRelative
	 *            The forward relative time. May be <code>null</code> in which case <code>null</code> is returned.
	 * @return The time lapsed between the two relative timestamps. <code>null</code> if one of the parameters is
	 *         <code>null</code>.
	 */
	private final static Long timeRelativeToTime(final Long backwardRelative, final Long forwardRelative) {
		if (backwardRelative != null && forwardRelative != null) {
			return forwardRelative - backwardRelative;
		} else {
			// This value cannot be computed
			return null;
		}
	}
	
	public CheckInUpdater(final Context applicationContext, final SharedPreferences cachedCheckInStorage) {
		super();
		
		this.mApplicationContext = applicationContext;
		this.mRestoreSharedPreferences = cachedCheckInStorage;
	}

	public void setCaloriesStatisticsCalculator(final CheckInCaloriesStatisticsCalculator calculator) {
		this.mCaloriesStatisticsCalculator = calculator;
	}
	
	/**
	 * Nested lists are converted element by element; a non-Number element throws, and that node is
	 * skipped and logged. Number[] nodes are added as they are.
	 */
	private static void addElementsFromCheckInToList(final CheckIn checkIn, final String key, final List<Number[]> output) {
		if (checkIn.containsProperty(key)) {
			final List<?> originalList = checkIn.getPropertyAsList(key);
			if (originalList != null && !originalList.isEmpty()) {
				for (final Object originalNode : originalList) {
					if (originalNode instanceof List<?>) {
						try {
							final int size = ((List<?>) originalNode).size();
							final Number[] convertedNode = new Number[size];
							for (int i = 0; i < size; ++i) {
								convertedNode[i] = (Number) ((List<?>) originalNode).get(i);
							}
							output.add(convertedNode);
						} catch (Throwable t) {
							Log.e(LOG_TAG, "Could not extract numbers from original list!", t);
						}
					} else if (originalNode instanceof Number[]) {
						output.add((Number[]) originalNode);
					} else {
						Log.e(LOG_TAG, "Could not extract numbers from original list! Unhandled input object of class \"" + originalNode.getClass() + "\"!");
					}
				}
			}
		}
	}
	
	/**
	 * Sets the check-in that will be updated.<br>
	 * Passing <code>null</code> will result in a call to {@link #finalizeCheckInIfNeeded()} and then the updates won't
	 * be logged anymore.
	 * 
	 * @param checkIn
	 *            The target check in that will be updated. {@link CheckIn#getLive()} must return <code>true</code> for
	 *            the check-in to be updated.
	 * @param userProfile
	 *            The {@link UserProfile} that will be used to calculate the burned calories. Note that calories will
	 *            only be logged if a valid {@link CheckInCaloriesStatisticsCalculator} has been set via
	 *            {@link #setCaloriesStatisticsCalculator(com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator)}
	 *            .
	 * @param logGPS
	 *            Whether the GPS path should be logged.
	 * @param logSteps
	 *            Whether the step counter data should be logged.
	 */
	public synchronized void setCheckIn(final CheckIn checkIn, final UserProfile userProfile, final boolean logGPS, final boolean logSteps) {
		// Finalizing first clears the profile lists and pauses, so the previous check-in's data is
		// gone before this one's stored profiles are loaded into them.
		this.finalizeCheckInIfNeeded();

		this.mCheckIn = checkIn;
		this.mIncludeGPS = logGPS;
		this.mIncludeStepCounter = logSteps;
		this.mUserProfile = userProfile;

		if (this.mCheckIn != null) {
			Log.v(LOG_TAG, "New checking with remote id \"" + this.mCheckIn.getRemoteId() + "\" set for updates!");
			// Must be live before any motion data arrives; onNewMotionProcessorData ignores
			// check-ins whose live flag is not true.
			this.mCheckIn.setLive(true);
			this.mCheckInVersion = mCheckIn.getVersion();

			// Start
			{
				final Long originalStart = this.mCheckIn.getStart();

				if (originalStart != null) {
					this.mStartTime = originalStart;
				} else {
					this.mStartTime = System.currentTimeMillis();
					this.mCheckIn.setStart(mStartTime);
				}
			}

			// Duration
			{
				if (this.mCheckIn.getDuration() == null) {
					this.mCheckIn.setDuration(0.0);
					this.mCheckIn.setActiveDuration(0.0);
				}
			}

			// End
			{
				if (this.mCheckIn.getEnd() == null) {
					// Defaulting end to start makes an immediate pause() record offset 0 instead
					// of nothing.
					this.mCheckIn.setEnd(this.mStartTime);
				}
			}

			// Profiles
			try {
				// Distance offset is reset here and only set again from a stored distance_profile,
				// so new cumulative distances continue from the last stored value.
				this.mDistanceOffset = 0.0f;
				if (logMovement) {
					addElementsFromCheckInToList(this.mCheckIn, "path", this.mProfilePath);
					addElementsFromCheckInToList(this.mCheckIn, "cadence_profile", this.mProfileStepsPerMinute);
					addElementsFromCheckInToList(this.mCheckIn, "speed_profile", this.mProfileSpeed);
					addElementsFromCheckInToList(this.mCheckIn, "distance_profile", this.mProfileCumulativeDistance);

					this.addDistanceProfile();
				}

				if (this.mCheckIn.containsProperty("maxCadence")) {
					this.mMaxCadence = (double) this.mCheckIn.getPropertyAsDouble("maxCadence");
				}

				if (this.mCheckIn.containsProperty("averageCadence")) {
					this.mAverageCadence = (double) this.mCheckIn.getPropertyAsDouble("averageCadence");
				}

				if (this.mCheckIn.containsProperty("maxSpeed")) {
					this.mMaxSpeed = (double) this.mCheckIn.getPropertyAsDouble("maxSpeed");
				}

				if (this.mCheckIn.containsProperty("averageSpeed")) {
					this.mAverageSpeed = (double) this.mCheckIn.getPropertyAsDouble("averageSpeed");
				}

				final Integer reportedSteps = this.mCheckIn.getSteps();
				// Restored steps become an offset added to the processor's count. Example: 120
				// stored plus 30.4 reported gives 150.
				this.mStepsOffset = reportedSteps != null ? reportedSteps.intValue() : 0;

				final Float elevationGain = this.mCheckIn.getPropertyAsFloat("elevationGain");
				this.mElevationGainOffset = elevationGain != null ? elevationGain.floatValue() : 0.0f;
			} catch (Throwable t) {
				Log.e(LOG_TAG, "Restore state failed!", t);
			}

			final Uri savedCheckInUri = CheckinSyncServiceAPI.writeCheckInToFile(this.mCheckIn);
			if (savedCheckInUri != null) {
				CheckinSyncServiceAPI.insertCheckin(this.mApplicationContext, savedCheckInUri);
			}

			this.broadcastCheckInChange();
		}
	}

	private void addDistanceProfile() {
		if (mCheckIn.containsProperty("distance_profile")) {
			if (! mProfileCumulativeDistance.isEmpty()) {
				final Number[] lastAddedNode = mProfileCumulativeDistance.getLast();
				// Only a two-element node counts, with the cumulative value at index 1.
				if (lastAddedNode != null && lastAddedNode.length == 2) {
					this.mDistanceOffset = lastAddedNode[1].floatValue();
				}
			}
		}
	}
	
	private void broadcastCheckInChange() {
		try {

			final ObjectMapper mapper = ObjectMapperProvider.getSharedSmileInstance();

			// Copy of the secondary values, so removing identifiers and bulky profiles does not
			// touch the live check-in.
			final Map<String, Object> filteredSecondaryValues = new HashMap<String, Object>(this.mCheckIn.getSecondaryValues());
			filteredSecondaryValues.remove("id");
			filteredSecondaryValues.remove("client_id");
			filteredSecondaryValues.remove("user_id");
			filteredSecondaryValues.remove("path");
			filteredSecondaryValues.remove("distance_profile");
			filteredSecondaryValues.remove("calorie_profile");
			filteredSecondaryValues.remove("heartrate_profile");
			filteredSecondaryValues.remove("pace_profile");
			filteredSecondaryValues.remove("cadence_profile");
			filteredSecondaryValues.remove("speed_profile");
			filteredSecondaryValues.remove("steps_profile");

			final CheckIn filteredCheckIn = new CheckIn(this.mCheckIn.getPrimaryValues(), filteredSecondaryValues);

			final byte[] encodedCheckIn = mapper.writeValueAsBytes(filteredCheckIn);

			final Intent broadcastIntent = new Intent("com.tellalio.android.caloriesbuddy.intents.ACTIVITY_TRACKER_STATE_CHANGED");
			broadcastIntent.putExtra("com.tellalio.android.caloriesbuddy.intents:ACTIVITY_TRACKER_CHECK_IN", encodedCheckIn);
			// The action string doubles as the required receiver permission. Failures here are
			// only logged and never reach the caller.
			this.mApplicationContext.sendBroadcast(broadcastIntent, "com.tellalio.android.caloriesbuddy.intents.ACTIVITY_TRACKER_STATE_CHANGED");

		} catch(final Throwable t) {
			Log.e(LOG_TAG, "Could not broadcast check in!", t);
		}
	}
	
	public synchronized CheckIn getCheckIn() {
		return this.mCheckIn;
	}
	
	private synchronized void syncCheckIn(final CheckIn checkIn) {
		if (checkIn != null) {
			final Uri checkInUri = CheckinSyncServiceAPI.writeCheckInToFile(checkIn);
			if (checkInUri != null) {
				// Trigger the service to update the APIs of this check-in.
				final Bundle bundle = new Bundle();
				bundle.putString("ACTION TYPE", "UPDATE");
				bundle.putParcelable("CHECK INS FILE URI KEY", checkInUri);
				CheckinSyncServiceAPI.start(this.mApplicationContext, bundle);
			}
		}
	}
	
	public synchronized void onNewMotionProcessorData(final double updatedSteps, final float elevationGain, final MotionProcessorStepCounterDetail[] stepCounterLevels, final MotionProcessorLocation[] locations) {
		if (this.mCheckIn != null && this.mCheckIn.getLive() != null && this.mCheckIn.getLive().booleanValue()) {
			Log.d(LOG_TAG, "onNewMotionProcessorData");

			final long currentTime = System.currentTimeMillis();

			// HACK
			this.mCheckIn.setTimestamp(currentTime + 3L);

			this.mCheckIn.setEnd(currentTime);

			// Increment the version
			this.mCheckIn.setVersion(++this.mCheckInVersion);

			// Duration
			this.mCheckIn.setDuration((currentTime - this.mCheckIn.getStart()) / 1000.0);

			// mPauses holds offsets in milliseconds from start, alternating pause start and
			// resume. An odd count means a pause is still open. Example: start 0, pauses [10000,
			// 25000, 40000], now 50000: count 3, so computedEnd is 40000 and active time is 40000
			// - (25000 - 10000) = 25000 ms, or 25.0 s.
			int lastValidIndexToTakeIntoAccount = this.mPauses.size();
			long computedEnd = currentTime;
			if (lastValidIndexToTakeIntoAccount % 2 == 1) {
				// We are paused at this time, hence we only count until the last computed pause
				// Hence we remove 1 to lastValidIndexToTakeIntoAccount so that it is even
				--lastValidIndexToTakeIntoAccount;
				computedEnd = this.mCheckIn.getStart() + this.mPauses.getLast();
			}

			long intermediaryComputedDuration = computedEnd - this.mCheckIn.getStart();
			for (int i = 0; i < lastValidIndexToTakeIntoAccount; i += 2) {
				intermediaryComputedDuration -= this.mPauses.get(i + 1) - this.mPauses.get(i);
			}

			// Prevent negative durations
			intermediaryComputedDuration = Math.max(intermediaryComputedDuration, 0L);

			// Active Duration
			this.mCheckIn.setActiveDuration(intermediaryComputedDuration / 1000.0);

			if (this.mIncludeStepCounter) {
				// Step counter detail
				// Update reported steps
				this.mCheckIn.setSteps((int) Math.round(updatedSteps + this.mStepsOffset));
			}
			
			if (stepCounterLevels != null && logMovement) {
				this.handleStepCounterDetails(stepCounterLevels);
			}
			
			if (this.mIncludeGPS) {
				// LOCATIONS
				if (locations != null && locations.length > 0) {
					this.handleLocations(locations);
				}
				
				// Elevation
				if (this.mProfilePath.size() > 1) {
					this.mCheckIn.setProperty("elevationGain", elevationGain + this.mElevationGainOffset);
				}
			}
			
			if (this.mCaloriesStatisticsCalculator != null) {
				final Float burnedCalories = this.mCaloriesStatisticsCalculator.computeCalories(this.mUserProfile, this.mCheckIn);
				// Null or non-positive results remove calories rather than storing zero.
				if (burnedCalories != null && burnedCalories > 0) {
					this.mCheckIn.setCalories(burnedCalories);
				} else {
					// Remove calories
					this.mCheckIn.setCalories(null);
				}
			}
			// Sync on a time basis (while paused, the time stays at the pause start)
			if (computedEnd - this.mLastSyncTimestamp > SYNC_THRESHOLD_IN_MILLISECONDS) {
				this.mLastSyncTimestamp = computedEnd;
				this.syncCheckIn(this.mCheckIn);
				
				// Recache current check in state if some sort of problem would occur
				final String oldCheckInFileUri = this.mRestoreSharedPreferences.getString("CheckInFileUri", null);
				// The new file is written first; the old file is deleted and the stored key
				// replaced only once that write succeeded.
				final Uri checkInFileUriNew = CheckinSyncServiceAPI.writeCheckInToFile(this.mCheckIn);
				if (checkInFileUriNew != null) {
					// Remove old cache
					try {
						if (oldCheckInFileUri != null && !oldCheckInFileUri.equals(checkInFileUriNew.toString())) {
							new File(Uri.parse(oldCheckInFileUri).getPath()).delete();
						}
					} catch (Throwable t) {
						Log.e(LOG_TAG, t);
					}
					
					// Save new cache
					final SharedPreferences.Editor editor = this.mRestoreSharedPreferences.edit();
					editor.putString("CheckInFileUri", checkInFileUriNew.toString());
					editor.apply();
				}
			}
			{
				if (computedEnd - this.mLastBroadcastTimestamp > BROADCAST_THRESHOLD_IN_MILLISECONDS) {
					this.mLastBroadcastTimestamp = computedEnd;
					this.broadcastCheckInChange();
				}
			}
		}
	}
	
	private void addTimestampValueNodeToLinkedList(LinkedList<Number[]> list, Number[] node) {
		if (list.size() > 1) {
			ListIterator<Number[]> anchorNodeIterator = list.listIterator(list.size());
			Number[] anchorNode = anchorNodeIterator.previous();
		    Number[] refNode = anchorNodeIterator.previous();
		    
		    // Collapses runs of equal values so only the first and last node of a flat stretch
		    // remain. Example: [(t1,5),(t2,5)] plus (t3,5) becomes [(t1,5),(t3,5)]. Only index 1
		    // is compared, and the check needs at least two nodes already present.
		    if (refNode[1].doubleValue() == anchorNode[1].doubleValue() &&
		    		anchorNode[1].doubleValue() == node[1].doubleValue()) {
		    	// Delete anchor node (optimize)
		    	list.removeLast();
		    }
		    list.add(node);
		} else {
			list.add(node);
		}
	}
	
	private void handleStepCounterDetails(final MotionProcessorStepCounterDetail[] stepCounterLevels) {
		for (int i = 0; i < stepCounterLevels.length; ++i) {
			// Distance array
			Number[] cumulativeDistanceArray = MotionProcessorStepCounterDetail.toCumulativeDistanceArray(this.mStartTime, stepCounterLevels[i], this.mDistanceOffset);
			addTimestampValueNodeToLinkedList(mProfileCumulativeDistance, cumulativeDistanceArray);
			
			// Speed array
			Number[] speedArray = MotionProcessorStepCounterDetail.toSpeedArray(this.mStartTime, stepCounterLevels[i]);
			addTimestampValueNodeToLinkedList(mProfileSpeed, speedArray);
			
			// Max speed
			if ((double) (stepCounterLevels[i].getSpeed()) > this.mMaxSpeed) {
				this.mMaxSpeed = (double) (stepCounterLevels[i].getSpeed());
			}
			
			if (this.mIncludeStepCounter) {
				// Steps array
				Number[] stepsPerMinuteArray = MotionProcessorStepCounterDetail.toStepsPerMinuteArray(this.mStartTime, stepCounterLevels[i]);
				int size = mProfileStepsPerMinute.size();
				addTimestampValueNodeToLinkedList(mProfileStepsPerMinute, stepsPerMinuteArray);
				
				// Average cadence
				int sizeEnhanced = mProfileStepsPerMinute.size();
				if (stepCounterLevels[i].getStepsPerMinute() > 0 && sizeEnhanced > size) {
					// Running mean weighted by the node count before and after the insert.
					// Example: average 100 over 4 nodes, new value 120, 5 nodes gives (400 + 120)
					// / 5 = 104. When the insert collapsed a node, both counts are equal and the
					// average is kept.
					this.mAverageCadence = (this.mAverageCadence * (double) (size) + (double) (stepCounterLevels[i].getStepsPerMinute())) / (double) (sizeEnhanced);
					if ((double) (stepCounterLevels[i].getStepsPerMinute()) > this.mMaxCadence) {
						this.mMaxCadence = (double) (stepCounterLevels[i].getStepsPerMinute());
					}
				}
			}
		}
		
		if (this.mIncludeStepCounter) {
			// Profiles are stored as list copies, so later inserts and collapses do not change
			// what the check-in already holds.
			this.mCheckIn.setProperty("cadence_profile", new LinkedList<Number[]>(this.mProfileStepsPerMinute));
			this.mCheckIn.setProperty("maxCadence", this.mMaxCadence);
			// The average is capped by the maximum so a restored or skewed average never exceeds
			// it.
			this.mCheckIn.setProperty("averageCadence", Math.min(this.mAverageCadence, this.mMaxCadence));
			if (stepCounterLevels.length > 0) {
				this.mCheckIn.setProperty("currentCadence", (double) (stepCounterLevels[stepCounterLevels.length - 1].getStepsPerMinute()));
			}
		}
		
		this.mCheckIn.setProperty("speed_profile", new LinkedList<Number[]>(this.mProfileSpeed));
		this.mCheckIn.setProperty("distance_profile", new LinkedList<Number[]>(this.mProfileCumulativeDistance));
		
		if (stepCounterLevels.length > 0) {
			this.mCheckIn.setProperty("currentSpeed", (double) (stepCounterLevels[stepCounterLevels.length - 1].getSpeed()));
			this.mCheckIn.setProperty("distance", (double) (stepCounterLevels[stepCounterLevels.length - 1].getCumulativeDistance()) + this.mDistanceOffset);
		}
		
		// Max & average speed
		{
			final double distance = this.mCheckIn.getDistance() != null ? this.mCheckIn.getDistance().floatValue() : 0.0;
			final double activeDuration = this.mCheckIn.getActiveDuration() != null ? this.mCheckIn.getActiveDuration() : 0.0;
			
			if (distance > 0 && activeDuration > 0) {
				// Average speed is distance per second of active duration. Example: 1200 over 600
				// s gives 2.0, capped at mMaxSpeed. Nothing is written while either value is zero.
				this.mAverageSpeed = (float) (distance / activeDuration);
				this.mCheckIn.setProperty("averageSpeed", Math.min(this.mAverageSpeed, this.mMaxSpeed));
				this.mCheckIn.setProperty("maxSpeed", this.mMaxSpeed);
			}
		}
	}
	
	private void handleLocations(final MotionProcessorLocation[] locations) {
		for (int i = 0; i < locations.length; ++i) {
			this.mProfilePath.add(MotionProcessorLocation.toArray(this.mStartTime, locations[i]));
		}
		
		// Update "Path"
		if (this.mProfilePath.size() > 0) {
			this.mCheckIn.setProperty("path", new LinkedList<Number[]>(this.mProfilePath));
		} else {
			this.mCheckIn.removeProperty("path");
			this.mCheckIn.removeProperty(APIObjectUtils.createFragmentForProperty("path"));
		}
	}
	
	/**
	 * Returns whether the position is paused.
	 * 
	 * @return Whether the position is paused.
	 */
	public synchronized boolean isPaused() {
		return this.mPauses.size() % 2 == 1;
	}
	
	/**
	 * Pauses the check-in's position. Has no effect if the check-in is already paused or no check-in was set.
	 * 
	 * @return <code>true</code> if the position got paused, <code>false</code> otherwise (likely because no check-in was set).
	 */
	public synchronized boolean pause() {
		boolean result = false;
		if (this.mCheckIn != null && this.mPauses.size() % 2 == 0) {
			// The offset is end minus start, and end moves only on motion updates. The pause is
			// stamped at the last data time, not the moment of the call.
			final Long pauseOffset = timeRelativeToTime(this.mCheckIn.getStart(), this.mCheckIn.getEnd());
			if (pauseOffset != null) {
				// There is something to add to the pauses
				this.mPauses.add(pauseOffset);
			}
			// Report initial pause
			
			this.mCheckIn.setProperty("pauses", new LinkedList<Long>(this.mPauses));
			// Returns true even when start or end is null and nothing was added, leaving the pause
			// state unchanged.
			result = true;
		}
		return result;
	}
	
	/**
	 * Resumes the check-in position. Has no effect if the check-in wasn't already paused or no check-in was set.
	 * 
	 * @return <code>true</code> if the position got resumed, <code>false</code> otherwise (likely because no check-in was set).
	 */
	public synchronized boolean resume() {
		boolean result = false;
		if (this.mCheckIn != null && this.mPauses.size() % 2 == 1) {
			// A null offset adds nothing, so the count stays odd and the check-in remains paused
			// while this still returns true.
			final Long pauseOffset = timeRelativeToTime(this.mCheckIn.getStart(), this.mCheckIn.getEnd());
			if (pauseOffset != null) {
				// There is something to add to the pauses
				this.mPauses.add(pauseOffset);
			}
			// Report final pause
			
			this.mCheckIn.setProperty("pauses", new LinkedList<Long>(this.mPauses));
			result = true;
		}
		return result;
	}
	
	public synchronized boolean isIncludingGPSLocations() {
		return this.mIncludeGPS;
	}
	
	public synchronized boolean isIncludingStepCounterData() {
		return this.mIncludeStepCounter;
	}
	
	/**
	 * Finishes the check-in update.<br>
	 * Always resets the collected profiles, statistics and pauses. If a check-in was set, sets
	 * {@linkplain CheckIn#setLive(boolean) liveness status} of the check-in to <b><code>false</code></b>, syncs and
	 * broadcasts it one last time and sets {@link #getCheckIn()} to null.
	 */
	public synchronized void finalizeCheckInIfNeeded() {
		// Instance profile
		this.mProfileCumulativeDistance.clear();
		this.mProfilePath.clear();
		this.mProfileSpeed.clear();
		this.mProfileStepsPerMinute.clear();
		
		// Instance variables
		this.mLastBroadcastTimestamp = 0;
		// Zeroing the broadcast timestamp lets the first update of the next check-in broadcast at
		// once.
		this.mDistanceOffset = 0;
		this.mStepsOffset = 0;
		this.mElevationGainOffset = 0;
		this.mMaxCadence = 0;
		this.mAverageCadence = 0;
		this.mMaxSpeed = 0;
		this.mAverageSpeed = 0;
		
		if (this.mCheckIn != null) {
			Log.d(LOG_TAG, "Finalizing checking with remote id \"" + this.mCheckIn.getRemoteId() + "\"");
			// Remove current averages from check-in
			this.mCheckIn.removeProperty("currentSpeed");
			this.mCheckIn.removeProperty("currentCadence");
			
			// Increment the version
			this.mCheckIn.setVersion(++this.mCheckInVersion);
			
			this.mCheckIn.setLive(false);
			// An open pause is closed at the current end. If that cannot be computed, the open
			// start is dropped so the stored pauses always come in start and resume pairs.
			if (this.mPauses.size() % 2 == 1) {
				// We are currently paused but will finalize the check-in
				final Long pauseOffset = timeRelativeToTime(this.mCheckIn.getStart(), this.mCheckIn.getEnd());
				if (pauseOffset != null) {
					// There is something to add to the pauses
					this.mPauses.add(pauseOffset);
				} else {
					// The end time cannot be computed, hence we remove our last pause start time
					this.mPauses.removeLast();
				}
			}
			
			// Report final pause
			if (this.mPauses.size() > 0) {
				this.mCheckIn.setProperty("pauses", new LinkedList<Long>(this.mPauses));
			} else {
				this.mCheckIn.removeProperty("pauses");
			}
			
			// Sync and broadcast read mCheckIn, so they must run before it is cleared below.
			this.syncCheckIn(this.mCheckIn);
			this.broadcastCheckInChange();
			
			// Release the finalized check-in
			this.mCheckIn = null;
		}
		// Cleared outside the null check so pauses never carry over to the next check-in.
		this.mPauses.clear();
	}

	public void setLogMovement(boolean logMovement) {
		this.logMovement = logMovement;
	}
}
