/*
 * Hosts the likes and comments screen for one item in a single fragment container. The static
 * starters pack the endpoint type, item id, type, subtype and user id into extras under string
 * keys. onCreate reads them back by the same names, so a key changed in one place must be changed
 * in the other. These extras only supply the fragment's arguments. The activity itself just places
 * the fragment and hides the shared layout's toolbar.
 */
package com.tellalio.android.argus.check_ins;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.ContextUtils;

/**
 * Likes and comments details activity.
 */
public class LikesAndCommentsDetailsActivity extends AppCompatActivity {

    public static final void startFromCheckInDetails(ICheckIn checkIn) {
        Context context = AppContextProvider.getContext();
        Intent intent = new Intent(context, LikesAndCommentsDetailsActivity.class);
        // EndPointType is stored as a Serializable extra and read back with getSerializableExtra
        // and a cast.
        intent.putExtra("ITEM_ENDPOINT", EndPointType.CHECK_IN);
        intent.putExtra("ITEM_ID", checkIn.getId());
        intent.putExtra("ITEM_TYPE", checkIn.getType());
        intent.putExtra("ITEM_SUBTYPE", checkIn.getSubtype());
        intent.putExtra("FROM_USER_ID", checkIn.getUserId());
        // The application context is not an activity, so Android needs NEW_TASK to start an
        // activity from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static final void startFromEndPoint(EndPointType type,
                                               String itemId, String itemType, String itemSubtype, String fromUserId) {
        startFromEndPoint(type, itemId, itemType, itemSubtype, fromUserId, null, null);
    }

    public static final void startFromEndPoint(EndPointType type,
                                               String itemId, String itemType, String itemSubtype, String fromUserId,
                                               Context context, Bundle bundle) {
        Context startContext = context;
        if (startContext == null) {
            startContext = AppContextProvider.getContext();
        }
        Intent intent = new Intent(startContext, LikesAndCommentsDetailsActivity.class);
        intent.putExtra("ITEM_ENDPOINT", type);
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("ITEM_TYPE", itemType);
        intent.putExtra("ITEM_SUBTYPE", itemSubtype);
        intent.putExtra("FROM_USER_ID", fromUserId);
        // The branch depends on the argument, not on startContext. Only a context supplied by the
        // caller is passed to ContextUtils, together with the bundle.
        if (context == null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startContext.startActivity(intent);
        } else {
            ContextUtils.startActivity(context, intent, bundle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        FragmentManager fm = getSupportFragmentManager();
        LikesAndCommentsDetailsFragment fragment = (LikesAndCommentsDetailsFragment) fm.findFragmentById(R.id.activity_with_fragment_container);
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only the first time, which avoids a duplicate.
        if (fragment == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            String itemId = getIntent().getStringExtra("ITEM_ID");
            String userId = getIntent().getStringExtra("FROM_USER_ID");
            String type = getIntent().getStringExtra("ITEM_TYPE");
            String subtype = getIntent().getStringExtra("ITEM_SUBTYPE");
            transaction.replace(R.id.activity_with_fragment_container,
                    LikesAndCommentsDetailsFragment.newInstance((EndPointType) getIntent().getSerializableExtra("ITEM_ENDPOINT"),
                            itemId, type, subtype, userId));
            // Unlike commit, this does not throw if the activity's state has already been saved.
            transaction.commitAllowingStateLoss();
        }
        findViewById(R.id.main_menu_toolbar).setVisibility(View.GONE);
    }
}
