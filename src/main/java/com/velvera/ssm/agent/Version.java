/*
 * Holds an agent version text and splits off its build date suffix.
 */
package com.velvera.ssm.agent;

/**
 * An agent version text that carries its build date, such as {@code 1.2.0_20261120}.
 */
public class Version {
    /** The version text. */
    private final String mVersion;

    /**
     * Creates a version.
     *
     * @param version the version text
     */
    public Version(String version) {
        mVersion = version;
    }

    /**
     * Gets the build date, the part after the last '_'.
     *
     * @return the build date, e.g. 20261120
     */
    public String getBuildDate() {
        // lastIndexOf gives -1 when there is no '_', so the whole text comes back;
        // "1.2.0_20261120" gives "20261120".
        return mVersion.substring(mVersion.lastIndexOf('_') + 1);
    }
}
