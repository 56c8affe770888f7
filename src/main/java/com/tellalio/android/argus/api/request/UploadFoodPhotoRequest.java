/*
 * Builds a POST request that uploads one local photo file to v2/food/recognition and maps the JSON
 * reply to a FoodRecognitionResult. The Builder turns the photo uri's path into a File and takes
 * an optional session. build() hands both to the private constructor, which passes the method and
 * session up to AbstractAPIRequest. The reply is checked for a server error before it is mapped.
 */
package com.tellalio.android.argus.api.request;

import android.net.Uri;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.FoodRecognitionResult;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Sends a food photo (a file uri) to the recognition service (v2/food/recognition, multipart
 * "photo") and answers the recognized food groups.
 */
public class UploadFoodPhotoRequest extends AbstractAPIRequest<FoodRecognitionResult> {

    /**
     * Every uploaded photo is labelled image/jpeg, whatever the file's own format.
     */
    private static final MediaType IMAGE_JPEG = MediaType.parse("image/jpeg");

    private final File mFile;

    private UploadFoodPhotoRequest(Builder builder) {
        super("POST", builder.mSession);
        mFile = builder.mFile;
    }

    public static class Builder implements AbstractAPIRequest.Builder<FoodRecognitionResult> {
        private final File mFile;
        private Session mSession;

        /**
         * Only the uri's path is kept, so the uri has to name a local file; a null uri or one
         * without a path fails here rather than at upload time.
         */
        public Builder(Uri photoUri) {
            if (photoUri == null || photoUri.getPath() == null) {
                throw new NullPointerException("photoUri cannot be null!");
            }
            mFile = new File(photoUri.getPath());
        }

        /**
         * Without this call the request is built with a null session.
         */
        public Builder addSession(Session session) {
            mSession = session;
            return this;
        }

        @Override
        public UploadFoodPhotoRequest build() {
            return new UploadFoodPhotoRequest(this);
        }
    }

    @Override
    public String getEncodedPath() {
        return "v2/food/recognition";
    }

    @Override
    public RequestBody getRequestBody() {
        // A single multipart form part named "photo" carries the file under its own file name.
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("photo", mFile.getName(), RequestBody.create(mFile, IMAGE_JPEG))
                .build();
    }

    @Override
    public FoodRecognitionResult parseResponse(InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node, true);
            return mapper.treeToValue(node, FoodRecognitionResult.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
