package com.tellalio.android.instantheartrate.fragment;

import java.util.HashMap;

/** A premium offer page's answer when its button is pressed: the product shown and the events to log. */
public interface GetPremiumHealthBundle {
    void onPremiumClick(String productId, HashMap<String, Object> facebookEventlog);
}
