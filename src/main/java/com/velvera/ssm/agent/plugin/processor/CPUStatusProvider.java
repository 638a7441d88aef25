/*
 * Counts CPU failure entries in the BIOS event log for one processor and reports whether they
 * exceed a threshold. The constructor reads the log file once into a map keyed by error type.
 * fetchCPUStatus parses the condition, takes the "p" entry's date window and failure limit, and
 * counts the CPU_FAILURE events inside that window that match the processor by name or by the
 * "CpuIndex" JSON field. It appends a summary to the caller's buffer and returns CRITICAL only
 * when the count exceeds the limit.
 */
package com.velvera.ssm.agent.plugin.processor;

import com.velvera.ssm.agent.shell.healthinfo.IConstants;
import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.bioslog.BiosLogCondition;
import com.velvera.ssm.common.bioslog.BiosLogUtil;
import com.velvera.ssm.common.bioslog.DMIEventLog;
import com.velvera.ssm.common.bioslog.LogErrorTypeEnum;
import com.velvera.ssm.plugin.ExitCodeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide processor status from the BIOS event log.
 *
 */
public class CPUStatusProvider implements IConstants {
	
	/**
	 * Default check condition.
	 */
	public static final String DEFAULT_CHECK_CONDITION = "p1d1";

	private static Logger logger = LoggerFactory.getLogger(CPUStatusProvider.class);
	
	/**
	 * BIOS log file.
	 */
	private String mBiosLogPath = DEFAULT_BIOS_LOG_PATH;
	
	/**
	 * Mapping BIOS event log.
	 */
	private Map<LogErrorTypeEnum, List<String>> mBiosLogMap = null;
	
	/**
	 * Default constructor.
	 */
	public CPUStatusProvider() {
		// The log is read only here, so every fetchCPUStatus call on this instance filters the
		// same snapshot and does not see entries written later.
		this.mBiosLogMap = BiosLogUtil.readBiosLogFromFile(mBiosLogPath, "2y");
	}
	
	/**
	 * Constructor with BIOS event log path.
	 */
	public CPUStatusProvider(String biosLogPath){
		this.mBiosLogMap = BiosLogUtil.readBiosLogFromFile(biosLogPath,
				"2y");
	}
	
	/**
	 * Get one CPU status.
	 *
	 * @param cpuname		CPU name 
	 * @param cpuindex		CPU index, -1 for unknown
	 * @param condition		check condition
	 * @param sb			status message
	 * @return exit code
	 */
	public ExitCodeEnum fetchCPUStatus(String cpuname, String cpuindex, String condition, 
			StringBuffer sb){
		logger.debug("Fetch CPU Status: {}, {}, {}", cpuname, cpuindex, condition);
		// A null or empty condition falls back to "p1d1".
		if (condition == null || condition.isEmpty()) {
			condition = DEFAULT_CHECK_CONDITION;
		}
		Map<String, BiosLogCondition>conditionMap = 
				BiosLogUtil.createBiosLogConditionMap(condition);
		// Both the date window and the failure limit come from the "p" entry of the parsed
		// condition.
		String datestr = conditionMap.get("p").dateLimitStr;
		
		List<DMIEventLog> logList = BiosLogUtil.convertDmiEventLogs(datestr,
				mBiosLogMap.get(LogErrorTypeEnum.CPU_FAILURE));
		int limit = conditionMap.get("p").failNum;
		int occurTime = 0;
		List<String> msgList = new ArrayList<String>();
		for (DMIEventLog dmiLog: logList){
			String msg = dmiLog.getRawData();
			// A match on name means the lowercased CPU name contains the event's trimmed,
			// lowercased handler, so the name "CPU1" matches the handler " cpu1 ".
			if (cpuname.toLowerCase(Locale.ENGLISH).contains(dmiLog.getHandler().trim().toLowerCase(Locale.ENGLISH))){
				occurTime++;
				msgList.add(msg);
			}
			else {
				// Events that do not match on name are matched on the JSON "CpuIndex" value,
				// compared as a string with cpuindex.
				Map<?, ?> json = dmiLog.getJsonData();
				if (json != null && json.containsKey("CpuIndex")){
					String index = json.get("CpuIndex").toString();
					if (cpuindex.equals(index)){
						occurTime++;
						msgList.add(msg);
					}
					else {
						// A query for the unknown CPU ("-1") collects the events whose index is
						// "NA".
						if (cpuindex.equals("-1") && index.equals("NA")) {
							occurTime++;
							msgList.add(msg);
						}
					}
				}
			}
        }
		// An unknown-CPU query with no hits appends nothing, so "CPU unknown" appears only when
		// such events exist.
		if (cpuindex.equals("-1") && occurTime == 0) {
			return ExitCodeEnum.OK;
		}
		if(cpuindex.equals("-1")) {
			sb.append(", CPU unknown: ");
		} else {
			sb.append(", CPU").append(cpuindex).append(": ");
		}

		// For example, three matches for index 2 give ", CPU2: 3 time(s) in <duration>, message:
		// a, b, c".
		sb.append(occurTime).append(" time(s) in ")
			.append(DateUtil.getDurationString(datestr));	
		if ( occurTime > 0 ) {
			sb.append(", message:");
			for (int i = 0; i < msgList.size(); i++) {
				if (i != 0) {
					sb.append(",");
				}
				sb.append(" ").append(msgList.get(i));
			}
		}
		// The comparison is strict: with a limit of 1, one occurrence stays OK and two give
		// CRITICAL.
		if (occurTime > limit) {
			return ExitCodeEnum.CRITICAL;
		} else {
			return ExitCodeEnum.OK;
		}
	}
	
}
