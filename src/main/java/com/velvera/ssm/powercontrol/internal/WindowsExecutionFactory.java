/*
 * Turns each power request into Windows shutdown switches, run through LinuxExecutionFactory.run,
 * so failures are reported the same way as on Linux.
 */
package com.velvera.ssm.powercontrol.internal;

import com.velvera.ssm.powercontrol.ExecutionFactoryAware;
import com.velvera.ssm.powercontrol.PowerControlAware;
import com.velvera.ssm.powercontrol.PowerControllerException;

/**
 * Power control on Windows through the {@code shutdown} command; power off takes no delay.
 */
public class WindowsExecutionFactory implements ExecutionFactoryAware, PowerControlAware {

    @Override
    public PowerControlAware getPowerControlAware() {
        return this;
    }

    @Override
    public void abort(int delay) throws PowerControllerException {
        // Aborts a pending shutdown. The delay is not used.
        LinuxExecutionFactory.run("shutdown", "/a");
    }

    @Override
    public void poweroff(int delay) throws PowerControllerException {
        LinuxExecutionFactory.run("shutdown", "/p");
    }

    @Override
    public void reboot(int delay) throws PowerControllerException {
        // The delay is passed in seconds, unchanged, so 90 gives /t 90. Linux instead rounds up to
        // minutes.
        LinuxExecutionFactory.run("shutdown", "/r", "/t", String.valueOf(delay));
    }

    @Override
    public void shutdown(int delay) throws PowerControllerException {
        LinuxExecutionFactory.run("shutdown", "/s", "/t", String.valueOf(delay));
    }
}
