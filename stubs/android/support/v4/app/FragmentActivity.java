// A stand-in for the old support-library FragmentActivity (android.support.v4.app.FragmentActivity).
// zxing-android-embedded 3.6.0's IntentIntegrator still names it (Fragment.getActivity() in its
// support-fragment path; a real build runs Jetifier over the AAR), and the class does not load
// without it. The app never uses this class.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
