/*
 * Part of the stand-in for the app's backend service (see StandInServer): the in-memory state and
 * the answers to each path. Everything the app sends is kept here and the answers are made from
 * it. App settings and static JSON files come from data files next to this source
 * (stubs/standin/server/), with "{{BASE}}" replaced by the server's base URL.
 */
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import standin.server.StandInServer.Request;
import standin.server.StandInServer.Response;

public final class ServerState {

    /** An answer with an error status. */
    static final class HttpError extends RuntimeException {
        final int status;
        final String productId;
        /** True: answered with HTTP 200 and the error in the body, which the request classes read. */
        final boolean inBody;

        HttpError(int status, String message) {
            this(status, message, null, false);
        }

        HttpError(int status, String message, String productId, boolean inBody) {
            super(message);
            this.status = status;
            this.productId = productId;
            this.inBody = inBody;
        }
    }

    /** A user account. */
    static final class Account {
        final String id;
        String email;
        String password;
        String externalKey;
        final ObjectNode profile;

        Account(String id, ObjectNode profile) {
            this.id = id;
            this.profile = profile;
        }
    }

    /** A promo code: the product it needs bought first (or none), how often it can be used, by whom it was. */
    static final class PromoCode {
        final String code;
        final String productId;
        final int maxUses;
        final long expires;
        final Set<String> usedBy = new LinkedHashSet<>();

        PromoCode(String code, String productId, int maxUses, long expires) {
            this.code = code;
            this.productId = productId;
            this.maxUses = maxUses;
            this.expires = expires;
        }
    }

    private final String mBaseUrl;
    private final AtomicLong mIds = new AtomicLong(1000);

    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private final Map<String, Map<String, ObjectNode>> mCheckIns = new HashMap<>();
    private final Map<String, List<ObjectNode>> mComments = new HashMap<>();
    private final Map<String, List<ObjectNode>> mLikes = new HashMap<>();
    private final Map<String, Set<String>> mFriends = new HashMap<>();
    private final Map<String, Set<String>> mFollowing = new HashMap<>();
    private final Map<String, ObjectNode> mFriendRequests = new LinkedHashMap<>();
    private final Map<String, byte[]> mPhotos = new HashMap<>();
    private final Map<String, Map<String, Map<String, ObjectNode>>> mDocuments = new HashMap<>();
    private final List<ObjectNode> mFoods = new ArrayList<>();
    private final List<ObjectNode> mEvents = new ArrayList<>();
    private final Map<String, byte[]> mResearchUploads = new LinkedHashMap<>();
    /** While true the research store is down and refuses uploads (503); only a test sets it. */
    private boolean mResearchUploadsDown;
    /** While true the meal plan files are unavailable (503), as in an outage; only a test sets it. */
    private boolean mMealPlansDown;
    /** Plan video and music downloads still to break off mid-way, as a dropped connection does; only a test sets it. */
    private int mClipDownloadsToBreak;
    private final Map<String, PromoCode> mPromoCodes = new HashMap<>();
    /** Users whose premium is active: everybody is "inactive" unless a test adds them (host.PaidUsers). */
    private final Set<String> mPremiumUsers = new HashSet<>();
    private final Map<String, List<ObjectNode>> mAssets = new HashMap<>();
    private final Map<String, ObjectNode> mCoaching = new LinkedHashMap<>();
    private final Map<String, List<ObjectNode>> mChat = new HashMap<>();
    private final Map<String, List<ObjectNode>> mPings = new HashMap<>();
    private final Map<String, Integer> mReferralCredits = new HashMap<>();
    private final Map<String, List<ObjectNode>> mReferralHistory = new HashMap<>();
    private final List<ObjectNode> mReceipts = new ArrayList<>();

    ServerState(String baseUrl) {
        mBaseUrl = baseUrl;
        final JsonNode foods = readDataFile("foods.json");
        if (foods != null && foods.isArray()) {
            for (JsonNode food : foods) {
                if (food.isObject()) mFoods.add((ObjectNode) food.deepCopy());
            }
        }
    }

    // region test hooks

    /** Adds a promo code; productId non-null makes it need a purchase first. */
    public synchronized void addPromoCode(String code, String productId, int maxUses) {
        mPromoCodes.put(code.toUpperCase(Locale.US), new PromoCode(code, productId, maxUses, Long.MAX_VALUE));
    }

    /** The id of the account with this e-mail, or null. */
    public synchronized String userIdForEmail(String email) {
        for (Account account : mAccounts.values()) {
            if (email != null && email.equalsIgnoreCase(account.email)) return account.id;
        }
        return null;
    }

    /** A copy of the stored check-ins of a user. */
    public synchronized List<JsonNode> checkInsOf(String userId) {
        final List<JsonNode> result = new ArrayList<>();
        for (ObjectNode checkIn : checkIns(userId).values()) result.add(checkIn.deepCopy());
        return result;
    }

    /** A copy of a user's profile, or null. */
    public synchronized JsonNode profileOf(String userId) {
        final Account account = mAccounts.get(userId);
        return account == null ? null : account.profile.deepCopy();
    }

    /** The analytics events received so far. */
    public synchronized int eventCount() {
        return mEvents.size();
    }

    // endregion

