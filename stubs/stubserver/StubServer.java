// Stand-in for the app's backend (and, as later issues add them, the maps service and the file
// store): one small HTTP server on 127.0.0.1, started in-process by the launcher and the tests.
// It keeps what it is sent in memory, answers from that in the app's {status, message, data}
// form, and logs one line per request. It knows only the endpoints that the app calls.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    private final HttpServer server;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    // Video calls: each call log's status changes in order, and the recordings that run, by
    // archive id with their session.
    private final Map<String, List<String>> callStatuses = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String> recordings = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String> callSessions = Collections.synchronizedMap(new HashMap<>());
    private int lastId;
    // Tasks: the jobs assigned to the fleet, and each job's custom field values by label (and child
    // label, for a conditional field).
    private static final List<String> JOBS = Arrays.asList("101", "102", "103");
    private final Map<String, Map<String, String>> fieldValues = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String> jobStatuses = Collections.synchronizedMap(new HashMap<>());
    // Location: the fleets' access tokens, and the points each fleet has sent.
    private static final List<String> ACCESS_TOKENS = Collections.singletonList("agent-token");
    private static final int INVALID_ACCESS_TOKEN = 101;
    private final Map<String, List<JsonObject>> fleetPoints = Collections.synchronizedMap(new HashMap<>());
    // The file store (S3's object API): each object's bytes by its path.
    private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<>());

    /**
     * One request: its form fields, query parameters or text parts, by name.
     */
    public interface Endpoint {
        Object answer(Map<String, String> params) throws Answer;
    }

    /**
     * An answer sent as it is, outside the {status, message, data} form (the maps service's).
     */
    public static class Reply {
        final int code;
        final Object body;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * A place that the maps service knows.
     */
    static class Place {
        final String id;
        final String name;
        final String address;
        final double lat;
        final double lng;

        Place(String id, String name, String address, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /**
     * The places that the maps service searches, geocodes and reverse-geocodes.
     */
    static final List<Place> PLACES = Arrays.asList(
            new Place("place-1", "City Clinic", "12 Harbour Road, Port Town", 18.5204, 73.8567),
            new Place("place-2", "Central Station", "1 Station Square, Port Town", 18.5289, 73.8744),
            new Place("place-3", "Riverside Clinic", "7 River Lane, Port Town", 18.5362, 73.8932),
            new Place("place-4", "North Depot", "40 Industrial Estate, Hill Town", 18.6298, 73.7997),
            new Place("place-5", "Market Hall", "3 Market Street, Hill Town", 18.6186, 73.8037));

    /**
     * An answer other than success.
     */
    public static class Answer extends Exception {
        final int status;
        final Object data;

        public Answer(int status, String message) {
            this(status, message, null);
        }

        Answer(int status, String message, Object data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        endpoint("/search", params -> {
            String text = required(params, "text").toLowerCase();
            List<Map<String, Object>> predictions = new ArrayList<>();
            for (Place place : PLACES) {
                if (place.name.toLowerCase().contains(text) || place.address.toLowerCase().contains(text)) {
                    Map<String, Object> formatting = new HashMap<>();
                    formatting.put("main_text", place.name);
                    formatting.put("secondary_text", place.address);
                    Map<String, Object> prediction = new HashMap<>();
                    prediction.put("place_id", place.id);
                    prediction.put("name", place.name);
                    prediction.put("address", place.address);
                    prediction.put("structured_formatting", formatting);
                    predictions.add(prediction);
                }
            }
            Map<String, Object> answer = new HashMap<>();
            answer.put("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
            answer.put("predictions", predictions);
            return new Reply(200, answer);
        });
        endpoint("/geocode", params -> {
            String id = required(params, "placeId");
            Map<String, Object> answer = new HashMap<>();
            for (Place place : PLACES) {
                if (place.id.equals(id)) {
                    Map<String, Object> location = new HashMap<>();
                    location.put("lat", place.lat);
                    location.put("lng", place.lng);
                    Map<String, Object> result = new HashMap<>();
                    result.put("geometry", Collections.singletonMap("location", location));
                    answer.put("status", "OK");
                    answer.put("result", result);
                    answer.put("data", Collections.singletonMap("results", Collections.singletonList(result)));
                    return new Reply(200, answer);
                }
            }
            answer.put("status", "ZERO_RESULTS");
            answer.put("data", Collections.singletonMap("results", Collections.emptyList()));
            return new Reply(200, answer);
        });
        endpoint("/update_custom_fields", params -> {
            Map<String, String> values = job(params);
            String key = fieldKey(required(params, "custom_field_label"), params.get("child_label"));
            if ("delete".equals(params.get("status"))) {
                values.remove(key);
                return "";
            }
            String data = params.getOrDefault("custom_url", params.getOrDefault("data", ""));
            values.put(key, data);
            return data;
        });
        endpoint("/fleet/edit_task", params -> {
            Map<String, String> values = job(params);
            for (JsonElement field : JsonParser.parseString(required(params, "custom_fields")).getAsJsonArray()) {
                JsonObject object = field.getAsJsonObject();
                JsonElement data = object.has("fleet_data") ? object.get("fleet_data") : object.get("data");
                values.put(fieldKey(object.get("label").getAsString(), null), data == null || data.isJsonNull() ? "" : data.getAsString());
            }
            return new HashMap<>();
        });
        endpoint("/change_job_status", params -> {
            job(params);
            jobStatuses.put(params.get("job_id"), required(params, "job_status"));
            return new HashMap<>();
        });
        endpoint("/update_fleet_location", params -> {
            if (!ACCESS_TOKENS.contains(params.get("access_token"))) {
                throw new Answer(INVALID_ACCESS_TOKEN, "Invalid access token");
            }
            List<JsonObject> points = fleetPoints.computeIfAbsent(required(params, "fleet_id"), id -> new ArrayList<>());
            for (JsonElement point : JsonParser.parseString(required(params, "location")).getAsJsonArray()) {
                points.add(point.getAsJsonObject());
            }
            return new HashMap<>();
        });
        endpoint("/search_reverse", params -> {
            double lat = Double.parseDouble(required(params, "lat"));
            double lng = Double.parseDouble(required(params, "lng"));
            Place nearest = PLACES.get(0);
            for (Place place : PLACES) {
                if (Math.hypot(place.lat - lat, place.lng - lng) < Math.hypot(nearest.lat - lat, nearest.lng - lng)) {
                    nearest = place;
                }
            }
            return Collections.singletonMap("address", nearest.address);
        });
        endpoint("/generate_opentok_session", params -> {
            Map<String, Object> session = new HashMap<>();
            int id = nextId();
            session.put("api_key", "local");
            session.put("session_id", "session-" + id);
            session.put("token", "token-" + id);
            session.put("call_log_id", id);
            callStatuses.put(String.valueOf(id), new ArrayList<>());
            callSessions.put(String.valueOf(id), "session-" + id);
            return session;
        });
        endpoint("/change_opentok_status", params -> {
            callStatuses.computeIfAbsent(required(params, "call_log_id"), id -> new ArrayList<>())
                    .add(required(params, "opentok_status"));
            return new HashMap<>();
        });
        endpoint("/record_video_call", params -> {
            int id = nextId();
            recordings.put("archive-" + id, required(params, "session_id"));
            Map<String, Object> recording = new HashMap<>();
            recording.put("video_id", "video-" + id);
            recording.put("archive_id", "archive-" + id);
            return recording;
        });
        endpoint("/stop_recording", params -> {
            if (recordings.remove(required(params, "archive_id")) == null) {
                throw new Answer(400, "No such recording");
            }
            return new HashMap<>();
        });
    }

    /**
     * The status changes that a call log has had, in order.
     */
    public List<String> callStatuses(String callLogId) {
        return new ArrayList<>(callStatuses.getOrDefault(callLogId, Collections.emptyList()));
    }

    public String jobStatus(String jobId) {
        return jobStatuses.get(jobId);
    }

    /**
     * The points that a fleet has sent, in order, as the app sent them.
     */
    public List<JsonObject> fleetPoints(String fleetId) {
        return new ArrayList<>(fleetPoints.getOrDefault(fleetId, Collections.emptyList()));
    }

    /**
     * A custom field's value as the server keeps it for a job.
     */
    public String fieldValue(String jobId, String label, String childLabel) {
        return fieldValues.getOrDefault(jobId, Collections.emptyMap()).get(fieldKey(label, childLabel));
    }

    private Map<String, String> job(Map<String, String> params) throws Answer {
        String jobId = required(params, "job_id");
        if (!JOBS.contains(jobId)) {
            throw new Answer(400, "This task has been removed", Collections.singletonMap("job_removed", true));
        }
        return fieldValues.computeIfAbsent(jobId, id -> Collections.synchronizedMap(new HashMap<>()));
    }

    private static String fieldKey(String label, String childLabel) {
        return childLabel == null || childLabel.isEmpty() ? label : label + "/" + childLabel;
    }

    /**
     * The session issued with a call log.
     */
    public String sessionOf(String callLogId) {
        return callSessions.get(callLogId);
    }

    public boolean isRecording(String sessionId) {
        return recordings.containsValue(sessionId);
    }

    private synchronized int nextId() {
        return ++lastId;
    }

    private static String required(Map<String, String> params, String name) throws Answer {
        String value = params.get(name);
        if (value == null || value.isEmpty()) throw new Answer(400, name + " is missing");
        return value;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void endpoint(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Once a path holds an object, every request to it, whatever its method, goes to the file
        // store. A GET for a path that was never PUT falls through to the JSON handling below and
        // gets the {status, message} 404, not the XML NoSuchKey error that S3 sends.
        if (exchange.getRequestMethod().equals("PUT") || files.containsKey(path)) {
            handleFile(exchange, path);
            return;
        }
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = readAll(exchange.getRequestBody());
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9), body, params);
        }
        JsonObject answer;
        int code = 200;
        Endpoint endpoint = endpoints.get(path);
        try {
            if (endpoint == null) {
                code = 404;
                throw new Answer(404, "Not found");
            }
            Object data = endpoint.answer(params);
            if (data instanceof Reply) {
                code = ((Reply) data).code;
                answer = new Gson().toJsonTree(((Reply) data).body).getAsJsonObject();
            } else {
                answer = envelope(200, "Success");
                answer.add("data", new Gson().toJsonTree(data));
            }
        } catch (Answer e) {
            answer = envelope(e.status, e.getMessage());
            if (e.data != null) answer.add("data", new Gson().toJsonTree(e.data));
        } catch (RuntimeException e) {
            code = 500;
            answer = envelope(500, String.valueOf(e));
        }
        log.add(exchange.getRequestMethod() + " " + path + " accept-language="
                + exchange.getRequestHeaders().getFirst("accept-language") + " " + params.keySet()
                + " -> " + answer.get("status"));
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /**
     * The file store: a PUT keeps the object, a GET serves it back.
     */
    private void handleFile(HttpExchange exchange, String path) throws IOException {
        byte[] out = new byte[0];
        if (exchange.getRequestMethod().equals("PUT")) {
            // Any PUT is stored, with no signature or authorization check and without its
            // Content-Type. S3 refuses unauthorized writes unless the bucket allows them, and
            // keeps the Content-Type to send back on a GET.
            files.put(path, readAll(exchange.getRequestBody()));
        } else {
            // Every method other than PUT, DELETE included, serves the object back and leaves it
            // stored, whereas S3 removes the object on DELETE and answers 204.
            out = files.get(path);
        }
        log.add(exchange.getRequestMethod() + " " + path + " " + (exchange.getRequestMethod().equals("PUT")
                ? files.get(path).length : out.length) + " bytes -> 200");
        // A PUT gets a bare 200 with no body and no ETag header, which S3's PutObject response
        // includes. A GET gets no Content-Type header.
        exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static JsonObject envelope(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Keeps the text parts of a multipart body, each by the name in its Content-Disposition.
     */
    private static void parseMultipart(String boundary, byte[] body, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4, part.length() - 2);
            params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}
