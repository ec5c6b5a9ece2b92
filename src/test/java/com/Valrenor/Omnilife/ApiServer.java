/*
 * Runs a Python stub API as a child process on a free port, serves it a JSON data file, and sets
 * Global.API_URL to its address so the app under Robolectric calls it. The constructor blocks
 * until the stub prints a READY line with its port, and stop destroys the process. pause holds or
 * releases answers by stopping or continuing the process, which destroyWhileLoading uses to catch
 * a screen mid-request. waitFor drives the main looper while polling a condition.
 */
package com.Valrenor.Omnilife;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Runs stubs/api_server.py on a free port with the given data and points the app at it.
 */
public class ApiServer {
    private final Process process;
    public final String url;

    public ApiServer(String dataJson) throws IOException {
        // A temp file removed when the JVM exits.
        File data = File.createTempFile("api-data", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), dataJson.getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the stub choose a free port; stderr is discarded, so its output cannot fill
        // a pipe and block the stub.
        process = new ProcessBuilder("python3", "stubs/api_server.py", "0", data.getPath())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Only the first stdout line is read, and it must start with "READY ".
        String ready = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (ready == null || !ready.startsWith("READY "))
            throw new IOException("api server did not start: " + ready);
        url = "http://127.0.0.1:" + ready.substring(6).trim() + "/";
        // A static field, so the most recently constructed server is the one the app calls, even
        // while older ones still run.
        Global.API_URL = url;
    }

    /**
     * Starts the server on a data file of src/test/resources or stubs/.
     */
    public static ApiServer on(String path) throws IOException {
        return new ApiServer(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    public void stop() {
        process.destroy();
    }

    /**
     * Stops or continues the server's process; while it is stopped, a request waits for its answer.
     */
    public void pause(boolean paused) throws Exception {
        // Relies on the system kill command and the signals STOP and CONT.
        new ProcessBuilder("kill", paused ? "-STOP" : "-CONT", String.valueOf(process.pid())).start().waitFor();
    }

    /**
     * Starts the screen while its answer is held, destroys it, sees its loading dialog closed, then
     * lets the answer come and idles two seconds for it. Returns the destroyed screen.
     */
    public <T extends Activity> T destroyWhileLoading(ActivityController<T> screen) throws Exception {
        pause(true);
        screen.setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog proves the request is still held.
        assertTrue(dialog.isShowing());
        screen.pause().stop().destroy();
        assertFalse(dialog.isShowing());
        pause(false);
        long answered = System.currentTimeMillis() + 2000;
        // Idling the looper for two seconds lets the late answer reach the destroyed screen's
        // callbacks.
        waitFor(() -> System.currentTimeMillis() > answered);
        return screen.get();
    }

    /**
     * Idles the main looper until the condition holds, as the app's answers arrive on it.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Waits at most 30 seconds; the 20 ms sleeps give the HTTP thread time to answer between
        // polls.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
