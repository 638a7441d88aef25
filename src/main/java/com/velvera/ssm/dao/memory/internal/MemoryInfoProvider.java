/*
 * Reports installed memory and checks memory ECC events from the BIOS event log against
 * conditions. Both check methods share check: it reads the log with a two-year limit, narrows one
 * type's events to the condition's date limit, gives each event to the first module whose locator
 * equals its handler, and turns the counts into OK or CRITICAL. The module list is read lazily
 * from the platform factory and cached for the life of the provider, so later changes to installed
 * memory are seen only by a new instance.
 */
package com.velvera.ssm.dao.memory.internal;

import com.velvera.ssm.agent.shell.healthinfo.IConstants;
import com.velvera.ssm.common.bioslog.BiosLogCondition;
import com.velvera.ssm.common.bioslog.BiosLogUtil;
import com.velvera.ssm.common.bioslog.DMIEventLog;
import com.velvera.ssm.common.bioslog.LogErrorTypeEnum;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.physicalmemory.impl.PhysicalMemory;
import com.velvera.ssm.sysinfo.element.physicalmemory.impl.PhysicalMemoryList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The installed memory modules and their ECC events in the BIOS event log. An event belongs to
 * the module whose locator its handler names.
 */
public class MemoryInfoProvider implements IConstants {
    /** 1024 * 1024, KB in a GB. */
    private static final BigDecimal KB_PER_GB = new BigDecimal(1024 * 1024);

    /** The installed modules, read on first use. */
    private PhysicalMemoryList mMemory = null;

    /**
     * Gets the number of installed modules.
     *
     * @return the number
     */
    public int getRamNumber() {
        return getMemory().getTotalCount();
    }

    /**
     * Gets the capacity of all installed modules.
     *
     * @return the capacity in GB
     */
    public double getMemTotalSize() {
        // Divides capacity in KB by 1024*1024, so 16777216 KB gives 16.0 GB; dividing by a power
        // of two always terminates, so BigDecimal.divide without a rounding mode cannot throw
        // here.
        return getMemory().getTotalCapacity().divide(KB_PER_GB).doubleValue();
    }

    /**
     * Checks the correctable ECC events of condition "m": a module is not OK when its events
     * pass the fail number times its size in GB.
     *
     * @param conditionMap the conditions by type letter
     * @return one result per module, and one for events that match no module
     */
    public List<MemECCBean> getMemCECCCheckResult(Map<String, BiosLogCondition> conditionMap) {
        // The map must hold an "m" entry, because check reads the condition's fields without a
        // null test.
        return check(LogErrorTypeEnum.MEMORY_CECC, conditionMap.get("m"), true);
    }

    /**
     * Checks the uncorrectable ECC events of condition "M": a module is not OK when its events
     * pass the fail number.
     *
     * @param conditionMap the conditions by type letter
     * @return one result per module, and one for events that match no module
     */
    public List<MemECCBean> getMemUECCCheckResult(Map<String, BiosLogCondition> conditionMap) {
        // The map must hold an "M" entry, for the same reason.
        return check(LogErrorTypeEnum.MEMORY_UECC, conditionMap.get("M"), false);
    }

    private List<MemECCBean> check(LogErrorTypeEnum type, BiosLogCondition condition, boolean perGB) {
        // The file is first read with a fixed two-year limit, and this type's events are then
        // filtered again by the condition's limit, so a limit longer than two years still sees
        // only two years. A type absent from the log gives null, which convertDmiEventLogs turns
        // into an empty list.
        List<DMIEventLog> events = BiosLogUtil.convertDmiEventLogs(condition.dateLimitStr,
                BiosLogUtil.readBiosLogFromFile(DEFAULT_BIOS_LOG_PATH, "2y").get(type));
        List<MemECCBean> beans = new ArrayList<MemECCBean>();
        // Each module is checked in the order the factory lists them, and that order decides which
        // module claims an event.
        for (IElement element : getMemory()) {
            PhysicalMemory dimm = (PhysicalMemory) element;
            double sizeGB = dimm.getCapacity().divide(KB_PER_GB).doubleValue();
            int count = 0;
            // The loop iterates a copy so that matched events can be removed from the live list;
            // removal makes each event count for at most one module, the first whose locator
            // matches.
            for (DMIEventLog event : new ArrayList<DMIEventLog>(events)) {
                // The handler is trimmed and compared ignoring case, but the locator is not
                // trimmed; a null locator matches nothing.
                if (event.getHandler().trim().equalsIgnoreCase(dimm.getLocator())) {
                    count++;
                    events.remove(event);
                }
            }
            // For "m" the limit scales with module size: fail number 1 on an 8 GB module allows 8
            // events and the 9th gives CRITICAL. For "M" with fail number 0, a single event
            // already gives CRITICAL.
            double limit = perGB ? condition.failNum * sizeGB : condition.failNum;
            beans.add(new MemECCBean(dimm.getLocator(), sizeGB, count, state(count > limit), false));
        }
        if (!events.isEmpty()) {
            // Leftover events are checked against the plain fail number, even for "m", since they
            // have no module size to scale by.
            beans.add(new MemECCBean(null, 0, events.size(), state(events.size() > condition.failNum), true));
        }
        return beans;
    }

    /**
     * Maps the pass or fail outcome to the int value stored in MemECCBean.
     */
    private static int state(boolean failed) {
        return (failed ? ExitCodeEnum.CRITICAL : ExitCodeEnum.OK).getValue();
    }

    private PhysicalMemoryList getMemory() {
        // Loads on the first call only; the cast requires the factory to return a
        // PhysicalMemoryList for the memory kind.
        if (null == mMemory) {
            mMemory = (PhysicalMemoryList) OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.memory);
        }
        return mMemory;
    }
}
