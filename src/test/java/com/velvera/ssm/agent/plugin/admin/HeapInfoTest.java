/*
 * Checks HeapInfo.getUsedHeap, which compares the used heap share with optional warning and
 * critical limits written as percentages. A null limit is not checked, and critical outranks
 * warning when both are passed. A limit without a percent sign gives UNKNOWN, with a message
 * naming the bad limit.
 */
package com.velvera.ssm.agent.plugin.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;

import org.junit.Test;

public class HeapInfoTest {

    @Test
    public void usedHeapIsCheckedAgainstPercentLimits() {
        IPluginState state = HeapInfo.getUsedHeap("99%", "100%");
        assertEquals(ExitCodeEnum.OK, state.getExitCode());
        assertTrue(state.getSummary(), state.getSummary().endsWith(" * 99%"));
        // With no limits the state is always OK.
        assertEquals(ExitCodeEnum.OK, HeapInfo.getUsedHeap(null, null).getExitCode());
        // Any used heap is above 0%, so a 0% limit always fires; a 100% critical limit does not.
        assertEquals(ExitCodeEnum.WARNING, HeapInfo.getUsedHeap("0%", null).getExitCode());
        assertEquals(ExitCodeEnum.WARNING, HeapInfo.getUsedHeap("0%", "100%").getExitCode());
        // Above both limits, critical wins.
        assertEquals(ExitCodeEnum.CRITICAL, HeapInfo.getUsedHeap("0%", "0%").getExitCode());
        assertEquals(ExitCodeEnum.CRITICAL, HeapInfo.getUsedHeap(null, "0%").getExitCode());
    }

    @Test
    public void limitsWithoutPercentAreUnknown() {
        // Only the malformed limit is named, and the value is quoted as given.
        assertEquals("The format of critical limit is wrong : 80", HeapInfo.getUsedHeap(null, "80").getSummary());
        assertEquals("The format of warning limit is wrong : 80", HeapInfo.getUsedHeap("80", null).getSummary());
        // One bad limit is enough for UNKNOWN, even when the other is well formed.
        assertEquals(ExitCodeEnum.UNKNOWN, HeapInfo.getUsedHeap("80%", "90").getExitCode());
    }
}
