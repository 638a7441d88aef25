/*
 * Thrown by the power-control runner when a shutdown command cannot start or exits with a non-zero
 * status.
 */
package com.velvera.ssm.powercontrol;

/**
 * A power-control command that failed.
 */
public class PowerControllerException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message the reason, with the command's output
     */
    public PowerControllerException(String message) {
        super(message);
    }
}
