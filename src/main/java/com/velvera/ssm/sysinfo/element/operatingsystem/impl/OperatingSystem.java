/*
 * Wraps the operating system's display name, which SysInfoFactory builds from /etc/os-release.
 */
package com.velvera.ssm.sysinfo.element.operatingsystem.impl;

import com.velvera.ssm.sysinfo.core.IElement;

/**
 * The operating system.
 */
public class OperatingSystem implements IElement {
    /** The name and version. */
    private final String mCaption;

    /**
     * Creates an operating system.
     *
     * @param caption the name and version
     */
    public OperatingSystem(String caption) {
        mCaption = caption;
    }

    /**
     * Gets the name and version.
     *
     * @return e.g. Debian GNU/Linux 12 (bookworm)
     */
    public String getCaption() {
        // Never null when built by SysInfoFactory, and its double quotes are already removed.
        return mCaption;
    }
}
