package octopus.eticketingsystem.com.services;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import octopus.eticketingsystem.com.MainApplication;
import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.utils.StoreUserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5 job 12: the session watcher ends an idle session and shows the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WaiterTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<Waiter> waiter;

    @After
    public void tearDown() {
        waiter.destroy();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String serverAnswerFor(String userKey, String clientKey) throws Exception {
        return new JSONObject(new RetrofitHelper().gsonAPI.get_ticket_notes_by_paging(userKey, clientKey, "1001", "1", "")
                .execute().body().string()).getString("message");
    }

    @Test
    public void idleTimeEndsTheSessionAndShowsLogin() throws Exception {
        server.login("nurse1");
        StoreUserData stored = new StoreUserData(app);
        String userKey = stored.getString("user_key"), clientKey = stored.getString("client_key");
        waiter = Robolectric.buildService(Waiter.class).create().startCommand(0, 1);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ((MainApplication) app).onResume(screen);

        idle(Waiter.IDLE_TIME + 1000);

        assertEquals("", stored.getString("USER_ID"));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("octopus.eticketingsystem.com.main.user_profile.LoginActivity", login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(shadowOf(waiter.get()).isStoppedBySelf());
        long end = System.currentTimeMillis() + 10000;
        String answer;
        while (!(answer = serverAnswerFor(userKey, clientKey)).contains("session has ended") && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals("Your session has ended. Please log in again.", answer);
    }

    @Test
    public void userActivityKeepsTheSessionAlive() {
        server.login("nurse1");
        waiter = Robolectric.buildService(Waiter.class).create().startCommand(0, 1);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            idle(Waiter.IDLE_TIME - 60000);
            // A click, as every screen posts it, and a screen coming back to the front.
            EventBus.getDefault().post(new Object());
            idle(Waiter.IDLE_TIME - 60000);
            ((MainApplication) app).onPause(screen);
            ((MainApplication) app).onResume(screen);
        }
        assertEquals("nurse1", new StoreUserData(app).getString("USER_ID"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(Waiter.isInstanceCreated());
    }

    @Test
    public void idleTimeWithoutSessionOnlyStopsTheWatcher() {
        waiter = Robolectric.buildService(Waiter.class).create().startCommand(0, 1);
        idle(Waiter.IDLE_TIME + 1000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(waiter.get()).isStoppedBySelf());
    }
}
