/*
 * Redeems a promo code with the default session by posting it as "code", and returns the message
 * text of the reply.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.authentication.SessionController;


import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Redeems a promo code for the signed-in user; answers the server message.
 */
public class PromoCodePostRequest extends AbstractAPIRequest<String> {

    private final String mPromoCode;

    public PromoCodePostRequest(String promoCode) {
        super("POST", SessionController.getDefaultSession());
        // The check runs before the trim, so a blank code fails, while "  AB12 " is stored and
        // sent as "AB12".
        mPromoCode = SessionResponses.requireNotEmpty("promoCode", promoCode).trim();
    }

    @Override
    public String getEncodedPath() {
        return "v2/promocodes";
    }
    @Override
    public Map<String, String> getHttpParameters() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("code", mPromoCode);
        return params;
    }
    @Override
    public String parseResponse(InputStream stream) throws APIException {
        // The result may be null for a reply with no JSON content, since parseMessage returns null
        // then.
        return SessionResponses.parseMessage(stream);
    }
}
