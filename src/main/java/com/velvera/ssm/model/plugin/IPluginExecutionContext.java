package com.velvera.ssm.model.plugin;

import com.velvera.ssm.agent.Agent;

import org.apache.commons.cli.CommandLine;

/**
 * What an action receives for one execution.
 */
public interface IPluginExecutionContext {

    /**
     * Gets the parsed options of this execution.
     *
     * @return the command line
     */
    CommandLine getCommandLine();

    /**
     * Gets the agent that runs the action.
     *
     * @return the agent, or null when none runs it
     */
    Agent getAgent();
}
