/*
 * Immutable date limit and fail number, the parsed form of one BIOS log condition; the type letter
 * is not kept here but is the key in the condition maps.
 */
package com.velvera.ssm.common.bioslog;

/**
 * A BIOS event log condition, such as {@code p1d0}: events inside a date limit, and the number
 * of them that is still healthy.
 */
public class BiosLogCondition {
    /** The date limit, e.g. "1d". */
    public final String dateLimitStr;
    /** The highest number of events that is still healthy. */
    public final int failNum;

    /**
     * Creates a condition.
     *
     * @param dateLimitStr the date limit
     * @param failNum      the fail number
     */
    public BiosLogCondition(String dateLimitStr, int failNum) {
        this.dateLimitStr = dateLimitStr;
        this.failNum = failNum;
    }
}
