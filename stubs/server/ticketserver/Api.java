// Part of the ticket back-end stand-in: the in-memory store (loaded from seed.json), the sessions and
// every endpoint of connection/RetrofitAPI that the app calls, answering in the shapes its callers read.
package ticketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import ticketserver.TicketServer.Req;
import ticketserver.TicketServer.Upload;

final class Api {
    private static final DateTimeFormatter STORE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter APP = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    private static final int PAGE_SIZE = 5;
    /** Endpoints whose callers show a failure's text from "data". */
    private static final Set<String> DATA_MESSAGE = new HashSet<>(Arrays.asList(
            "get_profile", "update_profile", "submit_form_answer", "AddWorkOrderNotes", "AddWorkOrder"));
    /** Attachment labels that fill the ticket's required-photo fields, in MyTicketsPojo order. */
    private static final String[] PHOTO_FIELDS = {"address_photo", "odu_photo", "grounding_photo", "los_photo", "pe_photo", "bonding_photo"};
    private static final String[] PHOTO_LABELS = {"address", "odu", "ground(ing)?", "los", "(poe|pe)", "bond(ing)?"};

    private final TicketServer server;
    private final JsonArray users, vendors, patients, departments, forms, cases;
    private final JsonArray submissions = new JsonArray();
    private final List<Session> sessions = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int uploadSeq, noteSeq, caseSeq;

    private static final class Session {
        String userId, userKey, token, vendor;
        final Map<String, String> keys = new LinkedHashMap<>(); // client_key -> vendor_id
        int state; // 0 live, 1 logged out, 2 replaced by a login on another device
    }

    private static final class Ctx {
        Session s;
        JsonObject user;
        String vendor;
    }

    private static final class Refused extends RuntimeException {
        final JsonObject body;

