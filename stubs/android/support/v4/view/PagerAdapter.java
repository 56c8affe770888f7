// A stand-in for the old support-library PagerAdapter (android.support.v4.view.PagerAdapter), the
// base of material-calendarview 1.4.3's CalendarPagerAdapter; it is androidx's PagerAdapter under
// the old name (see ViewPager.java beside it).
package android.support.v4.view;

public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
