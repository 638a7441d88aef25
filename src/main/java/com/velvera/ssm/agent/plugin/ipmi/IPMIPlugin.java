/*
 * Changes an IPMI user's password from the -a (account) and -c (new password) options, then
 * records the pair in a properties file and runs a second plugin to reset IPMI access. execute
 * rejects placeholder option values and delegates to store. store loads the existing file through
 * createProperties, calls IpmiUtil.setUserPassword, and only on OK rewrites the file and invokes
 * AdminUtil.executePlugin with the context that execute saved in mPEC. The file path is static and
 * can be replaced through setPropertiesFilePath.
 */
package com.velvera.ssm.agent.plugin.ipmi;

import com.velvera.ssm.agent.AdminUtil;
import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IPMIPlugin implements IPlugin {
    private static Logger logger = LoggerFactory.getLogger(IPMIPlugin.class);
    /**
     * A relative path resolves against the process working directory; because it is static,
     * setPropertiesFilePath changes it for every instance and all later calls.
     */
    private static String TMHEALTH_PROP = "config/tmhealth.properties";

    /**
     * Set by execute and read by store when it runs the reset plugin, so store relies on execute
     * having run first.
     */
    private IPluginExecutionContext mPEC = null;

    public IPluginState execute(IPluginExecutionContext context) {
        mPEC = context;
        String account = context.getCommandLine().getOptionValue("a");
        String password = context.getCommandLine().getOptionValue("c");

        // Only the literal text $ARG1$ (and $ARG2$ below) counts as missing; an option that is
        // absent gives null from Commons CLI and still reaches store.
        if ("$ARG1$".equals(account)) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Missing options : -a");
        }

        if ("$ARG2$".equals(password)) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Missing options : -c ");
        }

        if (store(account, password)) {
            return new PluginStateImpl(ExitCodeEnum.OK, "Password updated successfully.");
        }

        return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Password updated failed.");
    }

    public Options getOptions() {
        Options options = new Options();
        Option c = new Option("c","changepassword", true, "Change Password");
        Option a = new Option("a","account", true, "Account");

        options.addOption(c);
        options.addOption(a);
        return options;
    }

    private boolean store(String account, String password) {
        boolean success = false;
        // This call sits outside the try, so a missing or unreadable file throws RuntimeException
        // out of store and execute rather than producing the failed-update state.
        Properties p = createProperties(TMHEALTH_PROP);
        FileOutputStream fos = null;
        try {

            // The file is rewritten only after the password change reports OK; every key loaded
            // from it is kept, and only the two IPMI keys are replaced.
            if (IpmiUtil.setUserPassword(account, password).getExitCode().equals(ExitCodeEnum.OK)) {
                p.put("ipmi.username", account);
                p.put("ipmi.password", password);
                fos = new FileOutputStream(TMHEALTH_PROP);
                p.store(fos, null);
                IPluginState status = AdminUtil.executePlugin(mPEC,
                        "agent_web_reset_ipmi",
                        new String[] {"agent_web_reset_ipmi"});

                logger.debug("status.getSummary = {}", status.getSummary());
                logger.debug("status.getExitCode = {}", status.getExitCode());

                // A failed reset only logs a warning; success is still set and the file stays
                // rewritten.
                if (status.getExitCode() != ExitCodeEnum.OK) {
                    logger.warn("Fails to reset IPMI user/password for health2 plug-in.");
                }

                success = true;
            }
        } catch (Exception e) {
            logger.error("Store IPMI password fail.", e);
        } finally {
            Cleaner.close(fos);
        }

        return success;
    }

    private Properties createProperties(String filePath) {
        Properties p = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            p.load(fis);
        } catch (FileNotFoundException fe) {
            logger.error("File not fount:", fe);
            throw new RuntimeException(fe);
        } catch (IOException ie) {
            logger.error("IO exception:", ie);
            throw new RuntimeException(ie);
        } finally {
            Cleaner.close(fis);
        }

        return p;
    }

    public static void setPropertiesFilePath(String path) {
        TMHEALTH_PROP = path;
    }
}
