/*
 * Tests ForgotPassword: submit opens a fresh screen, types a user id and presses Submit. A known
 * id gets the server's confirmation dialog, and the screen finishes once that dialog is closed. A
 * blank id is refused locally, and an unknown one gets the server's message while the screen stays
 * open.
 */
package octopus.eticketingsystem.com.main;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;

import static octopus.eticketingsystem.com.main.Shell.*;
import static org.junit.Assert.*;

/** Issue 5 job 5: ForgotPassword asks for the user id and shows the server's answer to resetpassword. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    @Rule
    public ServerRule server = new ServerRule();

    private ForgotPassword submit(String userId) {
        ForgotPassword a = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        type(a, R.id.edtUserId, userId);
        click(a, R.id.btnSubmit);
        return a;
    }

    @Test
    public void resetSendsATemporaryPasswordAndClosesTheScreen() {
        ForgotPassword a = submit("nurse1");
        assertEquals("A temporary password has been sent to nina.patel@example.com", awaitDialog(server));
        closeDialog();
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyOrUnknownUserIdIsRefused() {
        // A single space gets the same message as an empty id.
        submit(" ");
        assertEquals("Please enter User Id", dialogText());
        ForgotPassword a = submit("nobody");
        assertEquals("No user found with this user id", awaitDialog(server));
        closeDialog();
        assertFalse(a.isFinishing());
    }
}
