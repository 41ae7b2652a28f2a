/*
 * Checks what CommonApiHelper passes to onError when a call's reply is not a good one. A JDK
 * HttpServer on a free local port serves /log, answering 200 with whatever reply holds. call()
 * stores init data with a fixed protocol key and the given report URL in GlobalData, runs one
 * report call and returns "success" or "code message" from the callback. Each test sets reply, or
 * points the URL at a closed port, before calling.
 */
package com.rensavex.core.api2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rensavex.common.util.CryptoUtil;
import com.rensavex.core.api.ApiConfig;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.bean.InitData;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.error.ErrorMessages;
import com.rensavex.example.SdkTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** The error paths of an API call: what the callback gets when the reply is not a good one. */
@RunWith(RobolectricTestRunner.class)
public class BaseApiHelperTest {

    /**
     * Set as the init data's protocol key and used to encrypt the well-formed reply, so that reply
     * decrypts on the client.
     */
    private static final String KEY = "0123456789abcdef";

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while the test thread writes it.
     */
    private volatile String reply;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        // Port 0 lets the system pick a free port, which serverUrl() reads back; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            // Every test that uses serverUrl() sets reply before calling, so the handler always
            // has a body to send.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void aReplyThatDoesNotDecryptGives1000() {
        // Plain text does not decrypt with KEY, so the helper gives its own code 1000 with the
        // message ErrorMessages holds for it.
        reply = "not cipher text";
        assertEquals("1000 " + ErrorMessages.getMessage(context, 1000), call(serverUrl()));
    }

    @Test
    public void aStatusOtherThan200GivesTheServersErrorAndMessage() throws Exception {
        // This reply decrypts, but status 400 makes the helper pass on the server's error code and
        // errorMsg unchanged.
        reply = CryptoUtil.encryptAes("{\"status\":400,\"error\":1010,\"errorMsg\":\"sign wrong\"}", KEY);
        assertEquals("1010 sign wrong", call(serverUrl()));
    }

    @Test
    public void aServerThatCannotBeReachedGives2001() throws Exception {
        int closedPort;
        // Binding and then closing a socket yields a port that nothing listens on, so the
        // connection fails and 2001 results.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("2001 " + ErrorMessages.getMessage(context, 2001), call("http://127.0.0.1:" + closedPort + "/log"));
    }

    private String serverUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
    }

    /** A report call (group five: the init data's report URL), as ApiClient.reportStartup makes it. */
    private String call(String reportUrl) {
        InitData initData = new InitData();
        initData.setProtocolKey(KEY);
        initData.setReportUrl(reportUrl);
        // The helper is given no key or URL directly; it takes both from the init data stored
        // here.
        DataManager.getInstance().getGlobalData(context).setInitData(initData);
        String[] result = new String[1];
        new CommonApiHelper(context, ApiConfig.CODE_400002, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                result[0] = "success";
            }

            @Override
            public void onError(int code, String msg) {
                result[0] = code + " " + msg;
            }
        }).execute(Collections.singletonMap("protocol", "400002"));
        // No looper is idled, so this holds a result only if the callback has run by the time
        // execute returns.
        return result[0];
    }
}
