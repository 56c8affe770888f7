package com.tellalio.android.argus.authentication;

import android.app.Application;
import android.content.Intent;

import com.tellalio.android.argus.main_menu.CheckInsServiceBinding;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the authentication screen as the app does, with its check-in service bound as on a device. */
final class AuthenticationScreen {
    private AuthenticationScreen() {}

    static AuthenticationActivity open(Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        CheckInsServiceBinding.install();

        Intent intent = AuthenticationActivity.createStartingIntent(app).putExtras(extras);
        return Robolectric.buildActivity(AuthenticationActivity.class, intent).setup().get();
    }
}
