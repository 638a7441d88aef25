/*
 * Changes a BMC user's password by running ipmitool twice through PlatformUtil: first it lists the
 * users to find the account's numeric id, then it sets the password for that id. Every failure,
 * whether a nonzero exit status, an unknown user or a tool that cannot run, becomes a CRITICAL
 * state with its reason instead of an exception.
 */
package com.velvera.ssm.ipmi;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.io.IOException;

/**
 * Calls to the BMC through the {@code ipmitool} command.
 */
public final class IpmiUtil {

    private IpmiUtil() {
    }

    /**
     * Sets the password of a BMC user: finds the user's id in {@code ipmitool user list 1}, then
     * runs {@code ipmitool user set password ID PASSWORD}.
     *
     * @param account  the user name
     * @param password the new password
     * @return OK when it was set, else CRITICAL with the reason
     */
    public static IPluginState setUserPassword(String account, String password) {
        try {
            Pair<Integer, String> users = PlatformUtil.execute("ipmitool", "user", "list", "1");
            if (users.getFirst() != 0) {
                return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Can not list IPMI users: " + users.getSecond().trim());
            }
            String id = null;
            // \R splits on any line break, so both \n and \r\n output parse.
            for (String line : users.getSecond().split("\\R")) {
                String[] fields = line.trim().split("\\s+");
                // A row counts only when its first column is all digits and its second equals the
                // account exactly, so the header row is skipped; "3  admin  true ..." gives id 3,
                // and the first match wins.
                if (fields.length > 1 && fields[0].matches("\\d+") && fields[1].equals(account)) {
                    id = fields[0];
                    break;
                }
            }
            if (null == id) {
                return new PluginStateImpl(ExitCodeEnum.CRITICAL, "No IPMI user " + account);
            }
            // ProcessBuilder runs the tool without a shell, so the password goes through as one
            // argument and spaces in it need no quoting.
            Pair<Integer, String> set = PlatformUtil.execute("ipmitool", "user", "set", "password", id, password);
            if (set.getFirst() != 0) {
                return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Can not set IPMI password: " + set.getSecond().trim());
            }
            return new PluginStateImpl(ExitCodeEnum.OK, "IPMI password of " + account + " set.");
        } catch (IOException e) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Can not run ipmitool: " + e.getMessage());
        }
    }
}
