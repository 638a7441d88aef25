/*
 * Checks memory health and reports OK or CRITICAL with a text summary of DIMM count and of
 * correctable (CECC) and uncorrectable (UECC) ECC error counts against thresholds. execute reads
 * -r, -c and -nm, validates the condition string and calls checkMemoryError. checkMemoryError
 * turns the string into a condition map through BiosLogUtil and appends segments from
 * checkDimmNumber, checkSingleEcc and checkMultiEcc to one buffer. The final state is chosen by
 * searching that text for fixed phrases. getConfigArray emits a monitoring service definition only
 * when the baseboard manufacturer matches; that result is cached statically.
 */
package com.velvera.ssm.agent.plugin.memory;

import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.bioslog.BiosLogCondition;
import com.velvera.ssm.common.bioslog.BiosLogUtil;
import com.velvera.ssm.dao.memory.internal.MemECCBean;
import com.velvera.ssm.dao.memory.internal.MemoryInfoProvider;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.baseboard.impl.Baseboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhysicalMemPlugin implements IPlugin {
    private static Logger logger = LoggerFactory.getLogger(PhysicalMemPlugin.class);
    /**
     * null means not yet checked; checkManufacturer sets it once and every instance then reuses
     * the cached result.
     */
    private static Boolean mIsSupportMotherboard = null;
    private MemoryInfoProvider mMemoryInfoProvider = null;

    private static final String CECC = "CECC";
    private static final String UECC = "UECC";

    /**
     * Create a new instance.
     *
     */
    public PhysicalMemPlugin() {
        mMemoryInfoProvider = new MemoryInfoProvider();
    }

    /**
     * Replaces the source of DIMM count, total size and ECC results for all later checks on this
     * instance.
     */
    public void setMemoryInfoProvider(MemoryInfoProvider provider) {
        mMemoryInfoProvider = provider;
    }

    @Override
    public IPluginState execute(IPluginExecutionContext context) {
        CommandLine cmd = context.getCommandLine();

        // Resetting ECC status is not supported; always return warning status.
        if (cmd.hasOption("r")) {
            return new PluginStateImpl(ExitCodeEnum.WARNING, "Not Support!");
        }

        // When -c is absent or blank, this default is used, so a blank value never reaches the
        // pattern check.
        String conditionStr = "m1d1,M1d0";
        if (cmd.hasOption("c") && !cmd.getOptionValue("c").trim().isEmpty()) {
            conditionStr = cmd.getOptionValue("c").trim();
        }

        // The pattern accepts repeated groups of a type letter, digits, a unit letter and digits,
        // with optional commas. For example, m1d1,M1d0 matches as m,1,d,1 then M,1,d,0. The value
        // -1 is accepted on its own.
        if (!Pattern.matches("(([MmPpd]\\d+[msMdhy]\\d+)+,?)*", conditionStr) && !conditionStr.equals("-1")) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Error, insufficient arguments.\n");
        }

        int dimmNum = -1;
        if (cmd.hasOption("nm")) {
            try {
                dimmNum = Integer.parseInt(cmd.getOptionValue("nm"));
            } catch (NumberFormatException ne) {
                logger.warn(ne.getMessage());
                dimmNum = -1;
            }
        }

        IPluginState status = checkMemoryError(conditionStr, dimmNum);
        logger.warn("Return ExitCode={}", status.getExitCode().getValue());

        return status;
    }

    private IPluginState checkMemoryError(String conditionStr, int dimmNum) {
        Map<String, BiosLogCondition> conditionMap = BiosLogUtil.createBiosLogConditionMap(conditionStr);
        StringBuffer memoryErrorSummary = new StringBuffer();

        if (dimmNum >= 0) {
            checkDimmNumber(dimmNum, memoryErrorSummary);
        }

        //add common info
        if (!memoryErrorSummary.toString().contains("DIMM number is incorrect")) {
            memoryErrorSummary.append(mMemoryInfoProvider.getRamNumber()).append(" DIMM(s)").append(", ")
                    .append(mMemoryInfoProvider.getMemTotalSize()).append(" GB RAM; ");
        }

        if (conditionMap.containsKey("m")) {
            checkSingleEcc(conditionMap, memoryErrorSummary);
        }

        if (conditionMap.containsKey("M")) {
            checkMultiEcc(conditionMap, memoryErrorSummary);
        }

        String summaryStr = memoryErrorSummary.toString();

        // The exit code depends only on these phrases. getErrorMessage writes "CECC error" or
        // "UECC error" only when a DIMM is not OK and writes "CECC OK" or "UECC OK" otherwise, so
        // any change to that wording must be made here too.
        if (summaryStr.contains("UECC error")
                || summaryStr.contains("CECC error")
                || summaryStr.contains("DIMM number is incorrect")) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, memoryErrorSummary.toString());
        }

        memoryErrorSummary.insert(0, "Memory is OK; ");
        return new PluginStateImpl(ExitCodeEnum.OK, memoryErrorSummary.toString());
    }

    private void checkDimmNumber(int expect, StringBuffer memoryErrorSummary) {
        int actual = mMemoryInfoProvider.getRamNumber();
        if (expect != actual) {
            memoryErrorSummary.append("DIMM number is incorrect, expect:").append(expect).append(", actual:").
                    append(actual).append("; ");
        }
    }

    private void checkSingleEcc(Map<String, BiosLogCondition> conditionMap, StringBuffer memoryErrorSummary) {
        List<MemECCBean> memECCBeanList = mMemoryInfoProvider.getMemCECCCheckResult(conditionMap);
        memoryErrorSummary.append(getErrorMessage(CECC, conditionMap.get("m"), memECCBeanList));
    }

    /**
     * Example: type CECC, failNum 1, and one bean with locator DIMM_A, a non-OK state, failCount 3
     * and size 8.0. The result is "CECC error, threshold: 1 time(s)/1GB in past D, DIMM_A: 3
     * time(s)/8GB in past D", where D is the duration string. An empty list, or a list where every
     * bean is OK, gives "CECC OK, threshold: ...".
     */
    private String getErrorMessage(String type, BiosLogCondition condition, List<MemECCBean> memECCBeanList) {
        String dateLimit = DateUtil.getDurationString(condition.dateLimitStr);

        String msg = String.format("threshold: %d time(s)%s in past %s", condition.failNum,
                type.equals(CECC) ? "/1GB" : "",
                dateLimit);

        StringBuffer sb = new StringBuffer();
        sb.append(type).append(" error, ").append(msg).append(", ");
        boolean allOk = true;

        // The header already ends with ", ", so a separator is added only between entries and not
        // before the first.
        int initialLength = sb.length();
        for (MemECCBean memECCBean : memECCBeanList) {
            if (memECCBean.getState() != ExitCodeEnum.OK.getValue()) {
                allOk = false;
                String locator = memECCBean.getLocator();
                if (memECCBean.isUnknown()) {
                    locator = "DIMM unknown";
                }
                int failCount = memECCBean.getFailCount();
                if (sb.length() != initialLength) sb.append(", ");
                sb.append(locator).append(": ").append(failCount).append(" time(s)");
                if (type.equals(CECC) && !memECCBean.isUnknown()) {
                    // The cast truncates, so for example 7.5 GB prints as 7GB.
                    int sizeGb = (int) memECCBean.getSizeGB();
                    sb.append("/").append(sizeGb).append("GB");
                }
                sb.append(" in past ").append(dateLimit);
            }
        }
        if (allOk) {
            sb = new StringBuffer();
            sb.append(type).append(" OK, ").append(msg);
        }
        return sb.toString();
    }

    private void checkMultiEcc(Map<String, BiosLogCondition> conditionMap, StringBuffer memoryErrorSummary) {
        List<MemECCBean> memUECCBeanList = mMemoryInfoProvider.getMemUECCCheckResult(conditionMap);
        BiosLogCondition condition = conditionMap.get("M");
        // checkMemoryError always writes either the mismatch text or the common info first, so the
        // buffer is non-empty here and the separator is added on every call.
        if (memoryErrorSummary.length() > 0) {
            memoryErrorSummary.append("; ");
        }
        memoryErrorSummary.append(getErrorMessage(UECC, condition, memUECCBeanList));
        memoryErrorSummary.append(".");
    }

    @Override
    public Options getOptions() {
        Options options = new Options();
        options.addOption(new Option("c", "condition", true,
                "Check Memory ECC condition. [log type][Date Limit][Fail Number],... \nExample: m2d4,M1h1. \n  (log type: m=ECC,M=UECC)"));
        options.addOption(new Option("r", "reset", false, "Reset ECC status."));
        options.addOption(new Option("nm", "number", true, "Check DIMM number."));
        return options;
    }

    /**
     * Only a baseboard whose manufacturer equals "velvera", ignoring case, counts; no baseboard
     * element gives false.
     */
    private static synchronized void checkManufacturer() {
        String manufacturer = "";
        // A missing baseboard element leaves the manufacturer empty, which then compares as
        // unsupported.
        IElement element = OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.baseboard).getFirst();
        if (null != element) manufacturer = ((Baseboard) element).getManufacturer();
        logger.info("Motherboard manufacturer is {}", manufacturer);
        if (null != manufacturer && manufacturer.toLowerCase(Locale.ENGLISH).equals("velvera")) mIsSupportMotherboard = true;
        else mIsSupportMotherboard = false;
    }

    /**
     * The lazy check runs on the first call only; later calls return the cached value.
     */
    private static boolean isSupportMotherboard() {
        if (mIsSupportMotherboard == null) checkManufacturer();
        return mIsSupportMotherboard;
    }

    @Override
    public List<JSONArray> getConfigArray(String hostname) {
        List<JSONArray> configArrayList = new ArrayList<JSONArray>();
        if (!isSupportMotherboard()) return configArrayList;

        JSONArray configArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("use", "memory_health");
        jsonObject.put("service_description", "Memory Health");
        // For example, with 4 DIMMs this gives jcheck_memory_health!4!m1d1,M1d0. It embeds the
        // DIMM count at the time of the call together with the same default condition that execute
        // uses.
        jsonObject.put("check_command", "jcheck_memory_health!" + mMemoryInfoProvider.getRamNumber() + "!m1d1,M1d0");
        configArray.add(jsonObject);

        configArrayList.add(configArray);
        return configArrayList;
    }
}
