/*
 * Checks power_control, whose arguments are a type (0 abort, 1 power off, 2 reboot, 3 shutdown)
 * and a delay in seconds, and which runs the shutdown command. Each fired command's arguments
 * appear as a line in shutdown.log, whose path SSM_SHUTDOWN_LOG can change.
 */
package com.velvera.ssm.agent.plugin.powercontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvera.ssm.agent.AgentRun;

import java.util.Arrays;

import org.junit.Test;

public class PowerControlTest {

    @Test
    public void rebootIsFiredWithItsDelay() throws Exception {
        AgentRun agent = new AgentRun();

        // 90 seconds become +2 minutes: the delay is rounded up to whole minutes.
        assertEquals("OK The reboot command is fired.", agent.result("power_control!2!90"));
        assertEquals("-r +2\n", agent.read("shutdown.log"));
    }

    @Test
    public void eachTypeRunsItsShutdownCommand() throws Exception {
        AgentRun agent = new AgentRun();

        // Abort gets -c with no delay, 60 seconds give +1, and a type padded with spaces is still
        // read.
        assertEquals(Arrays.asList("OK The abort command is fired.", "OK The power off command is fired.",
                "OK The shutdown command is fired."),
                agent.run("power_control!0!5", "power_control!1!60", "power_control! 3 !0"));
        assertEquals("-c\n-P +1\n-h +0\n", agent.read("shutdown.log"));
    }

    @Test
    public void badTypeDelayOrCommandIsRefused() throws Exception {
        AgentRun agent = new AgentRun();
        // A log in a directory that does not exist makes the shutdown command fail.
        agent.env.put("SSM_SHUTDOWN_LOG", agent.dir.resolve("missing/shutdown.log").toString());

        // An unknown type is answered with the list of valid types.
        assertEquals(Arrays.asList("UNKNOWN 0:Abort, 1:Power off, 2:Reboot, 3:Shutdown",
                "UNKNOWN Invalid format in delay option. It should be numeric."),
                agent.run("power_control!7!5", "power_control!2!soon"));
        String result = agent.result("power_control!2!30");
        // 30 seconds round up to +1; the failure names the command and includes its error.
        assertTrue(result, result.startsWith("CRITICAL shutdown -r +1 failed: ") && result.contains("missing"));
        // Leaving out -t also gives the type list.
        assertEquals("0:Abort, 1:Power off, 2:Reboot, 3:Shutdown",
                AgentRun.execute(new PowerControlPlugin(), "-d", "5").getSummary());
    }
}
