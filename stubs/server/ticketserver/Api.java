// Part of the ticket back-end stand-in: every endpoint of connection/RetrofitAPI that the app calls,
// answering in the shapes its callers read.
package ticketserver;

import com.google.gson.*;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.*;

import ticketserver.TicketServer.Req;
import ticketserver.TicketServer.Upload;

/** Each endpoint is the method named like its RetrofitAPI path that takes one Req; a refusal is thrown as Refused. */
final class Api extends Store {
    Api(TicketServer server, Path seed) throws IOException {
        super(server, seed);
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
        if (out.size() == 0) return obj("result", "false", "message", "No record found", "error", 1);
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

    /** Ends the case's running live session; the case's conference fields then show its length. */
    private JsonObject EndLiveQC(Req r) {
        JsonObject t = caseFor(auth(r, false, false), r.str("activity_number")), l = running(t);
        if (l == null) throw fail("No live session is running for this case");
        l.addProperty("end", now().format(STORE));
        return obj("result", "true", "message", "Live QC ended", "conference_duration", ticket(t).get("conference_duration"));
    }
}
