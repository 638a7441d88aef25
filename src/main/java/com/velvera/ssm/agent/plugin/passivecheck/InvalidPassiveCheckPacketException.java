/*
 * Checked exception for a passive check packet that fails validation, built from a message, a
 * cause, or both.
 */
package com.velvera.ssm.agent.plugin.passivecheck;

/**
 * Invalid passive data packet
 */
public class InvalidPassiveCheckPacketException extends Exception {
	private static final long serialVersionUID = -7496364806168249647L;

	public InvalidPassiveCheckPacketException (Throwable cause) {
        super(cause);
    }

    public InvalidPassiveCheckPacketException (String msg) {
        super(msg);
    }
    public InvalidPassiveCheckPacketException (Throwable t, String msg ) {
        // The message goes to the superclass and the cause is then attached through initCause.
        super(msg);
        this.initCause(t);
    }
}
