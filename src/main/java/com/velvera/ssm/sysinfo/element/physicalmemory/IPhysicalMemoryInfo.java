package com.velvera.ssm.sysinfo.element.physicalmemory;

import java.math.BigDecimal;

/**
 * The installed memory modules as a whole.
 */
public interface IPhysicalMemoryInfo {

    /**
     * Gets the number of installed modules.
     *
     * @return the number
     */
    int getTotalCount();

    /**
     * Gets the capacity of all installed modules.
     *
     * @return the capacity in KB
     */
    BigDecimal getTotalCapacity();
}
