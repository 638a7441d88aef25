// Stand-in, not part of the agent: answers the device-backed actions from devices.properties.
package com.velvera.ssm.stubs;

import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Stand-in for the device-backed actions (built-in sensors, storage, BMC reset) on machines that
 * have no such devices; not part of the agent. Each execution answers from devices.properties in
 * the working directory: the value of {@code ACTION.ARG1} when the call has a first argument and
 * that key exists, else of {@code ACTION}, written {@code EXITCODE SUMMARY}.
 */
public class DeviceStandInPlugin implements IPlugin {

    @Override
    public IPluginState execute(IPluginExecutionContext context) {
        CommandLine cmd = context.getCommandLine();
        String action = cmd.getOptionValue("a");
        Properties devices = new Properties();
        try {
            devices = FileUtil.getRemotePropertyValue("devices.properties");
        } catch (IOException e) {
            // No file: no device answers.
        }
        String value = devices.getProperty(action + "." + cmd.getOptionValue("v", ""), devices.getProperty(action));
        if (null == value) {
            return new PluginStateImpl(ExitCodeEnum.UNKNOWN, "no such device");
        }
        String[] answer = value.trim().split(" ", 2);
        return new PluginStateImpl(ExitCodeEnum.values()[Integer.parseInt(answer[0])],
                (answer.length > 1) ? answer[1] : "");
    }

    @Override
    public Options getOptions() {
        Options options = new Options();
        options.addOption("a", "action", true, "The action that is stood in for");
        options.addOption("v", "value", true, "The first argument of the call");
        return options;
    }
}
