/*
 * Holds one SysInfoFactory, created when the class initialises and shared by every caller of
 * getDefaultSysInfoFactory.
 */
package com.velvera.ssm.sysinfo.core;

/**
 * The platform that the agent runs on.
 */
public final class OSPlatform {
    /** The factory of this platform. */
    private static final SysInfoFactory FACTORY = new SysInfoFactory();

    private OSPlatform() {
    }

    /**
     * Gets the system information factory of this platform.
     *
     * @return the factory
     */
    public static SysInfoFactory getDefaultSysInfoFactory() {
        return FACTORY;
    }
}
