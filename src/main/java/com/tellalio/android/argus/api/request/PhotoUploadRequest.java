/*
 * Uploads a picture file as a multipart form with the given session, and maps the reply onto a raw
 * HashMap. The file is taken from the uri's path when the request is built, and its bytes are read
 * only when the body is written.
 */
package com.tellalio.android.argus.api.request;

import android.net.Uri;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads a local picture (a file uri) to v2/photos as multipart "photo"; answers the stored
 * photo's members ("id", "href").
 */
public class PhotoUploadRequest extends AbstractAPIRequest<HashMap> {

    private static final MediaType IMAGE_JPEG = MediaType.parse("image/jpeg");

    private final File mFile;

    public PhotoUploadRequest(Session session, Uri photoUri) {
        super("POST", session);
        // Only the path is used, so a uri without one is refused just like a null uri; the file
        // itself is not checked here.
        if (photoUri == null || photoUri.getPath() == null) {
            throw new NullPointerException("photoUri cannot be null!");
        }
        mFile = new File(photoUri.getPath());
    }

    @Override
    public String getEncodedPath() {
        return "v2/photos";
    }

    @Override
    public RequestBody getRequestBody() {
        // The part is named "photo", carries the file's own name and is always typed image/jpeg.
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("photo", mFile.getName(), RequestBody.create(mFile, IMAGE_JPEG))
                .build();
    }

    @Override
    public HashMap parseResponse(InputStream stream) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode node = mapper.readTree(stream);
            ensureNotErrorOrThrowException(node, true);
            // The reply's JSON members become raw map entries, with no typed model behind them.
            return mapper.treeToValue(node, HashMap.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }
}
