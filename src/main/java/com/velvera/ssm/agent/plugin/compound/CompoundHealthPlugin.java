package com.velvera.ssm.agent.plugin.compound;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.baseboard.impl.Baseboard;
import com.velvera.ssm.sysinfo.element.operatingsystem.impl.OperatingSystem;
import com.velvera.ssm.sysinfo.element.physicalmemory.IPhysicalMemoryInfo;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action is for checking multiple components health status.
 * The following components will be checked:
 *  Built-in sensors, Processor, Memory, and Storage.
 */
public class CompoundHealthPlugin implements IPlugin {

    /** The Constant Logger. */
    private static Logger logger = LoggerFactory.getLogger(CompoundHealthPlugin.class);
    /** The Constant str of warning. */
    private static String WARNING_STRING = " needs attention, ";

    /** The MB Name. */
    private static String mMBName = null;
    /** The OS version. */
    private static String mOSVersion = null;
    /** The DIMM count and total physical memory capacity in GB. */
    private static Pair<Integer, Double> mPhysicalMemoryInfo = null;

    /** the check device number for each type of device. */
    private Map<String, Integer> mCheckDevNumMap = new LinkedHashMap<String, Integer>();
    /** the check bios log condition for each type of device. */
    private Map<String, String> mBiosLogConditionMap = new LinkedHashMap<String, String>();

    /** The debug mode. */
    private boolean mDebugMode = false;
    /** The flag checks raid or not. */
    private boolean mIsCheckRaid = false;
    /** DebugMessage buffer. */
    private StringBuilder mDebugBuffer = null;
    /** CriticalMessage buffer. */
    private StringBuilder mCriticalBuffer = new StringBuilder();

    @Override
    public IPluginState execute(IPluginExecutionContext executionContext) {
        char type = 0;
        String checkNumString = null;
        String biosLogConditionString = null;
        String isCheckRaid = "0";
        String isDebugMode = "0";
        CommandLine commandLine = executionContext.getCommandLine();

        /* Getting command line parameters. */
        if (commandLine.hasOption("cn") && !commandLine.getOptionValue("cn").equals("$ARG2$")
                        && !commandLine.getOptionValue("cn").equals("")) {
            // A value is used only when it is neither empty nor the literal unsubstituted token
            // "$ARG2$". Otherwise the default applies.
            checkNumString = commandLine.getOptionValue("cn");
        } else {
            // This yields "p-1,m-1,d-1". The -1 is passed on as the count for each device type.
            checkNumString = getNotCheckNumberCN();
        }

        if (commandLine.hasOption("bc") && !commandLine.getOptionValue("bc").equals("$ARG3$")) {
            biosLogConditionString = commandLine.getOptionValue("bc");
        } else {
            // This yields "p1d0,m1d1,M1d0".
            biosLogConditionString = ComponentTypeEnum.PROCESSOR.getBioslogCondition() + ","
                + ComponentTypeEnum.MEMORY.getBioslogCondition();
        }

        if (commandLine.hasOption("r") && !commandLine.getOptionValue("r").equals("$ARG4$")) {
            isCheckRaid = commandLine.getOptionValue("r");
        }
        // Only the exact value "1" turns the RAID check on.
        mIsCheckRaid = isCheckRaid.equals("1");

        if (commandLine.hasOption("d") && !commandLine.getOptionValue("d").equals("$ARG5$")) {
            isDebugMode = commandLine.getOptionValue("d");
        }
        mDebugMode = isDebugMode.equals("1");
        // The buffer exists only in debug mode. Each check receives it, and null means no
        // debug text is written.
        mDebugBuffer = (mDebugMode) ? new StringBuilder() : null;

        if (logger.isDebugEnabled()) {
            logger.debug("CN = {}", checkNumString);
            logger.debug("BC = {}", biosLogConditionString);
            logger.debug("mIsCheckRaid = {}", mIsCheckRaid);
            logger.debug("mDebugMode = {}", mDebugMode);
        }

        /* Fill maps with parsing parameters. */
        try {
            fillCheckDevNumMap(checkNumString);
        } catch (Exception e) {
            // Any parse failure becomes CRITICAL. For example, "m2,,p1" has an empty entry, so
            // substring(0, 1) throws. "m" with no digits fails in parseInt.
            dispose();
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Invalid format: -cn " + checkNumString);
        }

        // The pattern also accepts an empty string, which leaves the map empty so each check uses
        // its enum default. Example: "m2d4,p1d3,M1h1" matches and "m2x4" does not.
        if (!Pattern.matches("(([MmPpd]\\d+[msMdhy]\\d+)+,?)*", biosLogConditionString)) {
            dispose();
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Invalid format: -bc " + biosLogConditionString);
        }
        fillBiosLogConditionMap(biosLogConditionString);

        IPluginState result = null;
        /* Get response. */
        if (commandLine.hasOption("t")) {
            // Only the first character is used, so "all" selects 'a'.
            type = commandLine.getOptionValue("t").charAt(0);
            logger.debug("type = {}", type);
            result = checkHealthByType(executionContext, type, checkNumString, biosLogConditionString);
            logger.debug("Check compound_health exit code = {}", result.getExitCode());
            logger.debug("Check compound_health summary = {}", result.getSummary());
        } else {
            result = new PluginStateImpl(ExitCodeEnum.CRITICAL, "Missing option: -t");
        }

        // The per-run maps and messages are cleared here so the next execute starts empty.
        dispose();

        return result;
    }

