/*
 * Routes requests by path. /api/login checks a username and password against the accounts in
 * server.data() and hands back a fresh random token, which every other /api/ path needs in
 * X-Auth-Token. /mobile/auth decodes a Base64 message whose SHA-256 hash must match an invitation
 * of the same study. Tokens, registered devices and added sensors live only in this object's maps,
 * so a restart forgets them. File status looks up the SQS message AwsHandler kept under the
 * transaction id, then checks whether its S3 object was stored. Any RuntimeException, such as a
 * missing JSON field, becomes a 400 carrying its message.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SPADES server: login, devices, sensors, protocols, AWS settings, file status and
 * app activation, answered from the data file and from what earlier requests stored.
 */
class SpadesHandler implements HttpHandler {
    /** The same placeholder salt literal as the SDK's AppReferrer; no real salt. */
    private static final String HASH_SALT = "<HASH_SALT_PLACEHOLDER>";
    private static final Pattern PROTOCOL = Pattern.compile("/api/studies/(\\d+)/protocols/(\\d+)");
    private static final Pattern PROTOCOLS = Pattern.compile("/api/studies/(\\d+)/participants/-1/protocols");
    private static final Pattern ADD_SENSORS = Pattern.compile("/api/studies/(\\d+)/addSensors");
    private static final Pattern FILE_STATUS = Pattern.compile("/api/studies/(\\d+)/files/([^/]+)/status");

    private final StandInServer server;
    private final Map<String, JSONObject> accountsByToken = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> sensors = new ConcurrentHashMap<>();

