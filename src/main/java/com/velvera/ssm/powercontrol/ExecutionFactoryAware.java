package com.velvera.ssm.powercontrol;

/**
 * Gives the power control of one platform.
 */
public interface ExecutionFactoryAware {

    /**
     * Gets the power control.
     *
     * @return the power control
     */
    PowerControlAware getPowerControlAware();
}
