/*
 * Normalizes sleep-report check-ins so their start, end, duration and value agree with the sleep
 * data they carry. Both public methods route to updateCheckIn, which derives the four values and
 * writes only those that differ, returning true when anything was written.
 */
package com.tellalio.android.argus.api.sanitizers;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.MutableCheckIn;

import java.util.Map;

public class SleepTimeCheckInSanitizer implements CheckInSanitizer {
	private boolean updateCheckIn(MutableCheckIn in, Number _start, Number _end, Number _duration, Number _eff) {
		boolean needsApplying = false;

		Number start = _start, duration = _duration, end = _end, eff = 0.0;

		if (start != null) {
			// Without an end the sleep has no length and no efficiency
			if (end == null) {
				end = start;
				// Clearing _eff as well keeps the later efficiency copy from replacing the zero.
				duration = eff = _eff = 0.0;
			}

			if (duration == null) {
				// Derived from the timestamps when none was given: start 1000, end 3601000 gives
				// (3601000 - 1000) / 1000.0 = 3600.0.
				duration = (end.longValue() - start.longValue()) / 1000.0;
			}

			if (_eff != null) {
				eff = _eff;
			}
		} else {
			start = end = duration = null;
		}

		// Counts as unchanged when both are null, the same object, or equal as longs, so a value
		// boxed as another Number type is not rewritten.
		if (!(in.getStart() == start || (start != null && in.getStart() != null && start.longValue() == in.getStart().longValue()))) {
			in.setStart(start != null ? start.longValue() : null);
			needsApplying = true;
		}

		if (!(in.getEnd() == end || (end != null && in.getEnd() != null && end.longValue() == in.getEnd().longValue()))) {
			in.setEnd(end != null ? end.longValue() : null);
			needsApplying = true;
		}

		if (!(in.getDuration() == duration || (duration != null && in.getDuration() != null && duration.doubleValue() == in.getDuration().doubleValue()))) {
			in.setDuration(duration != null ? duration.doubleValue() : null);
			needsApplying = true;
		}

		if (in.getValue() != eff.doubleValue()) {
			in.setValue(eff.doubleValue());
			needsApplying = true;
		}

		return needsApplying;
	}

	@Override
	public boolean sanitizeCheckIn(MutableCheckIn in) {
		boolean needsApplying = false;

		if (null != in && "sleepreport".equals(in.getType())) {
			Map<String, Object> sleepData = in.getPropertyAsMap("sleepreport");

			if (null != sleepData) {
				needsApplying = updateCheckIn(in,
					(Number)sleepData.get("start"),
					(Number)sleepData.get("end"),
					(Number)sleepData.get("duration"),
					(Number)sleepData.get("efficiency"));
			} else {
				// Without sleep data the stored start and end are re-normalized: a null duration
				// forces recomputation and a null efficiency sets the value to 0.
				needsApplying = updateCheckIn(in,
					in.getStart(),
					in.getEnd(),
					null, null);
			}
		}

		return needsApplying;
	}

	@Override
	public ICheckIn sanitizeCheckIn(ICheckIn in) {
		ICheckIn newInstance = in;

		if (null != in && "sleepreport".equals(in.getType())) {
			MutableCheckIn mutableCheckIn = in instanceof MutableCheckIn ? (MutableCheckIn)in :
				new CheckIn(in.getPrimaryValues(), in.getSecondaryValues());

			// The rebuilt copy is returned only if sanitizing changed it; otherwise the original
			// input comes back.
			if (sanitizeCheckIn(mutableCheckIn)) {
				newInstance = mutableCheckIn;
			}
		}

		return newInstance;
	}
}
