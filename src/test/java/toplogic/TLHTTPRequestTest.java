/*
 * Checks that a TLHTTPRequest aimed at a port with nothing listening reports failure through its
 * callback. The test records every callback as a string, pumps the Robolectric main looper until
 * one arrives, and then compares the whole list.
 */
package toplogic;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A request that cannot connect ends in exactly one processFailed, run on the main thread: the
 * reload views and loaders of every screen rest on it.
 */
@RunWith(RobolectricTestRunner.class)
public class TLHTTPRequestTest {

    @Test
    public void closedPortReachesProcessFailedOnMainThread() throws Exception {
        // Binding port 0 lets the system pick a free port, and closing it at once leaves a port
        // that refuses connections.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();

        final List<String> calls = new ArrayList<String>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("reg_id", "x");
        new TLHTTPRequest("http://127.0.0.1:" + port + "/api/user.php?action=get_profile", params, new TLHTTPCallback() {
            @Override
            public void processFinish(String response) {
                calls.add("finish");
            }

            @Override
            public void processFailed(int responseCode, String message) {
                // The text records whether the callback ran on the main looper; the assertion
                // expects it to end in true.
                calls.add("failed, main thread " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        }).execute();

        // Polls up to 200 times, 25 ms apart (about 5 s in all), draining the main looper each
        // time so that a posted result runs, and stops at the first callback.
        for (int i = 0; i < 200 && calls.isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // An extra wait and drain give a second, unwanted callback the chance to show up, so the
        // assertion also rules out duplicates.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("failed, main thread true"), calls);
    }
}
