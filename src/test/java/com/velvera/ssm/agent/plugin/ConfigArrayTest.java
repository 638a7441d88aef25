/*
 * Checks the monitoring configuration that the processor and memory plugins build for a host. Each
 * must give exactly one config array holding one service map, whose keys carry the service
 * template, description and check command.
 */
package com.velvera.ssm.agent.plugin;

import static org.junit.Assert.assertEquals;

import com.velvera.ssm.agent.plugin.memory.PhysicalMemPlugin;
import com.velvera.ssm.agent.plugin.processor.ProcessorHealthPlugin;
import com.velvera.ssm.model.plugin.IPlugin;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.junit.Test;

public class ConfigArrayTest {

    /**
     * Fails the test unless the config for host1 is one array with one entry, and returns that
     * entry as a map.
     */
    private static Map<?, ?> service(IPlugin plugin) {
        List<JSONArray> config = plugin.getConfigArray("host1");
        assertEquals(1, config.size());
        assertEquals(1, config.get(0).size());
        return (Map<?, ?>) config.get(0).get(0);
    }

    @Test
    public void velveraBoardGetsProcessorAndMemoryServices() {
        Map<?, ?> processor = service(new ProcessorHealthPlugin());
        assertEquals("processor_health", processor.get("use"));
        // The check command joins the command name and its arguments with '!': CPU quantity 2 and
        // condition p1d0.
        assertEquals("jcheck_processor_health!2!p1d0", processor.get("check_command"));

        Map<?, ?> memory = service(new PhysicalMemPlugin());
        assertEquals("Memory Health", memory.get("service_description"));
        // Memory passes its two conditions in one argument, comma-separated.
        assertEquals("jcheck_memory_health!2!m1d1,M1d0", memory.get("check_command"));
    }
}
