/*
 * One processor, held as its version string and top speed, both kept as text straight from the
 * firmware record.
 */
package com.velvera.ssm.sysinfo.element.processor.impl;

import com.velvera.ssm.sysinfo.core.IElement;

/**
 * A processor in a populated socket.
 */
public class Processor implements IElement {
    /** The name. */
    private final String mName;
    /** The highest clock speed in MHz, or "". */
    private final String mMaxClockSpeed;

    /**
     * Creates a processor.
     *
     * @param name          the name
     * @param maxClockSpeed the highest clock speed in MHz, or ""
     */
    public Processor(String name, String maxClockSpeed) {
        mName = name;
        // Digits only, such as "3600" from "3600 MHz", or "" when the record had no Max Speed
        // line.
        mMaxClockSpeed = maxClockSpeed;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        // "" when the record had no Version line.
        return mName;
    }

    /**
     * Gets the highest clock speed.
     *
     * @return the speed in MHz, or ""
     */
    public String getMaxClockSpeed() {
        return mMaxClockSpeed;
    }
}
