/*
 * Builds one shared OkHttp client and sends API requests through it, either blocking the calling
 * thread or on a thread pool with results posted to a Handler. The singleton constructor sets up
 * these pieces in order: an optional file-backed java.util.logging logger, the base server Uri
 * from the build configuration, the executor, a main-looper Handler, and then the client via
 * createBuilder. callRequest picks the server Uri and uses areHeadersRequired to choose between
 * session-based and default headers. It builds a form or JSON body, or query parameters, and logs
 * request and response summaries under one id. Status 200 to 206 is parsed by the APIRequest, and
 * every other outcome becomes an APIException. The asynchronous calls wrap that same synchronous
 * path in a Runnable, and the GZIP interceptor can be toggled later by rebuilding the client.
 */
package com.tellalio.android.argus.api;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tellalio.android.argus.api.interceptors.FillCommonRequestHeadersInterceptor;
import com.tellalio.android.argus.api.interceptors.GZIPRequestInterceptor;
import com.tellalio.android.argus.api.interceptors.HtmlErrorBodyInterceptor;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.core.BuildConfig;
import com.tellalio.android.argus.logs.LogsStorageServiceImpl;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.secret_settings.SecretSettingsPreferences;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.StackTraceService;
import com.tellalio.android.argus.utils.StackTraceServiceImpl;
import com.tellalio.android.argus.utils.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * Provide low-level API and high-level APIRequest approaches,
 * provide access to common request headers.
 *
 * @deprecated this class is deprecated.
 */
@Deprecated
public class API {

    /**
     * Lazily created by getInstance; volatile so that double-checked locking hands other threads a
     * fully constructed instance.
     */
    private static volatile API sInstance;

    private static final String LOG_TAG = "API";
    private static final String OK_HTTP_CLIENT_LOG_TAG = "OkHttpClient";

    private static final String HTTPS = "https";

    /**
     * Authority suffixes that make areHeadersRequired true over https even when the host differs
     * from mServerUri; each is matched with endsWith on the lower-cased authority, so every entry
     * carries its own leading separator.
     */
    private static final ArrayList<String> INTERNAL_DOMAINS = new ArrayList<String>();
    static {
        INTERNAL_DOMAINS.add(".vendor-com.appspot.example");
        INTERNAL_DOMAINS.add("-vendor-com.appspot.example");
        INTERNAL_DOMAINS.add(".vendor.example");
    }
    /**
     * Timeouts in seconds: connect and write use 60, and read uses twice that, 120.
     */
    private static final long DEFAULT_TIMEOUT = 60L;
    private static final long READ_TIMEOUT = 2*DEFAULT_TIMEOUT;

    private final RequestFactory requestFactory = new RequestFactoryImpl();

    /**
     * Kept as a field so that isServerGZIPContentEnabled and setServerGZIPContentEnabled can find
     * this exact instance in the client's interceptor list.
     */
    private GZIPRequestInterceptor mGZIPRequestInterceptor = new GZIPRequestInterceptor();

    /**
     * Reassigned on every createBuilder call, so it refers to the interceptor of the most recently
     * created builder.
     */
    private FillCommonRequestHeadersInterceptor fillCommonRequestHeadersInterceptor;

    private StackTraceService stackTraceService = new StackTraceServiceImpl();

