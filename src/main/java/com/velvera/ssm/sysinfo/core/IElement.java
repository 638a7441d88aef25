package com.velvera.ssm.sysinfo.core;

/**
 * One element of system information, such as a processor.
 */
public interface IElement {
}
