/*
 * Checks the machine's processors and builds a one-line health message. The constructor loads the
 * processor list as a JSON array of objects. execute may run a count check (-q), which compares
 * the expected number with the array size and reports the clock speed. It may also run a BIOS log
 * check (-c), which asks a CPUStatusProvider about each CPU by name and 1-based index and then
 * about unknown CPUs. Both checks append to one buffer, and the state is OK only when both are OK.
 * getConfigArray turns the same processor count into a monitoring service definition.
 */
package com.velvera.ssm.agent.plugin.processor;

import com.velvera.ssm.agent.plugin.systeminfo.SSMSystemInfo;
import com.velvera.ssm.agent.shell.healthinfo.IConstants;
import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.bioslog.BiosLogCondition;
import com.velvera.ssm.common.bioslog.BiosLogUtil;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plugin for processor check.
 * This class will return quantity check result if it is specified, 
 * return BIOS log result if it is specified.
 * 
 */
public class ProcessorHealthPlugin implements IPlugin, IConstants {
    
    /**
     * Class Logger.
     */
    private static Logger logger = LoggerFactory.getLogger(ProcessorHealthPlugin.class);
    
    /**
     * CPU information.
     */
    private JSONArray mCPUInformation = null;
    
    /**
     * String pattern of CPU BIOS condition.
     */
    public static final String CPUCHECK_CONDITION_PATTERN = "[p]\\d+[msdMhy]\\d+";
    
    /**
     * BIOS log path.
     */
    private String mBiosLogPath = DEFAULT_BIOS_LOG_PATH;
    
    /**
     * Set the log path.
     *
     * @param path 
     *            path
     */
    public void setBiosLogPath(String path) {
        // Takes effect on the next BIOS check, because checkCPUStatus builds a new provider from
        // this path on each call.
        this.mBiosLogPath = path;
    }
    
    /**
     * Constructor.
     */
    public ProcessorHealthPlugin() {
        SSMSystemInfo ssmInfo = new SSMSystemInfo();
        String processor = ssmInfo.getSystemInfoByElementValue(SysInfoNameEnum.processor);
        // The cast assumes the processor info text is a top-level JSON array; each element is used
        // as an object with "Name" and possibly "Max Clock Speed (MHz)".
        mCPUInformation = (JSONArray) JSONValue.parse(processor);
    }
    
    /**
     * Set CPU information
     *
     * @param cpuinfo
     *            information
     */
    public void setCPUInformation(JSONArray cpuinfo){
    	// Replaces the list used by the count check, the BIOS check, the clock string and
    	// getConfigArray.
    	this.mCPUInformation = cpuinfo;
    }
    
    /**
     * Get CPU information.
     *
     * @return information.
     */
    public JSONArray getCPUInformation(){
    	return this.mCPUInformation;
    }
    
    
    