    synchronized Response dispatch(Request r) {
        final String s0 = r.segment(0);
        if (s0 == null) throw new HttpError(404, "NOT_FOUND");
        if ("v2".equals(s0)) return v2(r);
        if ("programs".equals(s0)) return programs(r);
        if ("research".equals(s0) && "upload".equals(r.segment(1)) && "POST".equals(r.method)) {
            if (mResearchUploadsDown) throw new HttpError(503, "RESEARCH_STORE_DOWN");
            final String name = r.query.getOrDefault("name", "upload-" + nextId());
            mResearchUploads.put(name, r.body);
            final ObjectNode result = obj();
            result.put("name", name);
            result.put("size", r.body.length);
            return Response.ok(result);
        }
        if ("reports".equals(s0)) return reports(r);
        if ("GET".equals(r.method) && "terms".equals(s0)) {
            return Response.bytes(readDataBytes("static/terms.html"), "text/html; charset=utf-8");
        }
        // Static files: static/<path> and assets/<path> are stubs/standin/server/static/<path>
        // and stubs/standin/server/assets/<path> (meal plans, workout plans).
        if ("GET".equals(r.method) && ("static".equals(s0) || "assets".equals(s0))) {
            if (mMealPlansDown && r.path.startsWith("static/mealplans/")) throw new HttpError(503, "UNAVAILABLE");
            byte[] data = readDataBytes(r.path);
            // Plan workout videos and music (assets/fb/workout_plans_v2_videos/..., _music/...): one
            // short silent clip answers for each of them.
            if (data == null && r.path.matches("assets/fb/workout_plans_v2_(videos|music)/.*")) {
                data = readDataBytes("assets/fb/workout_plans_v2_clip.wav");
                if (mClipDownloadsToBreak > 0) {
                    mClipDownloadsToBreak--;
                    return Response.brokenOff(data, "application/octet-stream");
                }
            }
            if (data == null) throw new HttpError(404, "NOT_FOUND");
            return Response.bytes(data, r.path.endsWith(".json") ? "application/json; charset=utf-8"
                    : r.path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
        }
        throw new HttpError(404, "NOT_FOUND");
    }

    private Response v2(Request r) {
        final String s1 = r.segment(1);
        if (s1 == null) throw new HttpError(404, "NOT_FOUND");
        switch (s1) {
            case "auth": return auth(r);
            case "users": return users(r);
            case "appsettings": return appSettings(r);
            case "checkins": return checkIns(r);
            case "newsfeeds": return newsFeeds(r);
            case "friendrequests": return friendRequests(r);
            case "photos": return photos(r);
            case "places": return places(r);
            case "ping": return ping(r);
            case "food": return food(r);
            case "data": return "recipes".equals(r.segment(2)) ? recipes(r) : documents(r, r.segment(2), 3);
            case "glucose": return documents(r, "glucose_" + r.segment(2), 3);
            case "healthrecords": return healthRecords(r);
            case "curriculum": return curriculum(r);
            case "promocodes": return promoCodes(r);
            case "premium": return premium(r);
            case "assets": return assets(r);
            case "coaching": return coaching(r);
            case "chat": return chat(r);
            case "events": return events(r);
            case "referrals": return referrals(r);
            case "foodlens": return foodLens(r);
            case "connect": return connect(r);
            default: throw new HttpError(404, "NOT_FOUND");
        }
    }

    // region helpers

    private static ObjectNode obj() {
        return StandInServer.MAPPER.createObjectNode();
    }

    private static ArrayNode arr() {
        return StandInServer.MAPPER.createArrayNode();
    }

    private String nextId() {
        return Long.toString(mIds.incrementAndGet(), 36) + Long.toString(System.nanoTime() & 0xffff, 36);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private String userId(Request r) {
        final String userId = r.token == null ? null : mSessions.get(r.token);
        if (userId == null) throw new HttpError(401, "UNAUTHORIZED");
        return userId;
    }

    private Account account(String userId) {
        final Account account = mAccounts.get(userId);
        if (account == null) throw new HttpError(404, "USER_NOT_FOUND");
        return account;
    }

    private Map<String, ObjectNode> checkIns(String userId) {
        return mCheckIns.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private Set<String> friendsOf(String userId) {
        return mFriends.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private Set<String> followingOf(String userId) {
        return mFollowing.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private Map<String, ObjectNode> collection(String userId, String name) {
        return mDocuments.computeIfAbsent(userId, k -> new HashMap<>()).computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    private ObjectNode body(Request r) {
        if (r.json != null && r.json.isObject()) return ((ObjectNode) r.json).deepCopy();
        final ObjectNode node = obj();
        for (Map.Entry<String, String> entry : r.form.entrySet()) node.put(entry.getKey(), entry.getValue());
        return node;
    }

    private static String name(ObjectNode profile) {
        if (profile.hasNonNull("name")) return profile.get("name").asText();
        final String first = profile.path("firstName").asText("");
        final String last = profile.path("lastName").asText("");
        final String joined = (first + " " + last).trim();
        return joined.isEmpty() ? null : joined;
    }

    private ObjectNode pointer(String userId) {
        final ObjectNode pointer = obj();
        pointer.put("id", userId);
        final Account account = mAccounts.get(userId);
        if (account != null) pointer.put("name", name(account.profile));
        return pointer;
    }

    private static long longParam(Request r, String name, long fallback) {
        final String value = r.param(name);
        if (empty(value)) return fallback;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, "BAD_PARAMETER " + name);
        }
    }

    private static double doubleParam(Request r, String name, double fallback) {
        final String value = r.param(name);
        if (empty(value)) return fallback;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, "BAD_PARAMETER " + name);
        }
    }

    // endregion

    // region data files

    private File dataDirectory() {
        File dir = new File(System.getProperty("user.dir"));
        for (int i = 0; i < 6 && dir != null; i++) {
            final File candidate = new File(dir, "stubs/standin/server");
            if (candidate.isDirectory()) return candidate;
            dir = dir.getParentFile();
        }
        return null;
    }

    private byte[] readDataBytes(String relativePath) {
        if (relativePath.contains("..")) return null;
        byte[] data = null;
        final File dir = dataDirectory();
        if (dir != null) {
            final File file = new File(dir, relativePath);
            if (file.isFile()) {
                try {
                    data = Files.readAllBytes(file.toPath());
                } catch (IOException e) {
                    data = null;
                }
            }
        }
        if (data == null) {
            try (InputStream in = ServerState.class.getResourceAsStream(relativePath)) {
                if (in != null) {
                    final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    final byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                    data = out.toByteArray();
                }
            } catch (IOException e) {
                data = null;
            }
        }
        if (data == null) return null;
        if (relativePath.endsWith(".json")) {
            final String text = new String(data, StandardCharsets.UTF_8).replace("{{BASE}}", mBaseUrl);
            data = text.getBytes(StandardCharsets.UTF_8);
        }
        return data;
    }

    private JsonNode readDataFile(String relativePath) {
        final byte[] data = readDataBytes(relativePath);
        if (data == null) return null;
        try {
            return StandInServer.MAPPER.readTree(data);
        } catch (IOException e) {
            throw new IllegalStateException("Bad data file " + relativePath, e);
        }
    }

    // endregion

    // region auth and users

    private ObjectNode newSession(Account account) {
        final String token = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(token, account.id);
        final ObjectNode session = obj();
        session.put("userId", account.id);
        session.put("accessToken", token);
        return session;
    }

    private Account newAccount() {
        final String id = "u" + nextId();
        final ObjectNode profile = obj();
        profile.put("id", id);
        profile.put("created", now() / 1000L);
        final Account account = new Account(id, profile);
        mAccounts.put(id, account);
        return account;
    }

    private Response auth(Request r) {
        if (!"POST".equals(r.method)) throw new HttpError(405, "METHOD_NOT_ALLOWED");
        final String action = r.segment(2);
        if (action == null) throw new HttpError(404, "NOT_FOUND");
        switch (action) {
            case "signup": {
                final String email = r.param("email");
                final String password = r.param("password");
                if (empty(email) || empty(password)) throw new HttpError(400, "EMAIL_AND_PASSWORD_REQUIRED");
                if (userIdForEmail(email.trim()) != null) throw new HttpError(409, "EMAIL_EXISTS");
                final Account account = newAccount();
                account.email = email.trim();
                account.password = password;
                account.profile.put("email", account.email);
                return Response.ok(newSession(account));
            }
            case "signin": {
                final String email = r.param("email");
                final String password = r.param("password");
                if (empty(email) || empty(password)) throw new HttpError(400, "EMAIL_AND_PASSWORD_REQUIRED");
                final String id = userIdForEmail(email.trim());
                if (id == null || !password.equals(mAccounts.get(id).password)) {
                    throw new HttpError(401, "INVALID_CREDENTIALS");
                }
                return Response.ok(newSession(mAccounts.get(id)));
            }
            case "token":
            case "facebook":
            case "google": {
                final String token = r.param("token");
                if (empty(token)) throw new HttpError(400, "TOKEN_REQUIRED");
                final String key = action + ":" + token;
                Account found = null;
                for (Account account : mAccounts.values()) {
                    if (key.equals(account.externalKey)) found = account;
                }
                if (found == null) {
                    found = newAccount();
                    found.externalKey = key;
                }
                return Response.ok(newSession(found));
            }
            case "logout": {
                userId(r);
                mSessions.remove(r.token);
                return Response.ok(obj());
            }
            case "recover": {
                final String email = r.param("email");
                if (empty(email)) throw new HttpError(400, "EMAIL_REQUIRED");
                if (userIdForEmail(email.trim()) == null) throw new HttpError(404, "EMAIL_NOT_FOUND");
                final ObjectNode result = obj();
                result.put("message", "RECOVERY_SENT");
                return Response.ok(result);
            }
            default:
                throw new HttpError(404, "NOT_FOUND");
        }
    }

    private Response users(Request r) {
        final String s2 = r.segment(2);
        if ("exists".equals(s2)) {
            final String email = r.query.get("email");
            final String id = empty(email) ? null : userIdForEmail(email.trim());
            final ObjectNode result = obj();
            result.put("exists", id != null);
            result.put("hasPassword", id != null && mAccounts.get(id).password != null);
            result.putObject("meta");
            return Response.ok(result);
        }
        if ("me".equals(s2)) {
            final String me = userId(r);
            final String s3 = r.segment(3);
            if (s3 == null) return profile(r, account(me));
            if ("checkins".equals(s3)) return Response.ok(timeline(me, me, r));
            if ("friends".equals(s3)) {
                if ("DELETE".equals(r.method)) {
                    final String other = r.segment(4);
                    if (empty(other)) throw new HttpError(400, "USER_REQUIRED");
                    friendsOf(me).remove(other);
                    friendsOf(other).remove(me);
                    return Response.ok(obj());
                }
                final ObjectNode result = obj();
                final ArrayNode friends = result.putArray("friends");
                for (String friend : friendsOf(me)) friends.add(pointer(friend));
                return Response.ok(result);
            }
            if ("followers".equals(s3) || ("following".equals(s3) && "GET".equals(r.method))) {
                return Response.ok(userList(me, s3));
            }
            if ("following".equals(s3)) {
                if ("DELETE".equals(r.method)) {
                    followingOf(me).remove(r.segment(4));
                    return Response.ok(obj());
                }
                final String other = r.param("userId");
                if (empty(other)) throw new HttpError(400, "USER_REQUIRED");
                account(other);
                followingOf(me).add(other);
                final ObjectNode result = obj();
                result.put("id", me + "_" + other);
                result.put("userId", me);
                result.put("followedUserId", other);
                result.put("created", now());
                return Response.ok(result);
            }
            throw new HttpError(404, "NOT_FOUND");
        }
        if (s2 == null) throw new HttpError(404, "NOT_FOUND");
        final Account account = account(s2);
        final String list = r.segment(3);
        if ("friends".equals(list) || "following".equals(list) || "followers".equals(list)) {
            return Response.ok(userList(account.id, list));
        }
        if ("checkins".equals(list)) {
            return Response.ok(timeline(account.id, userId(r), r));
        }
        if ("picture".equals(r.segment(3))) {
            final String picture = account.profile.path("picture").asText(null);
            final String prefix = mBaseUrl + "v2/photos/";
            if (picture != null && picture.startsWith(prefix) && mPhotos.containsKey(picture.substring(prefix.length()))) {
                return Response.bytes(mPhotos.get(picture.substring(prefix.length())), "image/jpeg");
            }
            throw new HttpError(404, "NO_PICTURE");
        }
        return Response.ok(userView(account, r.token == null ? null : mSessions.get(r.token)));
    }

    /**
     * A user's check-ins as another user sees them (their own, or a friend's, or public ones:
     * privacy 1), newest first, before a time stamp: {"checkins": [...], "hasMore"}.
     */
    private ObjectNode timeline(String ownerId, String viewerId, Request r) {
        final long timestampBefore = longParam(r, "timestampBefore", Long.MAX_VALUE);
        final int limit = (int) longParam(r, "limit", Integer.MAX_VALUE);
        final boolean all = ownerId.equals(viewerId) || friendsOf(viewerId).contains(ownerId);
        final List<ObjectNode> matching = new ArrayList<>();
        for (ObjectNode checkIn : checkIns(ownerId).values()) {
            if (checkIn.path("deleted").asBoolean(false)) continue;
            if (!all && checkIn.path("privacy").asInt(4) != 1) continue;
            if (checkIn.path("timestamp").asLong(0) >= timestampBefore) continue;
            matching.add(checkIn);
        }
        matching.sort(Comparator.comparingLong((ObjectNode c) -> c.path("timestamp").asLong(0)).reversed());
        final ObjectNode result = obj();
        final ArrayNode array = result.putArray("checkins");
        for (int i = 0; i < matching.size() && i < limit; i++) array.add(matching.get(i));
        result.put("hasMore", matching.size() > limit);
        return result;
    }

    /** {"<list>": [user pointers]} of a user's friends, the users they follow, or their followers. */
    private ObjectNode userList(String userId, String list) {
        final Set<String> ids = new LinkedHashSet<>();
        if ("friends".equals(list)) {
            ids.addAll(friendsOf(userId));
        } else if ("following".equals(list)) {
            ids.addAll(followingOf(userId));
        } else {
            for (Map.Entry<String, Set<String>> entry : mFollowing.entrySet()) {
                if (entry.getValue().contains(userId)) ids.add(entry.getKey());
            }
        }
        final ObjectNode result = obj();
        final ArrayNode array = result.putArray(list);
        for (String id : ids) array.add(pointer(id));
        return result;
    }

    /** GET, PUT (the profile JSON) and POST ("json": {"username"}) of v2/users/me. */
    private Response profile(Request r, Account account) {
        if ("GET".equals(r.method)) return Response.ok(account.profile);
        final ObjectNode changes = body(r);
        if ("POST".equals(r.method) && changes.hasNonNull("username")) {
            final String username = changes.get("username").asText().trim();
            if (username.isEmpty()) throw new HttpError(400, "USERNAME_REQUIRED");
            for (Account other : mAccounts.values()) {
                if (other != account && username.equalsIgnoreCase(other.profile.path("username").asText(""))) {
                    throw new HttpError(409, "USERNAME_TAKEN");
                }
            }
        }
        final Iterator<Map.Entry<String, JsonNode>> fields = changes.fields();
        while (fields.hasNext()) {
            final Map.Entry<String, JsonNode> field = fields.next();
            if ("id".equals(field.getKey())) continue;
            account.profile.set(field.getKey(), field.getValue());
        }
        account.profile.put("id", account.id);
        account.profile.put("modified", now() / 1000L);
        return Response.ok(account.profile);
    }

    private ObjectNode userView(Account account, String viewerId) {
        final ObjectNode user = obj();
        user.put("id", account.id);
        user.put("name", name(account.profile));
        for (String field : new String[]{"firstName", "lastName", "about", "picture", "background"}) {
            if (account.profile.hasNonNull(field)) user.set(field, account.profile.get(field));
        }
        user.put("premium", mPremiumUsers.contains(account.id));
        user.putObject("friends").put("count", friendsOf(account.id).size());
        user.putObject("following").put("count", followingOf(account.id).size());
        int followers = 0;
        for (Set<String> following : mFollowing.values()) {
            if (following.contains(account.id)) followers++;
        }
        user.putObject("followers").put("count", followers);
        if (viewerId != null) {
            user.put("isFollowing", followingOf(viewerId).contains(account.id));
            user.put("isFriend", friendsOf(viewerId).contains(account.id));
            for (ObjectNode request : mFriendRequests.values()) {
                if (!"pending".equals(request.path("status").asText())) continue;
                if (account.id.equals(request.path("from").asText()) && viewerId.equals(request.path("to").asText())) {
                    user.put("incomingFriendRequest", request.get("id").asText());
                }
                if (viewerId.equals(request.path("from").asText()) && account.id.equals(request.path("to").asText())) {
                    user.put("outgoingFriendRequest", request.get("id").asText());
                }
            }
        }
        return user;
    }

    private Response friendRequests(Request r) {
        final String me = userId(r);
        if ("POST".equals(r.method) && r.segment(2) == null) {
            final String to = r.param("to");
            if (empty(to)) throw new HttpError(400, "USER_REQUIRED");
            account(to);
            if (to.equals(me)) throw new HttpError(400, "CANNOT_BEFRIEND_SELF");
            final ObjectNode request = obj();
            request.put("id", "fr" + nextId());
            request.put("from", me);
            request.put("to", to);
            request.put("status", "pending");
            request.put("created", now());
            mFriendRequests.put(request.get("id").asText(), request);
            return Response.ok(request);
        }
        if ("PUT".equals(r.method) && r.segment(2) != null) {
            final String key = r.segment(2);
            final String status = r.param("status");
            if (empty(status)) throw new HttpError(400, "STATUS_REQUIRED");
            ObjectNode request = mFriendRequests.get(key);
            if (request == null) {
                // Named by the user on its other side: the pending request between the two.
                for (ObjectNode candidate : mFriendRequests.values()) {
                    if (!"pending".equals(candidate.path("status").asText())) continue;
                    final String from = candidate.path("from").asText();
                    final String to = candidate.path("to").asText();
                    if ((from.equals(key) && to.equals(me)) || (from.equals(me) && to.equals(key))) request = candidate;
                }
            }
            if (request == null) throw new HttpError(404, "REQUEST_NOT_FOUND");
            final String from = request.path("from").asText();
            final String to = request.path("to").asText();
            if (!me.equals(from) && !me.equals(to)) throw new HttpError(403, "FORBIDDEN");
            if ("accepted".equals(status)) {
                if (!me.equals(to)) throw new HttpError(403, "ONLY_RECEIVER_ACCEPTS");
                friendsOf(from).add(to);
                friendsOf(to).add(from);
            }
            request.put("status", status);
            return Response.ok(request);
        }
        throw new HttpError(405, "METHOD_NOT_ALLOWED");
    }

    private Response photos(Request r) {
        if ("GET".equals(r.method)) {
            final byte[] data = mPhotos.get(r.segment(2));
            if (data == null) throw new HttpError(404, "NOT_FOUND");
            return Response.bytes(data, "image/jpeg");
        }
        userId(r);
        final byte[] data = r.upload != null ? r.upload : r.body;
        if (data == null || data.length == 0) throw new HttpError(400, "PHOTO_REQUIRED");
        final String id = "p" + nextId();
        mPhotos.put(id, data);
        final ObjectNode result = obj();
        result.put("id", id);
        result.put("href", mBaseUrl + "v2/photos/" + id);
        return Response.ok(result);
    }

    // endregion

    // region app settings, premium, assets

    private Response appSettings(Request r) {
        final JsonNode settings = readDataFile("appsettings.json");
        if (settings == null) throw new HttpError(404, "NO_SETTINGS");
        return Response.ok(settings);
    }

    private Response premium(Request r) {
        final String me = userId(r);
        final ObjectNode status = obj();
        final boolean active = mPremiumUsers.contains(me);
        status.put("status", active ? "active" : "inactive");
        final ArrayNode assets = status.putArray("assets");
        if (active) {
            final ObjectNode asset = assets.addObject();
            asset.put("id", "premium_" + me);
            asset.put("productId", "premium");
            asset.put("startDate", now());
            asset.put("endDate", now() + 30L * 24 * 3600 * 1000);
        }
        return Response.ok(status);
    }

    private Response assets(Request r) {
        final String me = userId(r);
        if ("POST".equals(r.method)) {
            // A purchase receipt: kept, and answered with the asset it names. The stand-in cannot
            // verify a purchase, so the asset stays "inactive".
            final ObjectNode receipt = body(r);
            if (receipt.size() == 0) throw new HttpError(400, "RECEIPT_REQUIRED");
            receipt.put("userId", me);
            receipt.put("received", now());
            mReceipts.add(receipt);
            final ObjectNode asset = obj();
            asset.put("id", "as" + nextId());
            asset.put("userId", me);
            asset.put("type", receipt.path("type").asText("subscription"));
            asset.put("clientId", receipt.path("clientId").asText(""));
            asset.put("productId", receipt.path("productId").asText(receipt.path("product_id").asText("")));
            asset.put("startDate", now());
            asset.put("endDate", now());
            asset.put("created", now());
            asset.put("status", "inactive");
            mAssets.computeIfAbsent(me, k -> new ArrayList<>()).add(asset);
            return Response.ok(asset);
        }
        final String type = r.query.get("type");
        final ObjectNode result = obj();
        final ArrayNode data = result.putArray("data");
        for (ObjectNode asset : mAssets.getOrDefault(me, Collections.emptyList())) {
            if (type == null || type.equals(asset.path("type").asText())) data.add(asset);
        }
        return Response.ok(result);
    }

    // endregion

    // region check-ins and social

    private Response checkIns(Request r) {
        final String me = userId(r);
        final String id = r.segment(2);
        if (id == null) {
            if ("POST".equals(r.method) || "PUT".equals(r.method)) return uploadCheckIns(r, me);
            return listCheckIns(r, me);
        }
        final String what = r.segment(3);
        if (what == null) {
            final ObjectNode checkIn = findCheckIn(me, id);
            if (checkIn == null) throw new HttpError(404, "CHECKIN_NOT_FOUND");
            return Response.ok(checkIn);
        }
        if ("comments,likes".equals(what) || "comments".equals(what) || "likes".equals(what)) {
            return social(r, "checkins/" + id, me);
        }
        // A fragment of the check-in: {"<property>": value}
        final ObjectNode checkIn = findCheckIn(me, id);
        if (checkIn == null) throw new HttpError(404, "CHECKIN_NOT_FOUND");
        if (!checkIn.has(what)) throw new HttpError(404, "FRAGMENT_NOT_FOUND");
        final ObjectNode result = obj();
        result.set(what, checkIn.get(what));
        return Response.ok(result);
    }

    private ObjectNode findCheckIn(String userId, String id) {
        for (ObjectNode checkIn : checkIns(userId).values()) {
            if (id.equals(checkIn.path("id").asText(null)) || id.equals(checkIn.path("remoteid").asText(null))) return checkIn;
        }
        // Check-ins of friends can be read too (news feed).
        for (Map.Entry<String, Map<String, ObjectNode>> user : mCheckIns.entrySet()) {
            if (!friendsOf(userId).contains(user.getKey())) continue;
            for (ObjectNode checkIn : user.getValue().values()) {
                if (id.equals(checkIn.path("id").asText(null)) || id.equals(checkIn.path("remoteid").asText(null))) return checkIn;
            }
        }
        return null;
    }

    private Response uploadCheckIns(Request r, String me) {
        if (r.json == null) throw new HttpError(400, "CHECKINS_REQUIRED");
        final JsonNode array = r.json.isArray() ? r.json : r.json.get("checkins");
        if (array == null || !array.isArray()) throw new HttpError(400, "CHECKINS_REQUIRED");
        final Map<String, ObjectNode> stored = checkIns(me);
        final ObjectNode result = obj();
        final ArrayNode answer = result.putArray("checkins");
        for (JsonNode element : array) {
            if (!element.isObject()) throw new HttpError(400, "BAD_CHECKIN");
            final ObjectNode checkIn = ((ObjectNode) element).deepCopy();
            final String remoteId = checkIn.path("remoteid").asText(null);
            if (empty(remoteId)) throw new HttpError(400, "REMOTEID_REQUIRED");
            if (empty(checkIn.path("type").asText(null))) throw new HttpError(400, "TYPE_REQUIRED");
            final ObjectNode previous = stored.get(remoteId);
            final String id = previous != null && previous.hasNonNull("id") ? previous.get("id").asText()
                    : (checkIn.hasNonNull("id") ? checkIn.get("id").asText() : "c" + nextId());
            checkIn.put("id", id);
            checkIn.put("user_id", me);
            checkIn.put("modified", now());
            if (!checkIn.hasNonNull("created")) {
                checkIn.put("created", previous != null && previous.hasNonNull("created") ? previous.get("created").asLong() : now());
            }
            checkIn.put("version", (previous != null ? previous.path("version").asInt(0) : checkIn.path("version").asInt(0)) + 1);
            if (!checkIn.hasNonNull("deleted")) checkIn.put("deleted", false);
            stored.put(remoteId, checkIn);
            answer.add(checkIn);
        }
        result.put("hasMore", false);
        return Response.ok(result);
    }

    private Response listCheckIns(Request r, String me) {
        final String type = r.query.get("type");
        final Set<String> types = empty(type) ? null : new HashSet<>(java.util.Arrays.asList(type.split(",")));
        final String subtype = r.query.get("subtype");
        final boolean includeDeleted = "true".equalsIgnoreCase(r.query.get("includeDeleted"));
        final long modifiedAfter = longParam(r, "modifiedAfter", Long.MIN_VALUE);
        final long timestampBefore = longParam(r, "timestampBefore", Long.MAX_VALUE);
        final int limit = (int) longParam(r, "limit", Integer.MAX_VALUE);
        final List<ObjectNode> matching = new ArrayList<>();
        for (ObjectNode checkIn : checkIns(me).values()) {
            if (types != null && !types.contains(checkIn.path("type").asText())) continue;
            if (!empty(subtype) && !subtype.equals(checkIn.path("subtype").asText(null))) continue;
            if (!includeDeleted && checkIn.path("deleted").asBoolean(false)) continue;
            if (checkIn.path("modified").asLong(0) <= modifiedAfter) continue;
            if (checkIn.path("timestamp").asLong(0) >= timestampBefore) continue;
            matching.add(checkIn);
        }
        matching.sort(Comparator.comparingLong((ObjectNode c) -> c.path("timestamp").asLong(0)).reversed());
        final ObjectNode result = obj();
        final ArrayNode array = result.putArray("checkins");
        for (int i = 0; i < matching.size() && i < limit; i++) array.add(matching.get(i));
        result.put("hasMore", matching.size() > limit);
        return Response.ok(result);
    }

    /** Comments and likes of a check-in or story: GET both, POST/DELETE one. */
    private Response social(Request r, String parentKey, String me) {
        final List<ObjectNode> comments = mComments.computeIfAbsent(parentKey, k -> new ArrayList<>());
        final List<ObjectNode> likes = mLikes.computeIfAbsent(parentKey, k -> new ArrayList<>());
        final String what = r.segment(3);
        if ("GET".equals(r.method)) {
            final ObjectNode result = obj();
            final ArrayNode likesArray = result.putArray("likes");
            likes.forEach(likesArray::add);
            final ArrayNode commentsArray = result.putArray("comments");
            comments.forEach(commentsArray::add);
            return Response.ok(result);
        }
        if ("comments".equals(what)) {
            if ("DELETE".equals(r.method)) {
                final String commentId = r.segment(4);
                final boolean removed = comments.removeIf(c -> c.path("id").asText().equals(commentId)
                        && me.equals(c.path("from").path("id").asText()));
                if (!removed) throw new HttpError(404, "COMMENT_NOT_FOUND");
                return Response.ok(obj());
            }
            final String text = r.param("comment");
            if (empty(text)) throw new HttpError(400, "COMMENT_REQUIRED");
            final ObjectNode comment = obj();
            comment.put("id", "cm" + nextId());
            comment.set("from", pointer(me));
            comment.put("comment", text);
            comment.put("timestamp", now());
            comments.add(comment);
            return Response.ok(comment);
        }
        if ("likes".equals(what)) {
            if ("DELETE".equals(r.method)) {
                likes.removeIf(l -> me.equals(l.path("from").path("id").asText()));
                return Response.ok(obj());
            }
            for (ObjectNode like : likes) {
                if (me.equals(like.path("from").path("id").asText())) return Response.ok(like);
            }
            final ObjectNode like = obj();
            like.put("id", "lk" + nextId());
            like.set("from", pointer(me));
            like.put("created", now());
            likes.add(like);
            return Response.ok(like);
        }
        throw new HttpError(405, "METHOD_NOT_ALLOWED");
    }

    /** Stories made from check-ins: of friends ("news") or of every user ("discover"). */
    private Response newsFeeds(Request r) {
        final String me = userId(r);
        if (r.segment(2) != null) return social(r, "newsfeeds/" + r.segment(2), me);
        final boolean discover = "discover".equals(r.query.get("kind"));
        final String tag = r.query.get("tag");
        final long modifiedBefore = longParam(r, "modifiedBefore", Long.MAX_VALUE);
        final List<ObjectNode> stories = new ArrayList<>();
        for (Map.Entry<String, Map<String, ObjectNode>> user : mCheckIns.entrySet()) {
            final String owner = user.getKey();
            if (!discover && !owner.equals(me) && !friendsOf(me).contains(owner)) continue;
            for (ObjectNode checkIn : user.getValue().values()) {
                if (checkIn.path("deleted").asBoolean(false)) continue;
                if (checkIn.path("modified").asLong(0) >= modifiedBefore) continue;
                if (!empty(tag)) {
                    boolean tagged = false;
                    for (JsonNode t : checkIn.path("tags")) tagged |= tag.equals(t.asText());
                    if (!tagged) continue;
                }
                final String id = checkIn.path("id").asText();
                final ObjectNode story = obj();
                story.put("id", id);
                story.set("from", pointer(owner));
                story.put("type", checkIn.path("type").asText());
                story.put("title", checkIn.path("type").asText());
                if (checkIn.hasNonNull("note")) story.put("text", checkIn.get("note").asText());
                story.put("created", checkIn.path("created").asLong(0));
                story.put("modified", checkIn.path("modified").asLong(0));
                final List<ObjectNode> likes = mLikes.getOrDefault("newsfeeds/" + id, Collections.emptyList());
                boolean liked = false;
                for (ObjectNode like : likes) liked |= me.equals(like.path("from").path("id").asText());
                story.putObject("likes").put("count", likes.size()).put("userLiked", liked);
                story.putObject("comments").put("count", mComments.getOrDefault("newsfeeds/" + id, Collections.emptyList()).size());
                stories.add(story);
            }
        }
        stories.sort(Comparator.comparingLong((ObjectNode s) -> s.path("modified").asLong(0)).reversed());
        final ObjectNode result = obj();
        final ArrayNode array = result.putArray("newsfeeds");
        for (int i = 0; i < stories.size() && i < 20; i++) array.add(stories.get(i));
        return Response.ok(result);
    }

    private Response ping(Request r) {
        final String me = userId(r);
        final ObjectNode ping = body(r);
        if (!ping.has("steps")) throw new HttpError(400, "STEPS_REQUIRED");
        ping.put("received", now());
        mPings.computeIfAbsent(me, k -> new ArrayList<>()).add(ping);
        return Response.ok(obj());
    }

    /** Places the user's check-ins were tagged with, nearest first, filtered by name. */
    private Response places(Request r) {
        final String me = userId(r);
        final double lat = doubleParam(r, "lat", 0);
        final double lng = doubleParam(r, "lng", 0);
        final String name = r.query.get("name");
        final Map<String, ObjectNode> places = new LinkedHashMap<>();
        for (ObjectNode checkIn : checkIns(me).values()) {
            final JsonNode place = checkIn.get("place");
            if (place == null || !place.isObject() || !place.hasNonNull("name")) continue;
            if (!empty(name) && !place.get("name").asText().toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US))) continue;
            final ObjectNode taggable = obj();
            taggable.put("id", "pl" + Math.abs(place.get("name").asText().hashCode()));
            taggable.put("name", place.get("name").asText());
            if (place.has("location")) taggable.set("location", place.get("location"));
            places.put(place.get("name").asText(), taggable);
        }
        final List<ObjectNode> sorted = new ArrayList<>(places.values());
        sorted.sort(Comparator.comparingDouble(p -> {
            final JsonNode location = p.path("location");
            final double dLat = location.path("lat").asDouble(lat) - lat;
            final double dLng = location.path("lng").asDouble(lng) - lng;
            return dLat * dLat + dLng * dLng;
        }));
        final ObjectNode result = obj();
        final ArrayNode array = result.putArray("places");
        sorted.forEach(array::add);
        return Response.ok(result);
    }

