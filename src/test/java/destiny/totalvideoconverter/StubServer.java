/*
 * Test HTTP server over the stubs folder under the working directory, plus a polling wait that
 * runs Robolectric's main looper.
 */
package destiny.totalvideoconverter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Serves stubs/ on this machine, in place of the maker's apps-list server. */
class StubServer {
    static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Path file = Paths.get("stubs", exchange.getRequestURI().getPath());
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Built from the bound port, so with port 0 the system's free port is used; it must run
        // before Splash starts fetching.
        AppUtils.APPS_JSON_URL = "http://localhost:" + server.getAddress().getPort() + "/apps.json";
        return server;
    }

    /** Runs the main looper until a background task has handed on what done waits for. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1200 rounds of 50 ms, about a minute; on timeout it returns quietly, and the
        // caller's next assertion reports the failure.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
