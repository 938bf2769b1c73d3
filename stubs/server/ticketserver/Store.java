// Part of the ticket back-end stand-in: the in-memory store loaded from seed.json, the sessions, the
// shapes of tickets and notes as the app reads them, the case report, and small helpers.
package ticketserver;

import com.google.gson.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Stream;

import ticketserver.TicketServer.Req;
import ticketserver.TicketServer.Upload;

class Store {
    static final DateTimeFormatter STORE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), APP = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    static final int PAGE_SIZE = 5;
    /** Endpoints whose callers show a refusal's text from "data". */
    static final List<String> DATA_MESSAGE = Arrays.asList("get_profile", "update_profile", "submit_form_answer", "AddWorkOrderNotes", "AddWorkOrder");
    /** Stored case fields sent as they are (MyTicketsPojo.Data keys; the store uses the same names). */
    static final String[] TICKET_KEYS = {"activity_no", "customer_address", "customer_name", "due_date", "installation_type", "phone_no", "wo_type", "wo_datetime", "prescription_id", "schedule_date"};
    /** Ticket photo fields, filled from the latest attachment whose label starts with the word. */
    static final String[][] PHOTOS = {{"address_photo", "address"}, {"odu_photo", "odu"}, {"grounding_photo", "ground(ing)?"}, {"los_photo", "los"}, {"pe_photo", "(poe|pe)"}, {"bonding_photo", "bond(ing)?"}};

    final TicketServer server;
    final JsonArray users, vendors, patients, departments, forms, cases, submissions = new JsonArray();
    final List<Session> sessions = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    int uploadSeq, noteSeq, caseSeq;

    /** A login: user_key, a client_key per vendor of the user, the chosen vendor; state 0 live, 1 logged out, 2 replaced by a login on another device. */
    static final class Session {
        String userId, userKey, token, vendor;
        final Map<String, String> keys = new LinkedHashMap<>(); // client_key -> vendor_id
        int state;
    }

    /** The caller of an accepted request: session, user and the vendor of its client_key. */
    static final class Ctx {
        Session s;
        JsonObject user;
        String vendor;
    }

    static final class Refused extends RuntimeException {
        final JsonObject body;

        Refused(JsonObject body) { this.body = body; }
    }

    Store(TicketServer server, Path seed) throws IOException {
        this.server = server;
        JsonObject s = new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        users = arr(s, "users"); vendors = arr(s, "vendors"); patients = arr(s, "patients");
        departments = arr(s, "departments"); forms = arr(s, "forms"); cases = arr(s, "cases");
        for (JsonElement c : cases) {
            caseSeq = Math.max(caseSeq, Integer.parseInt(str(c, "activity_no")));
            for (JsonElement n : arr(c, "notes")) noteSeq = Math.max(noteSeq, Integer.parseInt(str(n, "notes_id")));
        }
        Path dir = seed.toAbsolutePath().getParent().resolve("files"); // the seeded attachments
        if (Files.isDirectory(dir)) {
            try (Stream<Path> l = Files.list(dir)) {
                for (Path f : (Iterable<Path>) l::iterator) Files.copy(f, server.files.resolve(f.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Accepts a request whose client_key belongs to a live session (and its user_key, where the endpoint has one). */
    Ctx auth(Req r, boolean userKey, boolean userIdAsKey) {
        for (Session s : sessions) {
            String vendor = s.keys.get(r.str("client_key"));
            if (vendor == null) continue;
            if (s.state == 2) throw new Refused(obj("result", "false", "error", 2, "message", "You have logged in on another device. Please log in again."));
            if (s.state == 1) throw fail("Your session has ended. Please log in again.");
            String uk = r.str("user_key");
            if (userKey && !uk.equals(s.userKey) && !(userIdAsKey && uk.equals(s.userId))) throw fail("Invalid user key");
            Ctx c = new Ctx();
            c.s = s;
            c.user = user(s.userId);
            c.vendor = vendor;
            return c;
        }
        throw fail("Invalid client key");
    }

    static boolean visible(JsonElement f, Ctx c) {
        return f != null && f.getAsJsonObject().get("active").getAsBoolean() && arr(f, "vendors").contains(new JsonPrimitive(c.vendor));
    }

    JsonObject form(Ctx c, String id) {
        JsonObject f = find(forms, "form_id", id);
        if (!visible(f, c)) throw fail("Form not found");
        return f;
    }

    /** A non-empty answer_<id> or answer_<id>[] (when text counts), or a file part attachment_<id> or attachment_<id>[]. */
    static boolean answered(Req r, String id, boolean text) {
        for (String k : new String[]{"answer_" + id, "answer_" + id + "[]"})
            for (String v : r.fields.getOrDefault(k, new ArrayList<>())) if (text && !v.trim().isEmpty()) return true;
        for (Upload u : r.uploads) if (u.field.equals("attachment_" + id) || u.field.equals("attachment_" + id + "[]")) return true;
        return false;
    }

    /** A question by id, searched through the nested option_conditions too. */
    static JsonObject question(JsonArray qs, String id) {
        for (JsonElement e : qs) {
            if (str(e, "question_id").equals(id)) return e.getAsJsonObject();
            JsonObject cond = e.getAsJsonObject().getAsJsonObject("option_conditions");
            for (String k : cond == null ? new HashSet<String>() : cond.keySet()) {
                JsonObject found = question(cond.getAsJsonArray(k), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    static JsonObject running(JsonObject t) {
        JsonArray live = arr(t, "live");
        JsonObject last = live.size() == 0 ? null : live.get(live.size() - 1).getAsJsonObject();
        return last != null && str(last, "end").isEmpty() ? last : null;
    }

    /** The one-page PDF report of a closed case, made from the case and its notes; null when there is no such closed case. */
    synchronized byte[] report(String no) {
        JsonObject t = find(cases, "activity_no", no), v = t == null ? null : vendor(str(t, "vendor_id"));
        if (t == null || !status(t).equals("Closed")) return null;
        List<String> lines = new ArrayList<>(Arrays.asList("Case report #" + no + " - " + str(v, "vendor_name"), "",
                "Patient: " + str(t, "customer_name").replace(",", ", ") + "    Date of birth: " + str(t, "schedule_date"),
                "Phone: " + str(t, "phone_no") + "    Prescription: " + str(t, "prescription_id"),
                "Discharge date: " + str(t, "wo_datetime") + "    Closed at: " + str(t, "closed_at"),
                "Technician: " + str(user(str(t, "tech_id")), "user_name")));
        for (JsonElement l : arr(t, "live")) lines.add("Live QC with " + str(v.get("qc_reviewer"), "name") + " at " + str(l, "start"));
        lines.add("");
        lines.add("Notes:");
        for (JsonObject n : notes(t)) {
            lines.add(str(n, "start_time") + "  " + str(user(str(n, "created_by")), "user_name") + (str(n, "status_desc").equals("Closed") ? "  (closed the case)" : ""));
            lines.add("    " + str(n, "notes").replaceAll("(?i)<(br|/p|/div|/li)[^>]*>", " ").replaceAll("<[^>]*>", "").trim());
            if (n.has("field_issue")) lines.add("    Field issue: " + str(n, "field_issue"));
            List<String> labels = new ArrayList<>();
            for (JsonElement a : arr(n, "attachments")) labels.add(str(a, "label").isEmpty() ? str(a, "file") : str(a, "label"));
            if (!labels.isEmpty()) lines.add("    Attachments: " + String.join(", ", labels));
        }
        return Pdf.page(lines);
    }

    /** A case as MyTicketsPojo.Data reads it: every field a JSON string (Gson maps turn numbers into "1.0"), close_button an int. */
    JsonObject ticket(JsonObject t) {
        boolean closed = status(t).equals("Closed");
        JsonObject o = new JsonObject();
        for (String k : TICKET_KEYS) o.addProperty(k, str(t, k));
        for (String[] p : PHOTOS) {
            String url = "";
            for (JsonObject n : notes(t))
                for (JsonElement a : arr(n, "attachments")) if (str(a, "label").toLowerCase().matches(p[1] + "\\b.*")) url = fileUrl(str(a, "file"));
            o.addProperty(p[0], url);
        }
        JsonArray live = arr(t, "live");
        JsonElement last = live.size() == 0 ? null : live.get(live.size() - 1);
        LocalDateTime start = last == null ? null : LocalDateTime.parse(str(last, "start"), STORE);
        String end = last == null ? "" : str(last, "end");
        return merge(o, obj("status", status(t), "close_button", closed ? 0 : 1, "close_message", closed ? "This case is closed" : "",
                "for_qa", closed ? "1" : "0", "pdf_link", closed ? server.baseUrl() + "reports/case_" + str(t, "activity_no") + ".pdf" : "",
                "video_recording", fileUrl(str(t, "video_recording")),
                "conference_with", last == null ? "" : str(vendor(str(t, "vendor_id")).get("qc_reviewer"), "name"),
                "conference_duration", last == null ? "" : hms(start, end.isEmpty() ? now() : LocalDateTime.parse(end, STORE))));
    }

    /** A note as GetNotesPojo.Notes reads it: times as dd-MM-yyyy HH:mm:ss, attachments and labels of equal length. */
    JsonObject noteOut(JsonObject n) {
        LocalDateTime start = LocalDateTime.parse(str(n, "start_time"), STORE), end = LocalDateTime.parse(str(n, "end_time"), STORE);
        JsonArray urls = new JsonArray(), labels = new JsonArray();
        for (JsonElement a : arr(n, "attachments")) {
            urls.add(fileUrl(str(a, "file")));
            labels.add(str(a, "label"));
        }
        return obj("notes_id", str(n, "notes_id"), "notes", str(n, "notes"), "start_time", start.format(APP), "end_time", end.format(APP),
                "total_time", hms(start, end), "address", str(n, "address"), "attachments", urls, "attachment_label", labels,
                "created_by", str(user(str(n, "created_by")), "user_name"), "date_created", end.format(STORE), "latitude", str(n, "latitude"),
                "longitude", str(n, "longitude"), "status_desc", str(n, "status_desc").isEmpty() ? "Open" : str(n, "status_desc"), "tracker", "");
    }

    /** A case's notes, oldest first. */
    static List<JsonObject> notes(JsonObject t) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement n : arr(t, "notes")) all.add(n.getAsJsonObject());
        all.sort(Comparator.comparing(n -> str(n, "start_time")));
        return all;
    }

    /** "Closed" once a note with status Closed was added (closed_at set), else "Open". */
    static String status(JsonObject t) { return t.has("closed_at") ? "Closed" : "Open"; }

    List<JsonObject> vendorCases(Ctx c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : cases) if (str(e, "vendor_id").equals(c.vendor)) out.add(0, e.getAsJsonObject()); // newest first
        return out;
    }

    JsonObject caseFor(Ctx c, String no) {
        JsonObject t = find(cases, "activity_no", no);
        if (t == null || !str(t, "vendor_id").equals(c.vendor)) throw fail("Case not found");
        return t;
    }

    JsonObject user(String id) { return find(users, "user_id", id); }

    JsonObject vendor(String id) { return find(vendors, "vendor_id", id); }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (str(e, key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    /** The list under k; a missing list (or a missing o) is an empty one. */
    static JsonArray arr(JsonElement o, String k) {
        if (o == null) return new JsonArray();
        if (!o.getAsJsonObject().has(k)) o.getAsJsonObject().add(k, new JsonArray());
        return o.getAsJsonObject().getAsJsonArray(k);
    }

    static String str(JsonElement o, String k) {
        JsonElement v = o == null ? null : o.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static int num(JsonObject o, String k) { return o.get(k).getAsInt(); }

    /** A JSON object from key/value pairs: String, Number or JsonElement values. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    static JsonObject merge(JsonObject a, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) a.add(e.getKey(), e.getValue());
        return a;
    }

    String fileUrl(String stored) { return stored.isEmpty() ? "" : server.url(stored); }

    String save(Upload u) {
        String name = "u" + (++uploadSeq) + "_" + u.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        try {
            Files.write(server.files.resolve(name), u.data);
        } catch (IOException e) {
            throw fail("Could not store " + u.filename);
        }
        return name;
    }

    String key() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return String.format("%032x", new java.math.BigInteger(1, b));
    }

    static LocalDateTime now() { return LocalDateTime.now().withNano(0); }

    /** Dates as the app may type them: yyyy-M-d or d-M-yyyy, as yyyy-MM-dd; null when not a date. */
    static String normDate(String s) {
        String[] p = s.trim().split("[^0-9]+");
        try {
            if (p.length == 3 && p[0].length() == 4) return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
            int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[1]);
            if (p.length == 3 && p[2].length() == 4) return LocalDate.of(Integer.parseInt(p[2]), b, a).toString();
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    static boolean inRange(String date, String from, String to) {
        String f = from.isEmpty() ? null : normDate(from), t = to.isEmpty() ? null : normDate(to);
        return (f == null || date.compareTo(f) >= 0) && (t == null || date.compareTo(t) <= 0);
    }

    /** yyyy-MM-dd HH:mm:ss, dd-MM-yyyy HH:mm:ss or epoch milliseconds; otherwise the fallback. */
    static LocalDateTime parseTime(String s, LocalDateTime fallback) {
        for (DateTimeFormatter f : new DateTimeFormatter[]{STORE, APP}) {
            try {
                return LocalDateTime.parse(s, f);
            } catch (RuntimeException ignored) {
            }
        }
        return s.matches("\\d{10,}") ? LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(s)), ZoneId.systemDefault()).withNano(0) : fallback;
    }

    static String hms(LocalDateTime a, LocalDateTime b) {
        long s = Math.max(0, Duration.between(a, b).getSeconds());
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    static JsonObject ok(String message) { return obj("result", "true", "message", message); }

    /** A refusal: result "false", error 1 as a number (callers look for "error":1 and 1.0) and the message. */
    static Refused fail(String message) {
        return new Refused(obj("result", "false", "error", 1, "message", message));
    }
}