    // endregion

    // region food

    private Response food(Request r) {
        final String s2 = r.segment(2);
        if ("recognition".equals(s2)) {
            userId(r);
            if ((r.upload == null || r.upload.length == 0) && r.body.length == 0) throw new HttpError(400, "PHOTO_REQUIRED");
            // Stand-in recognition: it cannot look at the photo, so it offers the known foods as
            // one unpackaged group.
            final ObjectNode result = obj();
            final ObjectNode group = result.putArray("results").addObject();
            group.put("group", "food");
            group.put("packagedgoods", false);
            final ArrayNode items = group.putArray("items");
            for (int i = 0; i < mFoods.size() && i < 10; i++) items.add(mFoods.get(i));
            return Response.ok(result);
        }
        if ("POST".equals(r.method) || "PUT".equals(r.method)) {
            final String me = userId(r);
            if (r.json == null || !r.json.isObject()) throw new HttpError(400, "FOOD_REQUIRED");
            final ObjectNode food = ((ObjectNode) r.json).deepCopy();
            if (empty(food.path("name").asText(null))) throw new HttpError(400, "NAME_REQUIRED");
            if (!food.hasNonNull("id")) food.put("id", "f" + nextId());
            food.put("owner", me);
            mFoods.removeIf(f -> f.path("id").asText().equals(food.get("id").asText()));
            mFoods.add(food);
            return Response.ok(food);
        }
        if (s2 != null) {
            for (ObjectNode food : mFoods) {
                if (s2.equals(food.path("id").asText())) return Response.ok(food);
            }
            throw new HttpError(404, "FOOD_NOT_FOUND");
        }
        final String q = r.query.get("q");
        final String upc = r.query.get("upc");
        if (!empty(upc)) {
            // A barcode names one food.
            for (ObjectNode food : mFoods) {
                if (upc.equals(food.path("barcode").asText(null))) return Response.ok(food);
            }
            throw new HttpError(404, "FOOD_NOT_FOUND");
        }
        final ObjectNode result = obj();
        final ArrayNode data = result.putArray("data");
        for (ObjectNode food : mFoods) {
            if (empty(q) || (food.path("name").asText("") + " " + food.path("brand").asText(""))
                    .toLowerCase(Locale.US).contains(q.toLowerCase(Locale.US).trim())) {
                data.add(food);
            }
        }
        return Response.ok(result);
    }

