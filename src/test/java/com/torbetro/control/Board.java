package com.torbetro.control;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** What the board stand-ins in stubs/ were told, read back from the board folder. */
final class Board {
    /**
     * BOARD_DIR must be set for tests. new File(null) throws, so without it this class fails to
     * load.
     */
    static final File DIR = new File(System.getenv("BOARD_DIR"));

    private Board() {
    }

    static void reset() throws IOException {
        delete(DIR);
        DIR.mkdirs();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        // Children are removed first because File.delete fails on a folder that is not empty.
        f.delete();
    }

    /** The root shell's command log. */
    static String log() {
        String s = read(new File(DIR, "su.log"));
        return s == null ? "" : s;
    }

    /** A board file, such as /sys/class/backlight/backlight/brightness, without its line break. */
    static String file(String path) {
        String s = read(new File(DIR, path));
        // Missing files give null here, while log gives an empty string. trim also drops leading
        // and trailing spaces, not only the line break.
        return s == null ? null : s.trim();
    }

    static void write(String path, String text) throws IOException {
        File f = new File(DIR, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String setting(String namespace, String key) {
        return file("settings/" + namespace + "/" + key);
    }

    private static String read(File f) {
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the work of the library's threads shows, for at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep give the 10 s bound. Idling first lets callbacks posted
        // to the main thread run before each check.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // One last check after the final sleep, so work finished during it still counts.
        assertTrue("timed out", done.getAsBoolean());
    }
}
