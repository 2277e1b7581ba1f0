/*
 * A stand-in for the Lynx API, the app's server, which can't be had here. It is used by the README's
 * run command and by the tests. It serves, under /api/v5, every route of
 * pt.isa.lynx.network.services.LynxService (same verbs, paths, query parameters, headers and bodies)
 * from state kept in memory and loaded from a JSON data file. Nothing is canned: sessions issue
 * expiring tokens, field operations change state, photos and readings are stored, filters are
 * evaluated, and each request is logged on one line (stdout) with what it changed.
 *
 * Data file: one object; its arrays "users", "fieldOperations", "sites", "units" (with their
 * devices and tags), "measurementPoints" and the catalogues (keys named after the models, e.g.
 * "unitTypes", "tagTypes"). A numeric key "xId" is answered with the object "x" taken from the
 * array "xs" (or "x"), and "xIds" with that array; "include" keeps only the nested objects named.
 *
 * Run: java -cp CLASSES:gson.jar lynxapi.LynxApiServer PORT DATA_FILE
 */
package lynxapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves a JSON API over the JDK HttpServer, using one in-memory Gson tree loaded when start runs.
 * handle matches each path under BASE against the Route list that routes() builds once. It then
 * authenticates the bearer token against sessions (except for /sessions), checks the Consumer
 * header on routes flagged CONSUMER, and calls the route's Handler with a Call holding path
 * groups, query, body and caller. Handlers read and change data in place. Their result is
 * deep-copied, given embedded catalogue objects by expand, and, on INCLUDE routes, pruned by
 * strip. Authentication, handlers and expansion run under this object's monitor, so requests taken
 * on the cached pool are served one at a time, and every request is logged as one line.
 */
public class LynxApiServer {

