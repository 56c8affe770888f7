/*
 * Builds a GET request that searches foods by free text through the q query parameter and maps the
 * reply into CaloriesFoodSearchModel.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CaloriesFoodSearchModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Request that searches foods by text and parses the response into a
 * {@link CaloriesFoodSearchModel}.
 */
public class CaloriesFoodSearchRequest extends AbstractAPIRequest< CaloriesFoodSearchModel >
{
    private static final String LOG_TAG = "CaloriesFoodSearchRequest";

    private String ENCODED_PATH_FORMAT_FOR_USER = "v2/food?q=%s";

    private String searchText;

    public CaloriesFoodSearchRequest(String searchText)
    {
        super("GET");
        // The text is stored as given and only placed into the path later, when getEncodedPath
        // passes it to formatURLEncoded.
        this.searchText = searchText;
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded(ENCODED_PATH_FORMAT_FOR_USER, searchText);
    }

    @Override
    public CaloriesFoodSearchModel parseResponse(InputStream inputStream) throws APIException {
        // Parsing into a JsonNode first lets ensureNotErrorOrThrowException inspect the reply
        // before it is bound to the model. A failure while reading or binding comes out as
        // APIException.
        try {
            ObjectMapper mapper  = getSharedObjectMapper();
            JsonNode node = mapper.readTree(inputStream);
            ensureNotErrorOrThrowException(node);
            CaloriesFoodSearchModel result = mapper.treeToValue(node, CaloriesFoodSearchModel.class);
            return result;
        } catch (IOException e) {
            throw new APIException(e);
        }

    }
}
