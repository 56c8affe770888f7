/*
 * Shows one page of a GPS tag keyboard as a grid of tiles and reports tile clicks to the hosting
 * customize activity. On view creation it starts an asynchronous fetch of the current user
 * profile. When the profile arrives, it loads the tiles for this page's index, taken from the
 * arguments, in the profile's units and binds them through the inner adapter. selectTag and
 * clearSelection let the host change selection flags before or after that point, loading the list
 * with the given units if it is still missing.
 */
package com.tellalio.android.argus.check_ins.gps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.framework.DisposableFragment;
import com.tellalio.android.argus.view.ArrayAdapter;
import com.tellalio.android.argus.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class KeyboardPage extends DisposableFragment implements UserProfileRetriever.UserRetrieveListener {

    /**
     * Argument key holding this page's index; every reader falls back to page 0 when it is absent.
     */
    public static final String ARGUMENT_FRAGMENT_INDEX = KeyboardPage.class.getSimpleName();

    private KeyboardAdapter keyboardAdapter;
    private ExpandableHeightGridView root;
    /**
     * Stays null until onRetrieved, selectTag or clearSelection loads it; the adapter wraps this
     * same list, so flag changes appear after notifyDataSetChanged.
     */
    private ArrayList<GpsTextViewHolderElement> fragmentData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout root must be an ExpandableHeightGridView; it stays empty until onRetrieved
        // sets the adapter.
        root = (ExpandableHeightGridView) inflater.inflate(R.layout.fragment_keyboard_page, container, false);
        UserProfileRetriever retriever = new UserProfileRetriever();
        retriever.setRetrieveListener(this);
        // The result comes back through onRetrieved; the returned subscription is registered with
        // disposeOnDetach.
        disposeOnDetach(retriever.retrieveCurrentProfile());
        return root;
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // The profile can arrive after the fragment has gone, so the late callback is dropped
        // instead of touching the view.
        if (ContextUtils.isDetachedOrAttachedToFinishing(this))
            return;
        int pos = getArguments().getInt(ARGUMENT_FRAGMENT_INDEX, 0);
        fragmentData = GpsTagElementFactory.getInstance(userProfile.getUnitsOrDefault()).getFragmentDataByPosition(pos);

        keyboardAdapter = new KeyboardAdapter(getActivity(), fragmentData);

        root.setAdapter(keyboardAdapter);
    }

    private class KeyboardAdapter extends ArrayAdapter<GpsTextViewHolderElement> {

        private final static int LAYOUT_ID = R.layout.fragment_gps_custom_keyboard_element;

        public KeyboardAdapter(Context context, List<GpsTextViewHolderElement> fragmentData) {
            super(context, LAYOUT_ID, fragmentData);
        }

        /**
         * Inflates a tile and attaches its GpgViewHolder as the tag only when the grid offers no
         * recycled view; recycled views reuse their existing holder.
         */
        private View getConvertView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(LAYOUT_ID, parent, false);
                convertView.setTag(new GpgViewHolder(convertView));
            }
            return convertView;


        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is refilled and a fresh listener is bound on every call, so a recycled
            // tile never keeps the previous element's data or click target.
            GpsTextViewHolderElement tag = getItem(position);

            convertView = getConvertView(convertView, parent);

            GpgViewHolder viewHolder = (GpgViewHolder) convertView.getTag();
            viewHolder.fill(tag);
            viewHolder.attachOnClickListener(new OnGpsKeyboardTileClickListener(tag));
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every tile stays clickable in the grid; whether a click acts is decided by the
            // element's own isEnabled in onClick.
            return true;
        }
    }


    public class OnGpsKeyboardTileClickListener implements View.OnClickListener {
        private GpsTextViewHolderElement gps_tag;

        public OnGpsKeyboardTileClickListener(GpsTextViewHolderElement gps_tag) {
            this.gps_tag = gps_tag;
        }

        @Override
        public void onClick(View v) {
            // The click is ignored unless the host is not finishing, is a
            // CustomizeGpsScreensActivity, and the tile is enabled.
            FragmentActivity activity = getActivity();
            if (ContextUtils.isNotFinishing(activity)) {
                if (activity instanceof CustomizeGpsScreensActivity) {
                    if (gps_tag.isEnabled()) {
                        CustomizeGpsScreensActivity customizeActivity = (CustomizeGpsScreensActivity) activity;
                        // Arrow tiles only switch pages: "arrow-forward" jumps to page 1 and
                        // "arrow-back" to page 0; any other id is passed to userSelected.
                        if (gps_tag.getId().equals("arrow-forward")) {
                            customizeActivity.setCurrentKeyboardPageTo(1);
                        } else if (gps_tag.getId().equals("arrow-back")) {
                            customizeActivity.setCurrentKeyboardPageTo(0);
                        } else {
                            customizeActivity.userSelected(gps_tag);
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks every element whose id matches, without clearing the others; for example, selecting
     * "a" and then "b" leaves both selected unless clearSelection runs in between.
     */
    public void selectTag(String id, UnitsType units) {
        if(fragmentData==null){
            int pos = getArguments().getInt(ARGUMENT_FRAGMENT_INDEX, 0);
            fragmentData = GpsTagElementFactory.getInstance(units).getFragmentDataByPosition(pos);
        }
        if(fragmentData != null) {
            for (GpsTextViewHolderElement el : fragmentData) {
                if (el.getId().equals(id)) {
                    el.setSelected(true);
                }
            }
            if(keyboardAdapter != null) {
                keyboardAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unselects every tile on this page; the grid is refreshed only once the adapter exists.
     */
    public void clearSelection(UnitsType units) {
        if(fragmentData==null){
            int pos = getArguments().getInt(ARGUMENT_FRAGMENT_INDEX, 0);
            fragmentData = GpsTagElementFactory.getInstance(units).getFragmentDataByPosition(pos);
        }
        if(fragmentData != null) {
            for (GpsTextViewHolderElement el : fragmentData) {
                el.setSelected(false);
            }
            if(keyboardAdapter != null) {
                keyboardAdapter.notifyDataSetChanged();
            }
        }
    }
}
