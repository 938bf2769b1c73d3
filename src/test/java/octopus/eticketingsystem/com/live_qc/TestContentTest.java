package octopus.eticketingsystem.com.live_qc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import octopus.eticketingsystem.com.R;

/**
 * The live QC settings file as LiveQcActivity loads it: every key the screen reads parses to its
 * type, the media server is this machine, and there is no licence key.
 */
@RunWith(RobolectricTestRunner.class)
public class TestContentTest {

    @Test
    public void settingsFileParsesToTheTypesTheScreenReads() {
        TestContent.LoadTests(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.live_qc));

        assertEquals("127.0.0.1", TestContent.GetPropertyString("host"));
        assertEquals("", TestContent.GetPropertyString("license_key"));
        assertEquals("live", TestContent.GetPropertyString("context"));
        for (String key : new String[]{"port", "sample_rate", "camera_width", "camera_height", "bitrate", "fps"}) {
            assertTrue(key, TestContent.GetPropertyInt(key) > 0);
        }
        assertEquals(0.5f, TestContent.GetPropertyFloat("publish_buffer_time"), 0f);
        assertEquals(0.5f, TestContent.GetPropertyFloat("subscribe_buffer_time"), 0f);
        assertTrue(TestContent.GetPropertyBool("video_on"));
        assertTrue(TestContent.GetPropertyBool("audio_on"));
        assertFalse(TestContent.GetPropertyBool("debug_view"));
    }
}
