/*
 * Builds a GET request that looks up a food by its UPC barcode and turns the JSON reply into
 * FoodSearchData.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class CaloriesBarCodeMatchRequest extends AbstractAPIRequest< FoodSearchData >
{
    private static final String LOG_TAG = "CaloriesBarCodeMatchRequest";

    /**
     * getEncodedPath inserts the barcode as the upc query value through formatURLEncoded.
     */
    private final String ENCODED_PATH_FORMAT_FOR_USER = "v2/food?upc=%s";

    private final String barcode;

    public CaloriesBarCodeMatchRequest(String barcode)
    {
        super("GET");
        this.barcode = barcode;
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER, barcode);
    }

    @Override
    public FoodSearchData parseResponse(InputStream inputStream) throws APIException {
        // The body is read as a tree first, so an error payload is detected and thrown before it
        // is mapped to FoodSearchData. Any IOException, including a mapping failure, is rethrown
        // as APIException.
        try {
            ObjectMapper mapper  = getSharedObjectMapper();
            JsonNode node = mapper.readTree(inputStream);
            ensureNotErrorOrThrowException(node);
            FoodSearchData result = mapper.treeToValue(node, FoodSearchData.class);
            return result;
        } catch (IOException e) {
            throw new APIException(e);
        }

    }
}