        Refused(JsonObject body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    Api(TicketServer server, Path seed) throws IOException {
        this.server = server;
        JsonObject s = new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        users = s.getAsJsonArray("users");
        vendors = s.getAsJsonArray("vendors");
        patients = s.getAsJsonArray("patients");
        departments = s.getAsJsonArray("departments");
        forms = s.getAsJsonArray("forms");
        cases = s.getAsJsonArray("cases");
        for (JsonElement c : cases) {
            caseSeq = Math.max(caseSeq, Integer.parseInt(str(c, "activity_no")));
            for (JsonElement n : c.getAsJsonObject().getAsJsonArray("notes")) noteSeq = Math.max(noteSeq, Integer.parseInt(str(n, "notes_id")));
        }
        Path dir = seed.toAbsolutePath().getParent().resolve("files");
        if (Files.isDirectory(dir)) {
            try (Stream<Path> l = Files.list(dir)) {
                for (Path f : (Iterable<Path>) l::iterator) Files.copy(f, server.files.resolve(f.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    synchronized JsonObject call(String name, Req r) {
        try {
            switch (name) {
                case "user_login": return login(r);
                case "set_vendor": return setVendor(r);
                case "user_logout": return logout(r);
                case "ChangeUserPassword": return changePassword(r);
                case "resetpassword": return resetPassword(r);
                case "get_profile": return profile(r);
                case "update_profile": return updateProfile(r);
                case "get_my_ticket": return myTickets(r);
                case "search_my_ticket": return search(r);
                case "AddWorkOrder": return addCase(r);
                case "GetPatientInformationByFirstName": return findPatients(r);
                case "get_ticket_notes_by_paging": return notes(r);
                case "AddWorkOrderNotes": return addNote(r);
                case "remove_notes": return removeNote(r);
                case "get_departments": return departments(r);
                case "get_primary_issues": return primaryIssues(r);
                case "get_secondary_issues": return secondaryIssues(r);
                case "get_active_forms": return activeForms(r);
                case "get_form_questions": return formQuestions(r);
                case "submit_form_answer": return submitForm(r);
                case "StartLiveQC": return startLive(r);
                case "WOisOnBroadcast": return onBroadcast(r);
                case "EndLiveQC": return endLive(r);
                default: return null;
            }
        } catch (Refused e) {
            if (DATA_MESSAGE.contains(name)) e.body.addProperty("data", e.body.get("message").getAsString());
            return e.body;
        }
    }

    // ---- session ----

    private JsonObject login(Req r) {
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
            for (JsonElement v : u.getAsJsonArray("vendors")) s.keys.put(key(), v.getAsString());
            s.vendor = u.getAsJsonArray("vendors").get(0).getAsString();
            sessions.add(s);
        }
        if (s.token == null) s.token = token;
        JsonObject d = new JsonObject();
        d.addProperty("org_vendor_id", str(u, "org_vendor_id"));
        d.addProperty("user_id", s.userId);
        d.addProperty("first_time_login", u.get("first_time_login").getAsInt());
        d.addProperty("photo_compulsory", u.get("photo_compulsory").getAsInt());
        d.addProperty("button_show", u.get("button_show").getAsInt());
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> k : s.keys.entrySet()) {
            JsonObject v = new JsonObject();
            v.addProperty("vendor_name", str(vendor(k.getValue()), "vendor_name"));
            v.addProperty("vendor_id", k.getValue());
            v.addProperty("client_key", k.getKey());
            list.add(v);
            if (k.getValue().equals(s.vendor)) d.addProperty("client_key", k.getKey());
        }
        d.add("user_vendor", list);
        d.addProperty("user_key", s.userKey);
        d.addProperty("user_account", str(u, "user_account"));
        d.addProperty("user_name", str(u, "user_name"));
        JsonObject o = ok("Login successful");
        o.addProperty("button_hide", u.get("button_hide").getAsInt());
        o.add("data", d);
        return o;
    }

    private JsonObject setVendor(Req r) {
        for (Session s : sessions) {
            if (s.state == 0 && s.userKey.equals(r.str("user_key")) && s.keys.containsKey(r.str("client_key"))) {
                s.vendor = s.keys.get(r.str("client_key"));
                return ok("Vendor " + str(vendor(s.vendor), "vendor_name") + " selected");
            }
        }
        throw fail("Invalid client key or user key");
    }

    private JsonObject logout(Req r) {
        if (user(r.str("user_id")) == null) throw fail("Unknown user");
        for (Session s : sessions) if (s.state == 0 && s.userId.equals(r.str("user_id"))) s.state = 1;
        return ok("Logged out successfully");
    }

    private JsonObject changePassword(Req r) {
        Ctx c = auth(r, true, false);
        if (!str(c.user, "password").equals(r.get("current_password"))) throw fail("Current password is incorrect");
        String pw = Objects.toString(r.get("new_password"), "");
        if (pw.isEmpty()) throw fail("Please enter a new password");
        if (!pw.equals(r.get("confirm_new_password"))) throw fail("New password and confirm password do not match");
        c.user.addProperty("password", pw);
        c.user.addProperty("first_time_login", 0);
        return ok("Password changed successfully");
    }

    /** Sets a temporary password that must be changed at the next login; the mail is printed on stdout. */
    private JsonObject resetPassword(Req r) {
        if (!r.str("client_key").isEmpty()) auth(r, false, false);
        JsonObject u = user(r.str("user_id"));
        if (u == null) throw fail("No user found with this user id");
        String temp = key().substring(0, 8);
        u.addProperty("password", temp);
        u.addProperty("first_time_login", 1);
        String mail = str(u, "user_email");
        System.out.println("[ticket server] mail to " + mail + ": temporary password for " + str(u, "user_id") + " is " + temp);
        return ok("A temporary password has been sent to " + mail.replaceAll("(?<=.).(?=[^@]*@)", "*"));
    }

    private Ctx auth(Req r, boolean userKey, boolean userIdAsKey) {
        String ck = r.str("client_key");
        for (Session s : sessions) {
            String vendor = s.keys.get(ck);
            if (vendor == null) continue;
            if (s.state == 2) throw new Refused(result(false, "You have logged in on another device. Please log in again.", 2));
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

    // ---- profile ----

    private JsonObject profile(Req r) {
        Ctx c = auth(r, true, false);
        if (!r.str("user_id").equals(c.s.userId)) throw fail("Invalid user");
        JsonObject d = new JsonObject();
        for (String k : new String[]{"user_name", "user_account", "user_timezone", "user_email", "user_role", "user_phone", "user_team"})
            d.addProperty(k, str(c.user, k));
        d.addProperty("username", c.s.userId);
        d.addProperty("photo", fileUrl(str(c.user, "photo")));
        JsonObject o = ok("Profile");
        o.add("data", d);
        return o;
    }

    private JsonObject updateProfile(Req r) {
        Ctx c = auth(r, true, false);
        if (!r.str("user_id").equals(c.s.userId)) throw fail("Invalid user");
        if (r.str("user_name").isEmpty()) throw fail("Please enter your name");
        c.user.addProperty("user_name", r.str("user_name"));
        c.user.addProperty("user_phone", r.str("phone"));
        c.user.addProperty("user_email", r.str("email"));
        for (Upload u : r.uploads) if (u.field.equals("user_photo")) c.user.addProperty("photo", save(u));
        JsonObject p = new JsonObject();
        p.addProperty("name", str(c.user, "user_name"));
        p.addProperty("phone", str(c.user, "user_phone"));
        p.addProperty("email", str(c.user, "user_email"));
        p.addProperty("photo", fileUrl(str(c.user, "photo")));
        JsonObject o = ok("Profile updated successfully");
        o.addProperty("data", "Profile updated successfully");
        o.add("user_profile", p);
        o.addProperty("image_msg", fileUrl(str(c.user, "photo")));
        return o;
    }

    // ---- cases ----

    private JsonObject myTickets(Req r) {
        Ctx c = auth(r, true, false);
        JsonArray out = new JsonArray();
        for (JsonObject t : vendorCases(c)) {
            if (str(t, "tech_id").equals(c.s.userId) && inRange(str(t, "wo_date"), r.str("start_date"), r.str("end_date")))
                out.add(ticket(t, c));
        }
        JsonObject o = out.size() == 0 ? result(false, "No cases assigned to you", -1) : ok("My cases");
        o.add("data", out);
        return o;
    }

    private JsonObject search(Req r) {
        Ctx c = auth(r, true, true); // the app sends the user id in user_key here
        String no = r.str("activity_number"), name = r.str("customer_name").toLowerCase();
        String phone = r.str("phone_no").replaceAll("\\D", ""), dob = r.str("date_of_birth");
        String dobN = dob.isEmpty() ? "" : normDate(dob);
        String last = name, first = "";
        if (name.contains(",")) {
            last = name.substring(0, name.indexOf(',')).trim();
            first = name.substring(name.indexOf(',') + 1).trim();
        }
        JsonArray out = new JsonArray();
        for (JsonObject t : vendorCases(c)) {
            String tl = str(t, "last_name").toLowerCase(), tf = str(t, "first_name").toLowerCase();
            boolean nameOk = name.contains(",") ? tl.startsWith(last) && tf.startsWith(first)
                    : tl.startsWith(last) || tf.startsWith(last);
            if ((no.isEmpty() || no.equals(str(t, "activity_no"))) && nameOk
                    && (phone.isEmpty() || str(t, "phone_no").replaceAll("\\D", "").contains(phone))
                    && (dob.isEmpty() || str(t, "dob").equals(dobN))
                    && inRange(str(t, "wo_date"), r.str("start_date"), r.str("end_date")))
                out.add(ticket(t, c));
        }
        if (out.size() == 0) {
            JsonObject o = result(false, "No record found", -1);
            o.addProperty("error", "1"); // Overdue_ticket shows its empty view only for the string "1"
            return o;
        }
        JsonObject o = ok(out.size() + " case(s) found");
        o.add("data", out);
        return o;
    }

    private JsonObject addCase(Req r) {
        Ctx c = auth(r, false, false);
        String no = r.str("activity_number"), first = r.str("first_name"), last = r.str("last_name");
        String date = normDate(r.str("wo_date")), dob = r.str("schedule_date");
        if (first.isEmpty()) throw fail("Please enter the first name");
        if (r.str("phone_no").isEmpty()) throw fail("Please enter the phone number");
        if (date == null) throw fail("Please enter a valid date");
        String dobN = dob.isEmpty() ? "" : normDate(dob);
        if (dobN == null) throw fail("Please enter a valid date of birth");
        JsonObject t;
        if (no.isEmpty()) {
            if (last.isEmpty()) throw fail("Please enter the last name");
            t = new JsonObject();
            t.addProperty("activity_no", no = String.valueOf(++caseSeq));
            t.addProperty("vendor_id", c.vendor);
            t.addProperty("tech_id", c.s.userId);
            t.addProperty("status", "Open");
            t.addProperty("due_date", date);
            t.add("notes", new JsonArray());
            t.add("live", new JsonArray());
            cases.add(t);
        } else {
            t = caseFor(c, no);
        }
        t.addProperty("first_name", first);
        if (!last.isEmpty()) t.addProperty("last_name", last);
        t.addProperty("phone_no", r.str("phone_no"));
        t.addProperty("wo_date", date);
        t.addProperty("dob", dobN);
        t.addProperty("prescription_id", r.str("prescription_id"));
        t.addProperty("wo_type", r.str("wo_type"));
        String msg = r.str("activity_number").isEmpty() ? "Case created successfully" : "Case updated successfully";
        JsonObject w = new JsonObject();
        w.addProperty("activity_no", no);
        w.addProperty("reason", "");
        w.addProperty("status", str(t, "status"));
        w.addProperty("tech_id", str(t, "tech_id"));
        w.addProperty("tracker", "");
        w.addProperty("tracker_timestamp", now().format(STORE));
        JsonObject o = ok(msg);
        o.addProperty("data", msg);
        o.add("work_order", w);
        return o;
    }

    private JsonObject findPatients(Req r) {
        auth(r, false, false);
        String kw = r.str("keyword").toLowerCase();
        if (kw.isEmpty()) throw fail("Please enter a first name");
        JsonArray out = new JsonArray();
        for (JsonElement p : patients) if (str(p, "first_name").toLowerCase().startsWith(kw)) out.add(p.deepCopy());
        if (out.size() == 0) throw fail("No patient found with the first name " + r.str("keyword"));
        JsonObject o = ok(out.size() + " patient(s) found");
        o.add("data", out);
        return o;
    }

    // ---- notes ----

    private JsonObject notes(Req r) {
        Ctx c = auth(r, true, false);
        JsonObject t = caseFor(c, r.str("ticket_id"));
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement n : t.getAsJsonArray("notes")) all.add(n.getAsJsonObject());
        all.sort((a, b) -> str(b, "start_time").compareTo(str(a, "start_time"))); // newest first
        int page;
        try {
            page = Integer.parseInt(r.str("page"));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1) throw fail("Invalid page");
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) out.add(noteOut(all.get(i)));
        JsonObject o = ok("Notes");
        o.addProperty("total_pages", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        o.add("data", out);
        return o;
    }

    private JsonObject addNote(Req r) {
        Ctx c = auth(r, true, false);
        JsonObject t = caseFor(c, r.str("activity_number"));
        if (r.str("notes").isEmpty() && r.uploads.isEmpty()) throw fail("Please enter notes or attach a file");
        JsonObject n = new JsonObject();
        if ("1".equals(r.str("field_issue"))) {
            JsonObject d = find(departments, "department_id", r.str("department_id"));
            JsonObject p = d == null ? null : find(d.getAsJsonArray("primary_issues"), "primaryissue_id", r.str("primaryissue_id"));
            JsonObject s = p == null ? null : find(p.getAsJsonArray("secondary_issues"), "secondaryissue_id", r.str("secondaryissue_id"));
            if (s == null) throw fail("Please choose a valid department, primary issue and secondary issue");
            n.addProperty("field_issue", str(d, "department_name") + " / " + str(p, "primaryissue") + " / " + str(s, "secondaryissue"));
        }
        LocalDateTime end = now();
        n.addProperty("notes_id", String.valueOf(++noteSeq));
        n.addProperty("notes", r.str("notes"));
        n.addProperty("start_time", parseTime(r.str("start_time"), end).format(STORE));
        n.addProperty("end_time", end.format(STORE));
        n.addProperty("created_by", c.s.userId);
        n.addProperty("status", "Closed".equalsIgnoreCase(r.str("status")) ? "Closed" : "Open");
        for (String k : new String[]{"address", "latitude", "longitude", "altitude"}) n.addProperty(k, r.str(k));
        List<String> labels = new ArrayList<>(); // label parts, in order, one per file part
        for (Map.Entry<String, List<String>> f : r.fields.entrySet()) {
            if (f.getKey().toLowerCase().matches(".*(label|desc).*")) labels.addAll(f.getValue());
        }
        JsonArray atts = new JsonArray();
        for (int i = 0; i < r.uploads.size(); i++) {
            JsonObject a = new JsonObject();
            a.addProperty("file", save(r.uploads.get(i)));
            a.addProperty("label", i < labels.size() ? labels.get(i).trim() : "");
            atts.add(a);
        }
        n.add("attachments", atts);
        t.getAsJsonArray("notes").add(n);
        if (str(n, "status").equals("Closed")) {
            t.addProperty("status", "Closed");
            t.addProperty("closed_at", end.format(STORE));
        }
        String msg = str(n, "status").equals("Closed") ? "Case closed successfully" : "Notes added successfully";
        JsonObject w = noteOut(n);
        w.addProperty("activity_no", str(t, "activity_no"));
        w.addProperty("reason", "");
        JsonObject td = new JsonObject();
        td.add("data", ticket(t, c));
        JsonObject o = ok(msg);
        o.addProperty("data", msg);
        o.add("work_order_notes", w);
        o.add("ticket_data", td);
        return o;
    }

    private JsonObject removeNote(Req r) {
        Ctx c = auth(r, true, false);
        JsonArray ns = caseFor(c, r.str("activity_number")).getAsJsonArray("notes");
        for (int i = 0; i < ns.size(); i++) {
            if (str(ns.get(i), "notes_id").equals(r.str("notes_id"))) {
                ns.remove(i);
                return ok("Note deleted successfully");
            }
        }
        throw fail("Note not found");
    }

    private JsonObject departments(Req r) {
        auth(r, false, false);
        return list(departments, "department_id", "department_name", "No departments found");
    }

    private JsonObject primaryIssues(Req r) {
        auth(r, false, false);
        JsonObject d = find(departments, "department_id", r.str("department_id"));
        return list(d == null ? new JsonArray() : d.getAsJsonArray("primary_issues"), "primaryissue_id", "primaryissue", "No primary issues found");
    }

    private JsonObject secondaryIssues(Req r) {
        auth(r, false, false);
        JsonObject p = null;
        for (JsonElement d : departments) {
            JsonObject x = find(d.getAsJsonObject().getAsJsonArray("primary_issues"), "primaryissue_id", r.str("primaryissue_id"));
            if (x != null) p = x;
        }
        return list(p == null ? new JsonArray() : p.getAsJsonArray("secondary_issues"), "secondaryissue_id", "secondaryissue", "No secondary issues found");
    }

    // ---- forms ----

    private JsonObject activeForms(Req r) {
        Ctx c = auth(r, false, false);
        JsonArray out = new JsonArray();
        for (JsonElement f : forms) {
            if (f.getAsJsonObject().get("active").getAsBoolean() && has(f.getAsJsonObject().getAsJsonArray("vendors"), c.vendor)) {
                JsonObject x = new JsonObject();
                x.addProperty("form_id", str(f, "form_id"));
                x.addProperty("form_name", str(f, "form_name"));
                out.add(x);
            }
        }
        if (out.size() == 0) throw fail("No active forms found");
        JsonObject o = ok(out.size() + " active form(s)");
        o.addProperty("error", 0);
        o.add("data", out);
        return o;
    }

    private JsonObject formFor(Ctx c, String id) {
        JsonObject f = find(forms, "form_id", id);
        if (f == null || !f.get("active").getAsBoolean() || !has(f.getAsJsonArray("vendors"), c.vendor))
            throw fail("Form not found");
        return f;
    }

    private JsonObject formQuestions(Req r) {
        JsonObject f = formFor(auth(r, false, false), r.str("form_id"));
        JsonObject o = ok(str(f, "form_name"));
        o.add("data", f.getAsJsonArray("questions").deepCopy());
        return o;
    }

    private JsonObject submitForm(Req r) {
        Ctx c = auth(r, false, false);
        JsonObject f = formFor(c, r.str("form_id"));
        JsonArray qs = f.getAsJsonArray("questions");
        for (String id : r.str("required_question_ids").split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject q = question(qs, id.trim());
            if (q == null) throw fail("Unknown question " + id.trim());
            if (!answered(r, id.trim())) throw fail("Please answer: " + str(q, "question"));
        }
        for (String id : r.str("attachment_question_ids").split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject q = question(qs, id.trim());
            if (q == null || !hasFile(r, id.trim())) throw fail("Please attach a file for: " + (q == null ? id : str(q, "question")));
        }
        JsonObject answers = new JsonObject(), files = new JsonObject();
        for (Map.Entry<String, List<String>> e : r.fields.entrySet()) {
            if (!e.getKey().startsWith("answer_")) continue;
            String id = e.getKey().substring(7).replace("[]", "");
            JsonObject q = question(qs, id);
            if (q == null) throw fail("Unknown question " + id);
            JsonArray vals = new JsonArray();
            for (String v : e.getValue()) {
                JsonObject opts = q.getAsJsonObject("options");
                if (!v.isEmpty() && opts != null && str(q, "field_type").matches("[345]") && !opts.has(v))
                    throw fail("Please choose a valid option for: " + str(q, "question"));
                vals.add(v);
            }
            answers.add(id, vals);
        }
        for (Upload u : r.uploads) {
            String id = u.field.replace("attachment_", "").replace("[]", "");
            if (!files.has(id)) files.add(id, new JsonArray());
            files.getAsJsonArray(id).add(server.url(save(u)));
        }
        JsonObject s = new JsonObject();
        s.addProperty("submission_id", String.valueOf(submissions.size() + 1));
        s.addProperty("form_id", str(f, "form_id"));
        s.addProperty("user_id", c.s.userId);
        s.addProperty("vendor_id", c.vendor);
        s.addProperty("submitted_at", now().format(STORE));
        s.add("answers", answers);
        s.add("files", files);
        submissions.add(s);
        JsonObject o = ok("Form submitted successfully");
        o.addProperty("data", "Form submitted successfully");
        o.addProperty("submission_id", str(s, "submission_id"));
        return o;
    }

    private static boolean answered(Req r, String id) {
        for (String k : new String[]{"answer_" + id, "answer_" + id + "[]"}) {
            if (r.fields.containsKey(k)) for (String v : r.fields.get(k)) if (!v.trim().isEmpty()) return true;
        }
        return hasFile(r, id);
    }

    private static boolean hasFile(Req r, String id) {
        for (Upload u : r.uploads) if (u.field.equals("attachment_" + id) || u.field.equals("attachment_" + id + "[]")) return true;
        return false;
    }

    /** A question by id, searched through the nested option_conditions too. */
    private static JsonObject question(JsonArray qs, String id) {
        for (JsonElement e : qs) {
            JsonObject q = e.getAsJsonObject();
            if (str(q, "question_id").equals(id)) return q;
            JsonObject cond = q.getAsJsonObject("option_conditions");
            if (cond == null) continue;
            for (String k : cond.keySet()) {
                JsonObject found = question(cond.getAsJsonArray(k), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---- live QC ----

    private JsonObject startLive(Req r) {
        Ctx c = auth(r, false, false);
        JsonObject t = caseFor(c, r.str("activity_number"));
        if (str(t, "status").equals("Closed")) throw fail("This case is already closed");
        Upload sig = null;
        for (Upload u : r.uploads) if (u.field.equals("signature_file")) sig = u;
        if (sig == null) throw fail("Please sign before starting the live session");
        JsonObject running = running(t);
        if (running != null) running.addProperty("end", now().format(STORE));
        JsonArray live = t.getAsJsonArray("live");
        String tag = "case" + str(t, "activity_no") + "_" + (live.size() + 1);
        JsonObject l = new JsonObject();
        l.addProperty("publisher", tag + "_tech");
        l.addProperty("subscriber", tag + "_qc");
        l.addProperty("live_type", r.str("live_type"));
        l.addProperty("start", now().format(STORE));
        l.addProperty("end", "");
        l.addProperty("user", c.s.userId);
        l.addProperty("signature", save(sig));
        for (String k : new String[]{"address", "latitude", "longitude", "altitude"}) l.addProperty(k, r.str(k));
        live.add(l);
        JsonObject o = ok("Live QC started");
        o.addProperty("publisher_stream", str(l, "publisher"));
        o.addProperty("subscriber_stream", str(l, "subscriber"));
        return o;
    }

    /** 1 while the case has a live session running and the vendor's QC reviewer is broadcasting. */
    private JsonObject onBroadcast(Req r) {
        Ctx c = auth(r, false, false);
        JsonObject t = caseFor(c, r.str("activity_number"));
        boolean on = running(t) != null && vendor(c.vendor).getAsJsonObject("qc_reviewer").get("on_air").getAsBoolean();
        JsonObject o = ok(on ? "QC reviewer is broadcasting" : "Waiting for the QC reviewer");
        o.addProperty("is_on_broadcast", on ? 1 : 0);
        return o;
    }

    private JsonObject endLive(Req r) {
        Ctx c = auth(r, false, false);
        JsonObject t = caseFor(c, r.str("activity_number"));
        JsonObject l = running(t);
        if (l == null) throw fail("No live session in progress for this case");
        l.addProperty("end", now().format(STORE));
        JsonObject o = ok("Live QC ended");
        JsonObject tk = ticket(t, c);
        o.addProperty("conference_with", str(tk, "conference_with"));
        o.addProperty("conference_duration", str(tk, "conference_duration"));
        return o;
    }

    private static JsonObject running(JsonObject t) {
        JsonObject last = null;
        for (JsonElement l : t.getAsJsonArray("live")) last = l.getAsJsonObject();
        return last != null && str(last, "end").isEmpty() ? last : null;
    }

    // ---- report ----

    /** The PDF report of a closed case, or null when there is no such closed case. */
    synchronized byte[] report(String no) {
        JsonObject t = find(cases, "activity_no", no);
        if (t == null || !str(t, "status").equals("Closed")) return null;
        List<String> lines = new ArrayList<>();
        lines.add("Case report #" + no + " - " + str(vendor(str(t, "vendor_id")), "vendor_name"));
        lines.add("");
        lines.add("Patient: " + str(t, "last_name") + ", " + str(t, "first_name") + "    Date of birth: " + str(t, "dob"));
        lines.add("Phone: " + str(t, "phone_no") + "    Prescription: " + str(t, "prescription_id"));
        lines.add("Discharge date: " + str(t, "wo_date") + "    Closed at: " + str(t, "closed_at"));
        lines.add("Technician: " + str(user(str(t, "tech_id")), "user_name"));
        for (JsonElement l : t.getAsJsonArray("live"))
            lines.add("Live QC with " + str(vendor(str(t, "vendor_id")).getAsJsonObject("qc_reviewer"), "name") + " from " + str(l, "start")
                    + (str(l, "end").isEmpty() ? "" : " to " + str(l, "end")));
        lines.add("");
        lines.add("Notes (" + t.getAsJsonArray("notes").size() + "):");
        for (JsonElement e : t.getAsJsonArray("notes")) {
            JsonObject n = e.getAsJsonObject();
            lines.add(str(n, "start_time") + "  " + str(user(str(n, "created_by")), "user_name") + "  (" + str(n, "status") + ")");
            lines.add("    " + str(n, "notes").replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&amp;", "&").replaceAll("\\s+", " ").trim());
            if (n.has("field_issue")) lines.add("    Field issue: " + str(n, "field_issue"));
            List<String> labels = new ArrayList<>();
            for (JsonElement a : n.getAsJsonArray("attachments")) labels.add(str(a, "label").isEmpty() ? str(a, "file") : str(a, "label"));
            if (!labels.isEmpty()) lines.add("    Attachments: " + String.join(", ", labels));
        }
        return Pdf.page(lines);
    }

    // ---- shapes ----

    /** A case as MyTicketsPojo.Data reads it: every field a JSON string (Gson maps turn numbers into "1.0"), close_button an int. */
    private JsonObject ticket(JsonObject t, Ctx c) {
        boolean closed = str(t, "status").equals("Closed");
        JsonObject o = new JsonObject();
        o.addProperty("activity_no", str(t, "activity_no"));
        o.addProperty("customer_address", str(t, "customer_address"));
        o.addProperty("customer_name", str(t, "last_name") + "," + str(t, "first_name"));
        o.addProperty("due_date", str(t, "due_date"));
        o.addProperty("installation_type", str(t, "installation_type"));
        o.addProperty("phone_no", str(t, "phone_no"));
        o.addProperty("status", closed ? "Closed" : "Open");
        String[] photos = new String[PHOTO_FIELDS.length];
        Arrays.fill(photos, "");
        for (JsonElement n : t.getAsJsonArray("notes")) {
            for (JsonElement a : n.getAsJsonObject().getAsJsonArray("attachments")) {
                for (int i = 0; i < photos.length; i++)
                    if (str(a, "label").toLowerCase().matches(PHOTO_LABELS[i] + "\\b.*")) photos[i] = fileUrl(str(a, "file"));
            }
        }
        boolean allPhotos = true;
        for (int i = 0; i < photos.length; i++) {
            o.addProperty(PHOTO_FIELDS[i], photos[i]);
            allPhotos &= !photos[i].isEmpty();
        }
        boolean canClose = !closed && (allPhotos || c.user.get("photo_compulsory").getAsInt() != 1);
        o.addProperty("close_button", canClose ? 1 : 0);
        o.addProperty("close_message", closed ? "This case is closed" : canClose ? "" : "Please add all the required photos before closing this case");
        o.addProperty("wo_type", str(t, "wo_type"));
        o.addProperty("wo_datetime", str(t, "wo_date"));
        o.addProperty("prescription_id", str(t, "prescription_id"));
        o.addProperty("schedule_date", str(t, "dob"));
        o.addProperty("for_qa", closed ? "1" : "0");
        o.addProperty("pdf_link", closed ? server.baseUrl() + "reports/case_" + str(t, "activity_no") + ".pdf" : "");
        o.addProperty("video_recording", fileUrl(str(t, "video_recording")));
        JsonObject last = null;
        for (JsonElement l : t.getAsJsonArray("live")) last = l.getAsJsonObject();
        o.addProperty("conference_with", last == null ? "" : str(vendor(str(t, "vendor_id")).getAsJsonObject("qc_reviewer"), "name"));
        o.addProperty("conference_duration", last == null ? "" : hms(LocalDateTime.parse(str(last, "start"), STORE),
                str(last, "end").isEmpty() ? now() : LocalDateTime.parse(str(last, "end"), STORE)));
        return o;
    }

    /** A note as GetNotesPojo.Notes reads it: times as dd-MM-yyyy HH:mm:ss, attachments and labels of equal length. */
    private JsonObject noteOut(JsonObject n) {
        LocalDateTime start = LocalDateTime.parse(str(n, "start_time"), STORE), end = LocalDateTime.parse(str(n, "end_time"), STORE);
        JsonObject o = new JsonObject();
        o.addProperty("notes_id", str(n, "notes_id"));
        o.addProperty("notes", str(n, "notes"));
        o.addProperty("start_time", start.format(APP));
        o.addProperty("end_time", end.format(APP));
        o.addProperty("total_time", hms(start, end));
        o.addProperty("address", str(n, "address"));
        JsonArray urls = new JsonArray(), labels = new JsonArray();
        for (JsonElement a : n.getAsJsonArray("attachments")) {
            urls.add(fileUrl(str(a, "file")));
            labels.add(str(a, "label"));
        }
        o.add("attachments", urls);
        o.add("attachment_label", labels);
        o.addProperty("created_by", str(user(str(n, "created_by")), "user_name"));
        o.addProperty("date_created", end.format(STORE));
        o.addProperty("latitude", str(n, "latitude"));
        o.addProperty("longitude", str(n, "longitude"));
        o.addProperty("status_desc", str(n, "status"));
        o.addProperty("tracker", "");
        return o;
    }

    private JsonObject list(JsonArray src, String id, String name, String none) {
        JsonArray out = new JsonArray();
        for (JsonElement e : src) {
            JsonObject x = new JsonObject();
            x.addProperty(id, str(e, id));
            x.addProperty(name, str(e, name));
            out.add(x);
        }
        JsonObject o = out.size() == 0 ? result(false, none, 1) : ok(out.size() + " found");
        if (out.size() > 0) o.addProperty("error", 0);
        o.add("data", out);
        return o;
    }

    // ---- helpers ----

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

    private JsonObject user(String id) {
        return find(users, "user_id", id);
    }

    private JsonObject vendor(String id) {
        return find(vendors, "vendor_id", id);
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (str(e, key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static boolean has(JsonArray a, String value) {
        for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static String str(JsonElement o, String k) {
        JsonElement v = o == null ? null : o.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private String fileUrl(String stored) {
        return stored.isEmpty() ? "" : server.url(stored);
    }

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
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    /** Dates as the app may type them: yyyy-M-d, d-M-yyyy or M/d/yyyy; null when not a date. */
    static String normDate(String s) {
        String[] p = s.trim().split("[^0-9]+");
        if (p.length != 3) return null;
        try {
            if (p[0].length() == 4) return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
            if (p[2].length() == 4) {
                int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[1]);
                return s.contains("/") ? LocalDate.of(Integer.parseInt(p[2]), a, b).toString() : LocalDate.of(Integer.parseInt(p[2]), b, a).toString();
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    private static boolean inRange(String date, String from, String to) {
        String f = from.isEmpty() ? null : normDate(from), t = to.isEmpty() ? null : normDate(to);
        return (f == null || date.compareTo(f) >= 0) && (t == null || date.compareTo(t) <= 0);
    }

    private static LocalDateTime parseTime(String s, LocalDateTime fallback) {
        for (DateTimeFormatter f : new DateTimeFormatter[]{STORE, APP}) {
            try {
                return LocalDateTime.parse(s, f);
            } catch (RuntimeException ignored) {
            }
        }
        if (s.matches("\\d{10,}")) return LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(s)), ZoneId.systemDefault()).withNano(0);
        return fallback;
    }

    private static String hms(LocalDateTime a, LocalDateTime b) {
        long s = Math.max(0, Duration.between(a, b).getSeconds());
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static JsonObject ok(String message) {
        return result(true, message, -1);
    }

    /** result as the string "true"/"false"; error as a number (callers test "error":1 and 1.0) unless -1. */
    private static JsonObject result(boolean ok, String message, int error) {
        JsonObject o = new JsonObject();
        o.addProperty("result", ok ? "true" : "false");
        if (error >= 0) o.addProperty("error", error);
        o.addProperty("message", message);
        return o;
    }

    private static Refused fail(String message) {
        return new Refused(result(false, message, 1));
    }
}
