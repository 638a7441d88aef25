package com.velvera.ssm.powercontrol;

/**
 * Controls the power of this machine.
 */
public interface PowerControlAware {

    /**
     * Aborts a pending power action.
     *
     * @param delay the delay in seconds
     * @throws PowerControllerException when the command fails
     */
    void abort(int delay) throws PowerControllerException;

    /**
     * Powers the machine off.
     *
     * @param delay the delay in seconds
     * @throws PowerControllerException when the command fails
     */
    void poweroff(int delay) throws PowerControllerException;

    /**
     * Reboots the machine.
     *
     * @param delay the delay in seconds
     * @throws PowerControllerException when the command fails
     */
    void reboot(int delay) throws PowerControllerException;

    /**
     * Shuts the machine down.
     *
     * @param delay the delay in seconds
     * @throws PowerControllerException when the command fails
     */
    void shutdown(int delay) throws PowerControllerException;
}
