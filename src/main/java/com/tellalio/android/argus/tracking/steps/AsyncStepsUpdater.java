package com.tellalio.android.argus.tracking.steps;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Pair;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.CheckInCaloriesStatisticsCalculator;
import com.tellalio.android.argus.utils.JsonNodeParcelableObjectWrapper;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.StepsStatisticsCalculator;
import com.tellalio.android.movementmonitor.model.MovementEvent;
import com.tellalio.android.movementmonitor.model.MovementLocation;
import com.fasterxml.jackson.databind.JsonNode;

import io.reactivex.Completable;
import io.reactivex.subjects.CompletableSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class AsyncStepsUpdater extends AsyncTask<Void, Void, Pair<Integer,SortedMap<Long, StepSpanData>>> {

	public static final String LOG_TAG = "AsyncSyncServiceStepsUpdater";
	
	public static final String PROPERTY_STEPS_PROFILE = "steps_profile";
	
	private final ICheckInsSyncService mCheckInsSyncService;
	
	private final Context mContext;
	private final long mTimeStampInDays;
	private long endTime;
	private long startTime;
    private final SortedMap<Long, StepSpanData> mStepsData;
	private final int todayStepsCount;
    private final List<MovementLocation> locations;
    private final List<MovementEvent> events;
    private final ActionListener listener;
    private final boolean forceUpdate;
    private final LocationSigner locationSigner;
    private final boolean mLive;

	private CheckIn mSyncedCheckIn;

	private final CompletableSubject completeSubject = CompletableSubject.create();

	/**
	 * Initializes all persistent data needed for computations.
	 *
	 * @param params The parameters of the update
	 */
	public AsyncStepsUpdater(Params params) {
		mContext = params.context;
		this.mCheckInsSyncService = params.syncService;
		this.mTimeStampInDays = params.timeStampInDays;
		this.endTime = params.endTime;
        this.startTime = params.startTime;
        this.mLive = params.live;
        this.mStepsData = params.stepsData;
		this.todayStepsCount = params.todayStepsCount;
        this.events = params.events;
        this.locations = params.locations;
        this.forceUpdate = params.forceUpdate;
        this.locationSigner = new LocationSigner();
        this.listener = params.listener;
	}

	public Completable observeCompletion(){
		return completeSubject;
	}

	/**
	 * Updates and stores steps statistics computed based on user's profile, including
	 * steps, walk & running met, distance, calories, active duration.
	 * 
	 * @param userProfile
	 *            A {@link UserProfile} object describing user's profile.
	 * @param todaysSteps
	 *            A {@link CheckIn} object storing today's steps.
	 */
	private int computeTheStatistics(UserProfile userProfile, CheckIn todaysSteps) {

		// The MET at a step frequency of zero serves as the resting rate. Basal calories are
		// always computed over a full day, whatever the check-in's span.
		float basicMetabolicRate = StepsStatisticsCalculator.computeMetFromStepsFrequency(0,
				userProfile);

		Float basalCaloriesPerDay = CheckInCaloriesStatisticsCalculator
				.computeCaloriesFromSpan(userProfile, basicMetabolicRate, 0, DateUtils.DAY_IN_MILLIS);

		int totalSteps = 0;

		/*
		 * Active duration, clipped for each steps profile entry.
		 */
		double summarizedActiveDuration = 0;

		/*
		 * Distance calculation is simple, if we have steps we have
		 * distance.
		 */
		float summarizedDistance = 0;

		/*
		 * Active kcal is the amount of kcal associated with the rate of walking
		 * above the value of metabolic rate at resting time.
		 */
		float summarizedActiveKcals = 0;

		/*
		 * Time of the last checked steps profile entry.
		 */
		long timeOfLastStepsChecked = 0;

		List<?> stepsProfileElementObj = todaysSteps
				.getPropertyAsList(PROPERTY_STEPS_PROFILE);

		for (Object stepsProfileObj : stepsProfileElementObj) {
			try {
				
				List<?> stepsProfile = (List<?>) stepsProfileObj;

				if (stepsProfile == null || stepsProfile.isEmpty()) {
					continue;
				}

				long timeOfThisSteps = ((Number) stepsProfile.get(0)).longValue();
				int stepsInProfile = stepsProfile.size() > 1 ? ((Number) stepsProfile.get(1)).intValue() : 0;

				totalSteps += stepsInProfile;

				/*
				 * Active duration estimated from 1.5 steps per second.
				 */
				float summarizedActiveDurationForStepsThenHours = stepsInProfile / 1.5f;

				/*
				 * The active duration of a single entry is clipped to 60.
				 */
				float clippedActiveDurationForSteps = Math.min(
						Math.min(summarizedActiveDurationForStepsThenHours, 60), 60);

				/*
				 * Add the clipped active duration to the summary.
				 */
				summarizedActiveDuration += clippedActiveDurationForSteps;

				/*
				 * Lets safe guard against the first profile element, in case
				 * the profile is starting with zero steps value.
				 */
				if (stepsInProfile < 1) {
					timeOfLastStepsChecked = timeOfThisSteps;
					continue;
				}

				/*
				 * For existing data there is no record of when the steps were
				 * actually performed, so the span defaults to 12 minutes.
				 */
				timeOfLastStepsChecked = Math.max(timeOfLastStepsChecked,
						timeOfThisSteps - (60 * 12 * 1000));

				/*
				 * Steps frequency over the span.
				 */
				float stepsFrequency = StepsStatisticsCalculator.computeStepsFrequency(stepsInProfile,
						timeOfLastStepsChecked, timeOfThisSteps);

				/*
				 * The distance is either already saved in the third element or
				 * we compute the distance from the steps frequency and steps
				 * count.
				 */
				float distance = stepsProfile.size() > 2 ? ((Number) stepsProfile.get(2)).floatValue()
						: StepsStatisticsCalculator.computeDistanceFromStepsFrequency(stepsFrequency,
								stepsInProfile, userProfile);
				summarizedDistance += distance;

				/*
				 * Calculate kcals burned during this time of low metabolic
				 * activity - sitting at park bench.
				 */
				Float activeCalories = CheckInCaloriesStatisticsCalculator
						.computeCaloriesFromSpan(userProfile, basicMetabolicRate,
								timeOfLastStepsChecked, timeOfThisSteps);
				// When calories cannot be computed, the entry's distance is already counted, but
				// no kcal is added.
				if (activeCalories == null) {
					timeOfLastStepsChecked = timeOfThisSteps;
					continue;
				}

				/*
				 * Calculate kcals burned during this time of walking.
				 */
				float walkingMetabolicRate = StepsStatisticsCalculator.computeMetFromStepsFrequency(
						stepsFrequency, userProfile);

				Float walkingCalories = CheckInCaloriesStatisticsCalculator
						.computeCaloriesFromSpan(userProfile, walkingMetabolicRate, timeOfLastStepsChecked, timeOfThisSteps);
				if (walkingCalories == null) {
					timeOfLastStepsChecked = timeOfThisSteps;
					continue;
				}

				/*
				 * Interesting part - if we burn more calories during low
				 * metabolic rate than during the walking rate, we have a
				 * negative difference. Just quietly ignore and no add such
				 * negative difference to the result count of walking activity
				 * amount.
				 */
				Float clippedWalkingActiveCalories = Math.max(walkingCalories - activeCalories, 0);

				summarizedActiveKcals += clippedWalkingActiveCalories;

				timeOfLastStepsChecked = timeOfThisSteps;

			} catch (Throwable t) {
				// A malformed entry is logged and skipped; the reference time is left unchanged
				// for the next entry.
				Log.e(LOG_TAG, "Could not extract step profile data! " + stepsProfileObj, t);
			}
		}

		todaysSteps.setActiveDuration(summarizedActiveDuration);
		todaysSteps.setDistance(summarizedDistance);

		// Calorie fields are set only when basal calories could be computed; otherwise the stored
		// values remain.
		if (basalCaloriesPerDay != null) {
			todaysSteps.setCalories(basalCaloriesPerDay + summarizedActiveKcals);
			todaysSteps.setWalkCalories(summarizedActiveKcals);
			todaysSteps.setBasalCalories(basalCaloriesPerDay);
		}

		// Value and steps are forced to todayStepsCount whenever they differ, while the return is
		// the larger of the two. For example, a profile sum of 5200 and a todayStepsCount of 5000
		// store 5000 and return 5200.
		if (todaysSteps.getValue() != todayStepsCount) {
			todaysSteps.setSteps(todayStepsCount);
			todaysSteps.setValue(todayStepsCount);
		}


		Log.d(LOG_TAG, "Steps calculation: totalToday: " + todayStepsCount + " calculated as sum: " + totalSteps);

		return Math.max(totalSteps, todayStepsCount);
	}

    /**
     * Parses through the steps profile data lists of the check in
     * and sets up respective {@link StepSpanData StepsData} for each step-entry covered in the check in.
     *
     * @param target The target CheckIn object, for data purging.
     * @param previewData The steps span data to merge into the check in, may be null.
     * @return Total steps count and the resulting steps span data created in the process.
     */
    private Pair<Integer,SortedMap<Long, StepSpanData>> includeStepsSpanDataAndUpdateDistanceAndCalories(CheckIn target, final SortedMap<Long, StepSpanData> previewData) {

        SortedMap<Long, StepSpanData> previewDataOrEmpty;
        if( previewData == null ){
            // An empty map with the timestamp ordering stands in when there is no preview data.
            previewDataOrEmpty = new TreeMap<Long, StepSpanData>(new TimestampComparator());
        }else{
            previewDataOrEmpty = previewData;
        }

        SortedMap<Long, StepSpanData> result = null;

        int totalSteps = 0;



        try {

            result = new TreeMap<Long, StepSpanData>(previewDataOrEmpty.comparator());
            SortedMap<Long, StepSpanData> previewDataToModify = new TreeMap<Long, StepSpanData>(previewDataOrEmpty);

            UserProfile userProfile = null;
            try {
                userProfile = mCheckInsSyncService.getUserProfile();
            } catch (Throwable t) {
                Log.w(LOG_TAG, "Could not get user profile!", t);
            }

            // Entries are ordered by the int value of their first element, the offset. An entry
            // whose offset equals one already in the set counts as a duplicate and is dropped, so
            // the first one added wins. Every entry must be non-empty.
            final SortedSet<List<Number>> stepProfilesDataSorted = new TreeSet<List<Number>>(new Comparator<List<Number>>() {
                @Override
                public int compare(List<Number> lhs, List<Number> rhs) {
                    Asserts.assertTrue( !lhs.isEmpty() && !rhs.isEmpty() );
                    return (lhs.get(0).intValue() - rhs.get(0).intValue());
                }
            });

            final List<?> stepsProfileData = target.getPropertyAsList(PROPERTY_STEPS_PROFILE);
            long timeStamp = (target.getStart() != null ? target.getStart() : target.getTimeStamp());
            long previousTimeStamp = timeStamp;

            if( stepsProfileData != null && stepsProfileData.size() > 0 ) {
                for (Object object : stepsProfileData) {
                    try {
                        final List<Number> numericData = (List<Number>) object;

                        if( numericData == null || numericData.size() <= 1 ){
                            continue;
                        }

                        // calculate actual timestamp (remotes save only relative stamps)
                        final long spanTimeStamp = timeStamp + numericData.get(0).longValue();

                        // update only existing data and remove them
                        final StepSpanData stepsSpanData = previewDataToModify.remove(spanTimeStamp);

                        // Check whether the steps data exists
                        if (stepsSpanData != null) {

                            // we select the maximal count to be included in span
                            final int stepCount = Math.max(stepsSpanData.stepsCountInSpan, numericData.get(1).intValue());

                            // We update data if it is not same as the existing ones, the not updating - recalculations is
                            // much faster...
                            if( stepCount != stepsSpanData.stepsCountInSpan ) {

                                if( numericData.size() > 1 ) {
                                    // Writing into numericData changes the list held by the
                                    // check-in in place.
                                    numericData.set(1, stepCount);
                                }else{
                                    numericData.add(1, stepCount);
                                }

                                // The span may not start before the end of the previous profile
                                // entry.
                                final long stepSpanStart = Math.max(stepsSpanData.timestampOfStart, previousTimeStamp);

                                /*
                                 * The step span is stored in steps profile and if the step value is larger then zero,
                                 * we need to update distance.
                                 */
                                final float spanDistance = StepsStatisticsCalculator.computeDistance(userProfile, stepCount, stepSpanStart, stepsSpanData.timestampOfEnd);
                                if( numericData.size() > 2 ) {
                                    numericData.set(2, spanDistance);
                                }else{
                                    numericData.add(2, spanDistance);
                                }

                                // replace with new values
                                result.put(stepsSpanData.getTimestampOfEnd(), new StepSpanData(stepCount, stepSpanStart, stepsSpanData.timestampOfEnd));
                            }else{
                                result.put(stepsSpanData.getTimestampOfEnd(), stepsSpanData);
                            }

                        } else {
                            // Entries with only an offset and a step count get a computed distance
                            // at index 2. Entries that already have a distance keep it.
                            if (numericData.size() < 3) {
                                numericData.add(2,
                                        StepsStatisticsCalculator.computeDistance(userProfile, numericData.get(1).intValue(),
                                                previousTimeStamp, spanTimeStamp));
                                result.put(spanTimeStamp, new StepSpanData(numericData.get(1).intValue(), previousTimeStamp, spanTimeStamp));
                            }else{
                                result.put(spanTimeStamp, new StepSpanData(numericData.get(1).intValue(), previousTimeStamp, spanTimeStamp));
                            }
                        }

                        // Only entries with at least two elements advance the previous timestamp.
                        // Skipped or failing entries do not move it.
                        previousTimeStamp = spanTimeStamp;

                        stepProfilesDataSorted.add(numericData);

                    } catch (Throwable t) {
                        Log.e(LOG_TAG, "Could not extract step profile data! " + object, t);
                    }
                }

            }

            /*
             * Now we need to add any left ones which still persists in the steps spans map
             */
            for (StepSpanData spanData : previewDataToModify.values()) {

                // adding to the result
                result.put(spanData.timestampOfEnd, spanData);

                // A span ending at or before the check-in start still goes into the result, but it
                // is not written to the profile.
                final long generatedSpanInMillis = spanData.timestampOfEnd - timeStamp;
                if( generatedSpanInMillis <= 0 ){
                    continue;
                }

                // A new entry has four elements: offset, steps, distance, and the end offset
                // again, which equals index 0.
                final List<Number> dataToBeAdded = new ArrayList<Number>(3);

                // timestamp offset
                dataToBeAdded.add(0, generatedSpanInMillis);

                // number of steps
                dataToBeAdded.add(1, spanData.stepsCountInSpan);

                // distance
                dataToBeAdded.add(2, StepsStatisticsCalculator.computeDistance(userProfile, spanData.stepsCountInSpan, spanData.timestampOfStart, spanData.timestampOfEnd));

                // stamp
                dataToBeAdded.add(3, spanData.getTimestampOfEnd() - timeStamp);

                // add the item
                stepProfilesDataSorted.add(dataToBeAdded);
            }

            previewDataToModify.clear();

            // setup the data in checkin
            final ArrayList<List<Number>> sortedProfile = new ArrayList<List<Number>>(stepProfilesDataSorted);
            // The fragment reference is removed so that the inline, offset-sorted list replaces
            // it.
            target.removeProperty(APIObjectUtils.createFragmentForProperty(PROPERTY_STEPS_PROFILE));
            target.setProperty(PROPERTY_STEPS_PROFILE, (Object) sortedProfile);

            // If anything above throws, totalSteps stays 0 and result keeps what was built so far.
            // Result is null if the failure came before it was created.
            totalSteps = computeTheStatistics(userProfile, target);

        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not update steps profile!", t);
        }

        return new Pair<Integer,SortedMap<Long, StepSpanData>>(totalSteps,result);
    }

	@Override
	protected Pair<Integer, SortedMap<Long, StepSpanData>> doInBackground(Void... params) {
		Log.d(LOG_TAG, "Updater running");
		// Class-wide lock, so the query-then-insert for a day's remote id runs one updater at a
		// time across all instances. Without it, two updaters could both miss the existing
		// check-in and each insert a new one.
		synchronized (AsyncStepsUpdater.class) {

			CheckIn steps = null;
			Pair<Integer, SortedMap<Long, StepSpanData>> returnData = null;
			try {

				/*
				 * First look if there is steps check in is already present.
				 */
				final String remoteId = APIObjectUtils.generateStepsRemoteId(mTimeStampInDays);

				List<CheckIn> checkIns = null;

				try {

					// The remote id is derived from the day, so at most one steps check-in per day
					// is expected. Only the first match is used.
					checkIns = mCheckInsSyncService.queryCheckInsByStringProperty("remoteid", remoteId);

				} catch (Throwable t) {
					Log.w(LOG_TAG, "Could not get check in from remote id!", t);
				}

				boolean updatingExistingRecord = false;
				if (checkIns != null && !checkIns.isEmpty()) {

					updatingExistingRecord = true;

					steps = checkIns.get(0);
					// The profile has to be loaded inline before merging, or an existing profile
					// stored as a fragment would be treated as empty.
					filStepsProfile(steps);
					if (steps.containsProperty(APIObjectUtils.createFragmentForProperty(PROPERTY_STEPS_PROFILE))) {
						Log.w(LOG_TAG, "Steps profile could not be loaded, update skipped");
						return null;
					}

					/*
					 * We need to set end of the check in as last millisecond
					 * of the day.
					 */
					Calendar calendar = GregorianCalendar.getInstance(steps.countDateTimeZone().toTimeZone(), Locale.getDefault());
					calendar.setTimeInMillis(startTime);
					calendar.set(GregorianCalendar.MILLISECOND, 999);
					calendar.set(GregorianCalendar.HOUR_OF_DAY, 23);
					calendar.set(GregorianCalendar.MINUTE, 59);
					calendar.set(GregorianCalendar.SECOND, 59);

					endTime = Math.min(calendar.getTimeInMillis(), endTime);
					steps.setEnd(endTime);
					steps.setTimestamp(endTime);

					// The stored start, when present, replaces startTime before the duration is
					// computed. Duration is in whole seconds, e.g. 86399999 ms gives 86399.
					startTime = steps.getStart() != null ? steps.getStart() : startTime;

					steps.setDuration((double) ((endTime - startTime) / 1000));

					steps.setLive(mLive);

					returnData = includeStepsSpanDataAndUpdateDistanceAndCalories(steps, mStepsData);

					try {

						Session session = mCheckInsSyncService.getSession();

						// With a session, the version is bumped only for records that already have
						// an id. Without a session, the id is cleared.
						if (session != null) {
							if (steps.getId() != null) {
								steps.setVersion(steps.getVersion() + 1);
			
							}
							steps.setProperty("user_id", session.getUserId());
						}
						else {
							steps.setId(null);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					// This also revives a check-in previously marked deleted.
					steps.setDeleted(false);

                    setupLifecoinData(steps);

                    // Existing records go through the sync service; new ones are inserted directly
                    // below.
                    startCheckinSyncService(steps);

				}

				if (!updatingExistingRecord) {

					final Calendar calendar = GregorianCalendar.getInstance(Locale.getDefault());
					calendar.setTimeInMillis(startTime);
					calendar.set(GregorianCalendar.MILLISECOND, 999);
					calendar.set(GregorianCalendar.HOUR_OF_DAY, 23);
					calendar.set(GregorianCalendar.MINUTE, 59);
					calendar.set(GregorianCalendar.SECOND, 59);

					endTime = Math.min(calendar.getTimeInMillis(), endTime);

					final long durationSeconds = (endTime - startTime) / 1000;

					steps = new CheckIn("steps");
					steps.setProperty("remoteid", remoteId);
					steps.setTimestamp(endTime);
					steps.setStart(startTime);
					steps.setEnd(endTime);
					steps.setTimestamp(endTime);

					steps.setLive(mLive);

					// The new check-in starts at zero; the statistics step then sets steps and
					// value to todayStepsCount.
					steps.setValue(0.0);
					steps.setSteps(0);
					steps.setVersion(0);
					steps.setDuration((double) durationSeconds);

					returnData = includeStepsSpanDataAndUpdateDistanceAndCalories(steps, mStepsData);

                    setupLifecoinData(steps);

					Session session = SessionController.getDefaultSession();
					if( session != null ) {
						steps.setProperty("user_id", session.getUserId());
					}

					CheckinSyncServiceAPI.insertCheckin(mContext, steps);
				}


				mSyncedCheckIn = steps;

			} catch (Throwable t) {

				Log.e(LOG_TAG, "Could not insert new check in into database!", t);
			}

			return returnData;
		}
	}

    private void setupLifecoinData(CheckIn checkin){
        if( locations != null ) {
            addLocationsToCheckin(checkin, locations);
        }

        if( events != null ) {
            addEventsToCheckin(checkin, events);
        }
    }

    private void startCheckinSyncService(ICheckIn checkIn){

        try{
            final Bundle params = new Bundle();
            params.putString("ACTION TYPE", forceUpdate ? "FORCE_UPDATE" : "UPDATE");
            params.putParcelable("CHECK IN", checkIn);
            CheckinSyncServiceAPI.start(mContext, params);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void addLocationsToCheckin(CheckIn checkin, List<MovementLocation> locations){
        long start = checkin.getStart() != null ? checkin.getStart() : startTime;

        List<List<Object>> locationsEntries = new ArrayList<>();
        Session session = SessionController.getDefaultSession();
        if (session == null) {
            Log.w(LOG_TAG, "No session, locations not added");
            return;
        }
        String accessToken = session.getAccessToken();
        for(MovementLocation l : locations){

            // Path entries store offsets from the check-in start. The signature covers the
            // absolute time, since start plus offset equals the location's own timestamp.
            long offset = l.getTimestamp() - start;
            String signature = locationSigner.signLocations(start + offset,
                    l.getLatitude(), l.getLongitude(), accessToken);
            List<Object> locationEntry = Arrays.<Object>asList(offset, l.getLatitude(), l.getLongitude(), l.getAccuracy(), signature);

            locationsEntries.add(locationEntry);
        }

        checkin.setProperty("path", (Object) locationsEntries);
    }

    private void addEventsToCheckin(CheckIn checkin, List<MovementEvent> events){
        List<List<Object>> eventsEntries = new ArrayList<>();
        long start = checkin.getStart() != null ? checkin.getStart() : startTime;
        for(MovementEvent m : events){

            long timestamp = m.getTimestamp();
            String eventName = m.getEvent().toString();
            // Event entries are [offset from check-in start, event name].
            List<Object> eventEntry = Arrays.<Object>asList(timestamp - start, eventName);
            eventsEntries.add(eventEntry);
        }
        checkin.setProperty("events", (Object) eventsEntries);
    }

	private void filStepsProfile(CheckIn checkIn) {

		try {

			final String stepsProfileFragment = APIObjectUtils.createFragmentForProperty(PROPERTY_STEPS_PROFILE);
			// The profile may be held as a fragment. It is read from the cache first, then from
			// the service, and then replaces the fragment inline. On failure the check-in keeps
			// the fragment.
			if (checkIn.containsProperty(stepsProfileFragment)) {

				JsonNodeParcelableObjectWrapper fragmentWrapper = mCheckInsSyncService
						.loadFragmentPropertyFromCache(checkIn, PROPERTY_STEPS_PROFILE);

				if (fragmentWrapper == null || fragmentWrapper.getWrappedNode() == null) {
					fragmentWrapper = mCheckInsSyncService
							.loadFragmentProperty(checkIn, PROPERTY_STEPS_PROFILE);
				}

				if (fragmentWrapper != null) {

					JsonNode jsonNode = fragmentWrapper.getWrappedNode();

					if (jsonNode != null) {

						List<?> loadedProperty = ObjectMapperProvider.getSharedSmileInstance().treeToValue(jsonNode, ArrayList.class);

						checkIn.removeProperty(stepsProfileFragment);
						checkIn.setProperty(PROPERTY_STEPS_PROFILE, loadedProperty);
					}

				}
			}

		} catch (Throwable t) {
			Log.w(LOG_TAG, "Could not get check ins", t);
		}
	}

	@Override
	protected void onPostExecute(Pair<Integer, SortedMap<Long, StepSpanData>> integerSortedMapPair) {
		super.onPostExecute(integerSortedMapPair);
		// Completion is signalled before the listener runs, even when the result is null.
		completeSubject.onComplete();
		if(listener!=null){
			listener.onPostExecute(integerSortedMapPair);
		}
	}

	public CheckIn getSyncedCheckIn() {
		return mSyncedCheckIn;
	}


	public static class Params{

		public Context context;
		public ICheckInsSyncService syncService;
		public long timeStampInDays;
		public long endTime;
		public SortedMap<Long, StepSpanData> stepsData;
		public int todayStepsCount;
		public List<MovementLocation> locations;
		public List<MovementEvent> events;
		public ActionListener listener;
        public boolean forceUpdate;
        public long startTime;
        public boolean live;
	}

	public interface ActionListener{
		void onPostExecute(Pair<Integer,SortedMap<Long, StepSpanData>> integerSortedMapPair);
	}
}
