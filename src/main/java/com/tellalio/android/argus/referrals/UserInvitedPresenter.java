package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.tellalio.android.argus.main_menu.MainActivity;

/**
 * Closing the welcome page of an invited user leads to the main screen, as the root of the task
 * (the page itself started a fresh task).
 */
public class UserInvitedPresenter implements UserInvitedContract.Presenter {

    private Context context;
    private UserInvitedContract.View view;

    public UserInvitedPresenter(@NonNull Context context, @NonNull UserInvitedContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onPageClosed() {
        if (context == null || view == null) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        view.finish();
    }

    @Override
    public void onDestroy() {
        view = null;
        context = null;
    }
}
