package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.utils.Asserts;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Models a request for a specific check in fragment.
 *
 */
public class CheckInFragmentRequest< T > extends AbstractAPIRequest< T >
{
    // region constants
    /**
     * Format definition for fragment path, need 2 parameters to
     * define the request path:
     *
     * <ul>
     *     <li>1 - a check in id</li>
     *     <li>2 - a fragment property name</li>
     * </ul>
     */
    private static final String ENCODED_PATH_FORMAT_FOR_FRAGMENT = "/%s/%s";
    // endregion constants


    // region member fields
    private final String mId;

    /**
     * This is the property name resolved from the fragment name, not the fragment name passed by
     * the caller.
     */
    private final String mFragmentPropertyName;

    private final Class< T > mResponseClass;
    // endregion member fields


    // region helper methods
    /**
     * Models a request to load a specific check in fragment. The fragment is
     * identified by a name.
     *
     * @param id The id of the check in to fetch the fragment of.
     * @param responseResource The resource class in which to parse the fragment to.
     * @param fragment The name of the fragment to find in the check in.
     */
    public CheckInFragmentRequest( String id, Class< T > responseResource, String fragment )
    {
        // A null session is passed on to the superclass.
        this( null, id, responseResource, fragment );
    }

    /**
     * Models a request to load a specific check in fragment. The fragment is
     * identified by a name.
     *
     * @param session The session to use for the request.
     * @param checkInId The id of the check in to fetch the fragment of.
     * @param responseResource The resource class in which to parse the fragment to.
     * @param fragment The name of the fragment to find in the check in.
     */
    public CheckInFragmentRequest( Session session, String checkInId, Class< T > responseResource, String fragment )
    {
        super( "GET", session );

        mId = checkInId;

        // The fragment name is translated into the JSON property name used in both the path and
        // the response. A null result is asserted here, so an unsupported fragment is reported at
        // construction time.
        final String propertyName = APIObjectUtils.propertyOfFragment( fragment );
        Asserts.assertTrue( "Defined fragment \"" + fragment + "\" is not supported!",
                propertyName != null );

        mFragmentPropertyName = propertyName;
        mResponseClass = responseResource;
    }
    // endregion helper methods


    // region AbstractAPIRequest implementation
    @Override
    public String getEncodedPath()
    {
        // The constant starts with "/", so for id "c1" and property "notes" the result is
        // "v2/checkins/c1/notes".
        return formatURLEncoded( "v2/checkins" + ENCODED_PATH_FORMAT_FOR_FRAGMENT, mId, mFragmentPropertyName );
    }

    @Override
    public T parseResponse( InputStream stream ) throws APIException
    {
        try
        {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode jsonObj = mapper.readTree( stream );

            ensureNotErrorOrThrowException( jsonObj );

            // The response must hold either the fragment property or "exercise_logs". Otherwise
            // the JsonParseException is wrapped into APIException below.
            if( !jsonObj.has( mFragmentPropertyName ) && !jsonObj.has( "exercise_logs" ) )
            {
                throw new JsonParseException( "Could not parse response!", null );
            }

            // If the property is present, only that subtree is mapped. If only "exercise_logs" is
            // present, the whole object is mapped into the response class.
            return jsonObj.has( mFragmentPropertyName ) ? mapper.treeToValue( jsonObj.get( mFragmentPropertyName ), mResponseClass )
                    : mapper.treeToValue( jsonObj, mResponseClass );
        }
        catch( IOException e )
        {
            // Covers read, parse and mapping failures, including the JsonParseException thrown
            // above.
            throw new APIException( e );
        }
    }
    // endregion AbstractAPIRequest implementation
}
