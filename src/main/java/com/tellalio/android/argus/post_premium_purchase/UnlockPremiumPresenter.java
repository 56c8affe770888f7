/*
 * Loads the premium-unlock settings from AZB through a Maybe and pushes them to the view as two
 * cards and optional colors. onCreate starts the load with a progress indicator shown. A value, if
 * any, reaches presentAzbData, which reads the cardOne, cardTwo and background maps and hands
 * titles, button texts, colors and content lists to the view, with color strings going through
 * parseAZBColor. onDestroy disposes the pending load and then drops the view reference.
 */
package com.tellalio.android.argus.post_premium_purchase;

import android.graphics.Color;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.Maybe;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnlockPremiumPresenter implements UnlockPremiumContract.Presenter {

    private static final String TAG = UnlockPremiumPresenter.class.getSimpleName();

    /**
     * Holds the load subscription so onDestroy can dispose it.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();
    private UnlockPremiumContract.View view;

    public UnlockPremiumPresenter(final UnlockPremiumContract.View view) {
        this.view = view;
    }

    @Override
    public void onCreate() {
        loadAzbPostPremiumData();
    }

    @Override
    public void onDestroy() {
        // Disposed first so the pending load is cut off before view becomes null.
        disposable.clear();
        view = null;
    }

    private void loadAzbPostPremiumData() {
        // Progress is hidden again in presentAzbData when settings are emitted, or when the load
        // completes empty or fails.
        view.showProgress(true);

        // The Maybe either emits the settings map or completes empty when AZB has none. After
        // onSuccess the later onComplete is ignored by the Maybe emitter, so only one of the three
        // subscribe callbacks runs, and each of them hides the progress.
        disposable.add(Maybe.create((MaybeOnSubscribe<Map<String, Object>>) emitter -> {
            // emit the premium unlock settings if available
            Map<String, Object> premiumUnlock = AZB.getPremiumUnlock();
            if (premiumUnlock != null)
                emitter.onSuccess(premiumUnlock);
            emitter.onComplete();
        }).compose(SchedulersHelper.<Map<String, Object>>ioMaybe()).subscribe(this::presentAzbData, ex -> {
            Log.e(TAG, "Failed to get AZB settings", ex);
            view.showProgress(false);
        }, () -> view.showProgress(false)));
    }

    /**
     * Each card map must hold non-null cardTitle, cardButtonText and buttonColor values, because
     * toString is called on them directly. Its content value must be an ArrayList, and the card
     * and background values must be HashMaps, for the casts to succeed. The two cards and the
     * background are each optional and handled independently.
     */
    private void presentAzbData(final Map<String, Object> azbs) {
        view.showProgress(false);

        if (azbs.containsKey("cardOne")) {
            Map map = ((HashMap) azbs.get("cardOne"));
            view.showCardOneData(map.get("cardTitle").toString(), map.get("cardButtonText").toString(), map.get("buttonColor").toString());
            view.showCardOneContent(((ArrayList) map.get("content")));
        }
        if (azbs.containsKey("cardTwo")) {
            Map map = (((HashMap) azbs.get("cardTwo")));
            view.showCardTwoData(map.get("cardTitle").toString(), map.get("cardButtonText").toString(), map.get("buttonColor").toString());
            view.showCardTwoContent((ArrayList) map.get("content"));
        }
        if (azbs.containsKey("background")) {
            try {
                // Color.parseColor reports an unrecognised color as IllegalArgumentException,
                // which is caught here; by then both cards have already been shown.
                parseAZBColor((HashMap) azbs.get("background"));
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "Invalid AZB color", ex);
            }
        }
    }

    /**
     * Handles backgroundColor, headerColor and textColor in that order and adds a leading '#' when
     * it is missing, so "FF0000" becomes "#FF0000". The finally block always pushes a color, which
     * is 0 when parsing failed. For example, with backgroundColor "zzz" the view gets 0, then the
     * exception leaves this method, so headerColor and textColor are not applied.
     */
    private void parseAZBColor(Map<String, Object> azbs) {
        if (azbs.containsKey("backgroundColor")) {
            int color = 0;
            try {
                String colorHex = azbs.get("backgroundColor").toString();
                if (colorHex.contains("#")) {
                    color = Color.parseColor(colorHex);
                } else {
                    color = Color.parseColor(String.format("#%s", colorHex));
                }
            } finally {
                view.setBackgroundColor(color);
            }
        }

        if (azbs.containsKey("headerColor")) {
            int color = 0;
            try {
                String colorHex = azbs.get("headerColor").toString();
                if (colorHex.contains("#")) {
                    color = Color.parseColor(colorHex);
                } else {
                    color = Color.parseColor(String.format("#%s", colorHex));
                }
            } finally {
                view.setHeaderColor(color);
            }
        }

        if (azbs.containsKey("textColor")) {
            int color = 0;
            try {
                String colorHex = azbs.get("textColor").toString();
                if (colorHex.contains("#")) {
                    color = Color.parseColor(colorHex);
                } else {
                    color = Color.parseColor(String.format("#%s", colorHex));
                }
            } finally {
                view.setTextColor(color);
            }
        }
    }
}
