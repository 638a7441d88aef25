package com.velvera.ssm.agent.shell.healthinfo;

/**
 * Constants of the health checks.
 */
public interface IConstants {
    /** The BIOS event log, relative to the working directory. */
    String DEFAULT_BIOS_LOG_PATH = "config/bioslog.txt";
}
