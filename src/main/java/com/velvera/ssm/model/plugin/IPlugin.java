/*
 * The contract of an action plug-in. PluginInvocater creates a new instance by reflection for each
 * preload and each execution, parses the command's option tokens against getOptions, and then
 * calls preload or execute with a context that holds the parsed command line and the agent.
 */
package com.velvera.ssm.model.plugin;

import com.velvera.ssm.plugin.IPluginState;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.Options;
import org.json.simple.JSONArray;

/**
 * One action of the agent. Only execute is required; the rest have defaults.
 */
public interface IPlugin {

    /**
     * Runs the action.
     *
     * @param context the execution context
     * @return the result
     */
    IPluginState execute(IPluginExecutionContext context);

    /**
     * Runs once when the agent starts.
     *
     * @param context the execution context, with no options given
     */
    default void preload(IPluginExecutionContext context) {
    }

    /**
     * Gets the options that the action's command line is parsed with.
     *
     * @return the options
     */
    default Options getOptions() {
        // A new empty Options is returned on each call, so for a plug-in that keeps this default,
        // parsing any option token such as -w fails.
        return new Options();
    }

    /**
     * Releases what one execution held.
     */
    default void dispose() {
    }

    /**
     * Gets the monitoring-service definitions of this action for a host.
     *
     * @param hostname the host name
     * @return the definitions, empty when the action defines none
     */
    default List<JSONArray> getConfigArray(String hostname) {
        return new ArrayList<JSONArray>();
    }
}
