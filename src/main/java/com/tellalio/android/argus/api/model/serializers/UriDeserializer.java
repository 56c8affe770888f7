package com.tellalio.android.argus.api.model.serializers;

import android.net.Uri;

import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Deserializes a string to a compatible {@link android.net.Uri} object. The string can be
 * a valid URI or at least an URI path. This Deserializer assumes the deserialization target
 * is a service resource and prepends <i>com.tellalio.android.caloriesbuddy:</i> in case the
 * URI starts with / or //.
 *
 */
public final class UriDeserializer extends JsonDeserializer< Uri >
{
    // region constants
    private static final String LOG_TAG = "UriDeserializer";
    // endregion constants


    // region JsonDeserializer implementation
    @Override
    public Uri deserialize( JsonParser jp, DeserializationContext ctx ) throws IOException
    {
        // Stays null for non-string tokens and for strings that fail to parse.
        Uri uri = null;

        if( JsonToken.VALUE_STRING == jp.getCurrentToken() )
        {
            final String str = jp.getText();

            try
            {
                uri = str.startsWith( "//" ) ? Uri.parse( "com.tellalio.android.caloriesbuddy:" + str )
                        : str.startsWith( "/" ) ? Uri.parse( "com.tellalio.android.caloriesbuddy:/" + str )
                        : Uri.parse( str );
            }
            catch( Throwable t )
            {
                // Parse failures are logged and null is returned, so one bad value does not abort
                // the whole object.
                Log.e( LOG_TAG, "Could not deserialize value as uri \"" + str + "\"!", t );
            }
        }
        else
        {
            // Any non-string token yields null; nested objects or arrays are skipped whole.
            jp.skipChildren();
        }

        return uri;
    }
    // endregion JsonDeserializer implementation
}
