/*
 * Builds element lists on demand with no caching, so every getObject call reads the file or runs
 * dmidecode again. The three firmware kinds share readDmiTable, which splits the command's text
 * into one key/value map per structure of the requested type. Read or run failures are logged as
 * warnings and give an empty list instead of an exception.
 */
package com.velvera.ssm.sysinfo.core;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.element.baseboard.impl.Baseboard;
import com.velvera.ssm.sysinfo.element.operatingsystem.impl.OperatingSystem;
import com.velvera.ssm.sysinfo.element.physicalmemory.impl.PhysicalMemory;
import com.velvera.ssm.sysinfo.element.physicalmemory.impl.PhysicalMemoryList;
import com.velvera.ssm.sysinfo.element.processor.impl.Processor;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads system information on Linux: the operating system from /etc/os-release, the rest from
 * the firmware tables that the {@code dmidecode} command prints. What cannot be read gives no
 * elements.
 */
public class SysInfoFactory {
    private static Logger logger = LoggerFactory.getLogger(SysInfoFactory.class);

    /** The file that names the operating system. */
    private static final String OS_RELEASE = "/etc/os-release";

    /**
     * Reads the elements of one kind.
     *
     * @param name the kind
     * @return the elements; for memory a list that is also an IPhysicalMemoryInfo
     */
    public ElementList getObject(SysInfoNameEnum name) {
        // Memory gets the PhysicalMemoryList subtype, so a caller can cast the result to
        // IPhysicalMemoryInfo for totals.
        ElementList list = (name == SysInfoNameEnum.memory) ? new PhysicalMemoryList() : new ElementList();
        switch (name) {
            case os:
                String caption = readOSCaption();
                if (null != caption) {
                    list.add(new OperatingSystem(caption));
                }
                break;
            case baseboard:
                for (Map<String, String> record : readDmiTable("2")) {
                    // A missing key gives a null field; the record is still kept.
                    list.add(new Baseboard(record.get("Manufacturer"), record.get("Product Name")));
                }
                break;
            case processor:
                for (Map<String, String> record : readDmiTable("4")) {
                    // Skips empty sockets. A record with no Status line counts as empty.
                    if (record.getOrDefault("Status", "").startsWith("Populated")) {
                        // For example, "3600 MHz" becomes "3600", and a record with no Max Speed
                        // line gives "".
                        String speed = record.getOrDefault("Max Speed", "").replace("MHz", "").trim();
                        list.add(new Processor(record.getOrDefault("Version", ""), speed));
                    }
                }
                break;
            default:
                for (Map<String, String> record : readDmiTable("17")) {
                    BigDecimal capacity = toKiloBytes(record.getOrDefault("Size", ""));
                    // Slots whose size does not convert, such as "No Module Installed", are left
                    // out of the list and so out of the totals.
                    if (null != capacity) {
                        list.add(new PhysicalMemory(record.get("Locator"), capacity));
                    }
                }
                break;
        }
        return list;
    }

    private String readOSCaption() {
        Properties release = null;
        try {
            release = FileUtil.getRemotePropertyValue(OS_RELEASE);
        } catch (IOException e) {
            logger.warn("Can not read {}: {}", OS_RELEASE, e.toString());
            return null;
        }
        String caption = release.getProperty("PRETTY_NAME");
        // Every double quote is removed, so a quoted PRETTY_NAME keeps only its text. A missing
        // key gives null, and then no element is added.
        return (null == caption) ? null : caption.replace("\"", "");
    }

    /**
     * Runs {@code dmidecode -t TYPE} and gives each structure of that type as its "key: value"
     * lines.
     */
    private List<Map<String, String>> readDmiTable(String type) {
        List<Map<String, String>> records = new ArrayList<Map<String, String>>();
        Pair<Integer, String> result = null;
        try {
            result = PlatformUtil.execute("dmidecode", "-t", type);
        } catch (IOException e) {
            logger.warn("Can not run dmidecode: {}", e.toString());
            return records;
        }
        // A non-zero exit is logged with the output and gives no records.
        if (result.getFirst() != 0) {
            logger.warn("dmidecode failed: {}", result.getSecond().trim());
            return records;
        }
        Map<String, String> record = null;
        for (String line : result.getSecond().split("\\R")) {
            if (line.startsWith("Handle ")) {
                // The trailing comma stops type 4 from also matching a "DMI type 40," header. A
                // header of any other type sets record to null, so its lines are dropped.
                record = line.contains("DMI type " + type + ",") ? new HashMap<String, String>() : null;
                if (null != record) {
                    records.add(record);
                }
            } else if (null != record && line.startsWith("\t") && !line.startsWith("\t\t") && line.contains(":")) {
                // Splits at the first colon, so "Serial Number: 12:34" gives the key "Serial
                // Number" and the value "12:34". A repeated key keeps its last value.
                record.put(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
            }
        }
        return records;
    }

    /**
     * Converts a module size such as "16 GB" to KB; "No Module Installed" gives null.
     */
    private BigDecimal toKiloBytes(String size) {
        // For example, "16 GB" splits into two parts and 'G' sits at index 2 of "KMGT", giving 16
        // times 1024 squared, 16777216. An empty size, or one of three words, fails the length
        // check.
        String[] parts = size.trim().split("\\s+");
        if (parts.length != 2 || !parts[0].matches("\\d+")) {
            return null;
        }
        // Upper-casing lets "kB" map to index 0. Any other unit letter gives -1, which returns
        // null.
        int power = "KMGT".indexOf(Character.toUpperCase(parts[1].charAt(0)));
        return (power < 0) ? null : new BigDecimal(parts[0]).multiply(new BigDecimal(1024).pow(power));
    }
}