    /**
     * The user's recipes (v2/data/recipes): stored like the other documents, but a recipe marked
     * deleted is no longer listed, and an update answers as a list ({"data": [recipe]}).
     */
    private Response recipes(Request r) {
        final Response answer = documents(r, "recipes", 3);
        if ("GET".equals(r.method) && r.segment(3) == null) {
            final ObjectNode result = obj();
            final ArrayNode data = result.putArray("data");
            for (ObjectNode recipe : collection(userId(r), "recipes").values()) {
                if (!recipe.path("deleted").asBoolean(false)) data.add(recipe);
            }
            return Response.ok(result);
        }
        if ("PUT".equals(r.method)) {
            final ObjectNode result = obj();
            result.putArray("data").add(collection(userId(r), "recipes").get(r.segment(3)));
            return Response.ok(result);
        }
        return answer;
    }

    private Response foodLens(Request r) {
        userId(r);
        final ObjectNode token = obj();
        token.put("access_token", r.token);
        return Response.ok(token);
    }

    // endregion

    // region documents (v2/data/<collection>, glucose items, health records, curriculum)

    /** A user's collection of JSON documents: GET all ({"data": [...]}) or one, POST, PUT, DELETE. */
    private Response documents(Request r, String collectionName, int idSegment) {
        if (empty(collectionName)) throw new HttpError(404, "NOT_FOUND");
        final String me = userId(r);
        final Map<String, ObjectNode> collection = collection(me, collectionName);
        final String id = r.segment(idSegment);
        switch (r.method) {
            case "GET": {
                if (id == null) {
                    final ObjectNode result = obj();
                    final ArrayNode data = result.putArray("data");
                    collection.values().forEach(data::add);
                    return Response.ok(result);
                }
                final ObjectNode document = collection.get(id);
                if (document == null) throw new HttpError(404, "NOT_FOUND");
                return Response.ok(document);
            }
            case "POST":
            case "PUT": {
                final ObjectNode document = body(r);
                if (document.size() == 0) throw new HttpError(400, "BODY_REQUIRED");
                // A new document posted with id 0 (an id the app has not been given yet) gets a new one.
                final String documentId = id != null ? id : (document.hasNonNull("id") && !"0".equals(document.get("id").asText())
                        ? document.get("id").asText() : nextNumericId());
                if ("PUT".equals(r.method) && !collection.containsKey(documentId)) throw new HttpError(404, "NOT_FOUND");
                if (document.has("id") && document.get("id").isNumber()) {
                    document.put("id", Long.parseLong(documentId));
                } else if (documentId.matches("\\d+") && !document.hasNonNull("id")) {
                    document.put("id", Long.parseLong(documentId));
                } else {
                    document.put("id", documentId);
                }
                document.put("user_id", me);
                final ObjectNode stored = collection.get(documentId);
                document.put("created", stored != null && stored.hasNonNull("created") ? stored.get("created").asLong() : now());
                document.put("modified", now());
                collection.put(documentId, document);
                return Response.ok(document);
            }
            case "DELETE": {
                if (id == null || collection.remove(id) == null) throw new HttpError(404, "NOT_FOUND");
                final ObjectNode result = obj();
                result.put("id", id);
                result.put("deleted", true);
                return Response.ok(result);
            }
            default:
                throw new HttpError(405, "METHOD_NOT_ALLOWED");
        }
    }

