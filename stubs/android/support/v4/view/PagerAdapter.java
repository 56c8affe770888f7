// A stand-in for the old support library's PagerAdapter, which the served material-calendarview (1.4.3) extends
// and which is not on this app's class path: it is the androidx PagerAdapter.
package android.support.v4.view;

public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
