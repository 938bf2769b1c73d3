/*
 * Tests LoginActivity: login builds a fresh screen, types the user id and password and presses
 * Login, and the tests read what was stored and which activity was started. The cases cover the
 * version label, forwarding a stored session, single- and multi-vendor logins, and the sign-up and
 * forgot-password links. They also cover local and server refusals, plus HTTP and connection
 * failures reached by pointing the ticket.server.url property elsewhere.
 */
package octopus.eticketingsystem.com.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.main.user_profile.LoginActivity;
import octopus.eticketingsystem.com.utils.StoreUserData;

import static octopus.eticketingsystem.com.main.Shell.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5 jobs 1-3 and 6: start, login with one or several vendors, sign-up link; and the login's refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final StoreUserData stored = new StoreUserData(RuntimeEnvironment.getApplication());

    private LoginActivity login(String user, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.edtMobile, user);
        type(a, R.id.edPassword, password);
        click(a, R.id.btnLogin);
        return a;
    }

    @Test
    public void startShowsLoginAndForwardsAStoredSession() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
        // Without a stored session nothing is started. After server.login, a new screen forwards
        // straight to ActivityBase with FLAG_ACTIVITY_CLEAR_TASK among its flags.
        assertNull(nextStarted());

        server.login("nurse1");
        Robolectric.buildActivity(LoginActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(ActivityBase.class.getName(), className(next));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void loginWithOneVendorOpensTheMainScreen() {
        login("nurse1", "nurse123");
        assertEquals(ActivityBase.class.getName(), className(awaitStarted(server)));
        assertEquals("nurse1", stored.getString("USER_ID"));
        assertEquals("11", stored.getString("vendor_id"));
        assertEquals("Nina Patel", stored.getString("PERSON_NAME"));
        // A one-vendor account stores its id, vendor and name and leaves password_changed false,
        // unlike the first-time account in ChangePasswordTest.
        assertFalse(stored.getBoolean("password_changed"));
    }

    @Test
    public void loginWithSeveralVendorsPicksOneThenSetsIt() {
        login("multi1", "multi123");
        awaitDialog(server);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Harbor Pharmacy", picker.getListView().getAdapter().getItem(1));
        // Nothing is stored as logged in while the picker is open. Clicking row 1 already writes
        // that vendor's client key, and the positive button then completes the login with that key
        // and that vendor's settings.
        assertEquals("", stored.getString("USER_ID"));
        shadowOf(picker).clickOnItem(1);
        String chosenKey = stored.getString("client_key");
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(ActivityBase.class.getName(), className(awaitStarted(server)));
        assertEquals("multi1", stored.getString("USER_ID"));
        assertEquals("12", stored.getString("vendor_id"));
        assertEquals(chosenKey, stored.getString("client_key"));
        assertEquals(1, stored.getInt("photo_compulsory"));
        assertEquals("false", stored.getString("DSAT_DDS"));
    }

    @Test
    public void signUpLinkOpensTheBrowser() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clears the started-activity queue first, so the intent read next is the one the link
        // produced.
        nextStarted();
        click(a, R.id.txt_signup);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(a.getString(R.string.signup_link), view.getDataString());
    }

    @Test
    public void forgotPasswordLinkOpensItsScreen() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.linForgotPass);
        assertEquals(ForgotPassword.class.getName(), className(nextStarted()));
    }

    @Test
    public void emptyFieldsWrongPasswordAndOtherVendorsAreRefused() {
        login("", "x");
        // An empty id and a blank password are refused without waiting on the server, while the
        // wrong password and the foreign vendor come back as server dialogs.
        assertEquals("Please enter User Id", dialogText());
        login("nurse1", " ");
        assertEquals("Please enter Password", dialogText());
        login("nurse1", "wrong");
        assertEquals("Please enter valid user id and password", awaitDialog(server));
        closeDialog();
        login("other1", "other123");
        assertEquals("Please login with vendor 2", awaitDialog(server));
        // The foreign-vendor refusal leaves no user id stored and starts nothing.
        assertEquals("", stored.getString("USER_ID"));
        assertNull(nextStarted());
    }

    @Test
    public void httpErrorsAndNetworkFailuresAreShown() throws Exception {
        // Pointing the base URL at an unknown path makes the request fail with the error shown as
        // msg_error_404.
        System.setProperty("ticket.server.url", server.baseUrl() + "missing/");
        LoginActivity a = login("nurse1", "nurse123");
        assertEquals(a.getString(R.string.msg_error_404), awaitDialog(server));
        closeDialog();

        // Port 0 asks for a free port, and closing the socket before the login leaves nothing
        // listening there, so the connection is refused and the network-failure message appears.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        System.setProperty("ticket.server.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        closed.close();
        login("nurse1", "nurse123");
        assertEquals("Please check your internet connection and try later", awaitDialog(server));
    }
}
