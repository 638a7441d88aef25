/*
 * Parses one line of the BIOS event log into its time, type, handler and optional JSON data, and
 * keeps the raw line. BiosLogUtil builds these while reading the log, filters them on the
 * package-private date, groups them on the type, and hands the raw line back out.
 */
package com.velvera.ssm.common.bioslog;

import com.velvera.ssm.common.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * One line of the BIOS event log: {@code time|type|handler|message[|json]}, e.g.
 * {@code 2026-12-15 10:00:00|CPU_FAILURE|CPU1|Processor IERR|{"CpuIndex":"1"}}.
 */
public class DMIEventLog {
    /** The line. */
    private final String mRawData;
    /** The time of the event. */
    private final Date mDate;
    /** The type of the event. */
    private final LogErrorTypeEnum mType;
    /** The device that the event names. */
    private final String mHandler;
    /** The JSON data, or null. */
    private final JSONObject mJsonData;

    /**
     * Parses one line.
     *
     * @param rawData the line
     * @throws ParseException when the time is malformed
     * @throws IllegalArgumentException when a field is missing or the type is unknown
     */
    public DMIEventLog(String rawData) throws ParseException {
        // The limit of 5 keeps any '|' inside the JSON part within the fifth field; the message
        // field is split off but not stored.
        String[] fields = rawData.split("\\|", 5);
        // Only four fields are required; the JSON part is optional.
        if (fields.length < 4) {
            throw new IllegalArgumentException("Missing fields: " + rawData);
        }
        mRawData = rawData;
        // Parsing uses the default time zone, and parse(String) ignores any text after a valid
        // time.
        mDate = new SimpleDateFormat(DateUtil.DATE_TIME_FORMAT).parse(fields[0].trim());
        // valueOf needs the exact constant name, so a lower-case or unknown type throws
        // IllegalArgumentException.
        mType = LogErrorTypeEnum.valueOf(fields[1].trim());
        // The handler is stored untrimmed; MemoryInfoProvider trims it when it matches modules.
        mHandler = fields[2];
        // JSONValue.parse returns null for text it cannot parse, and a value that is not an
        // object, such as an array, also becomes null here, so bad JSON never rejects the line.
        Object json = (fields.length > 4) ? JSONValue.parse(fields[4]) : null;
        mJsonData = (json instanceof JSONObject) ? (JSONObject) json : null;
    }

    /**
     * Gets the line as the log holds it.
     *
     * @return the line
     */
    public String getRawData() {
        return mRawData;
    }

    /**
     * Gets the device that the event names.
     *
     * @return the handler
     */
    public String getHandler() {
        return mHandler;
    }

    /**
     * Gets the JSON data of the event.
     *
     * @return the data, or null when it has none
     */
    public JSONObject getJsonData() {
        return mJsonData;
    }

    /**
     * Gets the time of the event.
     *
     * @return the time
     */
    Date getDate() {
        return mDate;
    }

    /**
     * Gets the type of the event.
     *
     * @return the type
     */
    LogErrorTypeEnum getType() {
        return mType;
    }
}
