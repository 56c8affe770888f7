/*
 * Keeps one CheckInSocialDataBundle as the shared state: the host's setters, the note and tag
 * dialogs (through the two implemented interfaces) and the photo chooser result all write into it.
 * User edits go through changed(), which re-renders and then notifies the listener, while host
 * loads (setCheckinData, initDisplayPhoto) only re-render. The views are built in code, and
 * render() does nothing until they exist, so a host may set data before the view is created and
 * onCreateView shows it. The type and subtype pick the tags the tag dialog offers, and all of this
 * state is saved to and restored from the instance state Bundle.
 */
package com.tellalio.android.argus.check_ins.details;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddNoteDialogFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.AddTagsDialogFragment;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagElement;
import com.tellalio.android.argus.check_ins.details.sections.fragments.TagListFactory;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The social part of logging a check-in: a note, tags and a photo. It keeps them in a
 * {@link CheckInSocialDataBundle} and tells its listener of every change.
 */
public class SocialCheckinFragment extends Fragment implements AddTagsDialogFragment.ReturnValueFromAddTagsDialogFragment,
        AddNoteDialogFragment.NoteListener {

    /**
     * Told the social data whenever the user changes it.
     */
    public interface SocialDataListener {
        /**
         * Receives the fragment's own bundle object, so a reference the listener keeps also
         * reflects later edits.
         */
        void onSocialDataChanged(CheckInSocialDataBundle socialDataBundle);
    }

    /**
     * Request code of the photo chooser; onActivityResult ignores any other code.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 4411;
    /**
     * Saved-state keys for the type, subtype and social data.
     */
    private static final String KEY_TYPE = "TYPE";
    private static final String KEY_SUBTYPE = "SUBTYPE";
    private static final String KEY_DATA = "DATA";

    /**
     * The check-in type; the tag dialog's list of tags is fetched from TagListFactory by it.
     */
    private String mType;
    private String mSubtype;
    private CheckInSocialDataBundle mData = new CheckInSocialDataBundle();
    /**
     * Optional; while null, changes are still kept but nobody is told.
     */
    private SocialDataListener mListener;
    /**
     * The photo view is shown until initState says otherwise.
     */
    private boolean mProfileViewScreen = true;

    /**
     * Null until onCreateView; render() checks it to know whether the views exist.
     */
    private TextView mNoteView;
    private TextView mTagsView;
    private ImageView mPhotoView;

    public void setListener(SocialDataListener listener) {
        mListener = listener;
    }

    /**
     * @param profileViewScreen whether the screen shows the user's own profile data (then the photo
     *                          can be chosen).
     */
    public void initState(boolean profileViewScreen) {
        mProfileViewScreen = profileViewScreen;
        // Before the view exists only the flag is kept, and onCreateView applies it.
        if (mPhotoView != null) {
            mPhotoView.setVisibility(profileViewScreen ? View.VISIBLE : View.GONE);
        }
    }

    public void setCheckinData(String type, CheckInSocialDataBundle data) {
        setCheckinData(type, null, data);
    }

    public void setCheckinData(String type, String subtype, CheckInSocialDataBundle data) {
        mType = type;
        mSubtype = subtype;
        // Null becomes an empty bundle so the rest of the class never has to check mData for null;
        // the bundle is replaced, not merged, and the listener is not told.
        mData = data != null ? data : new CheckInSocialDataBundle();
        render();
    }

    public CheckInSocialDataBundle getCheckinData() {
        return mData;
    }

    /**
     * Shows a photo (a file path or URI) as the check-in's photo.
     */
    public void setCustomPhoto(String customPhoto) {
        if (customPhoto == null) {
            return;
        }
        // A plain path has no scheme, e.g. "/sdcard/a.jpg", so it becomes a file URI; content and
        // http URIs are kept as parsed.
        Uri uri = Uri.parse(customPhoto);
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new java.io.File(customPhoto));
        }
        mData.setImageUri(uri);
        changed();
    }

    /**
     * Shows the photo the check-in already has, if any.
     */
    public void initDisplayPhoto(ICheckIn checkIn) {
        if (checkIn == null) {
            return;
        }
        // Only the first photo is used, and only when it is a map with a non-null "url" entry.
        List<Object> photos = checkIn.getPropertyAsList("photos");
        if (photos != null && !photos.isEmpty() && photos.get(0) instanceof Map) {
            Object url = ((Map<?, ?>) photos.get(0)).get("url");
            if (url != null) {
                mData.setImageUri(Uri.parse(url.toString()));
            }
        }
        // Re-renders even when no photo was found; the listener is not told because this is loaded
        // data.
        render();
    }

    /**
     * Same as setNote, so it also notifies the listener.
     */
    public void updateNote(String note) {
        setNote(note);
    }

    @Override
    public void setNote(String note) {
        mData.setNote(note);
        changed();
    }

    @Override
    public void updateSelectedTags(List<String> ids) {
        // Copied so later changes to the caller's list do not alter the bundle; null clears the
        // tags.
        mData.setServerTags(ids != null ? new ArrayList<>(ids) : new ArrayList<>());
        changed();
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public String getSubtype() {
        return mSubtype;
    }

    /**
     * The path of every user-driven edit: the views are updated first, then the listener.
     */
    private void changed() {
        render();
        if (mListener != null) {
            mListener.onSocialDataChanged(mData);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved data replaces anything the host set before recreation, and it is restored before
        // onCreateView so the first render shows it.
        if (savedInstanceState != null) {
            mType = savedInstanceState.getString(KEY_TYPE);
            mSubtype = savedInstanceState.getString(KEY_SUBTYPE);
            CheckInSocialDataBundle data = savedInstanceState.getParcelable(KEY_DATA);
            if (data != null) {
                mData = data;
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TYPE, mType);
        outState.putString(KEY_SUBTYPE, mSubtype);
        // The bundle is parceled whole, image URI included.
        outState.putParcelable(KEY_DATA, mData);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(8), dp(16), dp(8));

        mNoteView = new TextView(inflater.getContext());
        mNoteView.setPadding(0, dp(12), 0, dp(12));
        // Opened in the child fragment manager with the current note prefilled.
        mNoteView.setOnClickListener(v -> AddNoteDialogFragment.newInstance(mData.getNote())
                .show(getChildFragmentManager(), AddNoteDialogFragment.class.getSimpleName()));
        root.addView(mNoteView);

        mTagsView = new TextView(inflater.getContext());
        mTagsView.setPadding(0, dp(12), 0, dp(12));
        mTagsView.setOnClickListener(v -> {
            // The offered tags depend on mType; a null list from the factory becomes empty so the
            // dialog still opens, with the current server tags passed as the selection.
            ArrayList<TagElement> tags = TagListFactory.getInstance().getTagsByType(mType);
            AddTagsDialogFragment.newInstance(mData.getServerTags(), tags != null ? tags : new ArrayList<>(), R.string.Add_tagging)
                    .show(getChildFragmentManager(), AddTagsDialogFragment.class.getSimpleName());
        });
        root.addView(mTagsView);

        mPhotoView = new ImageView(inflater.getContext());
        mPhotoView.setAdjustViewBounds(true);
        mPhotoView.setMinimumHeight(dp(96));
        mPhotoView.setImageResource(android.R.drawable.ic_menu_camera);
        mPhotoView.setOnClickListener(v -> {
            // Any app that returns an image for GET_CONTENT can answer; its URI comes back in
            // onActivityResult.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.add_photo)), REQUEST_CODE_PICK_PHOTO);
        });
        // Applies the flag initState may have set before the view existed.
        mPhotoView.setVisibility(mProfileViewScreen ? View.VISIBLE : View.GONE);
        root.addView(mPhotoView);
        // Shows data that was set before the views were created.
        render();
        return root;
    }

    private void render() {
        if (mNoteView == null) {
            return;
        }
        String note = mData.getNote();
        // A null or empty note shows the "add note" prompt instead.
        mNoteView.setText(note != null && !note.isEmpty() ? note : getString(R.string.social_add_note));
        List<String> tags = mData.getServerTags();
        // Tags are shown as their ids joined with commas, e.g. ["a", "b"] gives "a, b"; none shows
        // the tagging prompt.
        mTagsView.setText(tags != null && !tags.isEmpty() ? android.text.TextUtils.join(", ", tags) : getString(R.string.Add_tagging));
        Uri imageUri = mData.getImageUri();
        // Without a URI the current image, the camera icon at first, stays.
        if (imageUri != null) {
            String scheme = imageUri.getScheme();
            // Remote images are loaded through Picasso; file and content URIs are set on the view
            // directly.
            if ("http".equals(scheme) || "https".equals(scheme)) {
                PicassoImageLoader.cancelCurrentLoadNewImageWithoutFit(imageUri.toString(), mPhotoView);
            } else {
                mPhotoView.setImageURI(imageUri);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are ignored.
        if (requestCode == REQUEST_CODE_PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            mData.setImageUri(data.getData());
            changed();
        }
    }
}
