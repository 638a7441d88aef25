/*
 * Runs the agent process: main builds one Agent, preloads every action against it, then hands each
 * command string to PluginInvocater and prints one result line per command. Actions may store data
 * in the agent through setData. When the commands run out, main waits for every CmdFutureTask
 * found in the maps among that data, then exits with the last command's exit code value.
 */
package com.velvera.ssm.agent;

import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginInvocater;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.tasks.CmdFutureTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The agent: preloads every action, then runs the commands it is given.
 */
public class Agent {
    private static Logger logger = LoggerFactory.getLogger(Agent.class);

    /** Data that the actions hand to the agent, by name. */
    private final Map<String, Object> mData = new ConcurrentHashMap<String, Object>();

    /**
     * Keeps data that an action hands to the agent.
     *
     * @param name  the name
     * @param value the data
     */
    public void setData(String name, Object value) {
        // ConcurrentHashMap rejects null keys and values, so a null name or value throws
        // NullPointerException here.
        mData.put(name, value);
    }

    /**
     * Starts the agent. Each command, {@code action!arg1!arg2...}, comes from the arguments, or
     * with none from each line of standard input; its exit code's full name and summary are
     * printed on one line. The exit status is the last command's exit code value.
     *
     * @param args the commands
     */
    public static void main(String[] args) {
        Agent agent = new Agent();
        // Preloading happens before any command runs, so the actions receive the agent first.
        PluginInvocater.preload(agent);

        // With no arguments the commands are read lazily from standard input, one per line, until
        // end of input.
        Iterator<String> commands = (args.length > 0) ? Arrays.asList(args).iterator()
                : new BufferedReader(new InputStreamReader(System.in)).lines().iterator();
        int exitCode = 0;
        while (commands.hasNext()) {
            String command = commands.next();
            IPluginState state = null;
            // A RuntimeException from a command becomes an UNKNOWN state holding the exception
            // text, so one bad command does not stop the rest.
            try {
                state = PluginInvocater.execute(command);
            } catch (RuntimeException e) {
                logger.error("Command {} failed.", command, e);
                state = new PluginStateImpl(ExitCodeEnum.UNKNOWN, e.toString());
            }
            // Whitespace around line breaks in the summary collapses to one space so each result
            // stays on one line, e.g. "disk ok\n  temp ok" prints as "disk ok temp ok".
            System.out.println(state.getExitCode().getFullName() + " "
                    + state.getSummary().trim().replaceAll("\\s*\n\\s*", " "));
            // Each command overwrites this, so only the last command decides the exit status; with
            // no commands it stays 0.
            exitCode = state.getExitCode().getValue();
        }
        // Waiting here keeps System.exit from ending tasks that actions started and that are still
        // running.
        agent.awaitTasks();
        System.exit(exitCode);
    }

    /**
     * Waits for the tasks that the actions handed to the agent, such as the auto-execution ones.
     */
    private void awaitTasks() {
        // Only values that are Maps are searched, one level deep; a CmdFutureTask stored directly
        // under a name, or nested deeper, is not waited for.
        for (Object data : mData.values()) {
            if (data instanceof Map) {
                for (Object task : ((Map<?, ?>) data).values()) {
                    // The timeout passed is Long.MAX_VALUE seconds, which amounts to no time
                    // limit.
                    if (task instanceof CmdFutureTask) {
                        ((CmdFutureTask) task).getValue(Long.MAX_VALUE, TimeUnit.SECONDS);
                    }
                }
            }
        }
    }
}
