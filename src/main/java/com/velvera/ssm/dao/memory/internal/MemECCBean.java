/*
 * Immutable result row of a memory ECC check. MemoryInfoProvider builds one per installed module
 * and, when events match no module, one more that is marked unknown and has a null locator and
 * size 0. The state holds an ExitCodeEnum value rather than the enum; as built there it is OK or
 * CRITICAL.
 */
package com.velvera.ssm.dao.memory.internal;

/**
 * The ECC check result of one memory module, or of the events that match no module.
 */
public class MemECCBean {
    /** The slot of the module. */
    private final String mLocator;
    /** The size of the module in GB. */
    private final double mSizeGB;
    /** The number of ECC events. */
    private final int mFailCount;
    /** The exit code value of the check. */
    private final int mState;
    /** True for the events that match no module. */
    private final boolean mUnknown;

    /**
     * Creates a result.
     *
     * @param locator   the slot
     * @param sizeGB    the size in GB
     * @param failCount the number of ECC events
     * @param state     the exit code value
     * @param unknown   true for the events that match no module
     */
    public MemECCBean(String locator, double sizeGB, int failCount, int state, boolean unknown) {
        mLocator = locator;
        mSizeGB = sizeGB;
        mFailCount = failCount;
        mState = state;
        mUnknown = unknown;
    }

    /**
     * Gets the slot.
     *
     * @return the locator
     */
    public String getLocator() {
        return mLocator;
    }

    /**
     * Gets the size.
     *
     * @return the size in GB
     */
    public double getSizeGB() {
        return mSizeGB;
    }

    /**
     * Gets the number of ECC events.
     *
     * @return the number
     */
    public int getFailCount() {
        return mFailCount;
    }

    /**
     * Gets the exit code value of the check.
     *
     * @return the value
     */
    public int getState() {
        // Read it by comparing with ExitCodeEnum values: it is CRITICAL's value when the count
        // passed the limit, else OK's.
        return mState;
    }

    /**
     * Tells whether this is the result of the events that match no module.
     *
     * @return true when it is
     */
    public boolean isUnknown() {
        // When true the locator is null and the size is 0, so check this before using getLocator.
        return mUnknown;
    }
}