    private String nextNumericId() {
        return Long.toString(mIds.incrementAndGet());
    }

    private Response healthRecords(Request r) {
        final String me = userId(r);
        final Map<String, ObjectNode> records = collection(me, "healthrecords_" + r.segment(2));
        final String id = r.segment(3);
        if ("GET".equals(r.method)) {
            final ArrayNode array = arr();
            records.values().forEach(array::add);
            return Response.ok(array);
        }
        final ObjectNode record = body(r);
        if (record.size() == 0) throw new HttpError(400, "ANSWERS_REQUIRED");
        if ("PUT".equals(r.method)) {
            final ObjectNode existing = records.get(id);
            if (existing == null) throw new HttpError(404, "NOT_FOUND");
            existing.setAll(record);
            existing.put("id", id);
            existing.put("modified", now());
            return Response.ok(existing);
        }
        final String newId = "hr" + nextId();
        record.put("id", newId);
        record.put("userId", me);
        record.put("created", now());
        records.put(newId, record);
        return Response.ok(record);
    }

    /**
     * v2/curriculum/{type}/{userId}: one curriculum document per type and user; its id is the type,
     * and a curriculum started at start_timestamp gets its lessons scheduled from that (local) day.
     */
    private Response curriculum(Request r) {
        final String me = userId(r);
        final String type = r.segment(2);
        final String userId = r.segment(3);
        if (empty(type) || empty(userId)) throw new HttpError(400, "TYPE_AND_USER_REQUIRED");
        if (!userId.equals(me)) throw new HttpError(403, "FORBIDDEN");
        final Map<String, ObjectNode> curricula = collection(me, "curriculum");
        if ("GET".equals(r.method)) {
            final ObjectNode document = curricula.get(type);
            if (document == null) throw new HttpError(404, "NOT_FOUND");
            return Response.ok(document);
        }
        final ObjectNode document = body(r);
        document.put("type", type);
        document.put("userId", me);
        document.put("modified", now());
        if (!document.hasNonNull("curriculum_id")) document.put("curriculum_id", type);
        if (!document.has("lessons") && document.hasNonNull("start_timestamp")) {
            final long start = document.get("start_timestamp").asLong();
            document.set("lessons", lessons(Math.floorDiv(start + java.util.TimeZone.getDefault().getOffset(start), 86_400_000L)));
        }
        curricula.put(type, document);
        return Response.ok(document);
    }

