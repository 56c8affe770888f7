/*
 * Stores a profile with a given age and resting rate, builds the zones screen and reads its zone
 * rows. The age is set as a birthday ten days further back than that many years; a null age leaves
 * the birthday unset, and a null resting rate is passed on as is.
 */
package com.tellalio.android.argus.heartrateinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.host.HostRunner;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The heart-rate zones shown are worked out from the profile's age and resting rate. */
@RunWith(HostRunner.class)
public class InstantHeartRateInfoActivityTest {

    private static Activity showZonesFor(Integer ageYears, Double restingRate) {
        UserProfile profile = new UserProfile();
        if (ageYears != null) {
            Calendar birthday = Calendar.getInstance();
            birthday.add(Calendar.YEAR, -ageYears);
            birthday.add(Calendar.DAY_OF_YEAR, -10);
            profile.setBirthday(birthday.getTime());
        }
        profile.setRestingHR(restingRate);
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile);
        Activity activity = Robolectric.buildActivity(InstantHeartRateInfoActivity.class).setup().get();
        // Idling the main looper lets the screen fill in its rows from the stored profile before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void zonesComeFromAgeAndRestingRate() {
        // 40 years: maximum 220 - 40 = 180; resting 60: the zones split the reserve of 120 beats
        Activity activity = showZonesFor(40, 60.0);
        // The reserve is 180 - 60 = 120. Each row spans a tenth of it above rest, starting at
        // half: 60 + 0.5 x 120 = 120 up to 60 + 0.6 x 120 = 132, and so on up to 180.
        assertEquals("120bpm - 132bpm", text(activity, R.id.warmup_bpm));
        assertEquals("132bpm - 144bpm", text(activity, R.id.fatburn_bpm));
        assertEquals("144bpm - 156bpm", text(activity, R.id.cardio_bpm));
        assertEquals("156bpm - 168bpm", text(activity, R.id.extreme_bpm));
        assertEquals("168bpm - 180bpm", text(activity, R.id.max_bpm));
    }

    @Test
    public void withoutARestingRateNoZoneIsShown() {
        Activity activity = showZonesFor(40, null);
        // With no resting rate the rows are left empty; only the first and last rows are checked.
        assertEquals("", text(activity, R.id.warmup_bpm));
        assertEquals("", text(activity, R.id.max_bpm));
    }
}
