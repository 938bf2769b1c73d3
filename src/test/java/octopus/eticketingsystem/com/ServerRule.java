package octopus.eticketingsystem.com;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import octopus.eticketingsystem.com.utils.StoreUserData;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import ticketserver.TicketServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh ticket server (stubs/server) on 127.0.0.1 for each test and points the app at it
 * through ticket.server.url. login() signs a seeded user in and stores the session the way
 * LoginActivity does; awaitMain() idles the main looper until a condition holds.
 */
public class ServerRule extends ExternalResource {
    private TicketServer server;

    @Override
    protected void before() {
        server = TicketServer.start(0);
        System.setProperty("ticket.server.url", server.baseUrl());
        // FileProvider keeps the folders of the first test in a static cache; each test has new ones.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("ticket.server.url");
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    /** Logs the seeded user in (user_login, then set_vendor with the vendor the login answers) and stores the session. */
    public void login(String userId) {
        try {
            String password = null;
            for (JsonElement u : new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("users")) {
                if (u.getAsJsonObject().get("user_id").getAsString().equals(userId)) password = u.getAsJsonObject().get("password").getAsString();
            }
            if (password == null) throw new IllegalArgumentException("no seeded user " + userId);
            JsonObject root = post("user_login", "user_id", userId, "user_password", password, "app_type", "android", "app_version", "1.0");
            if (!root.get("result").getAsString().equals("true")) throw new IllegalStateException("login refused: " + root);
            JsonObject d = root.getAsJsonObject("data");
            StoreUserData s = new StoreUserData(RuntimeEnvironment.getApplication());
            s.setString("button_hide", root.get("button_hide").getAsInt() + "");
            s.setString("current_password", password);
            s.setBoolean("runService", false);
            for (String k : new String[]{"client_key", "user_key", "user_account", "org_vendor_id"}) s.setString(k, d.get(k).getAsString());
            for (String k : new String[]{"USER_ID", "USER_MOBILE_NUMBER", "USER_FIRST_NAME", "USER_LAST_NAME", "USER_EMAIL", "USER_COMPANY", "user_id"})
                s.setString(k, userId);
            s.setString("PERSON_NAME", d.get("user_name").getAsString());
            s.setString("DSAT_DDS", d.get("button_show").getAsInt() == 1 ? "true" : "false");
            s.setInt("photo_compulsory", d.get("photo_compulsory").getAsInt());
            s.setBoolean("IS_LOGIN_PERFORMED", true);
            if (!post("set_vendor", "user_key", s.getString("user_key"), "client_key", s.getString("client_key")).get("result").getAsString().equals("true"))
                throw new IllegalStateException("set_vendor refused");
            s.setBoolean("password_changed", d.get("first_time_login").getAsInt() == 1);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest form submission the server stored. */
    public JsonObject lastSubmission() {
        JsonArray all = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "api"), "submissions");
        return all.get(all.size() - 1).getAsJsonObject();
    }

    /** Idles the main looper (where Retrofit callbacks land) until cond holds or ms pass; returns cond's last value. */
    public boolean awaitMain(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return cond.getAsBoolean();
            }
        }
    }

    private JsonObject post(String endpoint, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request request = new Request.Builder().url(server.baseUrl() + "index.php/api_green_v9/" + endpoint).post(form.build()).build();
        return new JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }
}
