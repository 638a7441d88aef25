/*
 * Checks compound_health, which combines the built-in sensor, storage, processor and memory checks
 * selected by a type letter into one state. Device answers come from devices.properties, written
 * as an exit code followed by a summary. The processor and memory results match the machine the
 * other tests see: 2 CPUs, 2 DIMMs, 32 GB. The calls show that the second argument maps to -cn
 * (counts such as p3) and the third to -bc (error conditions such as M1d1).
 */
package com.velvera.ssm.agent.plugin.compound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvera.ssm.agent.AgentRun;
import com.velvera.ssm.common.DateUtil;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class CompoundHealthTest {

    /**
     * Sensors are OK overall, fan type f is critical, and the storage answer is given by each
     * test.
     */
    private static AgentRun devices(String storage) throws Exception {
        return new AgentRun().write("devices.properties", "health_all=0 All sensors OK",
                "health_by_type=0 Sensors OK", "health_by_type.f=2 FAN2 0 RPM", "storage_health_allinone=" + storage);
    }

    @Test
    public void allHealthyGivesTheSystemSummary() throws Exception {
        String result = devices("0 2 disk(s) OK").result("compound_health!a");

        assertTrue(result, result.startsWith("OK OK - System: "));
        // The healthy summary lists the product, memory size, DIMM count and the storage summary.
        assertTrue(result, result.endsWith(", Product: VX-2200, 32.0 GB RAM, 2 DIMM(s), 2 disk(s) OK"));
    }

    @Test
    public void onlyTheCriticalPartIsListed() throws Exception {
        // Only storage is critical, so the summary holds just its part and no system line.
        assertEquals("CRITICAL Storage needs attention, disk1 failed",
                devices("2 disk1 failed").result("compound_health!a"));
    }

    @Test
    public void typeCountsAndConditionsArePassedOn() throws Exception {
        AgentRun agent = devices("0 2 disk(s) OK");
        // An uncorrectable memory error logged now, for the memory check of type m.
        agent.write("config/bioslog.txt", DateUtil.toDateTimeString(new Date()) + "|MEMORY_UECC|DIMMA1|UE");

        // Type f finds its own key, health_by_type.f. Type v has none, so the general
        // health_by_type answers.
        assertEquals(Arrays.asList("CRITICAL FAN2 0 RPM", "OK Sensors OK"), agent.run("compound_health!f", "compound_health!v"));
        // The count -cn p3 asks for three CPUs, but two are present.
        assertTrue(agent.result("compound_health!p!p3").startsWith("CRITICAL CPU number is incorrect, expect:3, actual:2"));
        // The default UECC condition M1d0 fails; M1d1 given alone keeps the default m1d1.
        assertTrue(agent.result("compound_health!m").contains("UECC error"));
        assertTrue(agent.result("compound_health!m!!M1d1").startsWith("OK Memory is OK"));
        // With the fifth argument set to 1, the summary names each check and its result.
        assertTrue(agent.result("compound_health!a!!!!1").startsWith("CRITICAL >> Check Built-in sensor is OK: All sensors OK"));
    }

    @Test
    public void malformedOptionsAreCritical() throws Exception {
        // An empty item in the count list, a malformed condition and an unknown type each give
        // CRITICAL, naming the offending text.
        assertEquals(Arrays.asList("CRITICAL Invalid format: -cn m2,,p1", "CRITICAL Invalid format: -bc m2x4",
                "CRITICAL type z is not supported."),
                devices("0 OK").run("compound_health!a!m2,,p1", "compound_health!a!!m2x4", "compound_health!z"));
    }

    @Test
    public void aReusedInstanceStartsEachRunAfresh() throws Exception {
        // One instance is executed repeatedly to show that no option or result carries over
        // between runs.
        CompoundHealthPlugin plugin = new CompoundHealthPlugin();
        String summary = AgentRun.execute(plugin, "-t", "a", "-cn", "p3").getSummary();

        assertTrue(summary, summary.startsWith("Processor needs attention, "));
        assertEquals(summary, AgentRun.execute(plugin, "-t", "a", "-cn", "p3").getSummary());
        // A run with -d 1 in between must not change what a later plain run reports.
        AgentRun.execute(plugin, "-t", "a", "-cn", "p3", "-d", "1");
        assertEquals(summary, AgentRun.execute(plugin, "-t", "a", "-cn", "p3").getSummary());
    }
}
