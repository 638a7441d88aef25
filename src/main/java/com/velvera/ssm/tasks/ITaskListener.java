package com.velvera.ssm.tasks;

/**
 * Something that a task tells of its end.
 */
public interface ITaskListener {
}