    SpadesHandler(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandInServer.query(exchange.getRequestURI().getRawQuery(), false);
        try {
            if (path.equals("/api/login")) {
                login(exchange);
            } else if (path.equals("/mobile/auth")) {
                JSONObject answer = mobileAuth(query.getOrDefault("message", ""));
                json(exchange, answer == null ? 401 : 200, answer == null ? "" : answer);
            } else if (path.startsWith("/api/")) {
                JSONObject account = accountsByToken.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Auth-Token")));
                if (account == null) {
                    StandInServer.respond(exchange, 401, "text/plain", "");
                } else {
                    api(exchange, path, query, account);
                }
            } else {
                StandInServer.respond(exchange, 404, "text/plain", "");
            }
        } catch (RuntimeException e) {
            StandInServer.respond(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.respond(exchange, 405, "text/plain", "");
            return;
        }
        JSONObject credentials = new JSONObject(body(exchange));
        JSONObject account = account(credentials.optString("username"));
        if (account == null || !account.getString("password").equals(credentials.optString("password"))) {
            StandInServer.respond(exchange, 401, "text/plain", "");
            return;
        }
        String token = UUID.randomUUID().toString();
        accountsByToken.put(token, account);
        json(exchange, 200, new JSONObject().put("access_token", token));
    }

    private void api(HttpExchange exchange, String path, Map<String, String> query, JSONObject account) throws IOException {
        Matcher m;
        if (path.equals("/api/sensor/register")) {
            String serial = query.getOrDefault("serialNumber", "");
            JSONObject device = new JSONObject().put("serialNumber", serial)
                    .put("pushNotificationKey", query.getOrDefault("pushNotificationKey", ""))
                    .put("study", new JSONObject().put("id", account.getLong("studyId")));
            devices.put(serial, device);
            json(exchange, 200, device);
        } else if (path.equals("/api/sensor/sensorConfig")) {
            JSONObject device = devices.get(query.getOrDefault("serialNumber", ""));
            if (device == null) {
                StandInServer.respond(exchange, 404, "text/plain", "");
                return;
            }
            JSONObject config = new JSONObject(device.toString()).put("sensors", new JSONArray());
            JSONObject sensor = sensors.get(device.getString("serialNumber"));
            if (sensor != null) {
                config.getJSONArray("sensors").put(sensor);
            }
            json(exchange, 200, config);
        } else if ((m = PROTOCOL.matcher(path)).matches()) {
            JSONObject protocol = null;
            JSONObject study = study(m.group(1));
            for (int i = 0; study != null && i < study.getJSONArray("protocols").length(); i++) {
                JSONObject p = study.getJSONArray("protocols").getJSONObject(i);
                if (String.valueOf(p.getLong("id")).equals(m.group(2))) {
                    protocol = p;
                }
            }
            json(exchange, protocol == null ? 404 : 200, protocol == null ? "" : protocol);
        } else if ((m = PROTOCOLS.matcher(path)).matches()) {
            JSONObject study = study(m.group(1));
            json(exchange, study == null ? 404 : 200, study == null ? "" : study.getJSONArray("protocols"));
        } else if ((m = ADD_SENSORS.matcher(path)).matches() && "PUT".equals(exchange.getRequestMethod())) {
            if (study(m.group(1)) == null) {
                StandInServer.respond(exchange, 404, "text/plain", "");
                return;
            }
            json(exchange, 200, addSensors(Long.parseLong(m.group(1)), new JSONObject(body(exchange))));
        } else if (path.equals("/api/researchTeams/1")) {
            json(exchange, 200, new JSONObject().put("awsWebServices", server.data().getJSONObject("awsWebServices")));
        } else if ((m = FILE_STATUS.matcher(path)).matches()) {
            json(exchange, 200, new JSONObject().put("transactionId", m.group(2)).put("status", fileStatus(m.group(2))));
        } else {
            StandInServer.respond(exchange, 404, "text/plain", "");
        }
    }

    /** Entries without a serial number go to errors; a serial already filed under a study keeps it. */
    private JSONObject addSensors(long studyId, JSONObject request) {
        JSONArray errors = new JSONArray();
        JSONArray records = new JSONArray();
        JSONArray uploadSensors = request.getJSONArray("uploadSensors");
        for (int i = 0; i < uploadSensors.length(); i++) {
            JSONObject entry = uploadSensors.getJSONObject(i);
            String serial = entry.optString("serialNumber");
            if (serial.isEmpty()) {
                errors.put(new JSONObject().put("sensor", entry).put("message", "serialNumber is missing"));
                continue;
            }
            JSONObject filed = sensors.containsKey(serial) ? sensors.get(serial) : devices.get(serial);
            long study = filed == null ? studyId : filed.getJSONObject("study").getLong("id");
            JSONObject record = new JSONObject(entry.toString()).put("study", new JSONObject().put("id", study));
            sensors.put(serial, record);
            records.put(record);
        }
        return new JSONObject().put("errors", errors).put("records", records);
    }

    /** PROCESSED when the object its SQS message names is in the S3 stand-in, FAILED when not. */
    private String fileStatus(String guid) {
        JSONObject message = server.sqsMessages().get(guid);
        if (message == null) {
            return "NOT_EXIST";
        }
        String bucket = server.data().getJSONObject("awsWebServices").getString("s3Bucket");
        return server.s3Object(bucket, message.optString("s3KeyPath")).isFile() ? "PROCESSED" : "FAILED";
    }

    /**
     * message is Base64 of "timestamp|hash|{phoneImei, dateOfBirth, studyId}"; null when the hash
     * matches no referrer timestamp issued for the study.
     */
    private JSONObject mobileAuth(String message) {
        String[] tokens = new String(Base64.getDecoder().decode(message), StandardCharsets.UTF_8).split("\\|", 3);
        JSONObject params = new JSONObject(tokens[2]);
        String studyId = params.getString("studyId");
        JSONArray invitations = server.data().getJSONArray("invitations");
        boolean hashMatches = false;
        JSONObject invitation = null;
        for (int i = 0; i < invitations.length(); i++) {
            JSONObject candidate = invitations.getJSONObject(i);
            if (!candidate.getString("studyId").equals(studyId)) {
                continue;
            }
            String expected = StandInServer.hex("SHA-256",
                    (candidate.getString("referrerTimestamp") + HASH_SALT + studyId).getBytes(StandardCharsets.UTF_8));
            hashMatches |= expected.equals(tokens[1]);
            if (candidate.getString("phoneImei").equals(params.getString("phoneImei"))) {
                invitation = candidate;
            }
        }
        if (!hashMatches) {
            return null;
        } else if (invitation == null) {
            return new JSONObject().put("result", "INVALID_INVITATION");
        } else if (!invitation.getString("dateOfBirth").equals(params.getString("dateOfBirth"))) {
            return new JSONObject().put("result", "WRONG_DOB");
        } else if (LocalDate.parse(invitation.getString("validUntil")).isBefore(LocalDate.now())) {
            return new JSONObject().put("result", "EXPIRED_INVITATION");
        }
        return new JSONObject().put("result", "OK").put("username", invitation.getString("username"))
                .put("password", account(invitation.getString("username")).getString("password"))
                .put("participantId", invitation.getString("participantId"));
    }

    private JSONObject account(String username) {
        JSONArray accounts = server.data().getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("username").equals(username)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject study(String id) {
        JSONArray studies = server.data().getJSONArray("studies");
        for (int i = 0; i < studies.length(); i++) {
            if (String.valueOf(studies.getJSONObject(i).getLong("id")).equals(id)) {
                return studies.getJSONObject(i);
            }
        }
        return null;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange exchange, int code, Object body) throws IOException {
        StandInServer.respond(exchange, code, "application/json", body.toString());
    }
}
