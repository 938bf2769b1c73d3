// Part of the ticket back-end stand-in: the in-memory store (loaded from seed.json), the sessions and
// every endpoint of connection/RetrofitAPI that the app calls, answering in the shapes its callers read.
package ticketserver;

import com.google.gson.*;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Stream;

import ticketserver.TicketServer.Req;
import ticketserver.TicketServer.Upload;

/** Each endpoint is the method named like its RetrofitAPI path that takes one Req; a refusal is thrown as Refused. */
final class Api {
    private static final DateTimeFormatter STORE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), APP = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    private static final int PAGE_SIZE = 5;
    /** Endpoints whose callers show a refusal's text from "data". */
    private static final List<String> DATA_MESSAGE = Arrays.asList("get_profile", "update_profile", "submit_form_answer", "AddWorkOrderNotes", "AddWorkOrder");
    /** Stored case fields sent as they are (MyTicketsPojo.Data keys; the store uses the same names). */
    private static final String[] TICKET_KEYS = {"activity_no", "customer_address", "customer_name", "due_date", "installation_type", "phone_no", "wo_type", "wo_datetime", "prescription_id", "schedule_date"};
    /** Ticket photo fields, filled from the latest attachment whose label starts with the word. */
    private static final String[][] PHOTOS = {{"address_photo", "address"}, {"odu_photo", "odu"}, {"grounding_photo", "ground(ing)?"}, {"los_photo", "los"}, {"pe_photo", "(poe|pe)"}, {"bonding_photo", "bond(ing)?"}};

    private final TicketServer server;
    private final JsonArray users, vendors, patients, departments, forms, cases, submissions = new JsonArray();
    private final List<Session> sessions = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int uploadSeq, noteSeq, caseSeq;

    /** A login: user_key, a client_key per vendor of the user, the chosen vendor; state 0 live, 1 logged out, 2 replaced by a login on another device. */
    private static final class Session {
        String userId, userKey, token, vendor;
        final Map<String, String> keys = new LinkedHashMap<>(); // client_key -> vendor_id
        int state;
    }

    /** The caller of an accepted request: session, user and the vendor of its client_key. */
    private static final class Ctx {
        Session s;
        JsonObject user;
        String vendor;
    }

    private static final class Refused extends RuntimeException {
        final JsonObject body;

        Refused(JsonObject body) { this.body = body; }
    }

    Api(TicketServer server, Path seed) throws IOException {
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

    /** Runs the endpoint name; null when there is no such endpoint. */
    synchronized JsonObject call(String name, Req r) throws ReflectiveOperationException {
        Method m;
        try {
            m = Api.class.getDeclaredMethod(name, Req.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
        try {
            return (JsonObject) m.invoke(this, r);
        } catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof Refused)) throw e;
            JsonObject body = ((Refused) e.getCause()).body;
            if (DATA_MESSAGE.contains(name)) body.add("data", body.get("message"));
            return body;
        }
    }

    private JsonObject user_login(Req r) {
        JsonObject u = user(r.str("user_id"));
        if (u == null || !str(u, "password").equals(r.get("user_password"))) throw fail("Invalid user id or password");
        String token = r.get("token_id");
        Session s = null;
        for (Session x : sessions) if (x.state == 0 && x.userId.equals(str(u, "user_id"))) s = x;
        if (s != null && token != null && s.token != null && !token.equals(s.token)) {
            s.state = 2; // a login from another device ends the older session
            s = null;
        }
        if (s == null) {
            s = new Session();
            s.userId = str(u, "user_id");
            s.userKey = key();
            for (JsonElement v : arr(u, "vendors")) s.keys.put(key(), v.getAsString());
            s.vendor = arr(u, "vendors").get(0).getAsString();
            sessions.add(s);
        }
        if (s.token == null) s.token = token;
        JsonArray list = new JsonArray();
        String current = null;
        for (Map.Entry<String, String> k : s.keys.entrySet()) {
            list.add(obj("vendor_name", str(vendor(k.getValue()), "vendor_name"), "vendor_id", k.getValue(), "client_key", k.getKey()));
            if (k.getValue().equals(s.vendor)) current = k.getKey();
        }
        JsonObject d = obj("org_vendor_id", str(u, "org_vendor_id"), "user_id", s.userId, "first_time_login", num(u, "first_time_login"),
                "photo_compulsory", num(u, "photo_compulsory"), "button_show", num(u, "button_show"), "user_vendor", list,
                "client_key", current, "user_key", s.userKey, "user_account", str(u, "user_account"), "user_name", str(u, "user_name"));
        return obj("result", "true", "message", "Login successful", "button_hide", num(u, "button_hide"), "data", d);
    }

    private JsonObject set_vendor(Req r) {
        for (Session s : sessions) {
            if (s.state == 0 && s.userKey.equals(r.str("user_key")) && s.keys.containsKey(r.str("client_key"))) {
                s.vendor = s.keys.get(r.str("client_key"));
                return ok("Vendor " + str(vendor(s.vendor), "vendor_name") + " selected");
            }
        }
        throw fail("Invalid client key or user key");
    }

    private JsonObject user_logout(Req r) {
        if (user(r.str("user_id")) == null) throw fail("Unknown user");
        for (Session s : sessions) if (s.state == 0 && s.userId.equals(r.str("user_id"))) s.state = 1;
        return ok("Logged out successfully");
    }

    private JsonObject ChangeUserPassword(Req r) {
        Ctx c = auth(r, true, false);
        String pw = Objects.toString(r.get("new_password"), "");
        if (!str(c.user, "password").equals(r.get("current_password"))) throw fail("Current password is incorrect");
        if (pw.isEmpty()) throw fail("Please enter a new password");
        if (!pw.equals(r.get("confirm_new_password"))) throw fail("New password and confirm password do not match");
        c.user.addProperty("password", pw);
        c.user.addProperty("first_time_login", 0);
        return ok("Password changed successfully");
    }

    /** Sets a temporary password to be changed at the next login; the mail it would send is printed on stdout. */
    private JsonObject resetpassword(Req r) {
        if (!r.str("client_key").isEmpty()) auth(r, false, false); // "" before the first login
        JsonObject u = user(r.str("user_id"));
        if (u == null) throw fail("No user found with this user id");
        String temp = key().substring(0, 8), mail = str(u, "user_email");
        u.addProperty("password", temp);
        u.addProperty("first_time_login", 1);
        System.out.println("[ticket server] mail to " + mail + ": temporary password for " + str(u, "user_id") + " is " + temp);
        return ok("A temporary password has been sent to " + mail);
    }

    /** Accepts a request whose client_key belongs to a live session (and its user_key, where the endpoint has one). */
    private Ctx auth(Req r, boolean userKey, boolean userIdAsKey) {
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

    private JsonObject get_profile(Req r) {
        Ctx c = auth(r, true, false);
        if (!r.str("user_id").equals(c.s.userId)) throw fail("Invalid user");
        JsonObject d = obj("username", c.s.userId, "photo", fileUrl(str(c.user, "photo")));
        for (String k : new String[]{"user_name", "user_account", "user_timezone", "user_email", "user_role", "user_phone", "user_team"}) d.addProperty(k, str(c.user, k));
        return obj("result", "true", "message", "Profile", "data", d);
    }

    private JsonObject update_profile(Req r) {
        Ctx c = auth(r, true, false);
        if (!r.str("user_id").equals(c.s.userId)) throw fail("Invalid user");
        if (r.str("user_name").isEmpty()) throw fail("Please enter your name");
        c.user.addProperty("user_name", r.str("user_name"));
        c.user.addProperty("user_phone", r.str("phone"));
        c.user.addProperty("user_email", r.str("email"));
        for (Upload u : r.uploads) if (u.field.equals("user_photo")) c.user.addProperty("photo", save(u));
        String photo = fileUrl(str(c.user, "photo")), msg = "Profile updated successfully";
        return obj("result", "true", "message", msg, "data", msg, "image_msg", photo, "user_profile",
                obj("name", str(c.user, "user_name"), "phone", str(c.user, "user_phone"), "email", str(c.user, "user_email"), "photo", photo));
    }

    private JsonObject get_my_ticket(Req r) {
        Ctx c = auth(r, true, false);
        JsonArray out = new JsonArray();
        for (JsonObject t : vendorCases(c))
            if (str(t, "tech_id").equals(c.s.userId) && inRange(str(t, "wo_datetime"), r.str("start_date"), r.str("end_date"))) out.add(ticket(t));
        return obj("result", out.size() > 0 ? "true" : "false", "message", out.size() > 0 ? "My cases" : "No cases assigned to you", "data", out);
    }

    /** The vendor's cases by number, "last,first" (one name alone matches either), phone, date of birth and discharge date range. */
    private JsonObject search_my_ticket(Req r) {
        Ctx c = auth(r, true, true); // the app sends the user id in user_key here
        String no = r.str("activity_number"), dob = r.str("date_of_birth"), phone = r.str("phone_no").replaceAll("\\D", "");
        String[] q = (r.str("customer_name").toLowerCase() + ",").split(",", -1);
        boolean both = r.str("customer_name").contains(",");
        JsonArray out = new JsonArray();
        for (JsonObject t : vendorCases(c)) {
            String[] n = (str(t, "customer_name").toLowerCase() + ",").split(",", -1); // last, first
            boolean name = both ? n[0].startsWith(q[0].trim()) && n[1].startsWith(q[1].trim()) : n[0].startsWith(q[0]) || n[1].startsWith(q[0]);
            if ((no.isEmpty() || no.equals(str(t, "activity_no"))) && name && str(t, "phone_no").replaceAll("\\D", "").contains(phone)
                    && (dob.isEmpty() || str(t, "schedule_date").equals(normDate(dob))) && inRange(str(t, "wo_datetime"), r.str("start_date"), r.str("end_date")))
                out.add(ticket(t));
        }
        if (out.size() == 0) return obj("result", "false", "message", "No record found", "error", "1"); // a string: the empty-list answer
        return obj("result", "true", "message", out.size() + " case(s) found", "data", out);
    }

    /** Creates a case with the next activity number, or updates the given one (an empty last name keeps the stored one). */
    private JsonObject AddWorkOrder(Req r) {
        Ctx c = auth(r, false, false);
        String no = r.str("activity_number"), last = r.str("last_name"), date = normDate(r.str("wo_date")), dob = r.str("schedule_date");
        if (r.str("first_name").isEmpty()) throw fail("Please enter the first name");
        if (r.str("phone_no").isEmpty()) throw fail("Please enter the phone number");
        if (date == null) throw fail("Please enter a valid date");
        if (!dob.isEmpty() && normDate(dob) == null) throw fail("Please enter a valid date of birth");
        if (no.isEmpty() && last.isEmpty()) throw fail("Please enter the last name");
        JsonObject t = no.isEmpty() ? obj("activity_no", String.valueOf(++caseSeq), "vendor_id", c.vendor, "tech_id", c.s.userId, "due_date", date) : caseFor(c, no);
        if (no.isEmpty()) cases.add(t);
        t.addProperty("customer_name", (last.isEmpty() ? str(t, "customer_name").split(",")[0] : last) + "," + r.str("first_name"));
        for (String k : new String[]{"phone_no", "prescription_id", "wo_type"}) t.addProperty(k, r.str(k));
        t.addProperty("wo_datetime", date);
        t.addProperty("schedule_date", dob.isEmpty() ? "" : normDate(dob));
        String msg = no.isEmpty() ? "Case created successfully" : "Case updated successfully";
        return obj("result", "true", "message", msg, "data", msg, "work_order", obj("activity_no", str(t, "activity_no"), "reason", "",
                "status", status(t), "tech_id", str(t, "tech_id"), "tracker", "", "tracker_timestamp", now().format(STORE)));
    }

    private JsonObject GetPatientInformationByFirstName(Req r) {
        auth(r, false, false);
        String kw = r.str("keyword").toLowerCase();
        if (kw.isEmpty()) throw fail("Please enter a first name");
        JsonArray out = new JsonArray();
        for (JsonElement p : patients) if (str(p, "first_name").toLowerCase().startsWith(kw)) out.add(p.deepCopy());
        if (out.size() == 0) throw fail("No patient found with the first name " + r.str("keyword"));
        return obj("result", "true", "message", out.size() + " patient(s) found", "data", out);
    }

    private JsonObject get_ticket_notes_by_paging(Req r) {
        Ctx c = auth(r, true, false);
        List<JsonObject> all = notes(caseFor(c, r.str("ticket_id")));
        Collections.reverse(all); // newest first
        int page = r.str("page").matches("\\d{1,6}") ? Integer.parseInt(r.str("page")) : 0;
        if (page < 1) throw fail("Invalid page");
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) out.add(noteOut(all.get(i)));
        return obj("result", "true", "message", "Notes", "total_pages", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE, "data", out);
    }

    /** Stores a note and its files (labels: the text parts named *label* or *desc*, in file order); status "Closed" closes the case. */
    private JsonObject AddWorkOrderNotes(Req r) {
        Ctx c = auth(r, true, false);
        JsonObject t = caseFor(c, r.str("activity_number"));
        if (r.str("notes").isEmpty() && r.uploads.isEmpty()) throw fail("Please enter notes or attach a file");
        boolean close = "Closed".equalsIgnoreCase(r.str("status"));
        LocalDateTime end = now();
        JsonObject n = obj("notes_id", String.valueOf(noteSeq + 1), "notes", r.str("notes"), "start_time", parseTime(r.str("start_time"), end).format(STORE),
                "end_time", end.format(STORE), "created_by", c.s.userId, "status_desc", close ? "Closed" : "Open");
        if ("1".equals(r.str("field_issue"))) {
            JsonObject d = find(departments, "department_id", r.str("department_id"));
            JsonObject p = d == null ? null : find(arr(d, "primary_issues"), "primaryissue_id", r.str("primaryissue_id"));
            JsonObject s = p == null ? null : find(arr(p, "secondary_issues"), "secondaryissue_id", r.str("secondaryissue_id"));
            if (s == null) throw fail("Please choose a valid department, primary issue and secondary issue");
            n.addProperty("field_issue", str(d, "department_name") + " / " + str(p, "primaryissue") + " / " + str(s, "secondaryissue"));
        }
        for (String k : new String[]{"address", "latitude", "longitude", "altitude"}) n.addProperty(k, r.str(k));
        List<String> labels = new ArrayList<>();
        for (Map.Entry<String, List<String>> f : r.fields.entrySet()) if (f.getKey().toLowerCase().matches(".*(label|desc).*")) labels.addAll(f.getValue());
        for (int i = 0; i < r.uploads.size(); i++) arr(n, "attachments").add(obj("file", save(r.uploads.get(i)), "label", i < labels.size() ? labels.get(i).trim() : ""));
        noteSeq++;
        arr(t, "notes").add(n);
        if (close) t.addProperty("closed_at", end.format(STORE));
        if (close && running(t) != null) running(t).addProperty("end", end.format(STORE)); // closing ends a live session
        String msg = close ? "Case closed successfully" : "Notes added successfully";
        JsonObject w = noteOut(n);
        w.addProperty("activity_no", str(t, "activity_no"));
        w.addProperty("reason", "");
        return obj("result", "true", "error", 0, "message", msg, "data", msg, "work_order_notes", w, "ticket_data", obj("data", ticket(t)));
    }

    private JsonObject remove_notes(Req r) {
        Ctx c = auth(r, true, false);
        JsonArray ns = arr(caseFor(c, r.str("activity_number")), "notes");
        for (int i = 0; i < ns.size(); i++) {
            if (str(ns.get(i), "notes_id").equals(r.str("notes_id"))) {
                ns.remove(i);
                return ok("Note deleted successfully");
            }
        }
        throw fail("Note not found");
    }

    private JsonObject get_departments(Req r) {
        return issues(r, departments, "department_id", "department_name");
    }

    private JsonObject get_primary_issues(Req r) {
        return issues(r, arr(find(departments, "department_id", r.str("department_id")), "primary_issues"), "primaryissue_id", "primaryissue");
    }

    private JsonObject get_secondary_issues(Req r) {
        JsonObject p = null;
        for (JsonElement d : departments) p = p != null ? p : find(arr(d, "primary_issues"), "primaryissue_id", r.str("primaryissue_id"));
        return issues(r, arr(p, "secondary_issues"), "secondaryissue_id", "secondaryissue");
    }

    private JsonObject issues(Req r, JsonArray src, String id, String name) {
        auth(r, false, false);
        JsonArray out = new JsonArray();
        for (JsonElement e : src) out.add(obj(id, str(e, id), name, str(e, name)));
        boolean any = out.size() > 0;
        return obj("result", String.valueOf(any), "error", any ? 0 : 1, "message", any ? out.size() + " found" : "Nothing found", "data", out);
    }

    private JsonObject get_active_forms(Req r) {
        Ctx c = auth(r, false, false);
        JsonArray out = new JsonArray();
        for (JsonElement f : forms) if (visible(f, c)) out.add(obj("form_id", str(f, "form_id"), "form_name", str(f, "form_name")));
        if (out.size() == 0) throw fail("No active forms found");
        return obj("result", "true", "error", 0, "message", out.size() + " active form(s)", "data", out);
    }

    private static boolean visible(JsonElement f, Ctx c) {
        return f != null && f.getAsJsonObject().get("active").getAsBoolean() && arr(f, "vendors").contains(new JsonPrimitive(c.vendor));
    }

    private JsonObject form(Ctx c, String id) {
        JsonObject f = find(forms, "form_id", id);
        if (!visible(f, c)) throw fail("Form not found");
        return f;
    }

    private JsonObject get_form_questions(Req r) {
        JsonObject f = form(auth(r, false, false), r.str("form_id"));
        return obj("result", "true", "message", str(f, "form_name"), "data", arr(f, "questions").deepCopy());
    }

    /** Checks that the required ids were answered and files came for the attachment ids; stores answers and files. */
    private JsonObject submit_form_answer(Req r) {
        Ctx c = auth(r, false, false);
        JsonObject f = form(c, r.str("form_id"));
        JsonArray qs = arr(f, "questions");
        for (String id : r.str("required_question_ids").split(",")) {
            JsonObject q = question(qs, id.trim());
            if (!id.trim().isEmpty() && (q == null || !answered(r, id.trim(), true))) throw fail("Please answer: " + (q == null ? id : str(q, "question")));
        }
        for (String id : r.str("attachment_question_ids").split(",")) {
            JsonObject q = question(qs, id.trim());
            if (!id.trim().isEmpty() && (q == null || !answered(r, id.trim(), false))) throw fail("Please attach a file for: " + (q == null ? id : str(q, "question")));
        }
        JsonObject files = new JsonObject();
        for (Upload u : r.uploads) files.addProperty(u.field + "/" + u.filename, server.url(save(u)));
        String sid = String.valueOf(submissions.size() + 1), msg = "Form submitted successfully";
        submissions.add(obj("submission_id", sid, "form_id", str(f, "form_id"), "user_id", c.s.userId, "vendor_id", c.vendor,
                "submitted_at", now().format(STORE), "answers", new Gson().toJsonTree(r.fields), "files", files));
        return obj("result", "true", "message", msg, "data", msg, "submission_id", sid);
    }

    /** A non-empty answer_<id> or answer_<id>[] (when text counts), or a file part attachment_<id> or attachment_<id>[]. */
    private static boolean answered(Req r, String id, boolean text) {
        for (String k : new String[]{"answer_" + id, "answer_" + id + "[]"})
            for (String v : r.fields.getOrDefault(k, new ArrayList<>())) if (text && !v.trim().isEmpty()) return true;
        for (Upload u : r.uploads) if (u.field.equals("attachment_" + id) || u.field.equals("attachment_" + id + "[]")) return true;
        return false;
    }

    /** A question by id, searched through the nested option_conditions too. */
    private static JsonObject question(JsonArray qs, String id) {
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

    private JsonObject StartLiveQC(Req r) {
        Ctx c = auth(r, false, false);
        JsonObject t = caseFor(c, r.str("activity_number")), running = running(t);
        if (status(t).equals("Closed")) throw fail("This case is already closed");
        Upload sig = null;
        for (Upload u : r.uploads) if (u.field.equals("signature_file")) sig = u;
        if (sig == null) throw fail("Please sign before starting the live session");
        if (running != null) running.addProperty("end", now().format(STORE));
        String tag = "case" + str(t, "activity_no") + "_" + (arr(t, "live").size() + 1);
        JsonObject l = obj("publisher", tag + "_tech", "subscriber", tag + "_qc", "live_type", r.str("live_type"), "start", now().format(STORE),
                "end", "", "user", c.s.userId, "signature", save(sig));
        for (String k : new String[]{"address", "latitude", "longitude", "altitude"}) l.addProperty(k, r.str(k));
        arr(t, "live").add(l);
        return obj("result", "true", "message", "Live QC started", "publisher_stream", str(l, "publisher"), "subscriber_stream", str(l, "subscriber"));
    }

    /** 1 while the case has a live session running and the vendor's QC reviewer is broadcasting. */
    private JsonObject WOisOnBroadcast(Req r) {
        Ctx c = auth(r, false, false);
        boolean on = running(caseFor(c, r.str("activity_number"))) != null && vendor(c.vendor).getAsJsonObject("qc_reviewer").get("on_air").getAsBoolean();
        return obj("result", "true", "message", on ? "QC reviewer is broadcasting" : "Waiting for the QC reviewer", "is_on_broadcast", on ? 1 : 0);
    }

    private static JsonObject running(JsonObject t) {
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
    private JsonObject ticket(JsonObject t) {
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
    private JsonObject noteOut(JsonObject n) {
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
    private static List<JsonObject> notes(JsonObject t) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement n : arr(t, "notes")) all.add(n.getAsJsonObject());
        all.sort(Comparator.comparing(n -> str(n, "start_time")));
        return all;
    }

    /** "Closed" once a note with status Closed was added (closed_at set), else "Open". */
    private static String status(JsonObject t) { return t.has("closed_at") ? "Closed" : "Open"; }

    private List<JsonObject> vendorCases(Ctx c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : cases) if (str(e, "vendor_id").equals(c.vendor)) out.add(0, e.getAsJsonObject()); // newest first
        return out;
    }

    private JsonObject caseFor(Ctx c, String no) {
        JsonObject t = find(cases, "activity_no", no);
        if (t == null || !str(t, "vendor_id").equals(c.vendor)) throw fail("Case not found");
        return t;
    }

    private JsonObject user(String id) { return find(users, "user_id", id); }

    private JsonObject vendor(String id) { return find(vendors, "vendor_id", id); }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (str(e, key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    /** The list under k; a missing list (or a missing o) is an empty one. */
    private static JsonArray arr(JsonElement o, String k) {
        if (o == null) return new JsonArray();
        if (!o.getAsJsonObject().has(k)) o.getAsJsonObject().add(k, new JsonArray());
        return o.getAsJsonObject().getAsJsonArray(k);
    }

    private static String str(JsonElement o, String k) {
        JsonElement v = o == null ? null : o.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static int num(JsonObject o, String k) { return o.get(k).getAsInt(); }

    /** A JSON object from key/value pairs: String, Number or JsonElement values. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject merge(JsonObject a, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) a.add(e.getKey(), e.getValue());
        return a;
    }

    private String fileUrl(String stored) { return stored.isEmpty() ? "" : server.url(stored); }

    private String save(Upload u) {
        String name = "u" + (++uploadSeq) + "_" + u.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        try {
            Files.write(server.files.resolve(name), u.data);
        } catch (IOException e) {
            throw fail("Could not store " + u.filename);
        }
        return name;
    }

    private String key() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return String.format("%032x", new java.math.BigInteger(1, b));
    }

    private static LocalDateTime now() { return LocalDateTime.now().withNano(0); }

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

    private static boolean inRange(String date, String from, String to) {
        String f = from.isEmpty() ? null : normDate(from), t = to.isEmpty() ? null : normDate(to);
        return (f == null || date.compareTo(f) >= 0) && (t == null || date.compareTo(t) <= 0);
    }

    /** yyyy-MM-dd HH:mm:ss, dd-MM-yyyy HH:mm:ss or epoch milliseconds; otherwise the fallback. */
    private static LocalDateTime parseTime(String s, LocalDateTime fallback) {
        for (DateTimeFormatter f : new DateTimeFormatter[]{STORE, APP}) {
            try {
                return LocalDateTime.parse(s, f);
            } catch (RuntimeException ignored) {
            }
        }
        return s.matches("\\d{10,}") ? LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(s)), ZoneId.systemDefault()).withNano(0) : fallback;
    }

    private static String hms(LocalDateTime a, LocalDateTime b) {
        long s = Math.max(0, Duration.between(a, b).getSeconds());
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static JsonObject ok(String message) { return obj("result", "true", "message", message); }

    /** A refusal: result "false", error 1 as a number (callers look for "error":1 and 1.0) and the message. */
    private static Refused fail(String message) {
        return new Refused(obj("result", "false", "error", 1, "message", message));
    }
}
