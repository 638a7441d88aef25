package com.velvera.ssm.agent.plugin.admin;

import java.io.Serializable;

/**
 * Checked exception thrown by the Manifest constructor. Its message is one of the Manifest error
 * texts.
 */
public class ManifestException extends Exception implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 6482075675922134406L;

    /**
     * Constructs a ManifestException with the given <code>String</code>
     * 
     * @param message
     *            the error message.
     */
    public ManifestException(String message) {
        super(message);
    }

    /**
     * Constructs a ManifestException with the given
     * <code>Throwable</code>
     * 
     * @param th
     *            the exception.
     */
    public ManifestException(Throwable th) {
        super(th);
    }

    /**
     * Constructs a ManifestException with the given <code>String</code>
     * and <code>Throwable</code>
     * 
     * @param message
     *            the error message.
     * @param th
     *            the exception.
     */
    public ManifestException(String message, Throwable th) {
        super(message, th);
    }
}
