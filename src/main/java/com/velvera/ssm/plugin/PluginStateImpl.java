/*
 * An immutable result made of two values. PluginInvocater and CmdFutureTask build it for their
 * UNKNOWN outcomes.
 */
package com.velvera.ssm.plugin;

/**
 * The plain result of an action: an exit code and its summary, which is also the output data.
 */
public class PluginStateImpl implements IPluginState {
    /** The exit code. */
    private final ExitCodeEnum mExitCode;
    /** The summary. */
    private final String mSummary;

    /**
     * Creates a result.
     *
     * @param exitCode the exit code
     * @param summary  the summary
     */
    public PluginStateImpl(ExitCodeEnum exitCode, String summary) {
        mExitCode = exitCode;
        mSummary = summary;
    }

    @Override
    public ExitCodeEnum getExitCode() {
        return mExitCode;
    }

    @Override
    public String getSummary() {
        return mSummary;
    }

    @Override
    public String getOutputData() {
        // No separate output is kept, so a check shows the summary as its output data as well.
        return mSummary;
    }
}
