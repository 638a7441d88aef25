/*
 * Checks receive_passive_check, which takes host, service, return code and output and validates
 * them. Each accepted packet is appended as one line to nsca.dump, ending in those four fields
 * separated by ';'. An invalid packet gives WARNING with the exception's class name and message,
 * and nothing is written.
 */
package com.velvera.ssm.agent.plugin.passivecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvera.ssm.agent.AgentRun;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class PassiveCheckTest {

    @Test
    public void acceptedPacketIsAppendedToTheDump() throws Exception {
        AgentRun agent = new AgentRun();

        agent.run("receive_passive_check!web1!HTTP!0!up");
        // An empty service is allowed and kept as an empty field.
        assertEquals("OK 1 data packet(s) sent to host successfully", agent.result("receive_passive_check!web1!!1!down"));

        // \R splits on any line break, so the check holds for any platform's separator.
        String[] dump = agent.read("nsca.dump").split("\\R");
        assertEquals(2, dump.length);
        // Only the end of each line is checked; the leading part is not.
        assertTrue(dump[0].endsWith(";web1;HTTP;0;up"));
        assertTrue(dump[1].endsWith(";web1;;1;down"));
    }

    @Test
    public void invalidPacketsAreRefused() throws Exception {
        AgentRun agent = new AgentRun();

        // With an empty service the packet is a host check, for which return code 3 is out of
        // range.
        assertEquals(Arrays.asList(
                "WARNING " + InvalidPassiveCheckPacketException.class.getName() + ": Host name cannot be empty",
                "WARNING " + InvalidPassiveCheckPacketException.class.getName() + ": Host check return code is out of range",
                "WARNING " + InvalidPassiveCheckPacketException.class.getName() + ": Return code is not integer"),
                agent.run("receive_passive_check!!HTTP!0!up", "receive_passive_check!web1!!3!x",
                        "receive_passive_check!web1!HTTP!ok!x"));
        // No refused packet creates the dump file.
        assertFalse(Files.exists(agent.dir.resolve("nsca.dump")));
    }

    @Test
    public void aReusedInstanceTakesNoOptionFromTheLastPacket() throws Exception {
        ReceivePassiveCheckPlugin plugin = new ReceivePassiveCheckPlugin();
        // Executes the plugin directly, with its listener list emptied.
        plugin.mListenerList.clear();

        AgentRun.execute(plugin, "-h", "web1", "-s", "HTTP", "-r", "0", "-o", "up");
        // The second call gives no -s, so the packet must be judged as a host check, not as one
        // for the first call's HTTP service.
        assertEquals(InvalidPassiveCheckPacketException.class.getName() + ": Host check return code is out of range",
                AgentRun.execute(plugin, "-h", "web1", "-r", "3").getSummary().trim());
    }
}
