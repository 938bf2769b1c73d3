package octopus.eticketingsystem.com.live_qc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The live QC stream settings, loaded from the raw resource live_qc ("key=value" lines) and read
 * through typed getters. The stream names are set at runtime from the server's answer.
 */
public class TestContent {

    private static final Properties properties = new Properties();

    public static void LoadTests(InputStream stream) {
        try {
            properties.clear();
            properties.load(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String GetPropertyString(String key) {
        return properties.getProperty(key);
    }

    public static int GetPropertyInt(String key) {
        return Integer.parseInt(properties.getProperty(key).trim());
    }

    public static float GetPropertyFloat(String key) {
        return Float.parseFloat(properties.getProperty(key).trim());
    }

    public static boolean GetPropertyBool(String key) {
        return Boolean.parseBoolean(properties.getProperty(key).trim());
    }

    public static void SetPropertyString(String key, String value) {
        properties.setProperty(key, value);
    }
}
