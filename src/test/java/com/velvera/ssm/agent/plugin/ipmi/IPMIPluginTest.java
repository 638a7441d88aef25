/*
 * Checks ipmi_change_password, which changes a BMC account's password and, on success, stores the
 * user name and password in config/tmhealth.properties. BMC accounts are read from the file named
 * by SSM_IPMI_USERS, one "id name password" line each. The IPMI reset is answered from
 * devices.properties.
 */
package com.velvera.ssm.agent.plugin.ipmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvera.ssm.agent.AgentRun;

import org.junit.Test;

public class IPMIPluginTest {

    private static AgentRun bmc() throws Exception {
        // tmhealth.properties has to exist beforehand with the host, which must survive the
        // update.
        AgentRun agent = new AgentRun().write("users.txt", "1 root calvin", "2 ADMIN ADMIN")
                .write("config/tmhealth.properties", "ipmi.host=bmc.local")
                .write("devices.properties", "agent_web_reset_ipmi=0 IPMI reset");
        // Points the agent run's environment at the account list.
        agent.env.put("SSM_IPMI_USERS", agent.dir.resolve("users.txt").toString());
        return agent;
    }

    @Test
    public void passwordIsSetAndStored() throws Exception {
        AgentRun agent = bmc();

        assertEquals("OK Password updated successfully.", agent.result("ipmi_change_password!ADMIN!s3cret"));
        String properties = agent.read("config/tmhealth.properties");
        assertTrue(properties, properties.contains("ipmi.username=ADMIN"));
        assertTrue(properties, properties.contains("ipmi.password=s3cret"));
        assertTrue(properties, properties.contains("ipmi.host=bmc.local"));
        // Only ADMIN's line changes; the other account and the line order stay.
        assertEquals("1 root calvin\n2 ADMIN s3cret\n", agent.read("users.txt"));
    }

    @Test
    public void unknownAccountOrBmcFailureLeavesThePropertiesUntouched() throws Exception {
        AgentRun agent = bmc();
        String before = agent.read("config/tmhealth.properties");

        // An account missing from the list fails.
        assertEquals("CRITICAL Password updated failed.", agent.result("ipmi_change_password!nobody!x"));
        // An account list that does not exist fails even for a known account.
        agent.env.put("SSM_IPMI_USERS", agent.dir.resolve("missing.txt").toString());
        assertEquals("CRITICAL Password updated failed.", agent.result("ipmi_change_password!ADMIN!x"));
        // Neither failure rewrote the properties file.
        assertEquals(before, agent.read("config/tmhealth.properties"));
    }
}