    /**
     * {@inheritDoc}
     * Parameter use -q CPU quantity, -c check condition.
     */
    @Override
	public IPluginState execute(IPluginExecutionContext context) {
        CommandLine cmdLine = context.getCommandLine();
        ExitCodeEnum resultStatus = ExitCodeEnum.OK;
        ExitCodeEnum quantityCheckStatus = ExitCodeEnum.OK;
        ExitCodeEnum conditionCheckStatus = ExitCodeEnum.OK;
        StringBuffer resultMsg = new StringBuffer("");
        
        if (cmdLine.hasOption("q")) {
            try {
                int quantity = Integer.parseInt(cmdLine.getOptionValue("q"));
                // -1 makes the expected count equal the detected count, so the check always passes
                // and just reports the count and clock.
                if (quantity == -1) {
                	quantity = mCPUInformation.size();
                }
                quantityCheckStatus = checkCPUNumber(quantity, resultMsg);
            }
            catch (Exception ex) {
                // A non-numeric or missing value, which makes parseInt throw, lands here and makes
                // the count check CRITICAL.
                logger.error(" Quantity format failure.", ex);
                resultMsg.append(" Quantity format failure: ");
                resultMsg.append(cmdLine.getOptionValue("q"));
                quantityCheckStatus = ExitCodeEnum.CRITICAL;
            }
        }
        
        if (cmdLine.hasOption("c")) {
        	String condition = "";
            // The value must match the whole pattern, as "p2d7" does; "p2" or "x1d1" is silently
            // replaced by the default "p1d1".
            if (cmdLine.getOptionValue("c") != null && cmdLine.getOptionValue("c").matches(CPUCHECK_CONDITION_PATTERN)){
            	condition = cmdLine.getOptionValue("c");
            }
            else {
            	condition = CPUStatusProvider.DEFAULT_CHECK_CONDITION;
            }
            conditionCheckStatus = checkCPUStatus(condition, resultMsg);
        }

        if (quantityCheckStatus == ExitCodeEnum.OK 
        		&& conditionCheckStatus == ExitCodeEnum.OK) {
        	resultStatus = ExitCodeEnum.OK;
        	// The separator is inserted at the front, so the message with no options becomes ",CPU
        	// is OK".
        	resultMsg.insert(0, ",CPU is OK");
        }
        else {
        	resultStatus = ExitCodeEnum.CRITICAL;
        }
        if (resultMsg.length() == 0){
        	return new PluginStateImpl(resultStatus, "");
        }
        else {
        	resultMsg.append(". ");
            // substring(1) drops the first character of the leading separator: ",CPU is OK; 2
            // CPU(s), 2.4 GHz. " becomes "CPU is OK; 2 CPU(s), 2.4 GHz. ".
            return new PluginStateImpl(resultStatus, resultMsg.toString().substring(1));
        }
    }
    
    /**
     * Check CPU BIOS status.
     *
     * @param condition
     *            BIOS error log condition.
     * @param sb
     *            status detail
     * @return exit code
     */
    private ExitCodeEnum checkCPUStatus(String condition, StringBuffer sb){
    	// Counts from 1 so it lines up with the "CpuIndex" strings "1", "2" and so on in the log
    	// events.
    	int index = 0;
		// A new provider rereads the log file on every check.
		CPUStatusProvider cpuStatusProvider = new CPUStatusProvider(mBiosLogPath);
		ExitCodeEnum resultStatus = ExitCodeEnum.OK;
		BiosLogCondition bCondition = BiosLogUtil.createBiosLogCondition(condition);
		String datelimitStr = DateUtil.getDurationString(bCondition.dateLimitStr);
		StringBuffer cpulogSb = new StringBuffer();
		cpulogSb.append(", threshold: ").append(bCondition.failNum)
			.append(" time(s) in ").append(datelimitStr);

		
		StringBuffer errorSb = new StringBuffer();
		ExitCodeEnum cpuLogStatus = ExitCodeEnum.OK;
		ExitCodeEnum errorStatus = ExitCodeEnum.OK;
        // CPUs are queried in array order, so the first entry is treated as index 1; every per-CPU
        // summary goes into errorSb.
        for (Object obj : mCPUInformation) {
        	index++;
        	errorStatus = cpuStatusProvider.fetchCPUStatus(
        			((JSONObject)obj).get("Name").toString(),
        			String.valueOf(index), condition, errorSb);
        	if (ExitCodeEnum.OK != errorStatus){
        		cpuLogStatus = ExitCodeEnum.CRITICAL;
        		resultStatus = ExitCodeEnum.CRITICAL;
			}
		}
        // After the known CPUs, one more pass collects events tagged with the index "NA".
        errorStatus = cpuStatusProvider.fetchCPUStatus("unknown", "-1", condition, errorSb);
        if (ExitCodeEnum.OK != errorStatus){
    		cpuLogStatus = ExitCodeEnum.CRITICAL;
    		resultStatus = ExitCodeEnum.CRITICAL;
		}
		// fetchCPUStatus also writes summaries for OK CPUs, but they are shown only when at least
		// one result is CRITICAL; otherwise the text is "; CPU OK, threshold: ..." alone.
		if (cpuLogStatus == ExitCodeEnum.CRITICAL) {
			cpulogSb.append(errorSb);
		}
		
		if (resultStatus == ExitCodeEnum.CRITICAL) {
			cpulogSb.insert(0,"; CPU error");
		} else if (resultStatus == ExitCodeEnum.OK) {
			cpulogSb.insert(0,"; CPU OK");
		}
		sb.append(cpulogSb);
		return resultStatus;
    }
    
