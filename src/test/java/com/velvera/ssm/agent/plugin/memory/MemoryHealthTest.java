/*
 * Checks memory_health, whose arguments are the expected DIMM count and conditions written letter,
 * fail number, d, days. A lowercase m sets the correctable (CECC) limit per GB and an uppercase M
 * the uncorrectable (UECC) limit. Events are read from config/bioslog.txt as time|type|DIMM|text
 * lines. The machine here has 2 DIMMs of 16 GB.
 */
package com.velvera.ssm.agent.plugin.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvera.ssm.agent.AgentRun;
import com.velvera.ssm.common.DateUtil;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;

public class MemoryHealthTest {
    private static final String NOW = DateUtil.toDateTimeString(new Date());

    @Test
    public void dimmCountIsCheckedAgainstTheInstalledModules() throws Exception {
        AgentRun agent = new AgentRun();

        // m1d1 allows one correctable error per GB in one day; M1d0 allows no uncorrectable error.
        assertEquals("OK Memory is OK; 2 DIMM(s), 32.0 GB RAM; CECC OK, threshold: 1 time(s)/1GB in past 1 day(s); "
                + "UECC OK, threshold: 0 time(s) in past 1 day(s).", agent.result("memory_health!2!m1d1,M1d0"));
        // Four DIMMs are expected but two are installed.
        assertEquals("CRITICAL DIMM number is incorrect, expect:4, actual:2;", agent.result("memory_health!4!-1"));
    }

    @Test
    public void eccEventsCountPerDimmAndUnmatchedOnesAsUnknown() throws Exception {
        // DIMMZ9 matches no installed module, so it is counted as unknown.
        AgentRun agent = new AgentRun().write("config/bioslog.txt",
                NOW + "|MEMORY_CECC|DIMMA1|Correctable ECC", NOW + "|MEMORY_CECC|DIMMZ9|Correctable ECC",
                NOW + "|MEMORY_UECC|DIMMB1|Uncorrectable ECC");

        String result = agent.result("memory_health!2!m1d0");
        // Under m1d0 any correctable error is over the limit; DIMMA1's count is shown against its
        // 16 GB.
        assertEquals("CRITICAL 2 DIMM(s), 32.0 GB RAM; CECC error, threshold: 0 time(s)/1GB in past 1 day(s), "
                + "DIMMA1: 1 time(s)/16GB in past 1 day(s), DIMM unknown: 1 time(s) in past 1 day(s)", result);
        assertTrue(agent.result("memory_health!2!M1d0").endsWith(
                "UECC error, threshold: 0 time(s) in past 1 day(s), DIMMB1: 1 time(s) in past 1 day(s)."));
    }

    @Test
    public void correctableLimitIsTheFailNumberPerGigabyte() throws Exception {
        AgentRun agent = new AgentRun();
        // 16 errors on a 16 GB DIMM is exactly 1 per GB, which m1d1 still accepts.
        agent.write("config/bioslog.txt", Collections.nCopies(16, NOW + "|MEMORY_CECC|DIMMA1|CE").toArray(new String[0]));
        assertTrue(agent.result("memory_health!2!m1d1").startsWith("OK Memory is OK"));

        // 17 errors exceed 16 GB × 1. The count of 17 shows that write replaced the log rather
        // than appending to it.
        agent.write("config/bioslog.txt", Collections.nCopies(17, NOW + "|MEMORY_CECC|DIMMA1|CE").toArray(new String[0]));
        String result = agent.result("memory_health!2!m1d1");
        assertTrue(result, result.contains("DIMMA1: 17 time(s)/16GB"));
        // DIMMB1 had no errors, so it is not listed.
        assertFalse(result, result.contains("DIMMB1"));
    }

    @Test
    public void malformedConditionIsCritical() throws Exception {
        // x is neither m nor M, so the condition is refused.
        assertEquals("CRITICAL Error, insufficient arguments.", new AgentRun().result("memory_health!2!x1d1"));
    }
}
