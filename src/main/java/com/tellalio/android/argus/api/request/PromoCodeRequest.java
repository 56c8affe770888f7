package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.authentication.SessionController;


import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks (and with a session redeems) a provider promo code at a location. A refused code is an error reply: "INVALID_CODE", "OUT_OF_USES", "ALREADY_USED", "EXPIRED" or "PURCHASE_NEEDED" with the productId to buy.
 */
public class PromoCodeRequest extends AbstractAPIRequest<String> {

    private final String mPromoCode;
    private final double mLatitude;
    private final double mLongitude;
    private final boolean mOverride;

    public PromoCodeRequest(String promoCode, double latitude, double longitude, boolean override) {
        super("POST", SessionController.getDefaultSession());
        mPromoCode = promoCode;
        mLatitude = latitude;
        mLongitude = longitude;
        mOverride = override;
    }

    @Override
    public String getEncodedPath() {
        return "v2/promocodes/check";
    }
    @Override
    public Map<String, String> getHttpParameters() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("code", mPromoCode);
        params.put("lat", String.valueOf(mLatitude));
        params.put("lng", String.valueOf(mLongitude));
        params.put("override", String.valueOf(mOverride));
        return params;
    }
    @Override
    public String parseResponse(InputStream stream) throws APIException {
        return SessionResponses.parseMessage(stream);
    }
}