    /**
     * Check BIOS CPU quantity by the expected quantity.
     *
     * @param expectCount
     *            the expected count of CPU
     * @param sb
     *            status detail
     * @return exit code
     */
    private ExitCodeEnum checkCPUNumber(int expectCount, StringBuffer sb){
		ExitCodeEnum resultStatus = ExitCodeEnum.OK;
	    // For example, an expected 4 against 2 detected appends ", CPU number is incorrect,
	    // expect:4, actual:2".
	    int actualCount = mCPUInformation.size();
		if (actualCount != expectCount) {
			sb.append(", CPU number is incorrect");
			sb.append(", expect:" + expectCount + ", actual:" + actualCount);
			resultStatus = ExitCodeEnum.CRITICAL;
		} 
		else {
			sb.append("; ").append(actualCount).append(" CPU(s)")
				.append(getCPUClockString());
		}
		return resultStatus;
    }
    
    /**
     * Get CPU clock string.
     *
     * @return the string message
     */
    private String getCPUClockString(){
		// The first CPU with a non-blank, parseable clock wins; blank or unparseable values are
		// skipped, and -1 means none was found, which leaves the clock text empty.
		int clockspeed = -1;
		for (Iterator<?> iter = mCPUInformation.iterator(); iter.hasNext();) {    		
			JSONObject cpuinfo = (JSONObject) iter.next();
			Object clkObj = cpuinfo.get("Max Clock Speed (MHz)");
			if (clkObj == null || clkObj.toString().isEmpty()) {
				continue;
			}
			else {
				try {
					clockspeed = Integer.parseInt(clkObj.toString());
					break;
				} catch (NumberFormatException e) {
					clockspeed = -1;
					continue;
				}
			}
		}
		String clockMsg = "";
		if (clockspeed != -1) {
			// The value is cut, not rounded: 2400 gives "2.4", 2666 gives "2.666", which is cut to
			// "2.6", and 12000 gives "12.0", which is kept because its length is 4.
			String clockStr = String.valueOf(clockspeed / 1000.0);
			clockStr = clockStr.substring(0, clockStr.length() > 4? 3 : clockStr.length());
			clockMsg = StringUtil.apendStrings(", ", clockStr, " GHz");
		}
    	return clockMsg;
    }
    
    /**
     * Get failure message.
     *
     * @param index
     *            the index of CPU
     * @return the string message
     */
    private String getFailureMsg(String index){
		return StringUtil.apendStrings("CPU", index, " needs attention");
    }
    
    /**
     * {@inheritDoc}
     * Parameter use -q CPU quantity, -c CPU BIOS error log condition.
     */
    @Override
    public Options getOptions() {
        Options options = new Options();
        Option opPdqCheck = new Option("q", "pdq", true, "Check physical processor quantity");
        options.addOption(opPdqCheck);
        Option opCondition = new Option("c", "condition", true, "Check physical processor by condition");
        options.addOption(opCondition);
        return options;
    }
    
    /**
     * {@inheritDoc}
     * Processor check for Nagios configuration.
     */
    @Override
    public List<JSONArray> getConfigArray(String hostname){
    	List<JSONArray> outList = new ArrayList<JSONArray>();
    	// Windows gets an empty list, so no processor service is defined there.
    	if ( PlatformUtil.isWindows() ){
    		return outList;
    	}
    	
    	JSONArray outArray = new JSONArray();
    	JSONObject object = new JSONObject();
    	object.put("use", "processor_health");
    	object.put("service_description", "Processor Health");
    	int cpunum = mCPUInformation.size();
    	// With two CPUs this gives "jcheck_processor_health!2!p1d0", with the arguments separated
    	// by "!".
    	String cmd = "jcheck_processor_health" + "!" + cpunum + "!" + "p1d0";
    	object.put("check_command", cmd);
    	outArray.add(object);
    	outList.add(outArray);

    	return outList;
    }
}
