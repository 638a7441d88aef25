/*
 * Turns a command string into a plug-in call. The table is loaded lazily, once, from every
 * resource of that name. preload walks the table and stores the agent in a static field, which the
 * one-argument execute and executeAsync read later. Each execution looks up the action's template,
 * puts the arguments into its option tokens, creates a new plug-in instance and parses the tokens
 * with that plug-in's options before running it.
 */
package com.velvera.ssm.plugin;

import com.velvera.ssm.agent.Agent;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.tasks.CmdFutureTask;
import com.velvera.ssm.tasks.ITaskListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The plug-in table and the executor of the agent. A command reads {@code action!arg1!arg2...};
 * the table maps each action to {@code fully.qualified.Class -opt $ARG1$ ...}, whose tokens get
 * the arguments in place of {@code $ARGn$} before the plug-in's options parse them.
 */
public final class PluginInvocater {
    private static Logger logger = LoggerFactory.getLogger(PluginInvocater.class);

    /** The plug-in table resource; every resource of this name on the class path is read. */
    private static final String PLUGIN_TABLE = "ssm-plugins.properties";

    /** The placeholder of the n-th argument in a template token. */
    private static final Pattern ARG_PATTERN = Pattern.compile("\\$ARG(\\d+)\\$");

    /** The plug-in table, read on first use. */
    private static Properties mPluginTable = null;
    /** The agent that runs the commands, set by preload. */
    private static Agent mAgent = null;

    private PluginInvocater() {
    }

    /**
     * Runs preload of every action in the plug-in table, and keeps the agent for the commands
     * that follow.
     *
     * @param agent the agent
     */
    public static void preload(Agent agent) {
        mAgent = agent;
        // Sorting the names gives a fixed preload order. Each action gets its own new instance, so
        // a class listed under two actions is preloaded twice.
        for (String action : new TreeSet<String>(getPluginTable().stringPropertyNames())) {
            try {
                IPlugin plugin = createPlugin(getPluginTable().getProperty(action).trim().split("\\s+")[0]);
                // Parsing no tokens gives a command line with no options set. A plug-in that
                // declares a required option fails here, and its preload is skipped.
                CommandLine commandLine = new DefaultParser().parse(plugin.getOptions(), new String[0]);
                plugin.preload(new PluginExecutionContextImpl(commandLine, agent));
            } catch (Exception e) {
                // Any failure is logged, including a class that cannot be created, and the loop
                // goes on with the next action.
                logger.error("Preload of action {} failed.", action, e);
            }
        }
    }

    /**
     * Runs one command, {@code action!arg1!arg2...}, with the agent given to preload.
     *
     * @param command the command
     * @return the result
     */
    public static IPluginState execute(String command) {
        // The -1 limit keeps trailing empty fields, so "disk!80!" gives three slots and $ARG2$
        // becomes an empty string. args[0] is the action itself, so $ARGn$ takes the n-th field
        // after it.
        String[] args = command.split("!", -1);
        return execute(args[0], args, mAgent);
    }

    /**
     * Runs one action with a new instance of its plug-in.
     *
     * @param action the action name
     * @param args   the arguments; args[0] is the action slot and args[n] fills $ARGn$
     * @param agent  the agent, or null
     * @return the result; UNKNOWN for an unknown action or bad options
     */
    public static IPluginState execute(String action, String[] args, Agent agent) {
        String template = getPluginTable().getProperty(action);
        if (null == template) {
            return new PluginStateImpl(ExitCodeEnum.UNKNOWN, "Unknown action: " + action);
        }
        String[] tokens = template.trim().split("\\s+");
        // Each template token after the class name maps to exactly one option token, so an
        // argument that contains spaces stays a single token.
        String[] optionArgs = new String[tokens.length - 1];
        for (int i = 1; i < tokens.length; i++) {
            Matcher m = ARG_PATTERN.matcher(tokens[i]);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                int n = Integer.parseInt(m.group(1));
                // quoteReplacement keeps $ and \ literal. For example, template "com.x.Disk -w
                // $ARG1$ -c $ARG2$" with command "disk!80" gives -w 80 -c $ARG2$. Index 2 is not
                // below args.length 2, so that placeholder text is kept as written.
                m.appendReplacement(sb, Matcher.quoteReplacement(n < args.length ? args[n] : m.group()));
            }
            m.appendTail(sb);
            optionArgs[i - 1] = sb.toString();
        }
        // A class that cannot be loaded or instantiated throws IllegalStateException out of this
        // method instead of returning UNKNOWN.
        IPlugin plugin = createPlugin(tokens[0]);
        CommandLine commandLine = null;
        try {
            commandLine = new DefaultParser().parse(plugin.getOptions(), optionArgs);
        } catch (ParseException e) {
            return new PluginStateImpl(ExitCodeEnum.UNKNOWN, "Invalid options of " + action + ": " + e.getMessage());
        }
        logger.debug("Execute {} with {}", action, optionArgs);
        return plugin.execute(new PluginExecutionContextImpl(commandLine, agent));
    }

    /**
     * Runs one command on a thread of its own.
     *
     * @param command   the command, {@code action!arg1!arg2...}
     * @param listeners told when the command returns, fails or is cancelled
     * @return the started task
     */
    public static CmdFutureTask executeAsync(final String command, ITaskListener[] listeners) {
        // The lambda calls the one-argument execute on the task's thread, so it uses whatever
        // agent preload last stored. An exception thrown by it reaches the listeners through
        // onFail.
        return new CmdFutureTask(() -> execute(command), listeners).start();
    }

    private static IPlugin createPlugin(String className) {
        try {
            return (IPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can not create plug-in " + className, e);
        }
    }

    /**
     * Synchronized so that concurrent first callers load the table only once.
     */
    private static synchronized Properties getPluginTable() {
        if (null == mPluginTable) {
            Properties table = new Properties();
            try {
                // Resources load in class-loader order, and a later file overrides an action that
                // an earlier file already defined.
                Enumeration<URL> urls = PluginInvocater.class.getClassLoader().getResources(PLUGIN_TABLE);
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        table.load(in);
                    }
                }
            } catch (IOException e) {
                logger.error("Can not read the plug-in table.", e);
            }
            // The table is cached even after a read error, with whatever was loaded before the
            // error, so the read is never tried again.
            mPluginTable = table;
        }
        return mPluginTable;
    }
}
