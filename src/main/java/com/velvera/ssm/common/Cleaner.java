/*
 * Closes a Closeable and turns its IOException into a warning log, so cleanup code cannot throw an
 * IOException over an earlier exception.
 */
package com.velvera.ssm.common;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closes resources quietly.
 */
public final class Cleaner {
    private static Logger logger = LoggerFactory.getLogger(Cleaner.class);

    private Cleaner() {
    }

    /**
     * Closes a resource, logging a failure instead of throwing it.
     *
     * @param closeable the resource, or null
     */
    public static void close(Closeable closeable) {
        // Null is accepted, so a resource that was never opened can be passed without a check.
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Only IOException is caught; a RuntimeException from close still propagates.
            logger.warn("Close failed.", e);
        }
    }
}
