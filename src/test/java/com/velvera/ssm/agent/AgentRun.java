/*
 * Starts Agent's main class in a child JVM with the test class path, inside a fresh temporary
 * directory that write and read prepare and inspect. Each run feeds input to standard input, keeps
 * standard error in agent.log, collects standard output as lines and records the exit status.
 * result takes the last line as the agent's answer, and execute instead runs a plug-in in this JVM
 * with no agent.
 */
package com.velvera.ssm.agent;

import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginExecutionContextImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.DefaultParser;

/**
 * Runs the agent as its start command does, in a temporary working directory of its own, with
 * the PATH of the tests (stubs/bin first).
 */
public class AgentRun {
    /** The working directory. */
    public final Path dir;
    /** Variables added to the agent's environment. */
    public final Map<String, String> env = new HashMap<String, String>();
    /** The standard input of the next run. */
    public String input = "";
    /** The exit status of the last run. */
    public int exitCode;

    /**
     * Creates a working directory with an empty config/.
     *
     * @throws IOException when it cannot be made
     */
    public AgentRun() throws IOException {
        // Nothing here deletes the directory, so each instance leaves it behind.
        dir = Files.createTempDirectory("ssm-agent");
        Files.createDirectories(dir.resolve("config"));
    }

    /**
     * Writes a file of the working directory.
     *
     * @param file  the relative path
     * @param lines the lines
     * @return this run
     * @throws IOException when it cannot be written
     */
    public AgentRun write(String file, String... lines) throws IOException {
        // Replaces the whole file. The parent directory must already exist, as config/ does.
        Files.write(dir.resolve(file), Arrays.asList(lines), StandardCharsets.UTF_8);
        return this;
    }

    /**
     * Reads a file of the working directory.
     *
     * @param file the relative path
     * @return its text
     * @throws IOException when it cannot be read
     */
    public String read(String file) throws IOException {
        return new String(Files.readAllBytes(dir.resolve(file)), StandardCharsets.UTF_8);
    }

    /**
     * Runs the agent with commands as its arguments.
     *
     * @param commands the commands
     * @return the lines it printed
     * @throws Exception when it cannot be run
     */
    public List<String> run(String... commands) throws Exception {
        // Uses the java binary of the running JVM, so the child runs on the same runtime.
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                Agent.class.getName()));
        // Each command is one process argument, so spaces and ! inside it reach the agent without
        // shell splitting.
        command.addAll(Arrays.asList(commands));
        // Standard error goes to agent.log, which each run truncates.
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile())
                .redirectError(dir.resolve("agent.log").toFile());
        // These variables are added to the inherited environment and override only the keys set in
        // env.
        builder.environment().putAll(env);
        Process process = builder.start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        // Closing standard input lets an agent that reads it reach end of input.
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        exitCode = process.waitFor();
        // String.split drops trailing empty strings, so a final line break adds no empty line.
        // Output with no text gives a single empty string.
        return Arrays.asList(output.split("\\R"));
    }

    /**
     * Runs one command and gives the agent's result line for it.
     *
     * @param command the command
     * @return the last line printed
     * @throws Exception when it cannot be run
     */
    public String result(String command) throws Exception {
        List<String> lines = run(command);
        // Because of that split, this is the last non-empty line printed, or "" when nothing was
        // printed.
        return lines.get(lines.size() - 1);
    }

    /**
     * Runs one plug-in instance in this process, as the agent would run it with these options.
     *
     * @param plugin  the plug-in
     * @param options the options
     * @return the result
     * @throws Exception when the options cannot be parsed
     */
    public static IPluginState execute(IPlugin plugin, String... options) throws Exception {
        // Unlike PluginInvocater, bad options throw a ParseException here instead of giving an
        // UNKNOWN result.
        return plugin.execute(new PluginExecutionContextImpl(
                new DefaultParser().parse(plugin.getOptions(), options), null));
    }
}
