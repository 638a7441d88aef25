/*
 * An immutable holder that PluginInvocater and AgentRun build for one call of a plug-in, carrying
 * the command line parsed with that plug-in's own options.
 */
package com.velvera.ssm.plugin;

import com.velvera.ssm.agent.Agent;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;

import org.apache.commons.cli.CommandLine;

/**
 * The context of one action execution: its parsed options and the agent that runs it.
 */
public class PluginExecutionContextImpl implements IPluginExecutionContext {
    /** The parsed options. */
    private final CommandLine mCommandLine;
    /** The agent, or null. */
    private final Agent mAgent;

    /**
     * Creates a context.
     *
     * @param commandLine the parsed options
     * @param agent       the agent, or null
     */
    public PluginExecutionContextImpl(CommandLine commandLine, Agent agent) {
        mCommandLine = commandLine;
        mAgent = agent;
    }

    @Override
    public CommandLine getCommandLine() {
        return mCommandLine;
    }

    @Override
    public Agent getAgent() {
        // Null when the one-argument PluginInvocater.execute runs before preload has stored an
        // agent, or when AgentRun runs a plug-in in this process.
        return mAgent;
    }
}
