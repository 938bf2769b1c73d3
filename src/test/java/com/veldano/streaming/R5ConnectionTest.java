/*
 * Checks that onRPCCallback turns the sent "key = value;..." text into a HashMap and hands it to
 * the client's public method named in the call.
 */
package com.veldano.streaming;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/** Remote calls from the server reach the client's method of the same name with the sent values. */
@RunWith(RobolectricTestRunner.class)
public class R5ConnectionTest {

    public static class Client {
        public HashMap received;

        public void onStatus(HashMap values) {
            received = values;
        }
    }

    @Test
    public void aCallbackReachesTheClientEvenWithAnEmptyOrBarePart() {
        R5Connection connection = new R5Connection(null);
        Client client = new Client();
        connection.client = client;
        // "code = 200;ready" must give {code=200}: spaces around key and value are dropped, and
        // the part without "=" adds no entry.
        connection.onRPCCallback("onStatus", "code = 200;ready");
        assertEquals("{code=200}", client.received.toString());
        // An empty string still reaches the method, with an empty map.
        connection.onRPCCallback("onStatus", "");
        assertEquals(0, client.received.size());
    }
}
