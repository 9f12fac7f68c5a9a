/*
 * Stand-in for the app's server, which can't be had here. A small HTTP server (the JDK's
 * com.sun.net.httpserver and Gson) that answers every endpoint of HTTPClient.RemoteService in the
 * shapes of the app's models. Its state lives in memory, seeded from stubs/standin/data.json, and
 * every answer is computed from the request and that state. Signing in sets a session cookie;
 * without it every other /ssa/app/ endpoint answers success 408. Media and image URLs point at
 * this server: an image path gets a PNG of one colour worked out from the path, other media get
 * placeholder bytes.
 *
 * Run by itself: java -cp <classes and Gson> standin.StandInServer [port]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {
    private static final String SESSION_COOKIE = "SSASESSION";
    private static final Pattern BRACKETED = Pattern.compile("(.+)\\[(\\d+)]");

    private final HttpServer http;
    private final String baseUrl;
    /** The server's whole state: seeded from data.json, changed by the requests. */
    public final JsonObject data;
    /** The address of each request, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Set<String> sessions = new HashSet<>();
    private int nextId = 1;

    private StandInServer(int port, String dataFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        String seed = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        data = new JsonParser().parse(seed.replace("${host}", baseUrl)).getAsJsonObject();
        String month = YearMonth.now().toString();
        for (JsonElement action : data.getAsJsonArray("actions")) {
            action.getAsJsonObject().addProperty("eid", nextId++);
            action.getAsJsonObject().addProperty("month", month);
        }
        for (JsonElement journal : data.getAsJsonArray("journal")) {
            journal.getAsJsonObject().addProperty("jeid", nextId++);
        }
        for (JsonElement reminder : data.getAsJsonArray("reminders")) {
            reminder.getAsJsonObject().addProperty("id", nextId++);
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port, "stubs/standin/data.json");
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + server.baseUrl());
    }

    /** Answers one request at a time, so a test that holds the server holds its answers back. */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI().toString());
        Map<String, String> form = readForm(exchange);
        JsonObject answer;
        if (path.matches("/media/.+\\.(png|jpe?g)")) {
            send(exchange, 200, image(path), "image/png");
            return;
        } else if (path.startsWith("/media/")) {
            send(exchange, 200, new byte[1024], "application/octet-stream");
            return;
        } else if (path.equals("/ssa/bioinfo.php")) {
            answer = data.getAsJsonObject("bios").deepCopy();
            answer.addProperty("success", 1);
        } else if (path.equals("/ssa/app/login")) {
            answer = login(exchange, form);
        } else if (!path.startsWith("/ssa/app/")) {
            answer = null;
        } else if (!hasSession(exchange)) {
            answer = status(408, "Your session has expired, please sign in again.");
        } else {
            answer = route(path.substring("/ssa/app/".length()), form);
        }
        if (answer == null) {
            send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8), "text/plain");
        } else {
            send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private JsonObject route(String endpoint, Map<String, String> form) {
        switch (endpoint) {
            case "profile":
                return user();
            case "profile-save":
                return saveProfile(form);
            case "actions":
                return actions();
            case "actions-save":
                return saveActions(form);
            case "actions-delete":
                return delete("actions", "eid", form.get("id"));
            case "token-android":
                data.addProperty("token", form.get("token"));
                return status(1, null);
            case "search":
                return search(form.get("phrase"));
            case "journal":
                if ("1".equals(form.get("remove"))) delete("journal", "jeid", form.get("id"));
                return journal();
            case "journal-add":
                return saveJournal(form);
            case "reminder":
                return reminders();
            case "reminder-save":
                return saveReminders(form);
            case "reminder-delete":
                return delete("reminders", "id", form.get("id"));
            case "mini-magazine":
                return magazine(form.get("id"));
        }
        if (endpoint.startsWith("state-list/countryCode/")) {
            JsonArray states = data.getAsJsonObject("stateList").getAsJsonArray(endpoint.substring("state-list/countryCode/".length()));
            JsonObject answer = status(1, null);
            answer.add("stateList", states == null ? new JsonArray() : states);
            return answer;
        }
        return null;
    }

    private JsonObject login(HttpExchange exchange, Map<String, String> form) {
        // The email and password come as the form fields "user" and "pass".
        JsonObject user = data.getAsJsonObject("user");
        if (!user.get("email").getAsString().equalsIgnoreCase(form.get("user"))
                || !user.get("password").getAsString().equals(form.get("pass"))) {
            return status(0, "Incorrect email or password.");
        }
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
        return user();
    }

    private boolean hasSession(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.contains(pair[1])) return true;
            }
        }
        return false;
    }

    private JsonObject user() {
        JsonObject answer = data.getAsJsonObject("user").deepCopy();
        answer.remove("password");
        answer.addProperty("success", 1);
        for (String list : new String[]{"preferredReminderList", "countryListTrumpiaSkip", "timezoneList", "countryList"}) {
            answer.add(list, data.get(list));
        }
        return answer;
    }

    private JsonObject saveProfile(Map<String, String> form) {
        JsonObject user = data.getAsJsonObject("user");
        for (String field : new String[]{"first_name", "last_name", "email", "phone_number", "address1", "address2",
                "city", "zip_code", "state", "country", "timezone"}) {
            if (form.containsKey(field)) user.addProperty(field, form.get(field));
        }
        if (form.containsKey("preferred_reminder")) {
            user.addProperty("preferred_reminder", Integer.parseInt(form.get("preferred_reminder")));
        }
        return user();
    }

    private JsonObject actions() {
        YearMonth month = YearMonth.now();
        JsonArray actions = new JsonArray();
        int done = 0;
        for (JsonElement action : data.getAsJsonArray("actions")) {
            if (action.getAsJsonObject().get("month").getAsString().equals(month.toString())) {
                actions.add(action);
                done += action.getAsJsonObject().get("completed").getAsInt();
            }
        }
        JsonObject answer = status(1, null);
        answer.add("actions", actions);
        answer.addProperty("percentage", actions.size() == 0 ? 0 : done * 100 / actions.size());
        answer.addProperty("month", month.toString());
        answer.addProperty("title", month.getMonth().getDisplayName(TextStyle.FULL, Locale.US) + " " + month.getYear() + " Actions");
        return answer;
    }

    private JsonObject saveActions(Map<String, String> form) {
        String month = form.getOrDefault("month", YearMonth.now().toString());
        Map<String, String> inputs = bracketed(form, "action_inputs");
        for (Map.Entry<String, String> done : bracketed(form, "actions").entrySet()) {
            JsonObject action = find("actions", "eid", done.getKey());
            if (action == null) continue;
            action.addProperty("completed", Integer.parseInt(done.getValue()));
            if (inputs.containsKey(done.getKey())) action.addProperty("action", inputs.get(done.getKey()));
            action.addProperty("last_update", now());
        }
        Map<String, String> newInputs = bracketed(form, "action_inputs-new");
        for (Map.Entry<String, String> done : bracketed(form, "actions-new").entrySet()) {
            JsonObject action = new JsonObject();
            action.addProperty("eid", nextId++);
            action.addProperty("action", newInputs.getOrDefault(done.getKey(), ""));
            action.addProperty("completed", Integer.parseInt(done.getValue()));
            action.addProperty("month", month);
            action.addProperty("last_update", now());
            data.getAsJsonArray("actions").add(action);
        }
        return actions();
    }

    private JsonObject journal() {
        JsonObject answer = status(1, null);
        answer.add("items", data.getAsJsonArray("journal"));
        return answer;
    }

    private JsonObject saveJournal(Map<String, String> form) {
        JsonObject journal = form.containsKey("id") ? find("journal", "jeid", form.get("id")) : new JsonObject();
        if (journal == null) return status(0, "Journal not found.");
        if (!form.containsKey("id")) {
            journal.addProperty("jeid", nextId++);
            data.getAsJsonArray("journal").add(journal);
        }
        journal.addProperty("title", form.get("journal_title"));
        journal.addProperty("text", form.get("journal_text"));
        journal.addProperty("time", now());
        return status(1, null);
    }

    private JsonObject reminders() {
        JsonArray reminders = new JsonArray();
        String today = LocalDate.now().toString();
        for (JsonElement element : data.getAsJsonArray("reminders")) {
            JsonObject reminder = element.getAsJsonObject().deepCopy();
            // soonDate: the first date from today on, else the last one, as the app shows it.
            String soonDate = "";
            for (String date : new TreeSet<>(List.of(reminder.get("date").getAsString().split(",")))) {
                soonDate = date;
                if (date.compareTo(today) >= 0) break;
            }
            reminder.addProperty("soonDate", "Next Reminder "
                    + LocalDate.parse(soonDate).format(DateTimeFormatter.ofPattern("MMM dd", Locale.US)));
            reminders.add(reminder);
        }
        JsonObject answer = status(1, null);
        answer.add("deliveries", data.getAsJsonArray("deliveries"));
        answer.add("reminders", reminders);
        answer.addProperty("preferred_reminder", data.getAsJsonObject("user").get("preferred_reminder").getAsInt());
        answer.addProperty("notif_new_post", 1);
        answer.addProperty("notif_coach_call", 1);
        answer.addProperty("trumpia_err_msg", 0);
        return answer;
    }

    private JsonObject saveReminders(Map<String, String> form) {
        for (String suffix : new String[]{"", "-new"}) {
            for (Map.Entry<String, String> message : bracketed(form, "reminders" + suffix).entrySet()) {
                String index = "[" + message.getKey() + "]";
                JsonObject reminder = suffix.isEmpty() ? find("reminders", "id", message.getKey()) : new JsonObject();
                if (reminder == null) continue;
                if (!suffix.isEmpty()) {
                    reminder.addProperty("id", nextId++);
                    data.getAsJsonArray("reminders").add(reminder);
                }
                reminder.addProperty("value", message.getValue());
                reminder.addProperty("date", form.get("date" + suffix + index));
                reminder.addProperty("hour", form.get("hour" + suffix + index));
                reminder.addProperty("minute", form.get("minute" + suffix + index));
                reminder.addProperty("ampm", form.get("ampm" + suffix + index));
                reminder.addProperty("delivery_type", form.get("delivery" + suffix + index));
            }
        }
        return reminders();
    }

    private JsonObject search(String phrase) {
        JsonArray found = new JsonArray();
        JsonArray issues = data.getAsJsonArray("issues");
        // The archive is every issue but the current, last one.
        for (int i = 0; phrase != null && i < issues.size() - 1; i++) {
            JsonObject issue = issues.get(i).getAsJsonObject();
            if (issue.toString().toLowerCase(Locale.US).contains(phrase.toLowerCase(Locale.US))) {
                found.add(archiveEntry(issue));
            }
        }
        JsonObject answer = status(1, null);
        answer.add("blog_list", found);
        return answer;
    }

    private JsonObject magazine(String id) {
        JsonArray issues = data.getAsJsonArray("issues");
        JsonObject issue = id == null ? issues.get(issues.size() - 1).getAsJsonObject() : find("issues", "ID", id);
        if (issue == null) return status(0, "Issue not found.");
        JsonObject answer = issue.deepCopy();
        answer.remove("ID");
        answer.addProperty("success", 1);
        JsonArray archive = new JsonArray();
        for (JsonElement other : issues) {
            if (other != issue) archive.add(archiveEntry(other.getAsJsonObject()));
        }
        answer.add("archive_list", archive);
        return answer;
    }

    private static JsonObject archiveEntry(JsonObject issue) {
        JsonObject entry = new JsonObject();
        entry.add("ID", issue.get("ID"));
        entry.add("main_title", issue.getAsJsonObject("main_info").get("main_title"));
        return entry;
    }

    private JsonObject delete(String list, String idField, String id) {
        JsonObject item = find(list, idField, id);
        if (item == null) return status(0, "Not found.");
        data.getAsJsonArray(list).remove(item);
        return status(1, null);
    }

    private JsonObject find(String list, String idField, String id) {
        for (JsonElement item : data.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get(idField).getAsString().equals(id)) return item.getAsJsonObject();
        }
        return null;
    }

    /** The values of the keys "name[index]", by index. */
    private static Map<String, String> bracketed(Map<String, String> form, String name) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, String> field : form.entrySet()) {
            Matcher matcher = BRACKETED.matcher(field.getKey());
            if (matcher.matches() && matcher.group(1).equals(name)) values.put(matcher.group(2), field.getValue());
        }
        return values;
    }

    private static JsonObject status(int success, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        if (message != null) answer.addProperty("message", message);
        return answer;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    /** A 64 by 64 PNG of one colour, from the path's hash, so that two images differ. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(path.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
