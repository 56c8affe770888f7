/*
 * Plays a looping intro carousel of seven food images that slide leftward across the screen, and
 * pauses whenever one reaches the second slot to show arrows and then a bubble with its name and
 * calorie count. onCreateView computes seven target offsets from the screen width and pairs each
 * drawable with a name and a calorie string. animateBottles gives each image a step counter, and
 * loadAnimation advances every counter and animates the images whose counter is in range. The
 * listener on the last animator started in a pass either calls loadMidAnnimation or starts the
 * next pass, and the shared Handler chains the delayed steps until the view is destroyed.
 */
package com.tellalio.android.argus.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.model.FoodValues;
import com.tellalio.android.argus.utils.ContextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CalorieMamaLaunchFragment extends Fragment {
    private static final int DELAY = 1000;
    private static final int SMALL_DELAY = 300;
    private static final int MID_VALUE = 100;
    private static final int START_VALUE = 99;
    /**
     * Set in onCreateView to START_VALUE plus the number of drawables, which is 106 for the seven
     * shown; a counter from START_VALUE to END_VALUE - 1 maps to one slot in animationArray.
     */
    private static int END_VALUE;

    /**
     * Runs every delayed step of the loop on the looper of the thread that builds the fragment;
     * onDestroyView clears it so no posted step touches views after teardown.
     */
    final Handler handler = new Handler();
    private ArrayList<ImageView> imageHolder;
    private ArrayList<FoodValues> calorieFoodData;
    /**
     * Holds the last translationX target given to each image, so its next move starts where the
     * previous one ended; an entry is dropped when the image takes its last slot.
     */
    private HashMap<ImageView, Float> position;
    /**
     * Holds the target translationX for each slot as a string, which is parsed back with
     * Float.valueOf when used.
     */
    private String[] animationArray;

    private int[] mResources = {
            R.drawable.foodeggs7,
            R.drawable.foodsushi7,
            R.drawable.foodsalmon,
            R.drawable.foodrice7,
            R.drawable.fooddimsum7,
            R.drawable.foodbanana7,
            R.drawable.foodapple7
    };

    private String[] foodNames = {"Egg", "Sushi", "Salmon", "Rice", "Pork Bun", "Banana", "Apple"};
    /**
     * Parallel to mResources and foodNames by index; all three must hold TOTAL_COUNT entries or
     * the loop in onCreateView goes out of bounds.
     */
    private String[] foodCalories = {"70", "140", "412", "206", "180", "105", "130"};
    private static final int TOTAL_COUNT = 7;

    @BindView(R.id.widearrow)
    protected ImageView widearrow;
    @BindView(R.id.yellowarrow)
    protected ImageView yellowarrow;
    @BindView(R.id.foodName)
    protected TextView foodName;
    @BindView(R.id.caloriestext)
    protected TextView caloriesText;
    @BindView(R.id.bubbleLayout)
    protected RelativeLayout bubbleLayout;
    @BindView(R.id.foodEgg)
    protected ImageView foodEgg;
    @BindView(R.id.foodSushi)
    protected ImageView foodSushi;
    @BindView(R.id.foodSalmon)
    protected ImageView foodSalmon;
    @BindView(R.id.foodRice)
    protected ImageView foodRice;
    @BindView(R.id.fooddimsim)
    protected ImageView fooddimsim;
    @BindView(R.id.foodBanana)
    protected ImageView foodBanana;
    @BindView(R.id.foodApple)
    protected ImageView foodApple;


    public CalorieMamaLaunchFragment() {
        position = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launch_calorie_mama, null);
        ButterKnife.bind(this, view);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        float displayWidth = metrics.widthPixels;
        animationArray = new String[TOTAL_COUNT];
        // Slots are negative fractions of the screen width: on a 1080-pixel-wide screen slot 0 is
        // -(1080*5)/100 = -54.0 and slot 6 is -2376.0.
        animationArray[0] = String.valueOf(-(displayWidth * 5) / 100);
        animationArray[1] = String.valueOf(-(displayWidth * 35) / 100);
        animationArray[2] = String.valueOf(-(displayWidth * 65) / 100);
        animationArray[3] = String.valueOf(-(displayWidth * 100) / 100);
        animationArray[4] = String.valueOf(-(displayWidth * 150) / 100);
        animationArray[5] = String.valueOf(-(displayWidth * 200) / 100);
        animationArray[6] = String.valueOf(-(displayWidth * 220) / 100);
        // 106 here, since mResources has seven entries.
        END_VALUE = START_VALUE + mResources.length;
        calorieFoodData = new ArrayList<>();
        for (int count = 0; count < TOTAL_COUNT; count++) {
            FoodValues values = new FoodValues();
            values.setName(foodNames[count]);
            values.setCalorie(foodCalories[count]);
            values.setImage(mResources[count]);
            calorieFoodData.add(values);
        }
        // Must run after calorieFoodData is filled, because animateBottles reads its size and its
        // entries.
        animateBottles();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Cancels pending arrow and bubble steps, so they do not run on the released views.
            handler.removeCallbacksAndMessages(null);
        }
        position.clear();
        // imageHolder is built only by animateBottles, so this relies on onCreateView having run.
        imageHolder.clear();
    }
    private void animateBottles() {
        imageHolder = new ArrayList<>();
        imageHolder.add(foodEgg);
        imageHolder.add(foodSushi);
        imageHolder.add(foodSalmon);
        imageHolder.add(foodRice);
        imageHolder.add(fooddimsim);
        imageHolder.add(foodBanana);
        imageHolder.add(foodApple);
        // Counters start at 92 (99 - 7) and run up to 98, so on the first pass only the last image
        // reaches 99 and enters slot 0; each later pass brings in one more image.
        int startValue = START_VALUE - calorieFoodData.size();
        for (int count = 0; count < calorieFoodData.size(); count++) {
            // The image stays hidden until its counter first reaches START_VALUE; the plain tag
            // holds the counter, while the keyed tag holds the FoodValues that loadMidAnnimation
            // reads.
            imageHolder.get(count).setAlpha(0);
            imageHolder.get(count).setTag(startValue + count);
            imageHolder.get(count).setImageResource(calorieFoodData.get(count).getImage());
            imageHolder.get(count).setTag(R.string.image_tag, calorieFoodData.get(count));
        }
        loadAnimation();
    }

    private ObjectAnimator creatAnnimationForImage(ImageView image, float newValue, Map<ImageView, Float> positions) {
        // An image with no recorded position starts from its left edge, which happens on its first
        // pass and again after it leaves the last slot.
        float startValue = image.getLeft();
        if (positions.get(image) != null) {
            startValue = positions.get(image);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(image, "translationX", startValue, newValue);
        // Every image uses the same 1500 ms duration, so the last animator started in a pass ends
        // about when the others do, and loadAnimation listens to that one alone.
        animator.setDuration(1500);
        animator.start();
        positions.put(image, newValue);
        return animator;
    }

    private void loadMidAnnimation(final ImageView image) {
        // Ends the loop when this check returns true; nothing else reschedules it.
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }

        yellowarrow.setVisibility(View.VISIBLE);
        // Timeline from the call: the yellow arrow shows at once, the wide arrow at 300 ms, both
        // hide and the bubble shows at 1000 ms, and the bubble hides and the next pass starts at
        // 2000 ms.
        postDelayed(() -> widearrow.setVisibility(View.VISIBLE), SMALL_DELAY);
        postDelayed(() -> {
            widearrow.setVisibility(View.INVISIBLE);
            yellowarrow.setVisibility(View.INVISIBLE);
            bubbleLayout.setVisibility(View.VISIBLE);
            // Reads the keyed tag set in animateBottles; the plain tag is the step counter.
            FoodValues values = (FoodValues) image.getTag(R.string.image_tag);
            foodName.setText(values.getName());

            caloriesText.setText(values.getCalorie() + " calories");
            postDelayed(() -> {
                bubbleLayout.setVisibility(View.INVISIBLE);
                loadAnimation();
            }, DELAY);
        }, DELAY);
    }

    private void postDelayed(Runnable runnable, int delay) {
        if (handler != null) {
            handler.postDelayed(runnable, delay);
        }
    }

    private void loadAnimation() {
        if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
            return;
        }

        ObjectAnimator objectAnimator = null;
        for (ImageView image : imageHolder) {
            // Each pass moves every counter up by one; an image whose counter is in
            // START_VALUE..END_VALUE animates to slot counter - START_VALUE, so counter 101 goes
            // to slot 2.
            image.setTag(((Integer) image.getTag()) + 1);
            if ((Integer) image.getTag() >= START_VALUE
                    && (Integer) image.getTag() <= END_VALUE) {
                image.setAlpha(255);
                // objectAnimator ends up as the animator of the last image in imageHolder that
                // moved in this pass.
                objectAnimator = creatAnnimationForImage(image, Float.valueOf(animationArray[(Integer) image.getTag() - START_VALUE]), position);
            }
            // At 105 the image has just been sent to slot 6; it is hidden at once and its position
            // forgotten, so when it returns to slot 0 it starts from its layout position.
            if ((Integer) image.getTag() == END_VALUE - 1) {
                image.setAlpha(0);
                position.remove(image);
            }
        }

        // If no image was in range, no listener is attached and the loop stops here.
        if (objectAnimator == null) {
            return;
        }

        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                boolean midPointStart = false;
                ImageView midPointImage = null;
                for (ImageView image : imageHolder) {
                    // Counter 100 means the image now sits in slot 1, which triggers the pause
                    // with the arrows and the bubble instead of an immediate next pass.
                    if ((Integer) image.getTag() == MID_VALUE) {
                        midPointStart = true;
                        midPointImage = image;
                    }
                    // Wraps a counter at 105 back by seven to 98, so the next pass lifts it to 99
                    // and the image re-enters at slot 0; counter 106 is never reached.
                    if ((Integer) image.getTag() >= END_VALUE - 1) {
                        image.setTag(((Integer) image.getTag()) - imageHolder.size());
                    }

                }
                if (midPointStart) {
                    if (midPointImage != null) {
                        loadMidAnnimation(midPointImage);
                    }
                } else {
                    loadAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
