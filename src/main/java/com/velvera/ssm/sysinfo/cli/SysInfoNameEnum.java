package com.velvera.ssm.sysinfo.cli;

/**
 * The kinds of system information element.
 */
public enum SysInfoNameEnum {
    /** The operating system. */
    os,
    /** The baseboard. */
    baseboard,
    /** The installed memory modules. */
    memory,
    /** The populated processor sockets. */
    processor
}
