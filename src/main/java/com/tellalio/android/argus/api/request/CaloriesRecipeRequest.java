/*
 * Sends recipe requests with an HTTP method chosen by the caller and parses the reply into
 * CaloriesFoodSearchModel. The path is the explicit path when that is non-empty; otherwise it is
 * built from the recipe id for PUT; otherwise it is the recipes collection path. When recipe data
 * is given, getHttpParameters serializes it to JSON under the key json.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CaloriesFoodSearchModel;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CaloriesRecipeRequest extends AbstractAPIRequest< CaloriesFoodSearchModel >
{
    private static final String LOG_TAG =  CaloriesRecipeRequest.class.getSimpleName();

    private String path = "";

    /**
     * Only the four-argument constructor sets this field. With the other constructors it stays
     * empty, so the PUT branch in getEncodedPath is never reached from them.
     */
    private String mMethod = "";

    private String ENCODED_PATH_FORMAT_FOR_USER = "v2/data/recipes/";

    private String ENCODED_PATH_FORMAT_FOR_USER_PUT = "v2/data/recipes/%s";


    private FoodSearchData mapData;

    private String mRecipeId;

    public CaloriesRecipeRequest( String path, String method)
    {
        super(method);
        this.path = path;

    }


    public CaloriesRecipeRequest( String path, String method, FoodSearchData mapData)
    {
        super(method);
        this.path = path;
        this.mapData = mapData;
    }

    public CaloriesRecipeRequest( String path, String method, FoodSearchData mapData,String recipeID)
    {
        super(method);
        this.mMethod = method;
        this.path = path;
        this.mapData = mapData;
        this.mRecipeId = recipeID;
    }




    @Override
    public String getEncodedPath() {


        // An explicit path wins over every other case. For example, path "" with method "PUT" and
        // recipe id "r1" falls through to the PUT branch and gives v2/data/recipes/ followed by
        // r1. Path "" with method "GET" gives the bare collection path.
        if (path.length() > 0) {

            return path;
        }

        else if (mMethod.length() > 0 && mMethod.equalsIgnoreCase("PUT")) {

                return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER_PUT, mRecipeId);

        }



        else
        {
            return ENCODED_PATH_FORMAT_FOR_USER;
        }

    }

    @Override
    public Map<String, String> getHttpParameters() {

        // When there is no recipe data the method returns null, not an empty map.
        if (mapData == null) return null;
        Map<String, String> params = new HashMap<String, String>();

        ObjectMapper  mapper = new ObjectMapper();

        try{
            // If serialization fails, the error is logged and the empty map is returned instead of
            // an exception being thrown.
            params.put("json", mapper.writeValueAsString(mapData));

        }catch (JsonProcessingException e)
        {
            Log.e(LOG_TAG, "JsonProcessingException while getHttpParameters ", e);
        }

        return params;
    }


    @Override
    public CaloriesFoodSearchModel parseResponse(InputStream inputStream) throws APIException {
        try {

            ObjectMapper mapper  = getSharedObjectMapper();
            JsonNode node = mapper.readTree(inputStream);
            // Error replies are rejected before binding, and IO or binding failures are wrapped in
            // APIException.
            ensureNotErrorOrThrowException(node);
            CaloriesFoodSearchModel result = mapper.treeToValue(node, CaloriesFoodSearchModel.class);

            return result;
        } catch (IOException e) {
            throw new APIException(e);
        }

    }
}