    /** The curriculum's lessons (week, day, title), each scheduled on its day counted from the start day. */
    private static ArrayNode lessons(long startDay) {
        final String[][] plan = {{"1", "1", "Know your numbers"}, {"1", "2", "Eating well"}, {"2", "1", "Moving more"}};
        final ArrayNode lessons = arr();
        for (int i = 0; i < plan.length; i++) {
            final int week = Integer.parseInt(plan[i][0]);
            final int day = Integer.parseInt(plan[i][1]);
            final ObjectNode lesson = obj();
            lesson.put("lesson_id", "lesson-" + (i + 1));
            lesson.put("title", plan[i][2]);
            lesson.put("folder", "lesson-" + (i + 1));
            lesson.put("week", week);
            lesson.put("day", day);
            lesson.put("lesson", i + 1);
            lesson.put("pages", 1);
            lesson.put("scheduled_day", startDay + (week - 1) * 7L + day - 1);
            lessons.add(lesson);
        }
        return lessons;
    }

    // endregion

    // region promo codes, referrals, events

    /**
     * Promo codes: a refused code is answered with HTTP 200 and the reason in the error body
     * (INVALID_CODE, EXPIRED, ALREADY_USED, OUT_OF_USES, PURCHASE_NEEDED with the productId), so
     * the request's error check hands the reason to the app.
     */
    private Response promoCodes(Request r) {
        final String me = userId(r);
        final String code = r.param("code");
        if (empty(code)) throw new HttpError(400, "INVALID_CODE", null, true);
        final PromoCode promoCode = mPromoCodes.get(code.trim().toUpperCase(Locale.US));
        if (promoCode == null) throw new HttpError(404, "INVALID_CODE", null, true);
        if (promoCode.expires < now()) throw new HttpError(410, "EXPIRED", null, true);
        final boolean override = "true".equalsIgnoreCase(r.param("override"));
        if (promoCode.usedBy.contains(me) && !override) throw new HttpError(409, "ALREADY_USED", null, true);
        if (!promoCode.usedBy.contains(me) && promoCode.usedBy.size() >= promoCode.maxUses) throw new HttpError(409, "OUT_OF_USES", null, true);
        // A code that goes with a purchase never unlocks anything by itself.
        if (promoCode.productId != null && !mPremiumUsers.contains(me)) {
            throw new HttpError(402, "PURCHASE_NEEDED", promoCode.productId, true);
        }
        promoCode.usedBy.add(me);
        final ObjectNode result = obj();
        result.put("message", "REDEEMED");
        result.put("code", promoCode.code);
        return Response.ok(result);
    }

