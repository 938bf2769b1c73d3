/*
 * Drives SignatureActivity under Robolectric: open builds it from an intent carrying the given
 * extras, touch events are sent to the signature pad, and the Save, Clear and back controls are
 * clicked. One test checks that Save is refused until something is drawn and not cleared. It then
 * checks that a drawn stroke finishes the screen with RESULT_OK, returns the option extra
 * unchanged, and names a .png file whose first four bytes match the PNG header. The other test
 * checks that back finishes with RESULT_CANCELED.
 */
package octopus.eticketingsystem.com.forms;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.main.SignatureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: draw a signature and get it back as an image file, as AddNote asks before live QC. */
@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

    /**
     * setup() runs create, start and resume, so the layout and its views exist before any
     * findViewById call on the returned activity.
     */
    static SignatureActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignatureActivity.class).putExtras(extras);
        return Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
    }

    /** One stroke across the pad, then Save. */
    static void signAndSave(Activity activity) {
        View pad = activity.findViewById(R.id.signaturePad);
        // All three events share one downTime t and move eventTime on by 10 ms, so the pad sees
        // one gesture going from down through move to up at three separate points.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 20, 0));
        activity.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void savesTheDrawnSignatureAndEchoesTheOption() throws Exception {
        SignatureActivity activity = open(new Intent().putExtra("activity_number", "1001").putExtra("option", "2").putExtra("name", "Nina Patel"));
        assertEquals("Signed by: Nina Patel", ((TextView) activity.findViewById(R.id.txtName)).getText().toString());

        // Nothing drawn (or drawn and cleared): Save refuses.
        signAndClear(activity);
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Please sign before saving.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        signAndSave(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("2", result.getStringExtra("option"));
        File sign = new File(result.getStringExtra("sign"));
        assertTrue(sign.getName().endsWith(".png"));
        // Only four bytes are read, and read returning 4 proves the file holds at least that many
        // before the header is compared; ISO-8859-1 maps each byte to one char unchanged, so the
        // 0x89 byte survives the comparison.
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(sign)) {
            assertEquals(4, in.read(head));
        }
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
    }

    private static void signAndClear(Activity activity) {
        View pad = activity.findViewById(R.id.signaturePad);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 60, 40, 0));
        activity.findViewById(R.id.btnClear).performClick();
    }

    @Test
    public void backLeavesWithoutAResult() {
        SignatureActivity activity = open(new Intent().putExtra("name", "Nina Patel"));
        activity.findViewById(R.id.backarrow).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
