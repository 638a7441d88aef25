/*
 * Turns each power request into a shutdown command line and runs it through the shared run helper.
 * That helper throws PowerControllerException when the command cannot start or exits non-zero, and
 * the Windows implementation reuses it.
 */
package com.velvera.ssm.powercontrol.internal;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.powercontrol.ExecutionFactoryAware;
import com.velvera.ssm.powercontrol.PowerControlAware;
import com.velvera.ssm.powercontrol.PowerControllerException;

import java.io.IOException;

/**
 * Power control on Linux through the {@code shutdown} command; the delay is rounded up to
 * minutes.
 */
public class LinuxExecutionFactory implements ExecutionFactoryAware, PowerControlAware {

    @Override
    public PowerControlAware getPowerControlAware() {
        return this;
    }

    @Override
    public void abort(int delay) throws PowerControllerException {
        // Cancels a pending shutdown. The delay is not used.
        run("shutdown", "-c");
    }

    @Override
    public void poweroff(int delay) throws PowerControllerException {
        run("shutdown", "-P", minutes(delay));
    }

    @Override
    public void reboot(int delay) throws PowerControllerException {
        run("shutdown", "-r", minutes(delay));
    }

    @Override
    public void shutdown(int delay) throws PowerControllerException {
        run("shutdown", "-h", minutes(delay));
    }

    private static String minutes(int delay) {
        // Adding 59 before the integer division rounds up: 90 seconds gives "+2", 60 gives "+1"
        // and 0 gives "+0".
        return "+" + (delay + 59) / 60;
    }

    /**
     * Runs a power-control command.
     *
     * @param command the command and its arguments
     * @throws PowerControllerException when it cannot run or fails, with its output
     */
    static void run(String... command) throws PowerControllerException {
        try {
            Pair<Integer, String> result = PlatformUtil.execute(command);
            // The pair's first element is read as the exit status. The second, trimmed, goes into
            // the message as the command's output.
            if (result.getFirst() != 0) {
                throw new PowerControllerException(String.join(" ", command) + " failed: " + result.getSecond().trim());
            }
        } catch (IOException e) {
            throw new PowerControllerException("Can not run " + command[0] + ": " + e.getMessage());
        }
    }
}