    private Response referrals(Request r) {
        final String me = userId(r);
        final String what = r.segment(2);
        if ("history".equals(what)) {
            final ObjectNode result = obj();
            final ArrayNode data = result.putArray("data");
            mReferralHistory.getOrDefault(me, Collections.emptyList()).forEach(data::add);
            return Response.ok(result);
        }
        if ("credits".equals(what)) {
            final ObjectNode result = obj();
            result.put("credits", mReferralCredits.getOrDefault(me, 0));
            return Response.ok(result);
        }
        if ("redeem".equals(what)) {
            final int credits = mReferralCredits.getOrDefault(me, 0);
            if (credits <= 0) throw new HttpError(409, "NO_CREDITS");
            // Credits are spent, but premium is granted by the real service only.
            mReferralCredits.put(me, 0);
            final ObjectNode reward = obj();
            reward.put("id", "rw" + nextId());
            reward.put("type", "month");
            reward.put("created", now());
            reward.put("redeemed", true);
            mReferralHistory.computeIfAbsent(me, k -> new ArrayList<>()).add(reward);
            return Response.ok(obj());
        }
        throw new HttpError(404, "NOT_FOUND");
    }

    /** Event posts still to be refused as by a passing outage (503); only a test sets it. */
    private int mEventPostsToRefuse;

    private Response events(Request r) {
        if (mEventPostsToRefuse > 0) {
            mEventPostsToRefuse--;
            throw new HttpError(503, "UNAVAILABLE");
        }
        final ObjectNode event = body(r);
        if (event.size() == 0) throw new HttpError(400, "EVENT_REQUIRED");
        event.put("received", now());
        mEvents.add(event);
        return Response.ok(obj());
    }

    /** v2/connect/{service}/authorize: a linked service; the stand-in records the link. */
    private Response connect(Request r) {
        final String me = userId(r);
        final String service = r.segment(2);
        if (empty(service)) throw new HttpError(400, "SERVICE_REQUIRED");
        final ObjectNode link = body(r);
        link.put("service", service);
        link.put("id", service);
        collection(me, "connections").put(service, link);
        return Response.ok(link);
    }

    // endregion

    // region reports

    private final Map<String, List<ObjectNode>> mReports = new HashMap<>();

    /**
     * reports: GET the user's reports of a type, newest first, created before a time; POST makes
     * one for a period ({"reports": [the new report]}); GET reports/{id} is one report.
     */
    private Response reports(Request r) {
        final String me = userId(r);
        final List<ObjectNode> reports = mReports.computeIfAbsent(me, k -> new ArrayList<>());
        if (r.segment(1) != null) {
            for (ObjectNode report : reports) {
                if (report.path("id").asText().equals(r.segment(1))) return Response.ok(report);
            }
            throw new HttpError(404, "REPORT_NOT_FOUND");
        }
        final String type = r.param("type");
        if (empty(type)) throw new HttpError(400, "TYPE_REQUIRED");
        if ("POST".equals(r.method)) {
            final long from = longParam(r, "from", -1);
            final long to = longParam(r, "to", -1);
            if (from < 0 || to < from) throw new HttpError(400, "PERIOD_REQUIRED");
            final java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTimeInMillis(from);
            final String id = "rp" + nextId();
            final ObjectNode report = obj();
            report.put("id", id);
            report.put("type", type);
            report.put("from", from);
            report.put("to", to);
            report.put("year", calendar.get(java.util.Calendar.YEAR));
            report.put("month", calendar.get(java.util.Calendar.MONTH) + 1);
            report.put("title", type + " " + calendar.get(java.util.Calendar.YEAR) + "-" + (calendar.get(java.util.Calendar.MONTH) + 1));
            report.put("created", now());
            report.put("url", mBaseUrl + "reports/" + id);
            report.put("shareLink", mBaseUrl + "reports/" + id);
            if (!empty(r.param("email"))) report.put("email", r.param("email"));
            reports.add(report);
            final ObjectNode result = obj();
            result.putArray("reports").add(report);
            return Response.ok(result);
        }
        final long createdBefore = longParam(r, "createdBefore", Long.MAX_VALUE);
        final int limit = (int) longParam(r, "limit", Integer.MAX_VALUE);
        final List<ObjectNode> matching = new ArrayList<>();
        for (ObjectNode report : reports) {
            if (type.equals(report.path("type").asText()) && report.path("created").asLong() < createdBefore) matching.add(report);
        }
        matching.sort(Comparator.comparingLong((ObjectNode x) -> x.path("created").asLong()).reversed());
        final ObjectNode result = obj();
        final ArrayNode array = result.putArray("reports");
        for (int i = 0; i < matching.size() && i < limit; i++) array.add(matching.get(i));
        return Response.ok(result);
    }

