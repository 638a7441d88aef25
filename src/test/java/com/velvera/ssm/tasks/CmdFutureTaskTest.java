/*
 * Checks CmdFutureTask, which runs a command once started and hands its IPluginState to getValue,
 * waiting up to a time limit. It tells registered listeners of success, failure or cancel.
 * Whatever goes wrong, getValue still returns a state, UNKNOWN. The listener here records every
 * event, in order, in one list.
 */
package com.velvera.ssm.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class CmdFutureTaskTest {
    /**
     * Synchronized because listeners may be called from the task's thread while the test reads the
     * list.
     */
    private final List<Object> mEvents = Collections.synchronizedList(new ArrayList<Object>());

    private final ITaskListener[] mListeners = {new ITaskEventListener<IPluginState>() {
        @Override
        public void onSuccess(IPluginState state) {
            mEvents.add(state);
        }

        @Override
        public void onFail(Exception ex) {
            mEvents.add(ex);
        }

        @Override
        public void onCancel(IProgressResult status) {
            mEvents.add(status);
        }
    }};

    @Test
    public void failuresAndTimeoutsAreToldAndStillGiveAState() {
        // A command that throws: its exception reaches onFail and the state is UNKNOWN.
        IPluginState state = new CmdFutureTask(() -> {
            throw new IllegalStateException("broken");
        }, mListeners).start().getValue(10, TimeUnit.SECONDS);
        assertEquals(ExitCodeEnum.UNKNOWN, state.getExitCode());
        assertEquals("broken", ((Exception) mEvents.get(0)).getMessage());

        CmdFutureTask slow = new CmdFutureTask(() -> {
            // Sleeps far longer than the 10 ms wait, so getValue times out.
            Thread.sleep(10000);
            return null;
        }, mListeners).start();
        assertEquals(ExitCodeEnum.UNKNOWN, slow.getValue(10, TimeUnit.MILLISECONDS).getExitCode());
        // The timeout is itself reported through onFail, as a TimeoutException.
        assertTrue(mEvents.get(1) instanceof TimeoutException);
        slow.cancel(true);
        assertEquals(ExitCodeEnum.UNKNOWN, slow.getValue(10, TimeUnit.SECONDS).getExitCode());
        // After cancel, onCancel receives the task itself, and no other event follows.
        assertEquals(Arrays.asList(slow), mEvents.subList(2, mEvents.size()));
    }
}
