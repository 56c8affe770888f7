/*
 * Runs the camera screen used to log a meal by photo, gallery pick or food search, routing each
 * user and camera event to a CameraContract.Presenter and applying the presenter's answers through
 * the View methods. On view creation it reads an optional meal label, builds the presenter, binds
 * to the check-in sync service to load today's calories check-in, and wires the click handlers and
 * camera callbacks. Food picked in the search screen is put into that check-in under the current
 * meal label and saved through CheckInsSyncService, after which the main menu opens. The camera is
 * started in onResume only when camera permission is held and stopped in onPause under the same
 * check. The takingPicture flag blocks a second capture until onPictureTaken or the next resume
 * clears it.
 */
package com.tellalio.android.argus.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.activity.DayStreakActivity;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.calories.banner.PremiumBannerView;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.permissions.IfGrantedThen;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.streak.StreakService;
import com.tellalio.android.argus.utils.AZBConstants;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.datetime.MealTimeHelper;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Camera2BasicFragment extends Fragment
        implements View.OnClickListener,
        CameraContract.View {

    private static final String TAG = Camera2BasicFragment.class.getSimpleName();

    /**
     * Request code for the gallery chooser; onActivityResult matches it to hand the returned Uri
     * to the presenter.
     */
    private static final int REQUEST_IMAGE_FROM_GALLERY = 123;

    /**
     * Request code for the food search screen opened by the magnifying glass; its result carries
     * the picked foods and possibly a new meal label.
     */
    private static final int REQUEST_CODE_MAGNIFY = 1011;

    /**
     * The fields below are filled by ButterKnife.bind in onViewCreated and are null before that
     * call.
     */
    @BindView(R.id.camera_view)
    public CameraView          cameraView;
    @BindView(R.id.camera_flash_icon)
    public ImageView           flashIcon;
    @BindView(R.id.magnify_glass)
    public CenteredCustomFontView magnifyGlass;
    @BindView(R.id.bubbleImage)
    public ImageView           bubbleImage;
    @BindView(R.id.dayStreakView)
    public RelativeLayout      dayStreakView;
    @BindView(R.id.streakValue)
    public TextView            streakValue;
    @BindView(R.id.topLayout)
    public RelativeLayout      topLayout;
    @BindView(R.id.premium_view)
    public PremiumBannerView   bannerView;
    @BindView(R.id.closeicon)
    public CenteredCustomFontView closeCameraView;
    @BindView(R.id.photoGalleryIcon)
    public CenteredCustomFontView photoGalleryView;

    /**
     * Null means no meal was given; getMeal and the search listener then fall back to the
     * time-of-day label. A search result carrying "Selected_Meal_Type" replaces it.
     */
    protected String meal;
    /**
     * Assigned only by the getTodayCheckin subscription, so it can still be null when a search
     * result arrives.
     */
    protected CheckIn checkin;

    private CompositeDisposable subscription = new CompositeDisposable();

    private CheckinsSyncServiceConnectionHelper serviceHelper;


    /**
     * Stores the meal under the "meal" key that onViewCreated reads back; a null meal is stored as
     * is and read back as null.
     */
    public static Camera2BasicFragment newInstance(String meal)
    {
        Bundle args = new Bundle();
        args.putString("meal", meal);
        Camera2BasicFragment fragment = new Camera2BasicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created in setupPresenter and told onDestroy in onDestroyView.
     */
    protected CameraContract.Presenter presenter;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_camera2_basic, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        // The shutter view is not a bound field, so it is looked up directly.
        view.findViewById(R.id.picture).setOnClickListener(this);
        // Must run before the listener and text calls below, which would otherwise dereference
        // null fields.
        ButterKnife.bind(this, view);

        if (getArguments() != null)
        {
            meal = getArguments().getString("meal");
        }

        // Runs after meal is read and before setupCameraCallbacks, whose callbacks call into the
        // presenter.
        setupPresenter();

        flashIcon.setOnClickListener(this);
        dayStreakView.setOnClickListener(this);
        bubbleImage.setOnClickListener(this);
        closeCameraView.setOnClickListener(this);
        photoGalleryView.setOnClickListener(this);

        photoGalleryView.setText(ArgusIconMap.getInstance().get("argus-photo-gallery"));
        closeCameraView.setText(ArgusIconMap.getInstance().get("argus-back-arrow"));

        photoGalleryView.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_colortxt));
        closeCameraView.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_colortxt));

        setupCameraCallbacks();
        setupSearch();
    }

    /**
     * Created after meal is read from the arguments so the presenter gets the same (possibly
     * null) meal. Today's calories check-in is loaded once the sync service is ready; checkin
     * stays null until that query emits.
     */
    protected void setupPresenter()
    {
        presenter = new CameraPresenter(this, getActivity(), meal);

        serviceHelper = new CheckinsSyncServiceConnectionHelper(getActivity());
        serviceHelper.setOnServiceReadyListener((service, serviceInterface) -> {
            getTodayCheckin(service);
        });
        serviceHelper.bindService();
    }

    private void setupCameraCallbacks()
    {
        // Only opening, capture and error are acted on; onCameraClosed just defers to the default
        // callback.
        cameraView.setCallback(new CameraView.Callback()
        {
            @Override
            public void onCameraOpened(CameraView cameraView)
            {
                super.onCameraOpened(cameraView);
                presenter.onCameraReady();
            }

            @Override
            public void onCameraClosed(CameraView cameraView)
            {
                super.onCameraClosed(cameraView);
            }

            @Override
            public void onPictureTaken(CameraView cameraView, final File file)
            {
                super.onPictureTaken(cameraView, file);
                // Cleared before dispatch so the shutter accepts a new capture once this photo is
                // handed over.
                takingPicture = false;
                // runOnUiThread makes the presenter receive the file on the main thread whichever
                // thread delivered the picture.
                getActivity().runOnUiThread(() -> {
                    presenter.onPhotoTaken(file);
                });
            }

            @Override
            public void onCameraError(CameraView cameraView, int error)
            {
                super.onCameraError(cameraView, error);
                // Logging and the stop/start restart happen only when
                // ContextUtils.isAttachedToNotFinishing passes for this fragment.
                if (ContextUtils.isAttachedToNotFinishing(Camera2BasicFragment.this)) {
                    Log.e("CameraFragment", "Error: " + error, new RuntimeException("Camera fragment error: " + error));
                    // restart the camera after an error
                    cameraView.stop();
                    cameraView.start();
                }
            }
        });
    }

    /**
     * Builds caption + " " + the streak_count string, with the caption bold and the rest normal at
     * the same pixel size. Example: caption "5" and a four-character resource string give bold
     * over [0,1) and normal over [1,6).
     */
    private void setStreakCount(TextView textView, String caption)
    {

        String staticTxt = getString(R.string.streak_count);
        String staticText = " " + staticTxt;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int start = sb.length();
        sb.append(caption);
        sb.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, getResources()
                        .getDimensionPixelSize(R.dimen.spannable_streak_text),
                null, null), start, caption.length() + start,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // start is re-read after the append so the second span begins where the caption ends.
        start = sb.length();
        sb.append(staticText);
        sb.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, getResources()
                .getDimensionPixelSize(R.dimen.spannable_streak_text), null, null), start,
                staticText.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(sb);
    }


    /**
     * Added to subscription so onDestroyView disposes it; the success value replaces checkin and
     * an error is logged.
     */
    private void getTodayCheckin(CheckInsSyncService service)
    {
        subscription.add(CheckinServiceHelper.getCaloriesCheckin(service, System
                        .currentTimeMillis())
                .subscribe(checkIn -> {
                    this.checkin = checkIn;
                }, throwable -> Log.e(TAG, "Could not load the calories check-in", throwable)));
    }

    private void setupSearch()
    {
        // Uses the same meal fallback as getMeal, evaluated at click time, so a meal set by an
        // earlier search result is honoured.
        View.OnClickListener listener = v -> {
            String foodType = meal == null ? MealTimeHelper.getMealLabelByTimeOfDay() : meal;
            Intent mIntent = new Intent(getActivity(), AddFoodActivity.class);
            // "modeReturnFood" marks this as a pick-and-return search; the chosen foods come back
            // through onActivityResult under REQUEST_CODE_MAGNIFY.
            mIntent.putExtra("modeReturnFood", true);
            mIntent.putExtra("food_type", foodType);
            startActivityForResult(mIntent, REQUEST_CODE_MAGNIFY);
        };
        magnifyGlass.setOnClickListener(listener);
        magnifyGlass.setText(ArgusIconMap.getInstance().get("magnifying-glass"));
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The presenter, the service binding and any pending check-in query are released with the
        // view; clear() leaves the CompositeDisposable reusable if the view is created again.
        presenter.onDestroy();
        if (serviceHelper != null) {
            serviceHelper.unbindService();
        }
        subscription.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Mode 0 shows the flash-off icon, 1 flash-on and 3 flash-auto; any other value clears the
     * icon. The mode is passed unchanged to cameraView in every case.
     */
    @Override
    public void setFlashMode(int flashModeClicked)
    {
        Drawable drawable;
        switch (flashModeClicked)
        {
            case 0:
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_flash_off);
                break;
            case 1:
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_flash_on);
                break;
            case 3:
                drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_flash_auto);
                break;
            default:
                drawable = null;
                break;
        }
        // Icon and camera updates are posted to the UI thread, so the presenter may call this from
        // another thread.
        getActivity().runOnUiThread(() -> {
            flashIcon.setImageDrawable(drawable);
            cameraView.setFlash(flashModeClicked);
        });
    }

    @Override
    public void openPhotoPicker()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore
                .Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent,
                getString(R.string.activity_settings_dialog_take_photo_from_gallery)),
                REQUEST_IMAGE_FROM_GALLERY);
    }

    @Override
    public void showLastTakenPhoto(Bitmap lastTakenPhotoBitmap)
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == REQUEST_IMAGE_FROM_GALLERY && data != null)
            {
                presenter.onFileChoosen(data.getData());
            }

            if (requestCode == REQUEST_CODE_MAGNIFY)
            {
                // The meal override is applied before addSelectedFood so getMeal files the foods
                // under the label chosen in the search screen.
                DataWrapper dw = (DataWrapper) data.getSerializableExtra("data");
                if (data.getStringExtra("Selected_Meal_Type") != null) {
                    meal = data.getStringExtra("Selected_Meal_Type");
                }
                // Only a non-empty list is saved; the activity is then finished and the main menu
                // started with 0 from the same activity reference.
                if (dw != null && dw.getList() != null && !dw.getList().isEmpty()) {
                    addSelectedFood(dw);
                    getActivity().finish();
                    MainActivity.start(getActivity(), 0);
                }
            }
        }
    }

    /**
     * Puts the picked foods into a one-entry map keyed by the current meal label, passes it with
     * checkin to CaloriesManager.updateCheckin, then sends that same checkin to
     * CheckInsSyncService.createOrUpdateCheckin.
     */
    protected void addSelectedFood(DataWrapper dw)
    {
        Map<String, List<FoodSearchData>> mealTypeToDataMap = new HashMap<>();
        mealTypeToDataMap.put(getMeal(), dw.getList());
        CaloriesManager.updateCheckin(checkin, mealTypeToDataMap);

        CheckInsSyncService.createOrUpdateCheckin(getActivity(), checkin);
    }

    private String getMeal()
    {
        // Example: with meal null, the label comes from MealTimeHelper.getMealLabelByTimeOfDay;
        // with meal set, it is returned unchanged.
        return (meal == null) ? MealTimeHelper.getMealLabelByTimeOfDay() : meal;
    }

    @Override
    public void onResume()
    {
        Log.d(TAG, "On Resume called");
        super.onResume();

        // The streak is read on every resume, so the count is refreshed each time the screen
        // returns to the foreground.
        StreakService streakService = new StreakService(getActivity());

        setStreakCount(streakValue, String.valueOf(streakService.getCurrentStreak()));

        // With permission, the capture flag is reset so a capture pending when the screen paused
        // cannot keep the shutter locked. Without it, permission is requested with no follow-up
        // action, and the camera starts only on a later resume that finds permission granted.
        if (PermissionsHandler.withContextOf(getActivity()).hasPermissionAlready(Permission.CAMERA)) {
            takingPicture = false;
            cameraView.start();
            startBannerAnimation();
        } else {
            PermissionsHandler.withContextOf(getActivity()).tryToObtain(
                    Permission.CAMERA,
                    IfGrantedThen.DO_NOTHING,
                    IfNotGrantedThen.DO_NOTHING);
        }
    }

    private void startBannerAnimation()
    {
        bannerView.onResume(AZBConstants.KEY_CAMERA);
    }

    @Override
    public void onPause()
    {
        Log.d(TAG, "On Pause called");
        // Mirrors onResume, which starts the camera only under the same permission check.
        if (PermissionsHandler.withContextOf(this).hasPermissionAlready(Permission.CAMERA)) {
            cameraView.stop();
        }
        super.onPause();
    }

    /**
     * Set by takePicture and cleared by onPictureTaken and onResume; the anonymous camera callback
     * also writes it.
     */
    boolean takingPicture;

    @Override
    public void onClick(View view)
    {
        // Dispatches on the clicked view's id; ids without a case are ignored.
        switch (view.getId())
        {
            case R.id.picture:
            {
                takePicture();
            }
            break;
            case R.id.camera_flash_icon:
            {
                presenter.onFlashOptionChanged();
            }
            break;
            case R.id.streakValue:
            case R.id.bubbleImage:
            case R.id.dayStreakView:
            {
                Intent mIntent = new Intent(getActivity(), DayStreakActivity.class);
                startActivity(mIntent);
            }
            break;
            case R.id.closeicon:
            {
                // The close icon leaves the same way as a completed search: finish, then open the
                // main menu with 0.
                getActivity().finish();
                MainActivity.start(getActivity(), 0);
            }
            break;
            case R.id.photoGalleryIcon:
            {
                presenter.onChoosePhoto();
            }
            break;
        }
    }

    /**
     * Example: on a double tap, the first tap starts a capture and sets the flag, and the second
     * is ignored until onPictureTaken or onResume clears it.
     */
    private void takePicture()
    {
        if (!takingPicture)
        {
            cameraView.takePicture();
            takingPicture = true;
        }
    }
}
