/*
 * Gives each test a running ad server and a record of what it printed. before starts the server
 * once per process, captures System.out line by line, points the SDK at the server through a
 * system property and clears the record. requests filters the record by path and content, and
 * await drives the main looper until a condition holds, which is how awaitRequest waits for a
 * given request.
 */
package com.elvenor.advlib;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in ad server in this process, points the SDK at it and keeps the lines it prints.
 */
public class AdServerRule extends ExternalResource {
    private static com.sun.net.httpserver.HttpServer server;
    private static final List<String> LINES = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws Exception {
        synchronized (AdServerRule.class) {
            if (server == null) {
                PrintStream out = System.out;
                // Bytes are kept until a newline and decoded as UTF-8 per line, so multi-byte
                // characters in query values survive. Each line is also echoed to the old stream.
                System.setOut(new PrintStream(new OutputStream() {
                    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

                    @Override
                    public synchronized void write(int b) {
                        if (b == '\n') {
                            LINES.add(line.toString(StandardCharsets.UTF_8));
                            out.println(line.toString(StandardCharsets.UTF_8));
                            line.reset();
                        } else {
                            line.write(b);
                        }
                    }
                }, true, "UTF-8"));
                // Port 0 lets the system choose a free port, which is read back below.
                server = adserver.AdServer.start(0, "stubs/adserver/ads.json");
            }
        }
        System.setProperty("advlib.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // Cleared for every test, so requests and counts see only this test's lines.
        LINES.clear();
    }

    /**
     * The server's lines for a request path that hold every part.
     */
    public static List<String> requests(String path, String... parts) {
        List<String> found = new CopyOnWriteArrayList<>();
        for (String line : LINES) {
            // The space after the path keeps /ad from matching /ads. Parts are plain substrings,
            // so an empty part matches any line and atn=atn also matches atn=atn-1.
            boolean all = line.startsWith("GET " + path + " ") || line.startsWith("POST " + path + " ");
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                found.add(line);
            }
        }
        return found;
    }

    /**
     * Runs the main looper until the condition holds, for 10 s at most.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs callbacks posted to the main thread, such as a loaded ad's
            // listener, before the check; the sleep gives background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Installs a package in the test's package manager.
     */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static void awaitRequest(String path, String... parts) throws InterruptedException {
        await(() -> !requests(path, parts).isEmpty());
    }
}
