/*
 * Lists users, showing each one's name and a small avatar. The same click listener is attached to
 * every row. swapData replaces all entries at once, while clearData empties the list and
 * invalidates any views bound to it.
 */
package com.tellalio.android.argus.newsfeed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.HexImageView;

import java.util.ArrayList;
import java.util.List;

public class SmallAvatarListAdapter extends ArrayAdapter<UserPointer> {
    private static final int LAYOUT_ID = R.layout.listview_small_avatar_element;
    /**
     * Attached to every row view in getConvertView.
     */
    private View.OnClickListener listener;

    public SmallAvatarListAdapter(Context context, View.OnClickListener listener) {
        super(context, LAYOUT_ID, new ArrayList<UserPointer>());
        this.listener = listener;
    }

    public void clearData() {
        clear();
        // Invalidation rather than a change notice, so views already bound to the old data are
        // dropped.
        notifyDataSetInvalidated();
    }

    public void swapData(List<UserPointer> newData) {
        clear();
        addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = getConvertView(convertView);
        Holder holder = (Holder) convertView.getTag();
        holder.textView.setText(getItem(position).getName());
        // Stores the user id as the text view's tag alongside the displayed name.
        holder.textView.setTag(getItem(position).getId());
        if (!TextUtils.isEmpty(getItem(position).getId())) {
            // Uses the image view's current width as the requested size; before layout that width
            // can be 0.
            Uri uri = API.getUserProfilePictureUrl(getItem(position).getId(), holder.imageView.getWidth());
            PicassoImageLoader.buildAvatarRequest(uri, holder.imageView);
        } else {
            // Cancelling any pending load and clearing the image keeps a recycled row from showing
            // the previous user's avatar.
            PicassoImageLoader.cancelCurrent(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
        return convertView;
    }

    private View getConvertView(View convertView) {
        if (convertView == null) {
            // Inflated with the application context and no parent.
            convertView = LayoutInflater.from(AppContextProvider.getContext()).inflate(R.layout.listview_small_avatar_element, null);
        }
        // A new holder is built and the listener is attached on every call, recycled views
        // included, so the tag always matches this view's children.
        Holder holder = new Holder();
        holder.textView = (TextView) convertView.findViewById(R.id.listview_small_avatar_element_textview);
        holder.imageView = (HexImageView) convertView.findViewById(R.id.listview_small_avatar_element_image);
        convertView.setOnClickListener(listener);
        convertView.setTag(holder);
        return convertView;
    }

    public class Holder {
        private TextView textView;
        private HexImageView imageView;

        public TextView getTextView() {
            return textView;
        }
    }
}
