package com.velvera.ssm.model.plugin;

/**
 * Marks an action that administers the agent rather than checking a device.
 */
public interface IAdminable {
}