    /**
     * The unsynchronized check skips the class lock once the instance exists; the second check
     * inside the lock stops two racing threads from both constructing it.
     */
    public static API getInstance() {
        if (sInstance == null) {
            synchronized (API.class) {
                if (sInstance == null) {
                    sInstance = new API();
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds server/v2/users/{userKey}/picture from the secret-settings server Uri, adding size
     * only when it is positive: userKey "abc" and size 64 give .../v2/users/abc/picture?size=64,
     * while size 0 leaves the query out. If appending throws, the error is logged and the partly
     * built Uri is still returned.
     */
    public static final Uri getUserProfilePictureUrl(String userKey, int size) {
        final Context context = AppContextProvider.getContext();

        final Uri serverUri = SecretSettingsPreferences.getInstance(context).getServerUri();

        Uri.Builder builder = serverUri.buildUpon();
        try {
            builder.appendEncodedPath("v2/users").appendPath(userKey).appendPath("picture");
            if (size > 0) {
                builder.appendQueryParameter("size", String.valueOf(size));
            }
        } catch (Throwable tr) {
            Log.e(LOG_TAG, "Could not encode user id", tr);
        }
        return builder.build();
    }

    private static final String NETWORK_LOG_TAG = "NETWORK";
    /**
     * Null when no log file could be created or logger setup failed; the summary helpers then fall
     * back to Log.v, and the body helpers write nothing.
     */
    private final Logger mLogger;

    /**
     * Order matters: mHTTPAsyncTasksExecutor must be assigned before createBuilder runs, because
     * the Dispatcher built there wraps it.
     */
    private API() {
        final LogsStorageServiceImpl logsStorageService = new LogsStorageServiceImpl();
        final File networkLoggerFile = logsStorageService.createNetworkLoggerFileIfNecessary();

        Logger logger = null;
        // A null file skips all file logging and leaves mLogger null.
        if (networkLoggerFile != null) {
            {
                Logger baseLogger = Logger.getLogger("com.tellalio.android.argus.api");
                try {
                    // Stops records from also reaching the parent handlers, so network lines go
                    // only to the handler added below.
                    baseLogger.setUseParentHandlers(false);
                    try {
                        // A failure to create the directory is only logged; if the FileHandler
                        // then fails, the outer catch leaves logger null.
                        final File dirs = networkLoggerFile.getParentFile();
                        dirs.mkdirs();
                    } catch (Throwable e) {
                        Log.e(LOG_TAG, e);
                    }
                    // Write network logs to the file only when storage permission is granted.
                    if (PermissionsHandler.hasPermissionAlready(Permission.WRITE_STORAGE, AppContextProvider.getContext())) {
                        String pattern = networkLoggerFile.getAbsolutePath();
                        // Opened in append mode, so existing log content is kept; the absolute
                        // path serves as the FileHandler pattern.
                        FileHandler fileHandler = new FileHandler(pattern, true);
                        fileHandler.setFormatter(new SimpleFormatter());
                        baseLogger.addHandler(fileHandler);
                    }

                    // Also assigned when the permission is missing; the logger then has no handler
                    // of its own and parent handlers are off, so its records are not written
                    // anywhere.
                    logger = baseLogger;
                } catch (Throwable e) {
                    Log.e(LOG_TAG, "Could not create logger!", e);
                }
            }
        }

        mLogger = logger;

        // Default base Uri for callRequest when no server Uri is passed; setServerUri can replace
        // it.
        mServerUri = BuildConfig.API_SERVER;

        mHTTPAsyncTasksExecutor = new ThreadExecutor();
        mMainThreadHandler = new Handler(Looper.getMainLooper());

        mClient = createBuilder().build();
    }

    /**
     * Appends the headers as H{name=value;name=value;}; null or empty headers give H{}.
     */
    private static void appendHeaders(StringBuilder result, Headers headers) {
        result.append("H{");
        // Headers
        int count = (headers != null) ? headers.size() : 0;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                result.append(headers.name(i)).append('=').append(headers.value(i)).append(';');
            }
        }
        result.append('}');
    }

    /**
     * Logs a one-line request summary only when the verbose level is loggable, for example
     * [0000001A](->): [POST] url H{...} B[application/json](42) for id 26. It returns whether the
     * body's media type counts as text under shouldLogBody.
     */
    private static boolean APIRequest(Logger logger, int id, Request request) {
        boolean logsContent = false;
        // 2 is the verbose log level
        if (Log.isLevelLoggable((byte) 2) && (request != null)) {
            StringBuilder result = new StringBuilder();

            // Request method.
            result.append('[').append(request.method()).append(']').append(' ');

            // URL
            result.append(request.url().toString()).append(' ');

            // Add headers
            appendHeaders(result, request.headers());

            // Add body
            final RequestBody reqBody = request.body();
            if (reqBody != null) {
                // Stays -1 when the length is unknown or computing it throws; the type summary and
                // the text decision are made only when a content type is set.
                long contentLength = -1;
                try {
                    contentLength = reqBody.contentLength();
                } catch (Throwable tr) {
                    Log.e(LOG_TAG, tr);
                }
                MediaType mediaType = reqBody.contentType();
                if (mediaType != null) {
                    result.append(" B[").append(mediaType.type()).append('/').append(mediaType.subtype()).append("](").append(contentLength).append(')');
                    logsContent = shouldLogBody(mediaType);
                }
            }

            String message = String.format(Locale.US, "[%08X](->): ", id) + result.toString();
            if (logger != null) {
                logger.log(Level.INFO, message);
            } else {
                Log.v(NETWORK_LOG_TAG, message);
            }
        }
        return logsContent;
    }

    /**
     * Writes the whole request body into an okio Buffer, copies it out, and decodes it with the
     * media type's charset, or the platform default when none is given; it writes only when a
     * logger exists and always returns false.
     */
    private static boolean APIRequestBody(Logger logger, int id, Request request) {
        if (logger != null && request != null) {
            StringBuilder result = new StringBuilder();

            final RequestBody reqBody = request.body();
            if (reqBody != null) {

                final MediaType mediaType = reqBody.contentType();

                Buffer buffer = null;
                ByteArrayOutputStream bais = null;
                try {
                    buffer = new Buffer();
                    reqBody.writeTo(buffer);
                    // Buffer.size() is a long, and the cast only sets the initial capacity of the
                    // output stream.
                    bais = new ByteArrayOutputStream((int) buffer.size());
                    buffer.writeTo(bais);

                    result.append(mediaType.charset() != null ? bais.toString(mediaType.charset().name()) : bais.toString());
                } catch (Throwable tr) {
                    Log.e(LOG_TAG, "Exception in networking", tr);
                } finally {
                    if (buffer != null) {
                        buffer.close();
                    }
                    if (bais != null) {
                        try {
                            bais.close();
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
            }
            String message = String.format(Locale.US, "[%08X](->)[BODY]\n", id) + result.toString();
            logger.log(Level.INFO, message);
        }
        return false;
    }

    /**
     * Logs the response summary, for example [0000001A](<-): [200] OK H{...}
     * B[application/json](-1); %03d pads the status code to three digits.
     */
    private static boolean APIResponse(Logger logger, int id, Response response) {
        boolean logsContent = false;
        // 2 is the verbose log level
        if (Log.isLevelLoggable((byte) 2) && (response != null)) {
            StringBuilder result = new StringBuilder();

            // HTTP Status Code
            result.append('[').append(String.format(Locale.US, "%03d", response.code())).append(']').append(' ');
            result.append(response.message()).append(' ');

            appendHeaders(result, response.headers());

            final ResponseBody resBody = response.body();
            if (resBody != null) {
                final MediaType mediaType = resBody.contentType();
                if (mediaType != null) {
                    long contentLength = -1;
                    try {
                        contentLength = resBody.contentLength();
                    } catch (Throwable tr) {
                        Log.e(LOG_TAG, tr);
                    }
                    result.append(" B[").append(mediaType.type()).append('/').append(mediaType.subtype()).append("](").append(contentLength).append(')');
                    logsContent = shouldLogBody(mediaType);
                }
            }

            String message = String.format(Locale.US, "[%08X](<-): ", id) + result.toString();
            if (logger != null) {
                logger.log(Level.INFO, message);
            } else {
                Log.v(NETWORK_LOG_TAG, message);
            }
        }
        return logsContent;
    }

    private static boolean shouldLogBody(MediaType mediaType) {
        return "text".equals(mediaType.type()) || ("application".equals(mediaType.type()) && ("json".equals(mediaType.subtype()) || "xml".equals(mediaType.subtype()) || "x-www-form-urlencoded".equals(mediaType.subtype())));
    }

    /**
     * Decodes the already-read responseBody bytes, taking only the charset from the response's
     * content type; it writes only when a logger exists and always returns false.
     */
    private static boolean APIResponseBody(Logger logger, int id, Response response, byte[] responseBody) {
        if (logger != null && response != null) {
            StringBuilder result = new StringBuilder();

            final ResponseBody resBody = response.body();
            if (resBody != null) {
                final MediaType mediaType = resBody.contentType();
                try {
                    result.append(mediaType.charset() != null ? new String(responseBody, mediaType.charset()) : new String(responseBody));
                } catch (Throwable tr) {
                    Log.e(LOG_TAG, tr);
                }
            }
            String message = String.format(Locale.US, "[%08X](<-)[BODY]\n", id) + result.toString();
            logger.log(Level.INFO, message);
        }
        return false;
    }

    /**
     * URL-encodes the value as UTF-8 before adding it, so "a b" becomes "a+b"; if encoding fails,
     * an empty value is added under the same name.
     */
    public static void addHeader(Headers.Builder builder, final String name, final String value) {
        try {
            builder.add(name, URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            builder.add(name, "");
        }
    }

    /**
     * Read by callRequest and areHeadersRequired; set in the constructor and by setServerUri.
     */
    private Uri mServerUri;

    public boolean areHeadersRequired(final Uri uri) {
        boolean result = false;

        String scheme = uri.getScheme();
        String authority = uri.getAuthority();

        // Each part of mServerUri is null-checked before equalsIgnoreCase, since a relative Uri
        // has no scheme or authority.
        if (mServerUri != null && mServerUri.getScheme() != null && mServerUri.getAuthority() != null && mServerUri.getScheme().equalsIgnoreCase(scheme) && mServerUri.getAuthority().equalsIgnoreCase(authority)) {
            result = true;
        } else {
            // The suffix list applies only to https; an http host with a matching suffix still
            // gives false.
            if (HTTPS.equalsIgnoreCase(scheme) && !TextUtils.isEmpty(authority)) {
                String lowerCaseAuthority = authority.toLowerCase();
                for (String internalDomain : INTERNAL_DOMAINS) {
                    if (lowerCaseAuthority.endsWith(internalDomain)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Public so that callers can derive a builder with the same settings. It also replaces
     * fillCommonRequestHeadersInterceptor and needs mHTTPAsyncTasksExecutor to be set already.
     */
    public OkHttpClient.Builder createBuilder() {
        final Context context = AppContextProvider.getContext();

        final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        List<Protocol> protocolList = new ArrayList<Protocol>();
        protocolList.add(Protocol.SPDY_3);
        protocolList.add(Protocol.HTTP_2);
        protocolList.add(Protocol.HTTP_1_1);
        // Allows modern TLS, compatible TLS and cleartext connections, so http Uris can be reached
        // as well as https ones.
        ConnectionSpec spec1 = ConnectionSpec.MODERN_TLS;
        ConnectionSpec spec2 = ConnectionSpec.COMPATIBLE_TLS;
        ConnectionSpec spec3 = ConnectionSpec.CLEARTEXT;
        builder.connectionSpecs(Arrays.asList(spec1, spec2, spec3));
        builder.protocols(protocolList);
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);

        // OkHttp's own async calls on this client share the executor used by asyncCallRequest,
        // with at most 6 concurrent requests per host.
        final Dispatcher dispatcher = new Dispatcher(mHTTPAsyncTasksExecutor);
        dispatcher.setMaxRequestsPerHost(6);
        builder.dispatcher(dispatcher);

        // Keeps at most 10 idle connections, each evicted after 5 seconds idle.
        builder.connectionPool(new ConnectionPool(10, 5L, TimeUnit.SECONDS));

        fillCommonRequestHeadersInterceptor = new FillCommonRequestHeadersInterceptor();
        // HtmlErrorBodyInterceptor is a network interceptor, so it runs for each network exchange
        // and not for cache hits. The other two are application interceptors and run in the order
        // added: headers first, then GZIP.
        builder.addNetworkInterceptor(new HtmlErrorBodyInterceptor());
        builder.addInterceptor(fillCommonRequestHeadersInterceptor);
        builder.addInterceptor(mGZIPRequestInterceptor);

        // Without a context the client has no cache; the RuntimeException only records the stack
        // in the log.
        if (context != null) {
            builder.cache(OkHttpCacheGenerator.createApiCache(context));
        } else {
            Log.e(LOG_TAG, "Warning, context object in API initialization is null!", new RuntimeException("Context is null when initializing API class"));
        }

        return builder;
    }

    /**
     * Sequential ids that tie each request log line to its response line; incremented under
     * mAPICallsCountLock so that concurrent calls get distinct ids. After Integer.MAX_VALUE the id
     * wraps to negative, which %08X prints as 80000000.
     */
    private volatile int mAPICallsCount = 0;
    private final Object mAPICallsCountLock = new Object();

    /**
     * Sends the request to mServerUri.
     */
    public <T> T callRequest(APIRequest<T> request) throws APIException {
        return callRequest(null, request);
    }

    /**
     * Blocks the calling thread until the response has been read and parsed. Every failure
     * surfaces as an APIException: one thrown during processing is rethrown as it is, other
     * throwables are wrapped, and a non-success status becomes an APIServerException carrying the
     * code and message.
     */
    public <T> T callRequest(Uri serverUri, APIRequest<T> request) throws APIException {
        APIException exception = null;

        T result = null;
        int id;

        synchronized (mAPICallsCountLock) {
            id = mAPICallsCount;
            mAPICallsCount++;
        }

        try {
            // Creating request builder.
            Request.Builder builder = new Request.Builder();

            // A null serverUri means mServerUri.
            Uri uri = (serverUri == null) ? mServerUri : serverUri;
            // Hosts that match get the builder made from the default session; any other host gets
            // only the default headers.
            if (areHeadersRequired(uri)) {
                builder = requestFactory.createCommonRequestBuilder(SessionController.getDefaultSession(), builder);
            } else {
                final Headers defaultHeaders = new HeadersFactoryImpl().create();
                builder = requestFactory.createCommonRequestBuilder(builder, defaultHeaders);
            }

            Uri.Builder uriBuilder = uri.buildUpon();
            // The request's path is appended as already encoded, so the request must escape it
            // itself.
            uriBuilder.appendEncodedPath(request.getEncodedPath());

            // Setting parameters
            String httpMethod = request.getHttpMethod();
            Map<String, String> params = request.getHttpParameters();

            RequestBody reqBody = request.getRequestBody();
            // For POST, PUT or DELETE with no explicit body, the parameters become a form-encoded
            // body, so {a=1} sends a=1. Without parameters, POST and PUT send {} as JSON, while
            // DELETE has no body. In every other case, including an explicit body, the parameters
            // go into the query string, so GET with {a=1} adds ?a=1.
            if (reqBody == null && ("POST".equals(httpMethod) || "PUT".equals(httpMethod) || "DELETE".equals(httpMethod))) {
                // if there are parameters - we are trying to create request body
                if (params != null && params.size() > 0) {
                    FormBody.Builder reqBodyBuilder = new FormBody.Builder();
                    for (final Map.Entry<String, String> entry : params.entrySet()) {
                        reqBodyBuilder.add(entry.getKey(), entry.getValue());
                    }
                    reqBody = reqBodyBuilder.build();
                } else {
                    if ("POST".equals(httpMethod) || "PUT".equals(httpMethod)) {
                        // create empty json
                        reqBody = RequestBody.create("{}", APIRequest.JSON_MEDIA_TYPE);
                    }
                }
            } else {
                if (params != null) {
                    // add them into uri
                    for (final Map.Entry<String, String> entry : params.entrySet()) {
                        uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
            }

            Uri apiUri = uriBuilder.build();

            builder = builder.url(apiUri.toString());

            // Creating request
            Request okHttpRequest = builder.method(httpMethod, reqBody).build();

            // Both summaries share the same id: one is logged before sending and the other once
            // the response headers arrive.
            APIRequest(mLogger, id, okHttpRequest);

            Response okHttpResponse = mClient.newCall(okHttpRequest).execute();

            APIResponse(mLogger, id, okHttpResponse);

            // This stream is closed after parsing or in printErrorLogAndClosStream, which releases
            // the connection.
            InputStream is = okHttpResponse.body().byteStream();

            // Only 200 to 206 count as success: 204 is parsed, while 301 or 404 become an
            // APIServerException.
            if (isHTTPStatusCodePositive(okHttpResponse.code())) {
                try {
                    // parseResponse consumes the stream, and the finally block closes it even if
                    // parsing throws; an APIException from parsing reaches the catch below
                    // unchanged.
                    result = request.parseResponse(is);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Throwable currentThrowable) {
                            Log.e(LOG_TAG, currentThrowable);
                        }
                    }
                }
            } else {
                printErrorLogAndClosStream(is);
                Log.w(LOG_TAG, "Response code: " + okHttpResponse.code() + " response message: " + okHttpResponse.message() + " stack trace " + stackTraceService.prettyPrintedStackTrace());
                exception = new APIServerException(okHttpResponse.code(), okHttpResponse.message());
            }
        } catch (APIException e) {
            Log.w(LOG_TAG, "Error while executing callRequest method!", e);
            exception = e;
            result = null;
        } catch (Throwable throwable) {
            Log.w(LOG_TAG, "Error while executing callRequest method!", throwable);
            exception = new APIException(throwable);
        }

        // Throwing after the try gives one exit for caught errors and for a non-success status
        // alike.
        if (exception != null) {
            throw exception;
        }
        return result;
    }

    /**
     * Only closes the stream; a failure to close is logged and swallowed.
     */
    private void printErrorLogAndClosStream(InputStream is){
        if (is != null) {
            try {
                is.close();
            } catch (Throwable currentThrowable) {
                Log.e(LOG_TAG, currentThrowable);
            }
        }
    }

    /**
     * Main OkHttpClient, library.
     */
    private OkHttpClient mClient;

    static final String RESPONSE_SOURCE_OKHTTP = "OkHttp-Response-Source";
    static final String RESPONSE_SOURCE_ANDROID = "X-Android-Response-Source";

    /**
     * Returns the current client. setServerGZIPContentEnabled swaps it, so a caller holding an
     * earlier result keeps the old interceptor set.
     */
    public OkHttpClient getClient() {
        return mClient;
    }

    /**
     * For each asyncCallRequest, exactly one of these two methods is posted to the Handler given
     * there.
     */
    public static interface OnAPIAsyncResponse<T> {
        public void onAPIRequestSuccess(APIRequest<T> request, T result);

        public void onAPIRequestFailure(APIRequest<T> request, APIException exception);
    }

    /**
     * Adds no methods; it only marks a callback type.
     */
    public static interface OnAPIAsyncResponseWeak<T> extends OnAPIAsyncResponse<T> {
    }

    private final Handler mMainThreadHandler;

    /**
     * Shared by asyncCallRequest and the OkHttp Dispatcher, so queued API calls and OkHttp async
     * calls compete for the same threads.
     */
    public final ExecutorService mHTTPAsyncTasksExecutor;

    public <T> void asyncCallRequest(APIRequest<T> request, OnAPIAsyncResponse<T> callback) {
        asyncCallRequest(null, request, callback, mMainThreadHandler);
    }

    public <T> void asyncCallRequest(APIRequest<T> request, OnAPIAsyncResponse<T> callback, Handler handler) {
        asyncCallRequest(null, request, callback, handler);
    }

    public <T> void asyncCallRequest(Uri serverUri, APIRequest<T> request, OnAPIAsyncResponse<T> callback) {
        asyncCallRequest(serverUri, request, callback, mMainThreadHandler);
    }

    public <T> void asyncCallRequest(Uri serverUri, APIRequest<T> request, OnAPIAsyncResponse<T> callback, Handler handler) {
        // A null handler falls back to the main-thread handler, so the callback then runs on the
        // UI thread.
        if (handler == null) {
            handler = mMainThreadHandler;
        }

        AsyncHandlerRunner<T> handlerRunner = new AsyncHandlerRunner<T>(serverUri, request, callback, handler);
        mHTTPAsyncTasksExecutor.execute(handlerRunner);
    }

    /**
     * Runs callRequest on an executor thread and posts the outcome to mHandler, so the callback
     * runs on the handler's thread and not on the worker thread.
     */
    private static class AsyncHandlerRunner<T> implements Runnable {

        private Uri mServerUri;
        private APIRequest<T> mRequest;
        private OnAPIAsyncResponse<T> mCallback;
        private Handler mHandler;

        AsyncHandlerRunner(Uri serverUri, APIRequest<T> request, OnAPIAsyncResponse<T> callback, Handler handler) {
            mServerUri = serverUri;
            mRequest = request;
            // The callback is passed through OnAsyncCallResponseWrapper.wrapIfNeeded once, before
            // the request runs.
            mCallback = OnAsyncCallResponseWrapper.wrapIfNeeded(callback);
            mHandler = handler;
        }

        @Override
        public void run() {
            try {
                // The constructor is private, so the singleton is the same instance that scheduled
                // this runner.
                final T response = API.getInstance().callRequest(mServerUri, mRequest);
                mHandler.post(() -> mCallback.onAPIRequestSuccess(mRequest, response));
            } catch (Throwable e) {
                // Any throwable, not only an APIException, is delivered as an APIException, so
                // failure callbacks always receive that one type.
                final APIException exception = (e instanceof APIException) ? (APIException) e : new APIException(e);
                mHandler.post(() -> mCallback.onAPIRequestFailure(mRequest, exception));
            }
        }
    }

    public Uri getServerUri() {
        return mServerUri;
    }

    /**
     * Affects later callRequest calls that pass no server Uri, and the first check in
     * areHeadersRequired; the client is not rebuilt.
     */
    public void setServerUri(Uri serverUri) {
        mServerUri = serverUri;
    }

    public boolean isServerGZIPContentEnabled() {
        // Looks for this exact interceptor instance among the client's application interceptors.
        return mClient.interceptors().contains(mGZIPRequestInterceptor);
    }

    /**
     * An OkHttpClient cannot be changed once built, so toggling builds a new client from the
     * current one; newBuilder carries over the pool, dispatcher and cache, and calls already in
     * flight keep the old client.
     */
    public void setServerGZIPContentEnabled(boolean shouldEnableGZIPContent) {
        final OkHttpClient.Builder builder = mClient.newBuilder();
        if (shouldEnableGZIPContent) {
            mClient = builder.addInterceptor(mGZIPRequestInterceptor).build();
        } else {
            final List<Interceptor> interceptors = builder.interceptors();
            interceptors.remove(mGZIPRequestInterceptor);
            mClient = builder.build();
        }
    }

    /**
     * The range is inclusive: 200 and 206 return true, and 207 returns false.
     */
    public static boolean isHTTPStatusCodePositive(int httpStatusCode) {
        return (httpStatusCode >= 200 && httpStatusCode <= 206);
    }

    /**
     * InputStream wrapper that copies every byte read through it into an in-memory buffer, which
     * getLoggingOutputStream exposes.
     */
    private static class LoggingInputStream extends InputStream {

        private ByteArrayOutputStream mOutputStream;
        private InputStream mWrappedInputStream;

        public LoggingInputStream(InputStream wrappedInputStream) {
            super();
            mWrappedInputStream = wrappedInputStream;
            mOutputStream = new ByteArrayOutputStream(2048);
        }

        @Override
        public int available() throws IOException {
            return mWrappedInputStream.available();
        }

        @Override
        public void close() throws IOException {
            mWrappedInputStream.close();
            mOutputStream.close();
        }

        @Override
        public void mark(int readLimit) {
            mWrappedInputStream.mark(readLimit);
        }

        @Override
        public boolean markSupported() {
            return mWrappedInputStream.markSupported();
        }

        @Override
        public int read() throws IOException {
            int result = mWrappedInputStream.read();
            // read() returns -1 at end of stream, and only real byte values from 0 to 255 are
            // copied.
            if (result >= 0 && result <= 0xFF) {
                mOutputStream.write(result);
            }
            return result;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            int result = mWrappedInputStream.read(buffer);
            // Only positive counts are copied, so -1 at end of stream and 0 add nothing.
            if (result > 0) {
                mOutputStream.write(buffer, 0, result);
            }
            return result;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int result = mWrappedInputStream.read(buffer, offset, length);
            if (result > 0) {
                mOutputStream.write(buffer, offset, result);
            }
            return result;
        }

        @Override
        public synchronized void reset() throws IOException {
            // Rewinds the wrapped stream to its mark but clears the whole copy, so afterwards the
            // copy holds only bytes read since the reset.
            mWrappedInputStream.reset();
            mOutputStream.reset();
        }

        @Override
        public long skip(long byteCount) throws IOException {
            // Not implemented, not used.
            throw new UnsupportedOperationException();
        }

        public ByteArrayOutputStream getLoggingOutputStream() {
            return mOutputStream;
        }
    }
}
