/*
 * Robolectric tests cover the Waiter service, which watches for idle time. After Waiter.IDLE_TIME
 * with no interaction, the first test shows it clearing USER_ID, opening LoginActivity on a
 * cleared task and stopping itself. idle() moves the main looper's clock forward, so no test
 * actually waits that long. The first test logs in through the real login screen and finally
 * checks that the server refuses the old keys. The second keeps the session alive through
 * interaction. The third runs the watcher without a login and expects it only to stop.
 */
package octopus.eticketingsystem.com.services;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import octopus.eticketingsystem.com.MainApplication;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.main.ActivityBase;
import octopus.eticketingsystem.com.main.user_profile.LoginActivity;
import octopus.eticketingsystem.com.utils.StoreUserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    /**
     * Each test assigns it, because tearDown destroys it without a null check.
     */
    private ServiceController<Waiter> waiter;

    @After
    public void tearDown() {
        waiter.destroy();
    }

    private void idle(long ms) {
        // idleFor advances the looper clock and runs every delayed message that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String serverAnswerFor(String userKey, String clientKey) throws Exception {
        return new JSONObject(new RetrofitHelper().gsonAPI.get_ticket_notes_by_paging(userKey, clientKey, "1001", "1", "")
                .execute().body().string()).getString("message");
    }

    @Test
    public void watcherStartedAtLoginEndsAnIdleSessionAndShowsLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edtMobile)).setText("nurse1");
        ((TextView) login.findViewById(R.id.edPassword)).setText("nurse123");
        login.findViewById(R.id.btnLogin).performClick();
        // The wait polls until the login has opened ActivityBase, which means the keys are stored.
        assertTrue(server.awaitMain(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(ActivityBase.class.getName());
        }, 10000));
        // Login also starts Waiter, and the service is built from this captured intent because
        // Robolectric does not run started services.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Waiter.class.getName(), started.getComponent().getClassName());
        StoreUserData stored = new StoreUserData(app);
        // The keys are read before the timeout clears the session, so they can be tried against
        // the server afterwards.
        String userKey = stored.getString("user_key"), clientKey = stored.getString("client_key");
        waiter = Robolectric.buildService(Waiter.class, started).create().startCommand(0, 1);
        ((MainApplication) app).onResume(Robolectric.buildActivity(Activity.class).setup().get());

        // This goes one second past the idle limit.
        idle(Waiter.IDLE_TIME + 1000);

        assertEquals("", stored.getString("USER_ID"));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), shown.getComponent().getClassName());
        // The flag makes the login screen replace the task, so the previous screens are dropped.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(shadowOf(waiter.get()).isStoppedBySelf());
        long end = System.currentTimeMillis() + 10000;
        String answer;
        // The server learns of the logout asynchronously, so its answer is polled every 20 ms for
        // up to 10 seconds.
        while (!(answer = serverAnswerFor(userKey, clientKey)).contains("session has ended") && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals("Your session has ended. Please log in again.", answer);
    }

    @Test
    public void userActivityKeepsTheSessionAlive() {
        server.login("nurse1");
        waiter = Robolectric.buildService(Waiter.class).create().startCommand(0, 1);
        ActivityController<ActivityBase> screen = Robolectric.buildActivity(ActivityBase.class).setup();
        for (int i = 0; i < 3; i++) {
            // Each stretch stays 60000 ms short of the limit, so it is only the interaction in
            // between that keeps the session from expiring.
            idle(Waiter.IDLE_TIME - 60000);
            // A drawer choice posts the interaction event, like every click in the app.
            screen.get().onNavigationDrawerItemSelected("Home");
            idle(Waiter.IDLE_TIME - 60000);
            // The screen going away and coming back (MainApplication.onPause/onResume).
            screen.pause().resume();
        }
        assertEquals("nurse1", new StoreUserData(app).getString("USER_ID"));
        assertTrue(Waiter.isInstanceCreated());
        assertFalse(shadowOf(waiter.get()).isStoppedBySelf());
    }

    @Test
    public void idleTimeWithoutSessionOnlyStopsTheWatcher() {
        waiter = Robolectric.buildService(Waiter.class).create().startCommand(0, 1);
        // With no login, nothing is started when the time runs out, yet the watcher still stops
        // itself.
        idle(Waiter.IDLE_TIME + 1000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(waiter.get()).isStoppedBySelf());
    }
}
