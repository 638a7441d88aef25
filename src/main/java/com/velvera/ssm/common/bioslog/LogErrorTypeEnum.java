package com.velvera.ssm.common.bioslog;

/**
 * The types of BIOS event log entries that the health checks read.
 */
public enum LogErrorTypeEnum {
    /** A processor failure. */
    CPU_FAILURE,
    /** A correctable (single-bit) memory ECC error. */
    MEMORY_CECC,
    /** An uncorrectable (multi-bit) memory ECC error. */
    MEMORY_UECC
}
