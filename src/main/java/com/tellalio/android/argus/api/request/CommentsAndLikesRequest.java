package com.tellalio.android.argus.api.request;

import android.util.Pair;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Comment;
import com.tellalio.android.argus.api.model.Like;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Request that loads the "likes" and "comments" of a parent object.
 */
public class CommentsAndLikesRequest extends AbstractAPIRequest< Pair< List< Like >, List< Comment > > >
{
    // region constants
    /**
     * Format definition for comments and likes end point with 1 parameter to
     * define the request path:
     *
     * <ul>
     *     <li>1 - the parent object id for which to fetch comments and likes for</li>
     * </ul>
     */
    private static final String ENCODED_PATH_FORMAT_FOR_COMMENTS_AND_LIKES = "/%s/comments,likes";
    // endregion constants


    // region member fields
    private final EndPointType mEndPointType;

    private final String mParentId;
    // endregion member fields

    // region helper methods
    public static class Builder implements AbstractAPIRequest.Builder<Pair<List<Like>, List<Comment>>>
    {
        private final EndPointType mEndPointType;

        private final String mParentId;
        private Session mSession;

        public Builder(final EndPointType epType,
                       final String parentId
        )
        {
            mEndPointType = epType;
            mParentId = parentId;
        }

        /**
         * Returns the builder for chaining. Repeated calls keep the last session.
         */
        public Builder addSession(final Session session)
        {
            mSession = session;
            return this;
        }

        @Override
        public CommentsAndLikesRequest build()
        {
            return new CommentsAndLikesRequest(mSession,
                    mEndPointType,
                    mParentId);
        }
    }

    /**
     * Creates the request without a session.
     * @param epType     - EndPoint type
     * @param parentId   - the parent object id
     */
    public CommentsAndLikesRequest(final EndPointType epType,
                                   final String parentId)
    {
        // Requests built this way carry a null session.
        this(null, epType, parentId);
    }

    /**
     * Models a request to load comments and likes of passed parent id. The end point type
     * is determined by the passed {@link EndPointType}.
     * <br><br>
     * Take note that this request can only be used for end points which define 'comments' and/or
     * 'likes' properties in their JSON response structures.
     *
     * @param session The session to use for the request.
     * @param epType The end point type to identify the end point the request is executed for.
     * @param parentId The parent id to load comments and likes end point for.
     */
    public CommentsAndLikesRequest( Session session, EndPointType epType, String parentId )
    {
        // The null checks below run at construction, so a bad request never reaches
        // getEncodedPath().
        super( "GET", session );

        mEndPointType = epType;
        if( mEndPointType == null )
        {
            throw new NullPointerException( "End point type cannot be null!" );
        }

        mParentId = parentId;
        if( mParentId == null )
        {
            throw new NullPointerException( "Comments parent id cannot be null!" );
        }
    }

    public String getParentId()
    {
        return mParentId;
    }

    public EndPointType getEndPointType()
    {
        return mEndPointType;
    }
    // endregion helper methods


    // region AbstractAPIRequest implementation
    @Override
    public String getEncodedPath()
    {
        // For an end point path P and parent id "p1", the path is P + "/p1/comments,likes". The
        // comma is part of the format, not a parameter.
        return formatURLEncoded( getEndPointType().getEndPointPath() + ENCODED_PATH_FORMAT_FOR_COMMENTS_AND_LIKES, getParentId() );
    }

    @Override
    public Pair< List< Like >, List< Comment > > parseResponse( InputStream response ) throws APIException
    {
        try
        {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode jsonObj = mapper.readTree( response );

            ensureNotErrorOrThrowException( jsonObj );

            // At least one of "likes" or "comments" must be present. If both are missing, it is a
            // parse failure and becomes an APIException below.
            if( !jsonObj.has( "likes" ) && !jsonObj.has( "comments" ) )
            {
                throw new JsonParseException( "Could not parse response!", null );
            }

            Like[] likesArr;
            Comment[] commentsArr;

            // Both lists default to empty, so callers never receive null even when a key is
            // absent.
            List< Like > likes = Collections.emptyList();
            List< Comment > comments = Collections.emptyList();

            // A null mapping result or a zero-length array keeps the empty default.
            if( jsonObj.has( "likes" ) && ( likesArr = mapper.treeToValue( jsonObj.get( "likes" ), Like[].class ) ) != null && likesArr.length > 0 )
            {
                // An unmodifiable view over the mapped array. Callers cannot change the returned
                // list.
                likes = Collections.unmodifiableList( Arrays.asList( likesArr ) );
            }

            if( jsonObj.has( "comments" ) && ( commentsArr = mapper.treeToValue( jsonObj.get( "comments" ), Comment[].class ) ) != null && commentsArr.length > 0 )
            {
                comments = Collections.unmodifiableList( Arrays.asList( commentsArr ) );
            }

            // first holds the likes, second holds the comments, and neither is ever null.
            return new Pair< List< Like >, List< Comment > >( likes, comments );
        }
        catch( IOException e )
        {
            // Read, parse and mapping failures, including the missing-keys case above, are all
            // reported as APIException.
            throw new APIException( e );
        }
    }
    // endregion AbstractAPIRequest implementation

}
