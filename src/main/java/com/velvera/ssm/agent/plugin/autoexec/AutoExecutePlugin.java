/*
 * Runs each line of ./config/autoexec.txt as a command when the plugin is preloaded, and removes a
 * line from the file once its command reports success. Each line is started asynchronously through
 * PluginInvocater, and its task is stored in a concurrent map keyed by the command text. That map
 * is given to the agent under "autoExec" and is also returned by getFutureMap. Success callbacks
 * rewrite the file through the synchronized deleteExecCmd, and failure callbacks cancel the task.
 * If any task is still running after preload, a background thread waits out the timeout and then
 * logs the results of unfinished tasks; execute itself does nothing and returns OK with an empty
 * summary.
 */
package com.velvera.ssm.agent.plugin.autoexec;

import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.ThreadUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.exception.DefaultErrorHandler;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginInvocater;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.tasks.CmdFutureTask;
import com.velvera.ssm.tasks.IProgressResult;
import com.velvera.ssm.tasks.ITaskEventListener;
import com.velvera.ssm.tasks.ITaskListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoExecutePlugin implements IPlugin {
    private static Logger logger = LoggerFactory.getLogger(AutoExecutePlugin.class);

    private static String DEFAULT_AUTO_EXEC_FILE = "./config/autoexec.txt";
    /**
     * Timeout in seconds for the reporting thread; 900 s is converted to 900000 ms before the
     * sleep.
     */
    private int mTimeout = 900;

    /**
     * Keyed by the exact command line, so a repeated line starts a second task but replaces the
     * first task's entry. The map is concurrent because the reporting thread iterates it while
     * callbacks may read it.
     */
    private Map<String, CmdFutureTask> mFutureMap = new ConcurrentHashMap<>();

    public IPluginState execute(IPluginExecutionContext ctx) {
        return new PluginStateImpl(ExitCodeEnum.OK, "");
    }

    public void preload(final IPluginExecutionContext ctx) {
        // Without the file, preload returns before any task is created, so no map is published and
        // no thread is started.
        if (!FileUtil.isExist(AutoExecutePlugin.DEFAULT_AUTO_EXEC_FILE)) {
            logger.warn("AUTO_EXEC_FILE({}) does not exist. Nothing to execute while SD5 is starting up.",
                    AutoExecutePlugin.DEFAULT_AUTO_EXEC_FILE);
            return;
        }

        FileReader fstream = null;
        BufferedReader reader = null;

        try {

            String autoExecFile = new File(AutoExecutePlugin.DEFAULT_AUTO_EXEC_FILE).getAbsolutePath();
            logger.info("auto execute file Path={}", autoExecFile);

            fstream = new FileReader(new File(autoExecFile));
            reader = new BufferedReader(fstream);

            String cmdVal;
            // Every line, blank ones included, is passed to executeAsync unchanged.
            while ((cmdVal = reader.readLine()) != null) {
                logger.info("Exec Cmad={}", cmdVal);

                final String cmdUsed = cmdVal;
                CmdFutureTask ftTask = PluginInvocater.executeAsync(cmdVal,
                        new ITaskListener[]{new ITaskEventListener<IPluginState>() {

                    @Override
                    public void onSuccess(IPluginState state) {
                        logger.info("task({}): returned exit code={}", cmdUsed, state.getExitCode().getFullName());
                        logger.info("task({}): returned summary={}", cmdUsed, state.getSummary());
                        // Removing the line after success means a later preload that reads the
                        // file will not run this command again.
                        deleteExecCmd(cmdUsed);
                    }

                    public void onFail(Exception ex) {
                        // Cancels, with interruption, the task currently stored under this
                        // command's key.
                        CmdFutureTask task = mFutureMap.get(cmdUsed);
                        if (task != null) {
                            task.cancel(true);
                        }
                        if (ex instanceof TimeoutException) {
                            logger.error("Run command timeout (900 secs).", ex);
                        }
                        logger.error("Run command execution exception.", ex);

                    }

                    public void onCancel(IProgressResult status) {
                    }

                }});
                mFutureMap.put(cmdVal, ftTask);
            }

            // The map is published only when at least one task was started, so an empty file
            // leaves the agent data untouched.
            if (ctx != null && ctx.getAgent() != null && mFutureMap.size() > 0) {
                ctx.getAgent().setData("autoExec", mFutureMap);
            }

        } catch (FileNotFoundException e) {
            logger.error("Can not find auto execution file.", e);

        } catch (IOException ioe) {
            logger.error("IO error occurred in auto execution plug-in.", ioe);

        } finally {
            Cleaner.close(reader);
            Cleaner.close(fstream);
        }

        // Checked after the loop, so if every command has already finished, no reporting thread is
        // started.
        if (checkHasTaskRunning()) {
            // After the timeout, report the state of tasks that are still running
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sleeps for the full timeout first; tasks that finish in the meantime are
                    // skipped by the isDone check.
                    ThreadUtil.sleep(TimeUnit.MILLISECONDS.convert(mTimeout, TimeUnit.SECONDS));
                    for (Entry<String, CmdFutureTask> entry : mFutureMap.entrySet()) {
                        String cmdKey = entry.getKey();
                        CmdFutureTask val = entry.getValue();
                        if (!val.isDone()) {
                            // Waits up to 10 more seconds for each unfinished task's value before
                            // logging it.
                            IPluginState state = val.getValue(10L, TimeUnit.SECONDS);
                            logger.info("task({}): returned exit code={}", cmdKey, state.getExitCode().getFullName());
                            logger.info("task({}): returned summary={}", cmdKey, state.getSummary());
                        }

                    }
                }
            }, "Destroy_AutoExeTasks");
            th.setUncaughtExceptionHandler(DefaultErrorHandler.get());
            th.start();
        }
    }

    /**
     * Returns true as soon as one stored task is not done; null entries are ignored, and an empty
     * map gives false.
     */
    private boolean checkHasTaskRunning() {
        if (mFutureMap.size() > 0) {
            for (CmdFutureTask task : mFutureMap.values()) {
                if (task != null && !task.isDone()) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Synchronized so that success callbacks on different threads rewrite the file one at a time.
     * Steps: copy to .tmp, copy every line except cmdUsed to .tmp2, delete the original, rename
     * .tmp2 over it. Every line equal to cmdUsed is dropped, duplicates included. After an
     * IOException the original stays as it was.
     */
    synchronized void deleteExecCmd(String cmdUsed) {
        BufferedReader br = null;
        BufferedWriter bw = null;

        File f = null;
        File tmpFile = null;
        File tmp2File = null;
        boolean isCopied = false;
        try {

            String autoExecFile = new File(AutoExecutePlugin.DEFAULT_AUTO_EXEC_FILE).getAbsolutePath();

            // Lines are read from the .tmp copy and written to .tmp2, so the original file is only
            // changed in the finally block.
            FileUtil.copy(autoExecFile, autoExecFile + ".tmp");
            f = new File(autoExecFile);
            tmpFile = new File(autoExecFile + ".tmp");
            tmp2File = new File(autoExecFile + ".tmp2");

            br = new BufferedReader(new FileReader(tmpFile));
            bw = new BufferedWriter(new FileWriter(tmp2File));

            String cmdVal;
            while ((cmdVal = br.readLine()) != null) {

                if (cmdVal.equals(cmdUsed))
                    continue;

                bw.write(cmdVal + System.getProperty("line.separator"));
            }
            bw.flush();
            // Set only after every kept line has been written and flushed; the delete and rename
            // below depend on it.
            isCopied = true;

        } catch (FileNotFoundException e) {
            logger.error("Can not find auto execution file.", e);
        } catch (IOException ioe) {
            logger.error("IO error occurred in auto execution plug-in.", ioe);
        } finally {
            // Both streams are closed before the deletes and rename, so .tmp2 holds all the output
            // and no handle stays open on the files.
            Cleaner.close(br);
            Cleaner.close(bw);

            boolean deleteTmp = false;
            boolean deleteFile = false;
            boolean renameTmp2 = false;

            if (tmpFile != null) {
                deleteTmp = tmpFile.delete();
            }
            if (f != null && isCopied) {
                deleteFile = f.delete();
            }

            if (tmp2File != null && isCopied) {
                renameTmp2 = tmp2File.renameTo(f);
            }
            logger.debug("DeleteTmp = {}", deleteTmp);
            logger.debug("DeleteFile = {}", deleteFile);
            logger.debug("DeleteTmp2 = {}", renameTmp2);

        }

    }

    /**
     * Returns the live map itself, not a copy, so callers see entries as they are added.
     */
    public Map<String, CmdFutureTask> getFutureMap() {
        return mFutureMap;
    }

}
