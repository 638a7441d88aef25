/*
 * One shared UncaughtExceptionHandler that logs the name of a thread that died from an exception,
 * together with that exception.
 */
package com.velvera.ssm.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the exceptions that end a thread.
 */
public final class DefaultErrorHandler implements Thread.UncaughtExceptionHandler {
    private static Logger logger = LoggerFactory.getLogger(DefaultErrorHandler.class);

    /** The one handler. */
    private static final DefaultErrorHandler INSTANCE = new DefaultErrorHandler();

    private DefaultErrorHandler() {
    }

    /**
     * Gets the handler.
     *
     * @return the handler
     */
    public static DefaultErrorHandler get() {
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // The handler only logs, so the thread still ends after this returns.
        logger.error("Uncaught exception in thread {}.", thread.getName(), e);
    }
}