    // endregion

    // region coaching and chat

    private Response coaching(Request r) {
        final String me = userId(r);
        final String who = r.segment(2);
        if (who == null) {
            final ObjectNode result = obj();
            final ArrayNode data = result.putArray("data");
            for (ObjectNode detail : mCoaching.values()) {
                if (me.equals(detail.path("userId").asText()) || me.equals(detail.path("coachId").asText())) data.add(detail);
            }
            return Response.ok(result);
        }
        final String userId = "me".equals(who) ? me : who;
        if ("PUT".equals(r.method)) {
            final ObjectNode request = body(r);
            final String coachId = request.hasNonNull("coach_id") ? request.get("coach_id").asText() : request.path("coachId").asText(null);
            final String status = request.path("status").asText(null);
            if (empty(coachId) || empty(status)) throw new HttpError(400, "COACH_AND_STATUS_REQUIRED");
            final ObjectNode detail = obj();
            detail.put("userId", userId);
            detail.put("coachId", coachId);
            detail.put("status", status);
            mCoaching.put(userId, detail);
            return new Response(204, null, "application/json");
        }
        final ObjectNode detail = mCoaching.get(userId);
        if (detail == null) throw new HttpError(404, "NO_COACHING");
        return Response.ok(detail);
    }

    private Response chat(Request r) {
        final String me = userId(r);
        final String who = r.segment(2);
        if ("friends".equals(who)) {
            final ObjectNode result = obj();
            final ArrayNode data = result.putArray("data");
            final Set<String> people = new LinkedHashSet<>(friendsOf(me));
            for (ObjectNode detail : mCoaching.values()) {
                if (me.equals(detail.path("userId").asText())) people.add(detail.path("coachId").asText());
                if (me.equals(detail.path("coachId").asText())) people.add(detail.path("userId").asText());
            }
            for (String person : people) data.add(pointer(person));
            return Response.ok(result);
        }
        if (empty(who) || !"comments".equals(r.segment(3))) throw new HttpError(404, "NOT_FOUND");
        final List<ObjectNode> comments = mChat.computeIfAbsent(who, k -> new ArrayList<>());
        if ("POST".equals(r.method)) {
            final ObjectNode request = body(r);
            // A comment carries text, images, or both (a photo message has empty text).
            if (empty(request.path("comment").asText(null)) && request.path("images").size() == 0) {
                throw new HttpError(400, "COMMENT_REQUIRED");
            }
            final ObjectNode comment = obj();
            comment.put("id", "ch" + nextId());
            comment.put("comment", request.path("comment").asText(""));
            comment.set("images", request.has("images") ? request.get("images") : arr());
            comment.set("from", pointer(me));
            comment.put("created", now());
            comments.add(comment);
            return Response.ok(comment);
        }
        final ObjectNode result = obj();
        final ArrayNode array = result.putArray("comments");
        comments.forEach(array::add);
        return Response.ok(result);
    }

    // endregion

    // region workout plan programs

    /**
     * programs/v1/programs[/{id}/workouts[/{workoutId}/details]] from the data file programs.json
     * ({"programs": [{"id", ..., "workouts": [{"id", ...}]}]}); programs/v1/schedules: the user's
     * schedules, their next workout and their log.
     */
    private Response programs(Request r) {
        // Program pictures (programs/v1/images/{name}), public as media: one small placeholder answers for each.
        if ("images".equals(r.segment(2))) return Response.bytes(readDataBytes("assets/fb/workout_plans_program.png"), "image/png");
        final String me = userId(r);
        if (!"v1".equals(r.segment(1))) throw new HttpError(404, "NOT_FOUND");
        final String what = r.segment(2);
        final JsonNode file = readDataFile("programs.json");
        final JsonNode programs = file == null ? arr() : file.path("programs");
        if ("programs".equals(what)) {
            final String programId = r.segment(3);
            if (programId == null) {
                final ObjectNode result = obj();
                result.set("programs", programs);
                return Response.ok(result);
            }
            final JsonNode program = byId(programs, programId);
            if (program == null) throw new HttpError(404, "PROGRAM_NOT_FOUND");
            if (r.segment(5) == null) {
                final ObjectNode result = obj();
                result.set("workouts", program.path("workouts"));
                return Response.ok(result);
            }
            final JsonNode workout = byId(program.path("workouts"), r.segment(5));
            if (workout == null) throw new HttpError(404, "WORKOUT_NOT_FOUND");
            return Response.ok(workout);
        }
        if ("schedules".equals(what)) {
            final Map<String, ObjectNode> schedules = collection(me, "program_schedules");
            final String scheduleId = r.segment(3);
            if (scheduleId == null) {
                if ("GET".equals(r.method)) {
                    final ObjectNode result = obj();
                    final ArrayNode data = result.putArray("data");
                    schedules.values().forEach(data::add);
                    return Response.ok(result);
                }
                final ObjectNode schedule = body(r);
                final String id = "s" + nextId();
                schedule.put("id", id);
                schedule.put("userId", me);
                schedule.put("created", now());
                schedule.putArray("log");
                schedules.put(id, schedule);
                return Response.ok(schedule);
            }
            final ObjectNode schedule = schedules.get(scheduleId);
            if (schedule == null) throw new HttpError(404, "SCHEDULE_NOT_FOUND");
            final String action = r.segment(4);
            if ("log".equals(action)) {
                final ObjectNode entry = body(r);
                entry.put("logged", now());
                schedule.withArray("log").add(entry);
                return Response.ok(schedule);
            }
            if ("next".equals(action)) {
                final JsonNode program = byId(programs, schedule.path("programId").asText(schedule.path("program_id").asText("")));
                final ObjectNode result = obj();
                result.put("scheduleId", scheduleId);
                final int done = schedule.withArray("log").size();
                if (program != null && program.path("workouts").size() > done) {
                    result.set("workout", program.path("workouts").get(done));
                    result.put("finished", false);
                } else {
                    result.put("finished", true);
                }
                return Response.ok(result);
            }
            if (action == null && ("PUT".equals(r.method) || "POST".equals(r.method))) {
                schedule.setAll(body(r));
                schedule.put("id", scheduleId);
                return Response.ok(schedule);
            }
            return Response.ok(schedule);
        }
        throw new HttpError(404, "NOT_FOUND");
    }

    private static JsonNode byId(JsonNode array, String id) {
        for (JsonNode element : array) {
            if (id.equals(element.path("id").asText())) return element;
        }
        return null;
    }

    // endregion
}
