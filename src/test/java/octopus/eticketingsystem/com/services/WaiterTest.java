package octopus.eticketingsystem.com.services;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import octopus.eticketingsystem.com.utils.StoreUserData;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WaiterTest {
    @Test
    public void idleTimeEndsSession() {
        Application app = RuntimeEnvironment.getApplication();
        new StoreUserData(app).setString("USER_ID", "u1");
        Robolectric.buildService(Waiter.class).create().startCommand(0, 1);
        assertTrue(Waiter.isInstanceCreated());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Waiter.IDLE_TIME / 2));
        EventBus.getDefault().post(new Object());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Waiter.IDLE_TIME - 1000));
        assertEquals("u1", new StoreUserData(app).getString("USER_ID"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("", new StoreUserData(app).getString("USER_ID"));
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("NEXT " + next);
        assertEquals("octopus.eticketingsystem.com.main.user_profile.LoginActivity", next.getComponent().getClassName());
    }
}
