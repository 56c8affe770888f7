/*
 * Builds the sleep clock screen in code: a Clock view that takes the spare height, with a start
 * button below it. The listener is looked up on attach, trying the host activity first and then
 * the parent fragment, and it is dropped on detach. A press passes this fragment and the dial's
 * wake-up time to that listener. The clock runs only between onResume and onPause.
 */
package com.tellalio.android.sleeptime;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.Clock;

/**
 * The sleep clock: the user sets the wake-up time on the dial and presses start, which the host
 * activity hears through {@link OnFragmentClockStartClickListener} with that wake-up time.
 */
public class FragmentClock extends Fragment {

    /** Hears the start button, with the chosen wake-up time (epoch milliseconds). */
    public interface OnFragmentClockStartClickListener {
        void onFragmentClockStartClick(FragmentClock fragmentClock, long time);
    }

    private Clock mClock;
    private OnFragmentClockStartClickListener mListener;

    public static FragmentClock newInstance() {
        return new FragmentClock();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If neither the activity nor the parent fragment implements the listener, mListener stays
        // null and the start button does nothing.
        if (context instanceof OnFragmentClockStartClickListener) {
            mListener = (OnFragmentClockStartClickListener) context;
        } else if (getParentFragment() instanceof OnFragmentClockStartClickListener) {
            mListener = (OnFragmentClockStartClickListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that a button press after detach cannot reach the old host.
        mListener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        mClock = new Clock(context);
        // A height of 0 with weight 1 lets the clock fill whatever height the button leaves.
        layout.addView(mClock, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button start = new Button(context);
        start.setText(R.string.sleep_time_start);
        start.setOnClickListener(v -> {
            if (mListener != null) {
                // The time is read at the moment of the press, so it matches the dial as the user
                // left it.
                mListener.onFragmentClockStartClick(this, getWakeUpTimeMillis());
            }
        });
        layout.addView(start, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mClock is null until onCreateView has run, so the start and stop calls are guarded.
        if (mClock != null) {
            mClock.startClock();
        }
    }

    @Override
    public void onPause() {
        if (mClock != null) {
            mClock.stopClock();
        }
        super.onPause();
    }

    /** The wake-up time set on the dial (epoch milliseconds); 0 before the view exists. */
    public long getWakeUpTimeMillis() {
        return mClock != null ? mClock.getWakeUpTimeMillis() : 0L;
    }

    /** The clock view, once created. */
    @Nullable
    public Clock getClock() {
        return mClock;
    }
}