    /**
     * Check health by type.
     *
     * @param context the context
     * @param type the type
     * @param checkNumberString the check cn
     * @param biosLogConditionString the check bc
     * @return health status of the specified type
     */
    private IPluginState checkHealthByType(IPluginExecutionContext context, char type, String checkNumberString,
                                           String biosLogConditionString) {
        IPluginState result = null;
        switch (type) {
            case 'a':
                result = checkAllHealth(context);
                if (mDebugMode) {
                    // In debug mode the summary is replaced by the collected debug text, and the
                    // exit code is kept.
                    result = new PluginStateImpl(result.getExitCode(), mDebugBuffer.toString());
                }
                break;
            case 'w':
            case 'f':
            case 'c':
            case 't':
            case 'v':
            case 's':
                // These letters select a sensor class and are passed through as the second action
                // argument.
                result = checkBuiltinHealthByType(context, type);
                break;
            case 'm':
                result = checkMemoryHealth(context);
                break;
            case 'p':
                result = checkProcessorHealth(context);
                break;
            case 'd':
                result = checkStorageHealth(context);
                break;
            default:
                result = new PluginStateImpl(ExitCodeEnum.CRITICAL, "type " + type
                        + " is not supported.");
                break;
        }

        return result;
    }

    /**
     * Check all required health.
     *
     * @param context the context
     * @return the state of action.
     */
    private IPluginState checkAllHealth(IPluginExecutionContext context) {
        /* state of checking all component. */
        boolean isAllOK = true;

        // Only CRITICAL counts as a failure. Any other exit code is treated as healthy, and every
        // check still runs so that all critical messages are collected.
        IPluginState checkState = checkBuiltinHealth(context);
        if (checkState.getExitCode().equals(ExitCodeEnum.CRITICAL)) {
            isAllOK = false;
            appendCriticalMessage(ComponentTypeEnum.BUILTIN_SENSOR_ALL, checkState);
        }

        checkState = checkProcessorHealth(context);
        if (checkState.getExitCode().equals(ExitCodeEnum.CRITICAL)) {
            isAllOK = false;
            appendCriticalMessage(ComponentTypeEnum.PROCESSOR, checkState);
        }

        checkState = checkMemoryHealth(context);
        if (checkState.getExitCode().equals(ExitCodeEnum.CRITICAL)) {
            isAllOK = false;
            appendCriticalMessage(ComponentTypeEnum.MEMORY, checkState);
        }

        checkState = checkStorageHealth(context);
        if (checkState.getExitCode().equals(ExitCodeEnum.CRITICAL)) {
            isAllOK = false;
            appendCriticalMessage(ComponentTypeEnum.STORAGE, checkState);
        }

        if (isAllOK) {
            // Building the OK text runs one more storage action.
            return new PluginStateImpl(ExitCodeEnum.OK, getOKResponse(context));
        } else {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, mCriticalBuffer.toString());
        }
    }

    /**
     * Check all build-in health.
     *
     * @param context the context
     * @return the state of action
     */
    private IPluginState checkBuiltinHealth(IPluginExecutionContext context) {
        String[] args = new String[] {""};
        return ComponentTypeEnum.BUILTIN_SENSOR_ALL.checkHealth(context, args, mDebugBuffer);
    }

    /**
     * Check build-in health by type.
     *
     * @param context the context
     * @param type the build-in type
     * @return the state of action
     */
    private IPluginState checkBuiltinHealthByType(IPluginExecutionContext context, char type) {
        String[] args = new String[] { "", type + "" };
        return ComponentTypeEnum.BUILTIN_SENSOR_BY_TYPE.checkHealth(context, args, mDebugBuffer);
    }

    /**
     * Check processor health.
     *
     * @param context the context
     * @return the state of action
     */
    private IPluginState checkProcessorHealth(IPluginExecutionContext context) {
        // -1 is the same value the default -cn string supplies.
        int checkNum = (mCheckDevNumMap.containsKey("p")) ? mCheckDevNumMap.get("p") : -1;
        // Only the lowercase key "p" is looked up.
        String biosLogCondition = (mBiosLogConditionMap.containsKey("p"))
                ? mBiosLogConditionMap.get("p")
                : ComponentTypeEnum.PROCESSOR.getBioslogCondition();
        String[] args = new String[] { "", checkNum + "", biosLogCondition };

        logger.debug("checkProcessorHealth argument = {}", args);
        return ComponentTypeEnum.PROCESSOR.checkHealth(context, args, mDebugBuffer);
    }

    /**
     * Check memory health.
     *
     * @param context the context
     * @return the state of action
     */
    private IPluginState checkMemoryHealth(IPluginExecutionContext context) {
        int checkNum = (mCheckDevNumMap.containsKey("m")) ? mCheckDevNumMap.get("m") : -1;
        String defaultBiosLogCondition = ComponentTypeEnum.MEMORY.getBioslogCondition();
        String biosLogCondition = null;

        boolean isMExist = mBiosLogConditionMap.containsKey("m");
        boolean isUpperMExist = mBiosLogConditionMap.containsKey("M");
        // Example with the default "m1d1,M1d0": only "m2d4" given gives "m2d4,M1d0", and only
        // "M1h1" given gives "m1d1,M1h1". Both single-key branches need a comma in the default;
        // without one, indexOf returns -1 and substring throws.
        if (isMExist && isUpperMExist) {
            biosLogCondition = mBiosLogConditionMap.get("m") + ","
                    + mBiosLogConditionMap.get("M");
        } else if (isMExist) {
            biosLogCondition = mBiosLogConditionMap.get("m")
                    + defaultBiosLogCondition.substring(defaultBiosLogCondition.indexOf(","));
        } else if (isUpperMExist) {
            biosLogCondition = defaultBiosLogCondition.substring(0, defaultBiosLogCondition.indexOf(","))
                    + "," + mBiosLogConditionMap.get("M");
        } else {
            biosLogCondition = defaultBiosLogCondition;
        }
        String[] args = new String[] { "", checkNum + "", biosLogCondition };

        logger.debug("checkMemoryHealth argument = {}", args);
        return ComponentTypeEnum.MEMORY.checkHealth(context, args, mDebugBuffer);
    }

    /**
     * Check Storage health.
     *
     * @param context the context
     * @return the state of action
     */
    private IPluginState checkStorageHealth(IPluginExecutionContext context) {
        int checkNum = (mCheckDevNumMap.containsKey("d")) ? mCheckDevNumMap.get("d") : -1;
        String isCheckRaid = (mIsCheckRaid) ? "1" : "0";
        // The arguments are an empty first slot, the device count, a fixed "1", and "1" or "0" for
        // the RAID check.
        String[] args = new String[] { "", String.valueOf(checkNum), "1", isCheckRaid };
        logger.debug("checkStorageHealth checkNum = {}", checkNum);
        return ComponentTypeEnum.STORAGE.checkHealth(context, args, mDebugBuffer);
    }

    /**
     * Append check fail message to CriticalBuffer.
     *
     * @param componentType the check component type
     * @param checkState the checkState
     */
    private void appendCriticalMessage(ComponentTypeEnum componentType, IPluginState checkState) {
        // Messages are separated by a single space and collect in this run's buffer.
        mCriticalBuffer.append(componentType.getFullName()).append(WARNING_STRING)
            .append(checkState.getOutputData()).append(" ");
    }

    /**
     * Gets the success message string of the all-components check.
     *
     * @param context the context
     * @return the success message
     */
    private String getOKResponse(IPluginExecutionContext context) {
        StringBuilder okMessage = new StringBuilder();

        okMessage.append("OK - ")
            .append("System: ").append(getOSVersion()).append(", ")
            .append("Product: ").append(getMBName()).append(", ");

        Pair<Integer, Double> memInfo = getPhysicalMemoryInfo();
        // The Pair holds the DIMM count first and the capacity in GB second.
        okMessage.append(memInfo.getSecond()).append(" GB RAM, ")
            .append(memInfo.getFirst()).append(" DIMM(s), ")
            .append(getHardDiskCountMessage(context));

        return okMessage.toString();
    }

    /**
     * Gets the OS version.
     *
     * @return the OS version
     */
    private String getOSVersion() {
        // The cache is static, so it is shared by all instances for the life of the class. A null
        // lookup is not cached and is retried on the next call.
        if (null != mOSVersion) {
            return mOSVersion;
        }

        IElement item = OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.os).getFirst();
        if (null == item) {
            return mOSVersion;
        }

        mOSVersion = ((OperatingSystem) item).getCaption();

        return mOSVersion;
    }

    /**
     * Gets the Motherboard name.
     *
     * @return the Motherboard name
     */
    private String getMBName() {
        if (null != mMBName) {
            return mMBName;
        }

        IElement item = OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.baseboard).getFirst();
        if (null == item) {
            return mMBName;
        }

        mMBName = ((Baseboard) item).getModel();

        return mMBName;
    }

    /**
     * Gets the DIMM count and total capacity of physical memory.
     *
     * @return the DIMM count and the capacity in GB
     */
    private Pair<Integer, Double> getPhysicalMemoryInfo() {
        if (null != mPhysicalMemoryInfo) {
            return mPhysicalMemoryInfo;
        }

        IPhysicalMemoryInfo memoryInfo = (IPhysicalMemoryInfo) OSPlatform.getDefaultSysInfoFactory().getObject(
            SysInfoNameEnum.memory);
        int numberOfMem = memoryInfo.getTotalCount();
        // The divisor is 1024 * 1024 = 1048576, so a total of 16777216 gives 16.0. Dividing by a
        // power of two always ends in a finite decimal, so this exact divide cannot throw
        // ArithmeticException.
        double size = memoryInfo.getTotalCapacity().divide(new BigDecimal(1024 * 1024)).doubleValue();

        mPhysicalMemoryInfo = new Pair<Integer, Double>(numberOfMem, size);
        return mPhysicalMemoryInfo;
    }

    /**
     * Gets the message of hard disk count.
     *
     * @param context the context
     * @return the summary of the storage check
     */
    private String getHardDiskCountMessage(IPluginExecutionContext context) {
        // No count argument is passed; only the summary text of this storage check is used.
        String[] args = new String[] { "" };
        return ComponentTypeEnum.STORAGE.checkHealth(context, args, mDebugBuffer).getSummary();
    }

    /**
     * Gets the default check number string, which checks no device count.
     *
     * @return the default check number string
     */
    private String getNotCheckNumberCN() {
        StringBuilder sb = new StringBuilder();
        // Assembling from the enum short names keeps the keys in step with the lookups in the
        // check methods.
        sb.append(ComponentTypeEnum.PROCESSOR.getShortName()).append("-1").append(",")
            .append(ComponentTypeEnum.MEMORY.getShortName()).append("-1").append(",")
            .append(ComponentTypeEnum.STORAGE.getShortName()).append("-1");

        return sb.toString();
    }

    @Override
    public Options getOptions() {
        Options options = new Options();

        /* command line options */
        options.addOption(new Option("t", "type", true, "filter item type. "
                                                        + "(a:all, w:power, f:fan, "
                                                        + "c:current, d:disk, m:memory, "
                                                        + "t:temperature, v:voltage, "
                                                        + "s:switch, p:processor)"));

        options.addOption(new Option("cn", "checkNumber", true, "Check device number. "
                        + "[device type][number limit],... \nExample: m2,p1,d3. "));
        options.addOption(new Option("bc", "biosLogCondition", true,
                        "Bios Log Condition. "
                                        + "[log type][Date Limit][Fail Number],... "
                                        + "\nExample: m2d4,p1d3,M1h1. "
                                        + "\n  (log type: m=ECC,M=UECC, p:CPU)"));
        options.addOption(new Option("dc", "diskCacheMode", true, "Enable disk cache mode."));
        options.addOption(new Option("r", "checkRaid", true, "Check Raid"));
        options.addOption(new Option("d", "debugMode", true, "Enable debug mode."));
        return options;
    }

    @Override
    public void dispose() {
        mCheckDevNumMap.clear();
        mBiosLogConditionMap.clear();
        mCriticalBuffer.setLength(0);
    }

    /**
     * Fill Check Number Map for each type of device.
     *
     * @param str check number string
     */
    private void fillCheckDevNumMap(String str) {
        logger.debug("CheckDevNumString str = {}", str);
        String[] splitStr = str.split(",");
        for (String s : splitStr) {
            // Trimming lets entries be separated by ", " as well as ",".
            s = s.trim();
            // The key is the first character and the rest must be an integer. A repeated key
            // overwrites the earlier one.
            String key = s.substring(0, 1);
            int value = Integer.parseInt(s.substring(1));
            mCheckDevNumMap.put(key, value);
        }
    }

    /**
     * Fill Bios Log Condition Map for each type of device.
     *
     * @param str bios log condition string
     */
    private void fillBiosLogConditionMap(String str) {
        logger.debug("BiosLogConditionString str = {}", str);
        // Keys are case-sensitive, so m and M are stored separately. Matches may run together
        // without commas, and a later match for the same key replaces an earlier one.
        Matcher m = Pattern.compile("[MmPpd]\\d+[msdMhy]\\d+").matcher(str);
        while (m.find()) {
            String s = m.group();
            String key = s.substring(0, 1);
            mBiosLogConditionMap.put(key, s);
        }
    }
}
