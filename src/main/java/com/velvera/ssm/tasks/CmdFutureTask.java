/*
 * FutureTask.run calls set or setException when the command returns or throws, and calls done on
 * every completion. The overrides hook the listener calls into those points, and getValue turns
 * every failure into an UNKNOWN result.
 */
package com.velvera.ssm.tasks;

import com.velvera.ssm.exception.DefaultErrorHandler;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one command on a thread of its own and tells its listeners how it ended. The listeners
 * are told before a waiting caller gets the result, and a cancelled task tells only onCancel.
 */
public class CmdFutureTask extends FutureTask<IPluginState> implements IProgressResult {
    private static Logger logger = LoggerFactory.getLogger(CmdFutureTask.class);

    /** The listeners. */
    private final ITaskListener[] mListeners;

    /**
     * Creates a task.
     *
     * @param command   the command
     * @param listeners the listeners
     */
    public CmdFutureTask(Callable<IPluginState> command, ITaskListener[] listeners) {
        super(command);
        mListeners = listeners;
    }

    /**
     * Starts the command on a thread of its own.
     *
     * @return this task
     */
    public CmdFutureTask start() {
        Thread thread = new Thread(this, "CmdFutureTask");
        thread.setUncaughtExceptionHandler(DefaultErrorHandler.get());
        thread.start();
        return this;
    }

    /**
     * Waits for the result.
     *
     * @param timeout the longest wait
     * @param unit    the unit of timeout
     * @return the result; UNKNOWN when the command threw, was cancelled or timed out
     */
    public IPluginState getValue(long timeout, TimeUnit unit) {
        try {
            return get(timeout, unit);
        } catch (TimeoutException e) {
            // A timeout does not cancel the command. It keeps running, and its later end is still
            // reported to the listeners.
            tell(listener -> listener.onFail(e));
            return new PluginStateImpl(ExitCodeEnum.UNKNOWN, "Command timed out.");
        } catch (ExecutionException e) {
            // The cause is what the command threw, for example the IllegalStateException for a
            // plug-in class that cannot be created.
            return new PluginStateImpl(ExitCodeEnum.UNKNOWN, e.getCause().toString());
        } catch (InterruptedException | CancellationException e) {
            return new PluginStateImpl(ExitCodeEnum.UNKNOWN, "Command cancelled.");
        }
    }

    @Override
    protected void set(IPluginState state) {
        // After a cancel the task is already done, so listeners hear only onCancel, and super.set
        // then has no effect.
        if (!isDone()) {
            tell(listener -> listener.onSuccess(state));
        }
        super.set(state);
    }

    @Override
    protected void setException(Throwable t) {
        // Listeners take an Exception, so an Error or other Throwable is wrapped for them. Waiting
        // callers still get the original as the cause.
        Exception ex = (t instanceof Exception) ? (Exception) t : new ExecutionException(t);
        if (!isDone()) {
            tell(listener -> listener.onFail(ex));
        }
        super.setException(t);
    }

    @Override
    protected void done() {
        // done also runs for normal and failed ends, and set and setException have already
        // reported those.
        if (isCancelled()) {
            tell(listener -> listener.onCancel(this));
        }
    }

    @SuppressWarnings("unchecked")
    private void tell(Consumer<ITaskEventListener<IPluginState>> event) {
        // Listeners of only the plain marker type receive no calls.
        for (ITaskListener listener : mListeners) {
            if (listener instanceof ITaskEventListener) {
                try {
                    event.accept((ITaskEventListener<IPluginState>) listener);
                } catch (RuntimeException e) {
                    logger.error("Task listener failed.", e);
                }
            }
        }
    }
}
