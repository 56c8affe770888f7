/*
 * Shows the welcome screen for a user who arrived through a referral, and delegates its actions to
 * a UserInvitedPresenter. After binding views it sets the close glyph. Both the close icon and the
 * premium view call the presenter's onPageClosed, so either tap ends in the same action. onDestroy
 * is forwarded to the presenter.
 */
package com.tellalio.android.argus.referrals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.view.CenteredCustomFontView;

/**
 * User invited to the app by referral.
 */
public class UserInvitedActivity extends BaseCommonActivity implements UserInvitedContract.View {

    @BindView(R.id.cross)
    protected CenteredCustomFontView cross;
    @BindView(R.id.getPremiumView)
    protected View getPremiumView;

    private UserInvitedContract.Presenter presenter;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserInvitedActivity.class);
        // NEW_TASK lets a non-activity Context start this screen. With CLEAR_TASK the existing
        // task is cleared, so this screen becomes its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_invited);
        ButterKnife.bind(this);

        cross.setText(ArgusIconMap.getInstance().get("close"));

        // Created after ButterKnife.bind so that the bound views exist before the presenter gets
        // this view.
        presenter = new UserInvitedPresenter(this,this);

        cross.setOnClickListener((v)->{
            presenter.onPageClosed();
        });

        getPremiumView.setOnClickListener((v)->{
            presenter.onPageClosed();
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }
}
