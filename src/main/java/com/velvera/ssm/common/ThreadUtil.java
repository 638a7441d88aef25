/*
 * Sleeps without a checked exception; on interrupt it returns early and sets the interrupt flag
 * again so that callers can still see it.
 */
package com.velvera.ssm.common;

/**
 * Thread helpers.
 */
public final class ThreadUtil {

    private ThreadUtil() {
    }

    /**
     * Sleeps; an interrupt ends the sleep early and stays set on the thread.
     *
     * @param millis the time in milliseconds
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
