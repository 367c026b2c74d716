/*
 * Runs a JDK HttpServer on a free loopback port. Its handler answers every path with the body a
 * test has set or, when body is null, with the file at that path under stubs/, and always uses the
 * status field. Tests build links with url and read stub files with stub so they can edit them.
 * idleUntil waits for asynchronous results, and close stops the server.
 */
package com.ixlelin.adpromote;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Serves the files of stubs/ on 127.0.0.1, or the status and body that a test sets. */
final class StubServer implements AutoCloseable {

    /**
     * Port 0 lets the system pick a free port, which url reads back.
     */
    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    /**
     * Read by the server's thread on each request, so a test can change them between fetches.
     */
    int status = 200;
    String body;

    StubServer() throws IOException {
        server.createContext("/", exchange -> {
            // The request path begins with a slash and is resolved under stubs; a missing file
            // makes readAllBytes throw before any headers are sent.
            byte[] bytes = body != null ? body.getBytes(StandardCharsets.UTF_8)
                    : Files.readAllBytes(Paths.get("stubs", exchange.getRequestURI().getPath()));
            // The length is the byte count of the UTF-8 text; for an empty body it is 0, which
            // HttpServer treats as a chunked reply.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    String url(String file) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file;
    }

    static String stub(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs", file)), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until done holds, for the work that other threads post to it. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to ten seconds, idling the main looper each time; the condition
        // is checked first, so it may pass without any idling.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}
