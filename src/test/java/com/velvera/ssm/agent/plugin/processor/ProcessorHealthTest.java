/*
 * Checks processor_health, whose arguments are the expected CPU count (-1 skips the check) and a
 * condition: p, fail number, d, days. CPU_FAILURE events in config/bioslog.txt are written
 * time|type|code|text|JSON with CpuIndex. They are counted per CPU within the days, and more than
 * the fail number is CRITICAL. The CPU count and speed come from dmidecode found on PATH.
 */
package com.velvera.ssm.agent.plugin.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvera.ssm.agent.AgentRun;
import com.velvera.ssm.common.DateUtil;

import java.util.Date;

import org.junit.Test;

public class ProcessorHealthTest {
    private static final String NOW = DateUtil.toDateTimeString(new Date());

    @Test
    public void quantityIsCheckedAgainstThePopulatedSockets() throws Exception {
        AgentRun agent = new AgentRun();

        assertEquals("OK CPU is OK; 2 CPU(s), 2.4 GHz; CPU OK, threshold: 0 time(s) in 1 day(s).",
                agent.result("processor_health!2!p1d0"));
        // A wrong count is CRITICAL even when the events are OK.
        assertTrue(agent.result("processor_health!3!p1d0")
                .startsWith("CRITICAL CPU number is incorrect, expect:3, actual:2; CPU OK"));
    }

    @Test
    public void failureEventsInsideTheDateLimitPassingTheFailNumberAreCritical() throws Exception {
        // An old event, an event with CpuIndex NA, and a line that is not an event; only the first
        // counts for CPU1.
        AgentRun agent = new AgentRun().write("config/bioslog.txt",
                NOW + "|CPU_FAILURE|0x0040|Processor IERR|{\"CpuIndex\":\"1\"}",
                "2020-01-01 00:00:00|CPU_FAILURE|0x0041|Old IERR|{\"CpuIndex\":\"2\"}",
                NOW + "|CPU_FAILURE|0x0042|Unplaced IERR|{\"CpuIndex\":\"NA\"}",
                "not an event");

        String result = agent.result("processor_health!-1!p1d0");
        // The offending event is quoted up to its text, without the JSON part.
        assertTrue(result, result.startsWith("CRITICAL 2 CPU(s), 2.4 GHz; CPU error, threshold: 0 time(s) in 1 day(s), "
                + "CPU1: 1 time(s) in 1 day(s), message: " + NOW + "|CPU_FAILURE|0x0040|Processor IERR"));
        // CPU2's only event is too old, so it counts 0; the NA event goes to unknown.
        assertTrue(result, result.contains(", CPU2: 0 time(s) in 1 day(s), CPU unknown: 1 time(s) in 1 day(s)"));
        // A count equal to the fail number is still OK.
        assertTrue(agent.result("processor_health!-1!p1d1").startsWith("OK CPU is OK"));
    }

    @Test
    public void withoutDmidecodeThereAreNoProcessors() throws Exception {
        AgentRun agent = new AgentRun();
        // With PATH holding only the agent's directory, dmidecode is not found.
        agent.env.put("PATH", agent.dir.toString());

        // Without a condition argument the default p1d1 applies.
        assertEquals("OK CPU is OK; 0 CPU(s); CPU OK, threshold: 1 time(s) in 1 day(s).",
                agent.result("processor_health!-1"));
    }
}
