/*
 * Tests ChangePassword both when reached from a first login and when opened directly. The first
 * test logs in a new user and takes the started intent with its first_time flag. It checks that
 * back is ignored, then saves a new password and expects ActivityBase to start, the stored
 * password to be updated and password_changed to be reset. The second test feeds save a table of
 * bad inputs, each paired with the name of the string resource it must show. It then uses a stale
 * client key to get the server's refusal.
 */
package octopus.eticketingsystem.com.main;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.main.user_profile.LoginActivity;
import octopus.eticketingsystem.com.utils.StoreUserData;

import static octopus.eticketingsystem.com.main.Shell.*;
import static org.junit.Assert.*;

/** Issue 5 job 4: the first-time password change after login; and ChangePassword's checks. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final StoreUserData stored = new StoreUserData(RuntimeEnvironment.getApplication());

    /**
     * Fills the three fields in order and presses Save, so every case below sets all three values
     * and each check sees a complete form.
     */
    private void save(ChangePassword a, String old, String fresh, String confirm) {
        type(a, R.id.editpwd, old);
        type(a, R.id.editNewPwd, fresh);
        type(a, R.id.editConfirmPwd, confirm);
        click(a, R.id.save);
    }

    @Test
    public void firstLoginChangesThePasswordThenOpensTheMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtMobile, "newbie1");
        type(login, R.id.edPassword, "welcome1");
        click(login, R.id.btnLogin);
        Intent change = awaitStarted(server);
        assertEquals(ChangePassword.class.getName(), className(change));
        assertTrue(change.getBooleanExtra("first_time", false));
        assertTrue(stored.getBoolean("password_changed"));

        ChangePassword a = Robolectric.buildActivity(ChangePassword.class, change).setup().get();
        // Both the back arrow and the system back are tried on the first-time screen, and it must
        // still be open after them.
        click(a, R.id.backarrow);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        save(a, "welcome1", "fresh123", "fresh123");
        assertEquals(ActivityBase.class.getName(), className(awaitStarted(server)));
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals("fresh123", stored.getString("current_password"));
        assertFalse(stored.getBoolean("password_changed"));
    }

    @Test
    public void checksTheFieldsAndShowsTheServersRefusal() {
        server.login("nurse1");
        ChangePassword a = Robolectric.buildActivity(ChangePassword.class).setup().get();
        String[][] cases = {{"", "n", "n", "error_msg_empty_pwd"}, {"bad", "n", "n", "error_msg_invalid_current_password"},
                {"nurse123", "", "n", "error_msg_empty_new_pwd"}, {"nurse123", "n", "", "error_msg_empty_confirm_pwd"},
                {"nurse123", "n", "m", "error_msg_pwd_mismatch"}};
        for (String[] c : cases) {
            save(a, c[0], c[1], c[2]);
            // Message names are resolved to resource ids at run time, so renaming a string
            // resource breaks this lookup rather than compilation.
            int id = a.getResources().getIdentifier(c[3], "string", a.getPackageName());
            assertEquals(a.getString(id), dialogText());
            closeDialog();
        }
        stored.setString("client_key", "stale");
        save(a, "nurse123", "n", "n");
        assertEquals("Invalid client key", awaitDialog(server));
        // A refusal from the server leaves the stored password at its old value.
        assertEquals("nurse123", stored.getString("current_password"));
    }
}
