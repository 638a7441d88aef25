/*
 * Runs the agent end to end through AgentRun, which writes the files a run needs, passes commands
 * as arguments or on standard input, and collects the output lines and the exit code. The tests
 * cover three things: the autoexec file losing each completed line at start, commands read from
 * standard input, and the last command's status becoming the exit code.
 */
package com.velvera.ssm.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class AgentStartTest {

    @Test
    public void autoExecuteDropsEachCompletedLineAtStart() throws Exception {
        AgentRun agent = new AgentRun();
        // Two autoexec commands, one that can complete here and one that cannot, so the file
        // should shrink to exactly the second.
        agent.write("config/autoexec.txt", "receive_passive_check!web1!HTTP!0!up", "ipmi_change_password!ADMIN!pw");

        agent.run("receive_passive_check!web2!Disk!1!slow");

        // The password change throws without config/tmhealth.properties, so its line stays.
        assertEquals("ipmi_change_password!ADMIN!pw" + System.lineSeparator(), agent.read("config/autoexec.txt"));
        // The autoexec passive check was really executed, not just removed: its packet is in the
        // dump.
        assertTrue(agent.read("nsca.dump").contains(";web1;HTTP;0;up"));
    }

    @Test
    public void commandsComeFromStandardInputWithoutArguments() throws Exception {
        AgentRun agent = new AgentRun();
        agent.input = "receive_passive_check!web1!HTTP!0!up\nnosuch!1\n";

        assertEquals("UNKNOWN Unknown action: nosuch", agent.run().get(2));
        // Exit code 3 is the UNKNOWN status of the last command read, the unknown action.
        assertEquals(3, agent.exitCode);
    }

    @Test
    public void badCommandsAreUnknownAndTheLastExitCodeIsTheStatus() throws Exception {
        AgentRun agent = new AgentRun();

        assertEquals(Arrays.asList("UNKNOWN Invalid options of power_control: Missing argument for option: t",
                "CRITICAL Missing options : -c", "WARNING Not Support!"),
                agent.run("power_control!-d!5", "ipmi_change_password!ADMIN", "memory_ecc_reset"));
        // The last command ended WARNING, so the exit code is 1, although earlier commands ended
        // UNKNOWN and CRITICAL.
        assertEquals(1, agent.exitCode);
    }
}
