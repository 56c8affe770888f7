package com.tellalio.android.argus.main_menu.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.tellalio.android.argus.activity.OnboardingWelcomeView;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HostRunner.class)
public class LaunchActivityTest {
    @Test
    public void newUserIsRoutedToTheOnboardingWelcomeScreen() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent next = Host.awaitStartedActivity(10000);
        assertNotNull("the launcher started nothing", next);
        assertEquals(OnboardingWelcomeView.class.getName(), next.getComponent().getClassName());
    }
}
