/*
 * A stand-in for the app's backend service: a small HTTP server (the JDK's com.sun.net.httpserver)
 * on 127.0.0.1 that answers the paths the app's request classes and Retrofit interfaces name. It
 * keeps everything it is sent in memory (ServerState) and answers from that state. No request of
 * the app leaves this machine while it points at this server.
 */
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class StandInServer {

    /** System property the app's BuildConfig reads the server address from. */
    public static final String API_SERVER_PROPERTY = "argus.api.server";

    static final ObjectMapper MAPPER = new ObjectMapper();

    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static String sBaseUrl;
    private static ServerState sState;

    private StandInServer() {
    }

    /**
     * Starts the server once on a free port of 127.0.0.1 and returns its base URL (ending in
     * "/"); sets the system property {@value #API_SERVER_PROPERTY} to it. Later calls return the
     * running server's URL.
     */
    public static synchronized String start() {
        if (sServer != null) {
            return sBaseUrl;
        }
        try {
            final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            final String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            final ServerState state = new ServerState(baseUrl);
            server.createContext("/", exchange -> handle(state, exchange));
            final ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
                final Thread thread = new Thread(runnable, "stand-in server");
                thread.setDaemon(true);
                return thread;
            });
            server.setExecutor(executor);
            server.start();
            sServer = server;
            sExecutor = executor;
            sBaseUrl = baseUrl;
            sState = state;
            System.setProperty(API_SERVER_PROPERTY, baseUrl);
            return baseUrl;
        } catch (IOException e) {
            throw new IllegalStateException("Could not start the stand-in server", e);
        }
    }

    /** Stops the server and forgets its state. */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
            sExecutor = null;
            sState = null;
            sBaseUrl = null;
        }
    }

    /** The base URL of the running server, or null. */
    public static synchronized String baseUrl() {
        return sBaseUrl;
    }

    /** The state of the running server (tests use it to set things up or look at them). */
    public static synchronized ServerState state() {
        if (sState == null) {
            throw new IllegalStateException("The stand-in server is not running");
        }
        return sState;
    }

    /** Runs the server until the process ends: {@code java standin.server.StandInServer}. */
    public static void main(String[] args) throws InterruptedException {
        final String url = start();
        System.out.println("Stand-in server at " + url);
        Thread.currentThread().join();
    }

    // region HTTP plumbing

    private static void handle(ServerState state, HttpExchange exchange) throws IOException {
        Response response;
        try {
            final Request request = readRequest(exchange);
            response = state.dispatch(request);
        } catch (ServerState.HttpError e) {
            response = Response.error(e.status, e.getMessage(), e.productId);
            if (e.inBody) {
                response = new Response(200, response.body, response.contentType);
            }
        } catch (Exception e) {
            response = Response.error(500, "SERVER_ERROR: " + e, null);
        }
        final byte[] body = response.body != null ? response.body : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        if (response.brokenOff) {
            // Half the body in chunks, then the connection drops (the server closes it on this exception).
            exchange.sendResponseHeaders(response.status, 0);
            exchange.getResponseBody().write(body, 0, body.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("broken off mid-way");
        }
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Request readRequest(HttpExchange exchange) throws IOException {
        final Request request = new Request();
        request.method = exchange.getRequestMethod().toUpperCase();
        String rawPath = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        // Some request classes put a query into the encoded path ("v2/food?q=%s"); it arrives
        // escaped as part of the path.
        final String decodedPath = decode(rawPath);
        final int questionMark = decodedPath.indexOf('?');
        String path = decodedPath;
        if (questionMark >= 0) {
            final String embedded = decodedPath.substring(questionMark + 1);
            path = decodedPath.substring(0, questionMark);
            parseForm(embedded, request.query, false);
        }
        while (path.contains("//")) {
            path = path.replace("//", "/");
        }
        if (path.startsWith("/")) path = path.substring(1);
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        request.path = path;
        request.segments = path.isEmpty() ? new String[0] : path.split("/");
        if (rawQuery != null) {
            parseForm(rawQuery, request.query, true);
        }
        final String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("OAuth ")) {
            request.token = authorization.substring("OAuth ".length()).trim();
        }
        byte[] body = readAll(exchange.getRequestBody());
        final String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        if (encoding != null && encoding.toLowerCase().contains("gzip") && body.length > 0) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        request.body = body;
        final String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        request.contentType = contentType == null ? "" : contentType.toLowerCase();
        if (request.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.form, true);
        } else if (request.contentType.startsWith("multipart/form-data")) {
            parseMultipart(contentType, body, request);
        } else if (body.length > 0 && (request.contentType.contains("json") || looksLikeJson(body))) {
            try {
                request.json = MAPPER.readTree(body);
            } catch (IOException e) {
                request.json = null;
            }
        }
        // A form with a "json" member carries a JSON object (the app's recipe and food requests).
        if (request.json == null && request.form.containsKey("json")) {
            try {
                request.json = MAPPER.readTree(request.form.get("json"));
            } catch (IOException e) {
                request.json = null;
            }
        }
        return request;
    }

    private static boolean looksLikeJson(byte[] body) {
        for (byte b : body) {
            if (b == ' ' || b == '\n' || b == '\r' || b == '\t') continue;
            return b == '{' || b == '[';
        }
        return false;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static void parseForm(String text, Map<String, String> into, boolean plusIsSpace) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            final int eq = pair.indexOf('=');
            final String key = eq >= 0 ? pair.substring(0, eq) : pair;
            final String value = eq >= 0 ? pair.substring(eq + 1) : "";
            try {
                into.put(plusIsSpace ? URLDecoder.decode(key, "UTF-8") : key,
                        plusIsSpace ? URLDecoder.decode(value, "UTF-8") : value);
            } catch (Exception e) {
                into.put(key, value);
            }
        }
    }

    /** Reads the parts of a multipart body: text parts into the form, the first file part as the upload. */
    private static void parseMultipart(String contentType, byte[] body, Request request) {
        final int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = contentType.substring(b + "boundary=".length()).trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        final byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int partStart = position + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') break;
            partStart += 2; // CRLF
            final int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd < 0) break;
            final String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.ISO_8859_1);
            final int next = indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) break;
            final int contentEnd = next - 2; // CRLF before the delimiter
            final byte[] content = new byte[Math.max(0, contentEnd - (headersEnd + 4))];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            final String name = headerParameter(headers, "name");
            final String fileName = headerParameter(headers, "filename");
            if (fileName != null) {
                if (request.upload == null) {
                    request.upload = content;
                    request.uploadName = fileName;
                }
            } else if (name != null) {
                request.form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            position = next;
        }
    }

    private static String headerParameter(String headers, String parameter) {
        final String marker = parameter + "=\"";
        int i = headers.indexOf(marker);
        while (i > 0 && Character.isLetter(headers.charAt(i - 1))) {
            i = headers.indexOf(marker, i + 1);
        }
        if (i < 0) return null;
        final int end = headers.indexOf('"', i + marker.length());
        return end < 0 ? null : headers.substring(i + marker.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // endregion

    /** One request as the state sees it. */
    static final class Request {
        String method;
        String path;
        String[] segments;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        String token;
        byte[] body;
        String contentType;
        JsonNode json;
        byte[] upload;
        String uploadName;

        /** A value from the form, the JSON body or the query, in that order. */
        String param(String name) {
            if (form.containsKey(name)) return form.get(name);
            if (json != null && json.isObject() && json.hasNonNull(name)) {
                final JsonNode value = json.get(name);
                return value.isValueNode() ? value.asText() : value.toString();
            }
            return query.get(name);
        }

        String segment(int index) {
            return index < segments.length ? segments[index] : null;
        }
    }

    /** One answer. */
    static final class Response {
        final int status;
        final byte[] body;
        final String contentType;
        /** Sent half, then the connection dropped (see handle). */
        boolean brokenOff;

        Response(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Response json(int status, Object value) {
            try {
                return new Response(status, MAPPER.writeValueAsBytes(value), "application/json; charset=utf-8");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        static Response ok(Object value) {
            return json(200, value);
        }

        static Response bytes(byte[] data, String contentType) {
            return new Response(200, data, contentType);
        }

        static Response brokenOff(byte[] data, String contentType) {
            final Response response = bytes(data, contentType);
            response.brokenOff = true;
            return response;
        }

        /** The error body the app reads: {"error": {"code", "message"[, "productId"]}}. */
        static Response error(int status, String message, String productId) {
            final ObjectNode root = MAPPER.createObjectNode();
            final ObjectNode error = root.putObject("error");
            error.put("code", status);
            error.put("message", message);
            if (productId != null) error.put("productId", productId);
            return json(status, root);
        }
    }

    static List<String> splitPath(String path) {
        return java.util.Arrays.asList(path.split("/"));
    }
}
