/*
 * Smooths a sample stream with two shared static filters: a first-order highpass that removes DC
 * offset, and a four-tap moving sum. The static initializer loads their coefficients once.
 * hrp_filter then applies a chosen filter one sample at a time and advances that filter's
 * ring-buffered history, so samples must be fed in order.
 */
package com.tellalio.android.instantheartrate.dsp;

/**
 * DC-removal and lowpass DSP filters for input HRP values.
 */

public class HrpFilter {

    private static final int HRP_MAX_FILTER_WIDTH = 50;
    // Data for DC filter
    public static FilterT _dcFilter = new FilterT();

    // Data for four-tap moving-sum lowpass filter
    public static FilterT _lpFilter = new FilterT();

    public static boolean initialized = false;

    static {
        initFilters();
    }

    public static void initFilters() {
        if (initialized)
            return;

        _dcFilter.feedforwardCoeffs[0] = 1.0;
        _dcFilter.feedforwardCoeffs[1] = -1.0;
        _dcFilter.bSize = 2;

        _dcFilter.feedbackCoeffs[0] = 1.0;		//  ignored value
        _dcFilter.feedbackCoeffs[1] = -0.929977907300027;
        _dcFilter.aSize = 2;

        _dcFilter.count = 0;

        _lpFilter.feedforwardCoeffs[0] = 1.0;
        _lpFilter.feedforwardCoeffs[1] = 1.0;
        _lpFilter.feedforwardCoeffs[2] = 1.0;
        _lpFilter.feedforwardCoeffs[3] = 1.0;
        _lpFilter.bSize = 4;

        _lpFilter.feedbackCoeffs[0] = 1.0;  // ignored value
        // With aSize 1 there is no feedback, so the output is the plain sum of the last four
        // inputs.
        _lpFilter.aSize = 1;

        _lpFilter.count = 0;

        initialized = true;
    }

    public static double hrp_filter(FilterT filter, double input) {
        filter.inputHistory[filter.count % filter.bSize] = input;
        // Adding bSize keeps bBase - i non-negative, so (bBase - i) % bSize indexes the sample i
        // steps back, with the current sample at i = 0.
        int bBase = filter.count + filter.bSize;
        int aBase = filter.count + filter.aSize;

        double result = 0;

        for (int i = 0; i < filter.bSize; i++) {
            result += filter.inputHistory[(bBase - i) % filter.bSize]
                    * filter.feedforwardCoeffs[i];
        }

        // Starting at 1 skips feedbackCoeffs[0]. For the DC filter, inputs 1 then 1 give 1, then 1
        // - 1 + 0.93 × 1 ≈ 0.93, decaying toward zero.
        for (int i = 1; i < filter.aSize; i++) {
            result -= filter.outputHistory[(aBase - i) % filter.aSize]
                    * filter.feedbackCoeffs[i];
        }

        // This is stored after both sums, so feedback reads only earlier outputs.
        filter.outputHistory[filter.count % filter.aSize] = result;

        ++(filter.count);

        return result;
    }

    static class FilterT {
        double[] feedforwardCoeffs = new double[HRP_MAX_FILTER_WIDTH];

        double[] feedbackCoeffs = new double[HRP_MAX_FILTER_WIDTH];

        // Input buffer
        double[] inputHistory = new double[HRP_MAX_FILTER_WIDTH];

        // Output buffer
        double[] outputHistory = new double[HRP_MAX_FILTER_WIDTH];

        // Length of coefficients b
        int bSize;

        // Length of coefficients a
        int aSize;

        // Number of samples processed so far
        int count;
    }
}
