/*
 * Fixes the four result levels of an action, each pairing a number with a name. PluginInvocater
 * and CmdFutureTask use UNKNOWN for every failure outside the action itself.
 */
package com.velvera.ssm.plugin;

/**
 * The exit code of an action, with the values that monitoring checks use.
 */
public enum ExitCodeEnum {
    /** The checked part is healthy. */
    OK(0, "OK"),
    /** The checked part needs attention. */
    WARNING(1, "WARNING"),
    /** The checked part failed. */
    CRITICAL(2, "CRITICAL"),
    /** The check itself could not be run. */
    UNKNOWN(3, "UNKNOWN");

    /** The numeric value of the exit code. */
    private final int mValue;
    /** The full name of the exit code. */
    private final String mFullName;

    /**
     * Each constant fixes its number and name here, so OK is 0 and UNKNOWN is 3.
     */
    ExitCodeEnum(int value, String fullName) {
        mValue = value;
        mFullName = fullName;
    }

    /**
     * Gets the numeric value of the exit code.
     *
     * @return the value, 0 to 3
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Gets the full name of the exit code.
     *
     * @return the name
     */
    public String getFullName() {
        return mFullName;
    }
}