    public static final String BASE = "/api/v5";
    /**
     * Bit flags for Route.flags, tested with &, so one route could carry both. CONSUMER demands a
     * fixed Consumer header. INCLUDE prunes nested objects by the include query parameter.
     */
    private static final int CONSUMER = 1, INCLUDE = 2;
    /**
     * Each match is a parenthesis, a single-quoted literal in which '' stands for one quote, or
     * any run of other non-space characters; leading blanks are skipped. For example, (Name eq
     * 'O''Hara') gives (, Name, eq, 'O''Hara' and ).
     */
    private static final Pattern TOKEN = Pattern.compile("\\s*(\\(|\\)|'(?:[^']|'')*'|[^\\s()']+)");
    /**
     * Timestamps written by activate and lastValues: UTC, with milliseconds and a literal Z.
     */
    private static final DateTimeFormatter ISO_Z = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /**
     * With HTML escaping off, characters such as <, > and = stay literal in responses and in
     * logged bodies.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Route> routes = new ArrayList<>();
    /**
     * Maps a token to {user JsonObject, expiry as epoch millis in a Long}. authenticate is the
     * only place that removes an entry, and only once it has expired.
     */
    private final Map<String, Object[]> sessions = new HashMap<>();
    private final Map<String, byte[]> photoFiles = new HashMap<>();
    /**
     * Synchronised because handle appends to it outside the object monitor, from pool threads.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /**
     * The whole state. Handlers change these objects in place, which is why getData hands out a
     * deep copy.
     */
    private JsonObject data;
    private HttpServer server;
    private ExecutorService pool;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java lynxapi.LynxApiServer PORT DATA_FILE");
            System.exit(2);
        }
        // A non-numeric port throws NumberFormatException before any server is created.
        int port = new LynxApiServer().start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Lynx API stand-in on http://127.0.0.1:" + port + BASE);
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and answers the bound port. */
    public int start(int port, File dataFile) throws IOException {
        // The reader is fully parsed inside start, so closing it here does not affect the running
        // server.
        try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            return start(port, r);
        }
    }

    public synchronized int start(int port, Reader dataReader) throws IOException {
        // A second start replaces data. The routes.isEmpty check keeps routes from being
        // registered twice.
        data = JsonParser.parseReader(dataReader).getAsJsonObject();
        if (routes.isEmpty()) routes();
        // Binds the loopback address only; a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // A single context for "/" sends every path to handle, which does its own routing.
        server.createContext("/", this::handle);
        // The cached pool reads requests concurrently, while handle still serialises the handlers
        // on this object.
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        // Must follow start, since server and pool are null before it. stop(0) does not wait for
        // exchanges in progress, and shutdownNow interrupts pool threads.
        server.stop(0);
        pool.shutdownNow();
    }

    public String getBaseUrl() {
        // Uses the bound port, so the URL is right even when start was given 0.
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    /** A copy of the whole state as it stands (field operations carry "state", "stateBy", "received", "photos"...). */
    public synchronized JsonObject getData() {
        return data.deepCopy();
    }

    public synchronized byte[] getPhotoFile(String fileName) {
        // Answers the stored array itself, or null when nothing was stored under that key, e.g.
        // "12/a.jpg".
        return photoFiles.get(fileName);
    }

    public List<String> getLog() {
        synchronized (log) {
            // The copy is made while holding the list's lock, as synchronizedList requires for
            // iteration.
            return new ArrayList<>(log);
        }
    }

    // ---- routes (paths relative to /api/v5, as LynxService declares them)

    private void routes() {
        // Patterns are matched whole, so /unittypes and /unittypes/hierarchy don't clash. Order
        // only matters where two patterns fit one path; then handle takes the first that also has
        // the request's verb.
        on("POST", "/sessions", 0, this::session);
        // Answers the caller as authenticated, without password and disabled.
        on("GET", "/users/me", 0, c -> publicUser(c.user));
        on("GET", "/fieldoperations/me", 0, this::myFieldOperations);
        String[][] catalogues = {{"/devicetypes", "deviceTypes"}, {"/mobilenetworks", "mobileNetworks"},
                {"/fieldoperations/types", "fieldOperationTypes"}, {"/operations/clients", "customers"},
                {"/keytypes", "keyTypes"}, {"/sensortypes", "sensorTypes"}, {"/units/protocols", "unitProtocols"},
                {"/inputtypes", "inputTypes"}, {"/fieldoperations/status", "fieldOperationStatus"},
                {"/devices/status", "deviceStatus"}, {"/measurementunits", "measurementUnits"},
                {"/measurementpointtypes", "measurementPointTypes"}, {"/materials/types", "materialTypes"},
                {"/units/status", "unitStatus"}};
        // Each catalogue answers the data array under its key, or an empty array when the key is
        // missing. cat is a fresh variable on each pass, so each lambda keeps its own key.
        for (String[] cat : catalogues) on("GET", cat[0], 0, c -> list(cat[1]));
        String[][] withInclude = {{"/unittypes", "unitTypes"}, {"/measurementpointattributekeys", "measurementPointAttributeKeys"},
                {"/tagtypes", "tagTypes"}, {"/measurementpointcategories", "measurementPointCategories"},
                {"/unittypes/hierarchy", "unitTypesHierarchy"}};
        // These are pruned by include: with include absent every nested object is removed, and
        // include=unitTypes keeps only objects under unitType keys.
        for (String[] cat : withInclude) on("GET", cat[0], INCLUDE, c -> list(cat[1]));
        // active is compared, ignoring case, with each reason's isActive as text. A reason without
        // isActive counts as "true", and without the parameter all reasons come back.
        on("GET", "/fieldoperations/reasons", INCLUDE, c -> filter(list("fieldOperationReasons"), "isActive", c.query.get("active")));
        on("GET", "/operations/materials", 0, this::materials);
        on("GET", "/devices/elastic", CONSUMER, this::elastic);
        // Group 1 is the unit type id and group 2 the hardware id, the reverse of the /units
        // routes below.
        on("PUT", "/datum/unittypes/(\\d+)/hardwareid/([^/]+)", CONSUMER, this::manualReading);
        on("PUT", "/fieldoperations/synced", 0, this::synced);
        on("POST", "/units/([^/]+)/unittypes/(\\d+)/activate", CONSUMER, this::activate);
        on("GET", "/units/([^/]+)/unittypes/(\\d+)/lastValues", 0, this::lastValues);
        on("GET", "/measurementpointtypes/(\\d+)/measurementpointattributekeys", CONSUMER, this::typeKeys);
        // 404 when no customer has that id.
        on("GET", "/clients/(\\d+)", 0, c -> found(byId(list("customers"), c.num(1)), "customer " + c.num(1)));
        on("PUT", "/fieldoperations/reject", CONSUMER, this::reject);
        // Close and cancel share finish. Close is PUT and cancel is POST, and both need the
        // Consumer header.
        on("PUT", "/fieldoperations/(\\d+)/close", CONSUMER, c -> finish(c, "CLOSED"));
        on("POST", "/fieldoperations/(\\d+)/cancel", CONSUMER, c -> finish(c, "CANCELLED"));
        on("POST", "/fieldoperations/(\\d+)/photo", 0, this::photo);
        // Reading photos through array() creates an empty photos array on an operation that has
        // none.
        on("GET", "/operations/jobs/(\\d+)/photos", 0, c -> array(fieldOperation(c.num(1)), "photos"));
        // Compared as text, so customerId stored as 7 or as "7" matches the path /7.
        on("GET", "/productTypes/customers/(\\d+)", 0, c -> filter(list("productTypes"), "customerId", c.m.group(1)));
        on("GET", "/unittypes/hierarchy/version", 0, c -> {
            JsonObject v = new JsonObject();
            // When hierarchyVersion is missing, data.get gives null, which JsonObject.add stores
            // as JSON null.
            v.add("version", data.get("hierarchyVersion"));
            return v;
        });
    }

    /**
     * Users are checked in order, and the first whose e-mail matches ignoring case and whose
     * password matches exactly wins. When that user is disabled, the call fails with 401 rather
     * than trying later users.
     */
    private JsonElement session(Call c) {
        JsonObject login = c.json().getAsJsonObject();
        String email = str(login, "email"), password = str(login, "password");
        // Set before any check, so failed logins are logged under the e-mail given, or "null".
        c.who = String.valueOf(email);
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (email == null || !email.equalsIgnoreCase(str(u, "email")) || !String.valueOf(password).equals(str(u, "password")))
                continue;
            if (u.has("disabled") && u.get("disabled").getAsBoolean())
                throw new ApiError(401, "SESSION_AUTHENTICATION_FAILED_USER_DISABLED", "user " + email + " is disabled", null);
            // Token life comes from tokenTtlSeconds in the data and defaults to 3600 s. Expiry is
            // stored as an absolute time, now + 3600 × 1000 ms by default.
            long ttl = data.has("tokenTtlSeconds") ? data.get("tokenTtlSeconds").getAsLong() : 3600;
            String token = UUID.randomUUID().toString();
            sessions.put(token, new Object[]{u, System.currentTimeMillis() + ttl * 1000});
            c.change = "session opened, token expires in " + ttl + " s";
            JsonObject s = new JsonObject();
            s.addProperty("token", token);
            s.addProperty("expiresIn", ttl);
            return s;
        }
        throw new ApiError(401, null, "wrong e-mail or password", null);
    }

    /**
     * An operation with no state counts as OPEN. Page defaults to 1 and size to 10. A non-numeric
     * page throws NumberFormatException, which handle answers with 400.
     */
    private JsonElement myFieldOperations(Call c) {
        int page = Integer.parseInt(c.query.getOrDefault("page", "1")), size = Integer.parseInt(c.query.getOrDefault("page_size", "10"));
        if (page < 1 || size < 1) throw new ApiError(400, null, "page and page_size must be positive", null);
        List<JsonElement> open = new ArrayList<>();
        for (JsonElement e : list("fieldOperations")) {
            JsonObject fo = e.getAsJsonObject();
            // userIds membership uses JSON equality, so a string "5" does not match the number 5.
            if (state(fo).equals("OPEN") && array(fo, "userIds").contains(c.user.get("id"))) open.add(foView(fo));
        }
        return page(open, page, size);
    }

    private JsonElement materials(Call c) {
        JsonArray out = filter(list("materials"), "isActive", c.query.get("isActive"));
        // The query key is case-sensitive.
        String types = c.query.get("Types");
        if (types == null) return out;
        // Brackets and blanks are removed and the rest is split on commas, so [1, 2] and 1,2 both
        // give {1, 2}. These are compared with materialTypeId as text.
        Set<String> wanted = new HashSet<>(Arrays.asList(types.replaceAll("[\\[\\]\\s]", "").split(",")));
        JsonArray kept = new JsonArray();
        for (JsonElement e : out) if (wanted.contains(str(e.getAsJsonObject(), "materialTypeId"))) kept.add(e);
        return kept;
    }

    /** Evaluates the filter GetDevicesElasticRequest builds (eq/ne, and/or, parentheses, '' quotes) on each device with its unit. */
    private JsonElement elastic(Call c) {
        String filter = c.query.get("filter");
        if (filter == null) throw new ApiError(400, null, "filter is required", null);
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(filter);
        while (m.find()) tokens.add(m.group(1));
        List<JsonElement> hits = new ArrayList<>();
        // Each device is a deep copy carrying its unit, so expand can change it freely.
        for (JsonElement d : list("devices")) {
            JsonObject device = expand(d, 0).getAsJsonObject();
            // A malformed filter throws IllegalArgumentException on the first device and is
            // answered with 400. With no devices, the filter is never parsed at all.
            if (new Filter(tokens, device).evaluate()) hits.add(device);
        }
        // All hits go on one page. Math.max keeps the size at 1 when nothing matches, because page
        // divides by it.
        return page(hits, 1, Math.max(1, hits.size()));
    }

    private JsonElement manualReading(Call c) {
        // unit() throws 404 when no unit has that hardware id and unit type.
        JsonObject unit = unit(c.m.group(2), c.num(1)), reading = c.json().getAsJsonObject();
        int tags = 0;
        for (JsonElement d : array(unit, "devices"))
            for (JsonElement t : array(d.getAsJsonObject(), "tags")) {
                JsonObject tag = t.getAsJsonObject();
                // Only tags whose channel equals the reading's channel as a JSON value are
                // updated. A body without a channel updates no tag but is still stored.
                if (!reading.has("channel") || !reading.get("channel").equals(tag.get("channel"))) continue;
                // A missing or non-object data is replaced by an empty object before the manual
                // fields are written.
                if (!tag.has("data") || !tag.get("data").isJsonObject()) tag.add("data", new JsonObject());
                tag.getAsJsonObject("data").add("manualRead", reading.get("value"));
                tag.getAsJsonObject("data").add("manualReadTimeStamp", reading.get("timestamp"));
                tags++;
            }
        // Appended to the unit's manualReadings, which array() creates when missing.
        array(unit, "manualReadings").add(reading);
        c.change = "manual reading " + gson.toJson(reading) + " stored for unit " + c.m.group(2) + " (" + tags + " tag(s) updated)";
        // A null result makes handle answer 204 with no body.
        return null;
    }

    private JsonElement synced(Call c) {
        JsonArray ids = c.json().getAsJsonArray();
        for (JsonElement id : ids) {
            // Ids are handled one by one, so an unknown id throws 404 after the earlier ids were
            // already marked.
            JsonArray by = array(fieldOperation(id.getAsInt()), "syncedBy");
            // The caller is added at most once per operation.
            if (!by.contains(c.user.get("id"))) by.add(c.user.get("id"));
        }
        c.change = "field operations " + ids + " marked synced";
        return null;
    }

    private JsonElement activate(Call c) {
        String hw = c.m.group(1);
        JsonObject unit = unit(hw, c.num(2));
        JsonElement sent = c.json();
        // A unit with no status is allowed, and any status other than OK is refused.
        if (unit.has("status") && !"OK".equals(str(unit, "status")))
            throw new ApiError(400, "ACTIVATION_UNIT_STATUS_NOT_OK", "unit " + hw + " has status " + str(unit, "status"), null);
        // siteId is read only from an object body; any other body leaves the site alone.
        JsonElement site = sent.isJsonObject() ? sent.getAsJsonObject().get("siteId") : null;
        String moved = "";
        // A move needs a non-null siteId that differs from the unit's. A unit already on a site
        // moves only with extra_information=true; otherwise the 400 carries its current site in
        // data.SiteId.
        if (site != null && !site.isJsonNull() && !site.equals(unit.get("siteId"))) {
            if (unit.has("siteId") && !unit.get("siteId").isJsonNull() && !"true".equals(c.query.get("extra_information"))) {
                JsonObject d = new JsonObject();
                d.addProperty("SiteId", unit.get("siteId").getAsString());
                throw new ApiError(400, "ACTIVATION_UNIT_ALREADY_IN_USE_ANOTHER_SITE", "unit " + hw + " is in use at site " + unit.get("siteId"), d);
            }
            moved = ", moved from site " + unit.get("siteId") + " to " + site;
            unit.add("siteId", site);
        }
        String date = ISO_Z.format(Instant.now());
        // Overwritten on every activation.
        unit.addProperty("activatedAt", date);
        // Kept by handle, because only a 200 with no body becomes 204.
        c.status = 201;
        c.change = "unit " + hw + " activated at " + date + moved + ", received " + gson.toJson(sent);
        JsonObject out = new JsonObject();
        out.addProperty("date", date);
        return out;
    }

    /** The unit's "lastInfo" (UnitLastInfo shape) with only the values and events after "from"; one without a time is live (received now). */
    private JsonElement lastValues(Call c) {
        String hw = c.m.group(1);
        JsonObject unit = unit(hw, c.num(2));
        // Filters a copy, so added timestamps and ids never reach the stored unit.
        JsonObject info = unit.has("lastInfo") ? unit.getAsJsonObject("lastInfo").deepCopy() : new JsonObject();
        String from = c.query.get("from"), now = ISO_Z.format(Instant.now());
        int count = 0;
        // Each pair is an array of lastInfo and the timestamp key its entries use.
        for (String[] k : new String[][]{{"lastValues", "dataReceivedTimestamp"}, {"lastValueEvents", "timestamp"}}) {
            JsonArray kept = new JsonArray();
            for (JsonElement e : array(info, k[0])) {
                JsonObject v = e.getAsJsonObject();
                // An entry without a time is stamped now, so it passes any from that is not in the
                // future.
                if (!v.has(k[1])) v.addProperty(k[1], now);
                // The comparison is strict, so an entry stamped exactly at from is kept. A from
                // that millis cannot parse throws DateTimeParseException, answered with 400.
                if (from != null && millis(str(v, k[1])) < millis(from)) continue;
                if (k[0].equals("lastValues") && !v.has("hardwareId")) v.addProperty("hardwareId", hw);
                if (k[0].equals("lastValues") && !v.has("unitTypeId")) v.addProperty("unitTypeId", c.num(2));
                kept.add(v);
            }
            info.add(k[0], kept);
            count += kept.size();
        }
        // 404 only when both arrays come out empty.
        if (count == 0) throw new ApiError(404, "LAST_VALUE_MESSAGES_NOT_FOUND", "no messages from unit " + hw + " since " + from, null);
        JsonObject type = byId(list("unitTypes"), c.num(2));
        // The unit type's protocol is added only when lastInfo has none.
        if (type != null && type.has("protocol") && !info.has("protocol")) info.add("protocol", type.get("protocol"));
        return info;
    }

    private JsonElement typeKeys(Call c) {
        JsonObject type = found(byId(list("measurementPointTypes"), c.num(1)), "measurement point type " + c.num(1));
        JsonArray out = new JsonArray();
        // Each entry is a reference {id, permission}. The key it names is copied and given that
        // permission, and an unknown id fails the whole request with 404.
        for (JsonElement e : array(type, "attributeKeys")) {
            JsonObject ref = e.getAsJsonObject();
            JsonObject key = found(byId(list("measurementPointAttributeKeys"), ref.get("id").getAsInt()), "attribute key " + ref.get("id")).deepCopy();
            if (ref.has("permission")) key.add("permission", ref.get("permission"));
            out.add(key);
        }
        return out;
    }

    private JsonElement reject(Call c) {
        JsonArray ids = c.json().getAsJsonArray();
        // Every id is checked before any is changed, so one closed or cancelled operation fails
        // the request with nothing rejected.
        for (JsonElement id : ids) checkOpen(fieldOperation(id.getAsInt()), c.user);
        for (JsonElement id : ids) {
            JsonObject fo = fieldOperation(id.getAsInt());
            fo.addProperty("state", "REJECTED");
            fo.add("stateBy", c.user.get("id"));
        }
        c.change = "field operations " + ids + " REJECTED";
        return null;
    }

    /** Close (body FieldOperation) or cancel (body {fieldOperation}): state changes, body kept, answers the operation. */
    private JsonElement finish(Call c, String newState) {
        // Looked up before the body is parsed, so an unknown id answers 404 even when the body is
        // bad.
        JsonObject fo = fieldOperation(c.num(1));
        JsonObject body = c.json().getAsJsonObject();
        checkOpen(fo, c.user);
        // Cancel wraps the operation in fieldOperation, while close sends it bare. Only the three
        // fields below are copied onto the stored operation.
        JsonObject sent = body.has("fieldOperation") && body.get("fieldOperation").isJsonObject() ? body.getAsJsonObject("fieldOperation") : body;
        for (String k : new String[]{"executedDate", "observations", "moreInformation"})
            if (sent.has(k)) fo.add(k, sent.get(k));
        fo.addProperty("state", newState);
        fo.add("stateBy", c.user.get("id"));
        // The whole body is kept under received, as getData shows.
        fo.add("received", body);
        c.change = "field operation " + c.num(1) + " " + newState + ", received " + gson.toJson(body);
        return foView(fo);
    }

    /**
     * USER means stateBy is the caller's id, and OTHER_USER means anyone else. For example, an
     * operation closed by user 3 and then rejected by user 3 gives FIELD_OPERATION_CLOSED_BY_USER.
     * A REJECTED operation gets 410 with no code.
     */
    private void checkOpen(JsonObject fo, JsonObject user) {
        String state = state(fo);
        if (state.equals("OPEN")) return;
        String by = user.get("id").equals(fo.get("stateBy")) ? "USER" : "OTHER_USER";
        String what = "field operation " + fo.get("id") + " is " + state;
        if (state.equals("CLOSED")) throw new ApiError(410, "FIELD_OPERATION_CLOSED_BY_" + by, what, null);
        if (state.equals("CANCELLED")) throw new ApiError(410, "FIELD_OPERATION_CANCELED_BY_" + by, what, null);
        throw new ApiError(410, null, what, null);
    }

    private JsonElement photo(Call c) {
        JsonObject fo = fieldOperation(c.num(1));
        // The boundary is taken from Content-Type, quoted or not, up to a quote or semicolon.
        // String.valueOf turns a missing header into "null", which has no boundary.
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(c.contentType));
        if (!b.find()) throw new ApiError(400, null, "multipart/form-data expected", null);
        byte[] body = c.body;
        // Only the first part is read: from its boundary, to the blank line ending its headers, to
        // CRLF plus the boundary. ISO-8859-1 maps each byte to one char, so string offsets equal
        // byte offsets.
        int start = indexOf(body, ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1), 0);
        int headEnd = start < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int end = headEnd < 0 ? -1 : indexOf(body, ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
        if (end < 0) throw new ApiError(400, null, "malformed multipart body", null);
        String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
        Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
        // Any other name on the first part answers 400.
        if (!name.find() || !name.group(1).equals("MammutPhoto")) throw new ApiError(400, null, "part MammutPhoto expected", null);
        // For example, operation 12 and filename a.jpg are stored as "12/a.jpg". A part with no
        // filename is stored as photo.jpg.
        String fileName = file.find() ? file.group(1) : "photo.jpg", stored = c.num(1) + "/" + fileName;
        byte[] bytes = Arrays.copyOfRange(body, headEnd + 4, end);
        photoFiles.put(stored, bytes);
        JsonObject p = new JsonObject();
        p.addProperty("name", fileName);
        p.addProperty("fileName", stored);
        p.addProperty("size", bytes.length);
        array(fo, "photos").add(p);
        c.change = "photo " + stored + " stored (" + bytes.length + " bytes)";
        return null;
    }

    // ---- views and lookups

    /** A field operation with its site (customer, units with devices, measurement points, users). */
    private JsonObject foView(JsonObject fo) {
        JsonObject view = fo.deepCopy();
        // An operation without siteId looks up -1 and, when no site has that id, is answered
        // without a site.
        JsonObject site = byId(list("sites"), fo.has("siteId") ? fo.get("siteId").getAsInt() : -1);
        if (site == null) return view;
        site = site.deepCopy();
        // These are the stored arrays of units and measurement points whose siteId equals the site
        // id as text. handle deep-copies the result before expanding it, so they stay untouched.
        site.add("units", filter(list("units"), "siteId", str(site, "id")));
        site.add("measurementPoints", filter(list("measurementPoints"), "siteId", str(site, "id")));
        JsonArray users = new JsonArray();
        // Users come from the operation's userIds, and ids with no user are skipped.
        for (JsonElement id : array(fo, "userIds")) {
            JsonObject u = byId(list("users"), id.getAsInt());
            if (u != null) users.add(publicUser(u));
        }
        site.add("users", users);
        view.add("site", site);
        return view;
    }

    private static JsonObject publicUser(JsonObject u) {
        // Only the copy loses its credentials, so the stored user can still log in.
        JsonObject p = u.deepCopy();
        p.remove("password");
        p.remove("disabled");
        return p;
    }

    private JsonObject fieldOperation(int id) {
        return found(byId(list("fieldOperations"), id), "field operation " + id);
    }

    private JsonObject unit(String hw, int type) {
        for (JsonElement e : list("units")) {
            JsonObject u = e.getAsJsonObject();
            // The hardware id must match exactly, and the unit type is compared as text.
            if (hw.equals(str(u, "hardwareId")) && String.valueOf(type).equals(str(u, "unitTypeId"))) return u;
        }
        throw new ApiError(404, "LAST_VALUE_UNIT_NOT_FOUND", "no unit " + hw + " of unit type " + type, null);
    }

    /** A data array; "devices" is every unit's devices, each with its unit (without devices). */
    private JsonArray list(String name) {
        if (name.equals("devices")) {
            JsonArray all = new JsonArray();
            for (JsonElement u : list("units"))
                for (JsonElement d : array(u.getAsJsonObject(), "devices")) {
                    // Both are copied and the unit loses its devices, so each device carries its
                    // unit without any loop back to itself.
                    JsonObject device = d.getAsJsonObject().deepCopy(), unit = u.getAsJsonObject().deepCopy();
                    unit.remove("devices");
                    device.add("unit", unit);
                    all.add(device);
                }
            return all;
        }
        JsonElement a = data.get(name);
        // Other names answer the stored array itself, so changes to it change the state. A missing
        // or non-array key gives a fresh empty array that is not stored.
        return a != null && a.isJsonArray() ? a.getAsJsonArray() : new JsonArray();
    }

    /** Embeds "x" for each numeric "xId" and "xs" for each "xIds" found in a catalogue (not sites or users); depth counts embeddings. */
    private JsonElement expand(JsonElement e, int depth) {
        // Array elements are expanded in place, and the array itself is then returned unchanged.
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) expand(x, depth);
        if (!e.isJsonObject()) return e;
        JsonObject o = e.getAsJsonObject();
        // Keys are iterated over a copy because o.add changes the object during the loop.
        for (String k : new ArrayList<>(o.keySet())) {
            JsonElement v = o.get(k);
            // For example, "unitTypeId": 4 gives the name unitType, and "tagIds": [1, 2] gives
            // tag. A key ending in Ids counts as one only if its value is a number, which an Ids
            // array never is.
            boolean one = k.endsWith("Id") && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber(), many = k.endsWith("Ids") && v.isJsonArray();
            String name = one ? k.substring(0, k.length() - 2) : many ? k.substring(0, k.length() - 3) : "";
            // site and user are never embedded. device resolves through the built devices list,
            // although data has no devices key.
            String cat = name.isEmpty() || name.equals("site") || name.equals("user") ? null
                    : data.has(name + "s") || name.equals("device") ? name + "s" : data.has(name) ? name : null;
            // Past depth 6 nothing more is embedded, which bounds chains of catalogues referring
            // to each other. Values are still walked for their own keys.
            if (cat == null || depth > 6) {
                expand(v, depth);
            } else if (one && !o.has(name)) {
                JsonObject f = byId(list(cat), v.getAsInt());
                if (f != null) o.add(name, expand(f.deepCopy(), depth + 1));
            } else if (many && !o.has(cat)) {
                JsonArray a = new JsonArray();
                for (JsonElement id : v.getAsJsonArray()) {
                    JsonObject f = byId(list(cat), id.getAsInt());
                    if (f != null) a.add(expand(f.deepCopy(), depth + 1));
                }
                o.add(cat, a);
            }
        }
        return o;
    }

    /** Removes nested objects (and arrays of objects) whose path the include list does not name. */
    private static void strip(JsonElement e, Set<String> keep, String at) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) strip(x, keep, at);
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        for (String k : new ArrayList<>(o.keySet())) {
            JsonElement v = o.get(k);
            // An array counts as nested only when its first element is an object. Empty arrays and
            // arrays of plain values always stay.
            boolean nested = v.isJsonObject() || v.isJsonArray() && v.getAsJsonArray().size() > 0 && v.getAsJsonArray().get(0).isJsonObject();
            // Paths use normalised keys: a key "Devices" inside "units" is checked as
            // "unit.device".
            if (nested && !keep.contains(at + norm(k))) o.remove(k);
            else if (nested) strip(v, keep, at + norm(k) + ".");
        }
    }

    private static Set<String> includes(String include) {
        Set<String> s = new HashSet<>();
        if (include != null)
            for (String part : include.split(",")) {
                String p = "";
                // Every prefix of each dotted path is added, so include=units.devices yields
                // {unit, unit.device} and keeps the parent as well.
                for (String seg : part.split("\\.")) s.add(p += (p.isEmpty() ? "" : ".") + norm(seg));
            }
        return s;
    }

    private static String norm(String s) {
        s = s.trim().toLowerCase(Locale.ROOT);
        // Trims, lower-cases and drops one trailing s, so "Units", "unit" and " units " all
        // compare equal.
        return s.endsWith("s") ? s.substring(0, s.length() - 1) : s;
    }

    private static JsonObject page(List<JsonElement> items, int page, int size) {
        // For example, 23 items with size 10 on page 3 give pages 3, first 20 and last 23, so
        // items 21 to 23 are returned with isLastPage true. A page past the end gives an empty
        // list and 0 for the first and last item.
        int total = items.size(), pages = (total + size - 1) / size, first = (page - 1) * size, last = Math.min(total, first + size);
        JsonArray list = new JsonArray();
        for (int i = first; i < last; i++) list.add(items.get(i));
        JsonObject p = new JsonObject();
        p.add("list", list);
        p.addProperty("pageNumber", page);
        p.addProperty("hasPreviousPage", page > 1);
        p.addProperty("hasNextPage", page < pages);
        p.addProperty("isFirstPage", page == 1);
        p.addProperty("isLastPage", page >= pages);
        p.addProperty("pageCount", pages);
        p.addProperty("pageSize", size);
        p.addProperty("firstItemOnPage", first < last ? first + 1 : 0);
        p.addProperty("lastItemOnPage", first < last ? last : 0);
        p.addProperty("totalItemCount", total);
        return p;
    }

    /** Items whose key (absent: "true" for isActive) equals the wanted value; all when not asked. */
    private static JsonArray filter(JsonArray items, String key, String wanted) {
        if (wanted == null) return items;
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            String v = str(e.getAsJsonObject(), key);
            // Case is ignored, so "TRUE" matches true. A missing key other than isActive only
            // matches an empty wanted value.
            if (wanted.equalsIgnoreCase(v != null ? v : key.equals("isActive") ? "true" : "")) out.add(e);
        }
        return out;
    }

    private static JsonObject byId(JsonArray items, int id) {
        // Ids are compared as text, so a stored 5 or "5" matches 5. Non-objects are skipped and
        // the first match wins.
        for (JsonElement e : items) if (e.isJsonObject() && String.valueOf(id).equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject found(JsonObject o, String what) {
        if (o == null) throw new ApiError(404, null, what + " not found", null);
        return o;
    }

    /** The array under key, created when absent. */
    private static JsonArray array(JsonObject o, String key) {
        // This changes o, so even a read through array() leaves an empty array on the stored
        // object.
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        // Primitives give their text (5 gives "5", true gives "true"), and objects and arrays give
        // their JSON. A missing or null key gives null.
        return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static String state(JsonObject fo) {
        // An operation with no state counts as OPEN.
        return fo.has("state") ? fo.get("state").getAsString() : "OPEN";
    }

    /**
     * Tries an instant ending in Z, then a time with an offset, then a local time read as UTC,
     * with a space accepted in place of T. If all three fail, the last DateTimeParseException
     * escapes.
     */
    private static long millis(String s) {
        try {
            return Instant.parse(s).toEpochMilli();
        } catch (DateTimeParseException e) {
            try {
                return OffsetDateTime.parse(s).toInstant().toEpochMilli();
            } catch (DateTimeParseException e2) {
                return LocalDateTime.parse(s.replace(' ', 'T')).toInstant(ZoneOffset.UTC).toEpochMilli();
            }
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- HTTP plumbing

    private void on(String method, String path, int flags, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), flags, handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Call c = new Call();
        JsonElement out;
        try (InputStream in = ex.getRequestBody()) {
            c.body = readAll(in);
            c.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            c.query = query(ex.getRequestURI().getRawQuery());
            Route route = null;
            boolean known = false;
            // Paths outside BASE become "", which no route matches, so they answer 404.
            String p = path.startsWith(BASE) ? path.substring(BASE.length()) : "";
            for (Route r : routes) {
                Matcher m = r.path.matcher(p);
                if (m.matches()) {
                    // known records that some verb serves this path, which turns a verb mismatch
                    // into 405 instead of 404.
                    known = true;
                    if (r.method.equals(method)) {
                        route = r;
                        c.m = m;
                        break;
                    }
                }
            }
            if (route == null) throw new ApiError(known ? 405 : 404, null, "no route " + method + " " + path, null);
            // Everything that touches sessions and data runs inside this block.
            synchronized (this) {
                // Only /sessions is served without a token.
                if (!p.equals("/sessions")) {
                    c.user = authenticate(ex.getRequestHeaders().getFirst("Authorization"));
                    c.who = str(c.user, "email");
                }
                if ((route.flags & CONSUMER) != 0 && !"Mammut".equals(ex.getRequestHeaders().getFirst("Consumer")))
                    throw new ApiError(400, null, "header Consumer: Mammut expected", null);
                out = route.handler.handle(c);
                // Handlers may return stored objects, so the result is copied before expand adds
                // embedded objects to it.
                if (out != null) out = expand(out.deepCopy(), 0);
                // Pruning runs after expansion, so embedded objects are pruned too.
                if (out != null && (route.flags & INCLUDE) != 0) strip(out, includes(c.query.get("include")), "");
            }
        } catch (ApiError e) {
            c.status = e.status;
            out = e.body;
            c.change = "error " + e.getMessage();
        } catch (RuntimeException e) {
            c.status = 400;
            out = new ApiError(400, null, "bad request: " + e, null).body;
            c.change = "error " + e;
        }
        byte[] bytes = out == null ? null : gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        // No body and no status set by the handler means 204. Error results always carry a body.
        if (bytes == null && c.status == 200) c.status = 204;
        String line = method + " " + ex.getRequestURI() + " [" + c.who + "] -> " + c.status + (c.change != null ? " | " + c.change : "");
        log.add(line);
        System.out.println(line);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // -1 tells HttpServer that there is no response body.
        ex.sendResponseHeaders(c.status, bytes == null ? -1 : bytes.length);
        if (bytes != null) ex.getResponseBody().write(bytes);
        ex.close();
    }

    private JsonObject authenticate(String header) {
        if (header == null || header.isEmpty()) throw new ApiError(401, null, "Authorization token required", null);
        // The Bearer prefix is optional; the rest must be the token exactly as issued.
        String token = header.startsWith("Bearer ") ? header.substring(7) : header;
        Object[] s = sessions.get(token);
        if (s == null) throw new ApiError(401, null, "unknown token", null);
        // An expired token is removed the first time it is used after expiry, and from then on it
        // answers 401 as unknown.
        if ((Long) s[1] < System.currentTimeMillis()) {
            sessions.remove(token);
            throw new ApiError(401, null, "token expired", null);
        }
        return (JsonObject) s[0];
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                // Keys and values are URL-decoded, a key without = maps to "", and a repeated key
                // keeps its last value.
                q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private interface Handler {
        JsonElement handle(Call c);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final int flags;
        final Handler handler;

        Route(String method, Pattern path, int flags, Handler handler) {
            this.method = method;
            this.path = path;
            this.flags = flags;
            this.handler = handler;
        }
    }

    /** One request: path groups, query, caller, body; the handler sets status and what changed. */
    private static final class Call {
        /**
         * Holds the route's match, read by num. A run of digits too long for int throws
         * NumberFormatException, answered with 400.
         */
        Matcher m;
        Map<String, String> query;
        JsonObject user;
        byte[] body;
        /**
         * who stays "-" until a login e-mail or an authenticated user is known.
         */
        String contentType, change, who = "-";
        int status = 200;

        int num(int group) {
            return Integer.parseInt(m.group(group));
        }

        /**
         * Parses the raw body on each call. A body of the wrong JSON kind fails later in
         * getAsJsonObject or getAsJsonArray, which handle answers with 400.
         */
        JsonElement json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** An error answered with the body BaseNetworkJob.getRequestError reads; message repeats the code when there is one. */
    private static final class ApiError extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        ApiError(int status, String code, String message, JsonObject data) {
            super(message);
            this.status = status;
            // Without a code, errorCode is JSON null, message is the text and trace is empty. With
            // a code, trace carries the text instead.
            body.addProperty("errorCode", code);
            body.addProperty("message", code != null ? code : message);
            body.addProperty("trace", code != null ? message : "");
            body.add("validationErrors", new JsonArray());
            if (data != null) body.add("data", data);
        }
    }

    /** Evaluates a filter expression on one item: or/and, parentheses, "Path.To.Key eq|ne 'text'". */
    private static final class Filter {
        private final List<String> tokens;
        private final JsonObject item;
        /**
         * Index of the next token. Each device gets its own Filter, so this parse position is
         * never shared.
         */
        private int i;

        Filter(List<String> tokens, JsonObject item) {
            this.tokens = tokens;
            this.item = item;
        }

        boolean evaluate() {
            boolean r = or();
            // Every token must be used, so a leftover token such as an extra ) throws.
            if (i != tokens.size()) throw new IllegalArgumentException("unexpected '" + tokens.get(i) + "' in filter");
            return r;
        }

        /**
         * or binds looser than and, so "a eq 'x' or b eq 'y' and c eq 'z'" means a or (b and c).
         */
        private boolean or() {
            boolean r = and();
            while (i < tokens.size() && tokens.get(i).equalsIgnoreCase("or")) {
                i++;
                // |= and &= always run the right side, and they must, because parsing each atom is
                // what moves i forward.
                r |= and();
            }
            return r;
        }

        private boolean and() {
            boolean r = atom();
            while (i < tokens.size() && tokens.get(i).equalsIgnoreCase("and")) {
                i++;
                r &= atom();
            }
            return r;
        }

        private boolean atom() {
            if (tokens.get(i).equals("(")) {
                i++;
                boolean r = or();
                // A missing ) throws rather than being assumed.
                if (i >= tokens.size() || !tokens.get(i++).equals(")")) throw new IllegalArgumentException("')' expected in filter");
                return r;
            }
            // An atom needs three tokens: path, operator and literal.
            if (i + 3 > tokens.size()) throw new IllegalArgumentException("incomplete filter");
            String path = tokens.get(i++), op = tokens.get(i++).toLowerCase(Locale.ROOT), literal = tokens.get(i++);
            JsonElement v = item;
            // Each path segment matches a key ignoring case, and the last matching key wins. A
            // missing step makes the value null, which is compared as the text "null".
            for (String seg : path.split("\\.")) {
                JsonElement next = null;
                if (v != null && v.isJsonObject())
                    for (String k : v.getAsJsonObject().keySet()) if (k.equalsIgnoreCase(seg)) next = v.getAsJsonObject().get(k);
                v = next;
            }
            String have = v == null || v.isJsonNull() ? "null" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
            boolean quoted = literal.startsWith("'");
            // A quoted literal loses its quotes, has '' turned back into one quote, and is
            // compared exactly, so 'O''Hara' matches O'Hara. An unquoted literal is compared
            // ignoring case, so null matches a missing value.
            boolean eq = quoted ? have.equals(literal.substring(1, literal.length() - 1).replace("''", "'")) : have.equalsIgnoreCase(literal);
            if (op.equals("eq")) return eq;
            if (op.equals("ne")) return !eq;
            throw new IllegalArgumentException("unsupported operator " + op);
        }
    }
}
