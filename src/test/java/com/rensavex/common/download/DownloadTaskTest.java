/*
 * Checks resumable downloads end to end against an in-process HttpServer on a free loopback port.
 * Before each test the server fills content with a fixed byte pattern and serves it at
 * /files/game.apk, answering HEAD with the length and GET with the tail from any Range start. Each
 * test writes the first 40000 bytes to the file name DownloadTask derives from the remote length.
 * It then starts a download through DownloadManager, pumps the Robolectric main looper until a
 * final listener event arrives, and compares the file on disk with content. rangesSeen records
 * each GET's Range header, so the resume offset can be asserted.
 */
package com.rensavex.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private static final int SIZE = 100000;
    private static final int ALREADY_ON_DISK = 40000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] content = new byte[SIZE];
    /**
     * Filled on the server's handler thread under a lock on itself; null entries mean a GET came
     * without a Range header.
     */
    private final List<String> rangesSeen = new ArrayList<String>();
    private HttpServer server;
    /**
     * volatile because the test thread sets it while the server's handler thread reads it.
     */
    private volatile boolean ignoreRange;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < SIZE; i++) {
            // Produces a pattern that differs between neighbouring offsets, e.g. byte 1 is 31 and
            // byte 9 is 279 % 251 = 28, so bytes written at a wrong offset fail the array
            // comparison.
            content[i] = (byte) (i * 31 % 251);
        }
        // Port 0 lets the system choose a free port, which download reads back through getAddress;
        // backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/game.apk", this::serve);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** HEAD gives the length; GET honours "Range: bytes=N-" with a 206 unless ignoreRange is set. */
    private void serve(HttpExchange exchange) throws java.io.IOException {
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-length", String.valueOf(SIZE));
            // A length of -1 sends the headers with no body, as a HEAD reply needs.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        synchronized (rangesSeen) {
            rangesSeen.add(range);
        }
        if (ignoreRange) {
            // Cleared only after recording, so rangesSeen still shows what the client asked while
            // the reply becomes a full 200.
            range = null;
        }
        // "bytes=40000-" is reduced to "40000", giving from = 40000; with no range the body starts
        // at 0.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (SIZE - 1) + "/" + SIZE);
        }
        // A resume at 40000 gets 206 with 60000 bytes; a request with no range gets 200 with all
        // 100000.
        exchange.sendResponseHeaders(range == null ? 200 : 206, SIZE - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content, from, SIZE - from);
        }
    }

    @Test
    public void resumesAPartialDownloadFromTheBytesOnDisk() throws Exception {
        File dir = tmp.newFolder("down");
        // DownloadTask names the local file after the remote length.
        File partial = new File(dir, "game[" + SIZE + "].apk");
        Files.write(partial.toPath(), Arrays.copyOf(content, ALREADY_ON_DISK));

        List<String> events = download(dir);
        assertEquals("complete " + SIZE + "/" + SIZE, events.get(events.size() - 1));
        // Exactly one GET was made, and it asked for everything after the bytes already on disk.
        assertEquals(Arrays.asList("bytes=" + ALREADY_ON_DISK + "-"), rangesSeen);
        assertArrayEquals(content, Files.readAllBytes(partial.toPath()));
    }

    @Test
    public void aServerThatIgnoresTheRangeHasItsWholeBodyWrittenFromTheStart() throws Exception {
        ignoreRange = true;
        File dir = tmp.newFolder("down");
        File partial = new File(dir, "game[" + SIZE + "].apk");
        Files.write(partial.toPath(), Arrays.copyOf(content, ALREADY_ON_DISK));

        List<String> events = download(dir);
        assertEquals("complete " + SIZE + "/" + SIZE, events.get(events.size() - 1));
        // Passes only if the 200 body replaces the partial file instead of being appended after
        // its 40000 bytes, which would leave 140000 bytes.
        assertArrayEquals(content, Files.readAllBytes(partial.toPath()));
    }

    /** Starts the download into dir and returns its events once it has ended. */
    private List<String> download(File dir) throws InterruptedException {
        final List<String> events = new ArrayList<String>();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/game.apk";
        DownloadManager.getInstance().start(new DownloadRequest(url, dir, new DownloadListener() {
            @Override
            public void onDownloading(DownloadInfo info) {
                events.add("downloading");
            }

            @Override
            public void onComplete(DownloadInfo info) {
                // Records both sizes so the completion assertion checks that current and total
                // each reached SIZE.
                events.add("complete " + info.getCurrentSize() + "/" + info.getTotalSize());
            }

            @Override
            public void onCancel(DownloadInfo info, String msg) {
                events.add("cancel " + msg);
            }

            @Override
            public void onInterrupt(DownloadInfo info, String msg) {
                events.add("interrupt " + msg);
            }
        }));

        // A 20-second cap means a stuck download returns with the events so far and fails on the
        // assertions instead of hanging.
        long deadline = System.currentTimeMillis() + 20000;
        while (!hasEnded(events) && System.currentTimeMillis() < deadline) {
            // Work queued on the main looper runs here only when the test idles it; the sleep
            // gives the download thread time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return events;
    }

    /**
     * Any event other than downloading, i.e. complete, cancel or interrupt, ends the wait.
     */
    private static boolean hasEnded(List<String> events) {
        for (String e : events) {
            if (!e.equals("downloading")) {
                return true;
            }
        }
        return false;
    }
}
