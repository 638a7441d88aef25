package com.velvera.ssm.tasks;

/**
 * A task as its listeners see it when it is cancelled.
 */
public interface IProgressResult {
}
