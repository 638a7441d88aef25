package com.velvera.ssm.plugin;

/**
 * The result of one action execution.
 */
public interface IPluginState {

    /**
     * Gets the exit code of the action.
     *
     * @return the exit code
     */
    ExitCodeEnum getExitCode();

    /**
     * Gets the one-line summary of the action.
     *
     * @return the summary
     */
    String getSummary();

    /**
     * Gets the output data of the action, as a check shows it.
     *
     * @return the output data
     */
    String getOutputData();
}
