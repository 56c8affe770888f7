/*
 * Sends recipe data to the recipes collection path using the caller's HTTP method and parses the
 * reply into FoodSearchData. getHttpParameters carries the recipe as a JSON string under the key
 * json, and parseResponse rejects error replies before binding.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CaloriesRecipeSaveRequest extends AbstractAPIRequest< FoodSearchData >
{
    private static final String LOG_TAG = "CaloriesRecipeSaveRequest";

    private String path = "";

    private String mMethod = "";

    private String ENCODED_PATH_FORMAT_FOR_USER = "v2/data/recipes/";


    private FoodSearchData mapData;


    public CaloriesRecipeSaveRequest( String path, String method, FoodSearchData mapData)
    {
        super(method);
        this.path = path;
        this.mapData = mapData;
    }




    @Override
    public String getEncodedPath() {

        // The path is always the collection path, whatever path was passed to the constructor.
        return ENCODED_PATH_FORMAT_FOR_USER;

    }

    @Override
    public Map<String, String> getHttpParameters() {

        // When there is no recipe data the method returns null instead of an empty map.
        if (mapData == null) return null;
        Map<String, String> params = new HashMap<String, String>();

        ObjectMapper  mapper = new ObjectMapper();

        try{
            // A serialization failure is logged and leaves the map empty, so the caller receives
            // an empty map rather than an exception.
            params.put("json", mapper.writeValueAsString(mapData));

        }catch (JsonProcessingException e)
        {
            Log.e(LOG_TAG, "JsonProcessingException while getHttpParameters " + e, e);
        }

        return params;
    }


    @Override
    public FoodSearchData parseResponse(InputStream inputStream) throws APIException {
        try {

            ObjectMapper mapper  = getSharedObjectMapper();
            // The tree is checked for an error reply before it is bound to FoodSearchData. IO and
            // binding errors are wrapped in APIException.
            JsonNode node = mapper.readTree(inputStream);
            ensureNotErrorOrThrowException(node);
            FoodSearchData result = mapper.treeToValue(node, FoodSearchData.class);

            return result;
        } catch (IOException e) {
            throw new APIException(e);
        }

    }
}
