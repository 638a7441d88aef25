/*
 * Gives one action a way to run another action through PluginInvocater on the agent that runs the
 * caller, so both act on one Agent.
 */
package com.velvera.ssm.agent;

import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginInvocater;

/**
 * Lets one action run another.
 */
public final class AdminUtil {

    private AdminUtil() {
    }

    /**
     * Runs an action for the agent of the calling action.
     *
     * @param context the context of the calling action
     * @param action  the action name
     * @param args    the arguments; args[0] is the action slot and args[n] fills $ARGn$
     * @return the result
     */
    public static IPluginState executePlugin(IPluginExecutionContext context, String action, String[] args) {
        // The agent comes from the caller's context, so the nested action runs against that same
        // Agent instance.
        return PluginInvocater.execute(action, args, context.getAgent());
    }
}
