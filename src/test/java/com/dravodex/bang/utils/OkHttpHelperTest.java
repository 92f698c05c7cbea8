/*
 * Starts a local HTTP server that echoes each request's URL-decoded path back as the response
 * body, so each test puts the exact envelope it wants in the URL. The test then sends that URL
 * through OkHttpHelper.getCity with an HUDCallBack. Because the callback is reached through
 * Robolectric's main looper, await idles that looper until a result slot is filled. The assertions
 * fix how each envelope shape is expected to reach the callback.
 */
package com.dravodex.bang.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dravodex.bang.core.HUDCallBack;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.Response;

/** How doRequest hands the server's envelope to the screens. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpHelperTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when base is built, so
        // runs never clash over a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Drops the leading slash; the special path "broken" gets a 500 with an empty body,
            // and any other path is decoded and sent back as the body.
            String path = ex.getRequestURI().getPath().substring(1);
            int status = path.equals("broken") ? 500 : 200;
            byte[] body = path.equals("broken") ? new byte[0]
                    : java.net.URLDecoder.decode(path, "UTF-8").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked
            // body of unknown length.
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Object[] call(String envelope) throws Exception {
        // Slot 0 receives the JSON and slot 1 the flag or the error code; both callbacks fill slot
        // 1, so waiting on it covers success and failure alike.
        final Object[] got = new Object[2];
        Application app = RuntimeEnvironment.getApplication();
        String url = base + java.net.URLEncoder.encode(envelope, "UTF-8");
        // The tests expect the 7 given here to come back as the flag of onSuccess.
        OkHttpHelper.getInstance().getCity(app, url, null, new HUDCallBack<JSONObject>(app, 7, "") {
            @Override
            public void onSuccess(Response response, JSONObject json, int flag) {
                got[0] = json;
                got[1] = flag;
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                got[1] = code;
            }
        });
        await(got, 1);
        return got;
    }

    /** Lets the main looper run until the callback has filled got[slot], for at most 2 seconds. */
    private static void await(Object[] got, int slot) throws InterruptedException {
        // If nothing arrives within about 200 × 10 ms, the loop ends without an error, and the
        // test then fails on its assertions with null slots.
        for (int i = 0; i < 200 && got[slot] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void codeZeroReachesTheScreenWhole() throws Exception {
        Object[] got = call("{\"code\":\"0\",\"value\":\"\",\"msg\":\"no such user\"}");
        assertEquals(7, got[1]);
        assertEquals("0", ((JSONObject) got[0]).getString("code"));
        assertEquals("no such user", ((JSONObject) got[0]).getString("msg"));
    }

    @Test
    public void otherCodesAreUnwrapped() throws Exception {
        // A value holding a JSON object is expected to become the result itself, with the
        // envelope's code field gone.
        JSONObject object = (JSONObject) call("{\"code\":\"1\",\"value\":\"{\\\"Id\\\":\\\"5\\\"}\",\"msg\":\"\"}")[0];
        assertEquals("5", object.getString("Id"));
        assertFalse(object.has("code"));

        // A JSON array and plain text such as "42" are expected to be wrapped under the key
        // "data".
        JSONObject array = (JSONObject) call("{\"code\":\"1\",\"value\":\"[{\\\"Id\\\":1},{\\\"Id\\\":2}]\"}")[0];
        assertEquals(2, array.getJSONArray("data").length());

        JSONObject text = (JSONObject) call("{\"code\":\"1\",\"value\":\"42\"}")[0];
        assertEquals("42", text.getString("data"));

        // A non-empty msg is expected to keep value and msg as their own keys instead of "data";
        // an empty msg is treated as if it were absent.
        JSONObject withMsg = (JSONObject) call("{\"code\":\"1\",\"value\":\"42\",\"msg\":\"pwd\"}")[0];
        assertEquals("42", withMsg.getString("value"));
        assertEquals("pwd", withMsg.getString("msg"));

        JSONObject emptyMsg = (JSONObject) call("{\"code\":\"1\",\"value\":\"42\",\"msg\":\"\"}")[0];
        assertEquals("42", emptyMsg.getString("data"));
    }

    @Test
    public void aBodyWithoutTheEnvelopeReachesATextCallbackAsText() throws Exception {
        final Object[] got = new Object[1];
        Application app = RuntimeEnvironment.getApplication();
        // This body has no code or value fields, and a String callback is expected to get it as
        // raw text that still parses as JSON.
        String url = base + java.net.URLEncoder.encode("{\"status\":\"OK\"}", "UTF-8");
        OkHttpHelper.getInstance().getCity(app, url, null, new HUDCallBack<String>(app, 7, "") {
            @Override
            public void onSuccess(Response response, String text, int flag) {
                got[0] = text;
            }
        });
        await(got, 0);
        assertEquals("OK", new JSONObject((String) got[0]).getString("status"));
    }

    @Test
    public void httpErrorReachesOnErrorWith900() throws Exception {
        // The "broken" path gives a 500, which is expected to reach onError with 900 instead of
        // the HTTP status, leaving slot 0 null.
        Object[] got = call("broken");
        assertEquals(900, got[1]);
        assertNull(got[0]);
    }
}
