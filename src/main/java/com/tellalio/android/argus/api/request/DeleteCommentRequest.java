/*
 * Builds an authenticated DELETE for one comment under a check-in or story, and yields true once
 * the reply holds no error. The item kind picks the collection path, and the two ids fill in the
 * rest of it.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.authentication.SessionController;

import java.io.InputStream;

/**
 * Deletes a comment of a check-in or story: {end point}/{parent id}/comments/{comment id}.
 */
public class DeleteCommentRequest extends AbstractAPIRequest<Boolean> {

    private final EndPointType mEndPointType;
    private final String mParentId;
    private final String mCommentId;

    public DeleteCommentRequest(EndPointType endPointType, String parentId, String commentId) {
        super("DELETE", SessionController.getDefaultSession());
        // This check can only come after the super call, so the default session is already taken
        // when a null kind is refused.
        if (endPointType == null) {
            throw new NullPointerException("endPointType cannot be null!");
        }
        mEndPointType = endPointType;
        mParentId = SessionResponses.requireNotEmpty("parentId", parentId);
        mCommentId = SessionResponses.requireNotEmpty("commentId", commentId);
    }

    @Override
    public String getEncodedPath() {
        // The collection path becomes part of the format string, and only the ids are format
        // arguments. With CHECK_IN and plain ids p1 and c9, the path reads
        // v2/checkins/p1/comments/c9.
        return formatURLEncoded(mEndPointType.getEndPointPath() + "/%s/comments/%s", mParentId, mCommentId);
    }

    @Override
    public Boolean parseResponse(InputStream stream) throws APIException {
        return SessionResponses.parseSuccess(stream);
    }
}
