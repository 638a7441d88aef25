/*
 * Parses condition strings into BiosLogCondition objects and reads the BIOS event log into
 * date-filtered events. readBiosLogFromFile reads the whole file, passes the lines to
 * convertDmiEventLogs for parsing and date filtering, and groups the raw lines it keeps by type.
 * Callers can hand those raw lines back to convertDmiEventLogs to filter them again by a narrower
 * limit. Condition parsing and log reading share no state.
 */
package com.velvera.ssm.common.bioslog;

import com.velvera.ssm.common.DateUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the BIOS event log and its conditions, such as {@code m1d1,M1d0}: a type letter, a date
 * limit (number and unit s, m, h, d, M or y) and a fail number.
 */
public final class BiosLogUtil {
    private static Logger logger = LoggerFactory.getLogger(BiosLogUtil.class);

    /** One condition: type letter, date limit and fail number. */
    private static final Pattern CONDITION_PATTERN = Pattern.compile("([MmPpd])(\\d+[msMdhy])(\\d+)");

    private BiosLogUtil() {
    }

    /**
     * Parses one condition.
     *
     * @param condition the condition, e.g. "p1d0"
     * @return the condition, or null when malformed
     */
    public static BiosLogCondition createBiosLogCondition(String condition) {
        // The single form trims its input and must match as a whole: " p1d0 " gives limit "1d" and
        // fail number 0, and the type letter is dropped.
        Matcher m = CONDITION_PATTERN.matcher(condition.trim());
        if (!m.matches()) {
            return null;
        }
        // A fail number too large for an int, such as 99999999999, passes the pattern but throws
        // NumberFormatException.
        return new BiosLogCondition(m.group(2), Integer.parseInt(m.group(3)));
    }

    /**
     * Parses the conditions of a string, keyed by their type letter; "-1" gives none.
     *
     * @param conditions the conditions, e.g. "m1d1,M1d0"
     * @return the conditions
     */
    public static Map<String, BiosLogCondition> createBiosLogConditionMap(String conditions) {
        // LinkedHashMap keeps the letters in the order they first appear.
        Map<String, BiosLogCondition> map = new LinkedHashMap<String, BiosLogCondition>();
        Matcher m = CONDITION_PATTERN.matcher(conditions);
        // find scans without anchoring, so commas and any other text between conditions are
        // skipped: "m1d1,M1d0" gives m→(1d, 1) and M→(1d, 0), and "-1" matches nothing and gives
        // an empty map.
        while (m.find()) {
            // A repeated letter overwrites the earlier condition; the entry keeps its first
            // position but takes the last values.
            map.put(m.group(1), new BiosLogCondition(m.group(2), Integer.parseInt(m.group(3))));
        }
        return map;
    }

    /**
     * Reads the events of a BIOS event log that lie inside a date limit. A missing file has no
     * events; a malformed line is skipped.
     *
     * @param path      the log file
     * @param dateLimit the date limit, e.g. "2y"
     * @return the lines of the events, grouped by type
     */
    public static Map<LogErrorTypeEnum, List<String>> readBiosLogFromFile(String path, String dateLimit) {
        // A type with no events in range has no entry, so get returns null for it.
        Map<LogErrorTypeEnum, List<String>> map = new EnumMap<LogErrorTypeEnum, List<String>>(LogErrorTypeEnum.class);
        File file = new File(path);
        if (!file.exists()) {
            return map;
        }
        try {
            // The whole file is read as UTF-8 at once. Bytes that are not valid UTF-8 throw an
            // IOException before any event is added, so that read leaves the map empty.
            for (DMIEventLog event : convertDmiEventLogs(dateLimit,
                    Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))) {
                map.computeIfAbsent(event.getType(), type -> new ArrayList<String>()).add(event.getRawData());
            }
        } catch (IOException e) {
            logger.error("Can not read BIOS event log {}.", path, e);
        }
        return map;
    }

    /**
     * Parses event lines and keeps the events that lie inside a date limit.
     *
     * @param dateLimit the date limit, e.g. "1d"
     * @param lines     the lines, or null for none
     * @return the events
     */
    public static List<DMIEventLog> convertDmiEventLogs(String dateLimit, List<String> lines) {
        List<DMIEventLog> events = new ArrayList<DMIEventLog>();
        // Null arrives when a caller passes map.get(type) for a type that has no events.
        if (null == lines) {
            return events;
        }
        // The cutoff is computed once, so every line is compared with the same instant.
        Date from = DateUtil.getDateBefore(dateLimit);
        for (String line : lines) {
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                // Any parse failure, from a bad time to an unknown type name, is caught below, so
                // a bad line skips only itself.
                DMIEventLog event = new DMIEventLog(line);
                // Events at exactly the cutoff are kept: with limit "1d" at 10:00, an event at
                // 10:00 the day before stays and one at 09:59 is dropped.
                if (!event.getDate().before(from)) {
                    events.add(event);
                }
            } catch (Exception e) {
                logger.warn("Skip malformed BIOS event log line: {}", line);
            }
        }
        return events;
    }
}
