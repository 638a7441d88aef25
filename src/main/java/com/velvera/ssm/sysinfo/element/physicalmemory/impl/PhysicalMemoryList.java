/*
 * Adds totals over its elements, so it must hold only PhysicalMemory. Any other element makes
 * getTotalCapacity throw ClassCastException.
 */
package com.velvera.ssm.sysinfo.element.physicalmemory.impl;

import com.velvera.ssm.sysinfo.core.ElementList;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.element.physicalmemory.IPhysicalMemoryInfo;

import java.math.BigDecimal;

/**
 * The installed memory modules, each a PhysicalMemory.
 */
public class PhysicalMemoryList extends ElementList implements IPhysicalMemoryInfo {
    private static final long serialVersionUID = 1L;

    @Override
    public int getTotalCount() {
        // Counts elements, and SysInfoFactory adds an element only for a module with a readable
        // size.
        return size();
    }

    @Override
    public BigDecimal getTotalCapacity() {
        // An empty list totals zero.
        BigDecimal total = BigDecimal.ZERO;
        for (IElement element : this) {
            total = total.add(((PhysicalMemory) element).getCapacity());
        }
        return total;
    }
}
