/*
 * Tells whether the JVM runs on Windows, and runs an external command to completion, returning its
 * exit status together with its merged output.
 */
package com.velvera.ssm.common;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Facts of the platform, and running its commands.
 */
public final class PlatformUtil {

    private PlatformUtil() {
    }

    /**
     * Tells whether the agent runs on Windows.
     *
     * @return true on Windows
     */
    public static boolean isWindows() {
        // Lower-casing under Locale.ENGLISH keeps the check independent of the default locale's
        // case rules.
        return System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("windows");
    }

    /**
     * Runs a command found on PATH and waits for it.
     *
     * @param command the command and its arguments
     * @return its exit status and its output, standard error included
     * @throws IOException when it cannot run
     */
    public static Pair<Integer, String> execute(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, which keeps the child from blocking on a
        // full pipe; it is decoded with the default charset.
        String output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
        try {
            return new Pair<Integer, String>(process.waitFor(), output);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and kills the child, then rethrows as IOException, so
            // callers handle a single exception type.
            Thread.currentThread().interrupt();
            process.destroy();
            throw new IOException("Interrupted while running " + command[0], e);
        }
    }
}
