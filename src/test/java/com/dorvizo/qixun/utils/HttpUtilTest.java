/*
 * Runs HttpUtil's form upload against a JDK HttpServer on the loopback address whose handler
 * replies with a chosen status, and turns whichever callback fires into a string for the
 * assertions. Each upload gets its own server, stopped in finally even when the wait fails.
 */
package com.dorvizo.qixun.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    /** Uploads a recording, as MainActivity does, to a server on this machine that answers with the status; returns what reached the callback. */
    private static String upload(int status, Map<String, Object> params) throws Exception {
        // Port 0 lets the system pick a free port, read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
            CompletableFuture<String> reached = new CompletableFuture<>();
            HttpUtil.postFormAsync(url, params, File.createTempFile("record", ".wav"), null, new HttpUtil.HttpCallback() {
                public void onSuccess(String result) {
                    // The URL is swapped for the word URL so the expected text does not depend on
                    // the chosen port.
                    reached.complete("success " + result.replace(url, "URL"));
                }

                public void onError(String errorMsg) {
                    reached.complete("error " + errorMsg);
                }
            });
            // Waits at most 5 seconds; if no callback fires, get throws TimeoutException and the
            // test fails.
            return reached.get(5, TimeUnit.SECONDS);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void uploadReportsAServerErrorAndTakesNoParameters() throws Exception {
        assertEquals("error 500", upload(500, new HashMap<>()));
        assertEquals("success URL", upload(200, null));
    }
}
