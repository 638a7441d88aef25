/*
 * One memory module, stored as a slot name and a capacity; PhysicalMemoryList adds up these
 * capacities.
 */
package com.velvera.ssm.sysinfo.element.physicalmemory.impl;

import com.velvera.ssm.sysinfo.core.IElement;

import java.math.BigDecimal;

/**
 * An installed memory module.
 */
public class PhysicalMemory implements IElement {
    /** The slot, e.g. DIMMA1. */
    private final String mLocator;
    /** The capacity in KB. */
    private final BigDecimal mCapacity;

    /**
     * Creates a module.
     *
     * @param locator  the slot
     * @param capacity the capacity in KB
     */
    public PhysicalMemory(String locator, BigDecimal capacity) {
        mLocator = locator;
        // Kilobytes in binary units, so a "16 GB" module is stored as 16777216.
        mCapacity = capacity;
    }

    /**
     * Gets the slot.
     *
     * @return the locator
     */
    public String getLocator() {
        // Null when the firmware record had no Locator line.
        return mLocator;
    }

    /**
     * Gets the capacity.
     *
     * @return the capacity in KB
     */
    public BigDecimal getCapacity() {
        return mCapacity;
    }
}
