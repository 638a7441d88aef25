/*
 * Reports JVM heap usage as a plugin state by comparing used heap with optional warning and
 * critical thresholds, each given as a percentage of the maximum heap. Both memory figures come
 * from Runtime, are converted to megabytes and are formatted for the summary text. A threshold
 * string must end in "%"; its number becomes a megabyte limit that is compared with used heap, and
 * critical is checked before warning when both are given. A limit without "%" yields UNKNOWN, and
 * a percentage that is not a number makes Float.parseFloat throw out of the method.
 */
package com.velvera.ssm.agent.plugin.admin;

import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeapInfo {
    private static Logger logger = LoggerFactory.getLogger(HeapInfo.class);

    /**
     * Each of the four branches below handles one combination of null and non-null limits, so the
     * returned state is always set. With both limits null, only the used heap is reported, with
     * exit code OK.
     */
    public static IPluginState getUsedHeap(final String warningLimit, final String criticalLimit) {
        PluginStateImpl state = null;
        final BigDecimal totalHeap = getTotalMemory();
        BigDecimal warningHeap = null;
        BigDecimal criticalHeap = null;

        final BigDecimal usedHeap = getUsedMemory();

        // Format values in MB with at most two fraction digits.

        NumberFormat nf = NumberFormat.getInstance();
        // Limits the display to two decimals in the default locale's number format, so 123.456789
        // MB is shown as 123.46 (MB).
        nf.setMaximumFractionDigits(2);

        String usedHeapStrMB = nf.format(usedHeap) + " (MB)";
        String totalHeapStrMB = nf.format(totalHeap) + " (MB)";

        if (null == warningLimit && null == criticalLimit) {
            state = new PluginStateImpl(ExitCodeEnum.OK, "Current used heap : " + usedHeapStrMB);
        } else if (null == warningLimit && null != criticalLimit) {

            if (criticalLimit.endsWith("%")) { // It is a percent !
                // get number digit part
                float criticalLimitCriteria = Float.parseFloat(criticalLimit.replace('%', ' ').trim());

                // Turns the percentage into megabytes: with a 1024 MB maximum heap and "80%", 1024
                // × 80 / 100 gives 819.2 MB.
                criticalHeap = totalHeap.multiply(new BigDecimal(criticalLimitCriteria))
                        .divide(new BigDecimal(100));

                // The comparison is strict, so a used heap exactly equal to the limit still counts
                // as OK.
                if (criticalHeap.floatValue() < usedHeap.floatValue()) {

                    state = new PluginStateImpl(ExitCodeEnum.CRITICAL,
                            "Current used heap : " + usedHeapStrMB + " > " + totalHeapStrMB + " * " + criticalLimit);
                } else {
                    state = new PluginStateImpl(ExitCodeEnum.OK,
                            "Current used heap : " + usedHeapStrMB + " < " + totalHeapStrMB + " * " + criticalLimit);
                }

            } else {
                state = new PluginStateImpl(ExitCodeEnum.UNKNOWN,
                        "The format of critical limit is wrong : " + criticalLimit);
            }

        } else if (null == criticalLimit && null != warningLimit) {
            // It is a percent !
            if (warningLimit.endsWith("%")) {
                // get number digit part
                float warningLimitCriteria = Float.parseFloat(warningLimit.replace('%', ' ').trim());

                // Same conversion as in the critical-only branch, giving the warning limit in
                // megabytes.
                warningHeap = totalHeap.multiply(new BigDecimal(warningLimitCriteria))
                        .divide(new BigDecimal(100));

                if (warningHeap.floatValue() < usedHeap.floatValue()) {

                    state = new PluginStateImpl(ExitCodeEnum.WARNING,
                            "Current used heap : " + usedHeapStrMB + " > " + totalHeapStrMB + " * " + warningLimit);
                } else {
                    state = new PluginStateImpl(ExitCodeEnum.OK,
                            "Current used heap : " + usedHeapStrMB + " < " + totalHeapStrMB + " * " + warningLimit);
                }

            } else {
                state = new PluginStateImpl(ExitCodeEnum.UNKNOWN,
                        "The format of warning limit is wrong : " + warningLimit);
            }

        } else if (warningLimit != null && criticalLimit != null) {
            // It is a percent !
            if (warningLimit.endsWith("%") && criticalLimit.endsWith("%")) {
                // get number digit part
                float warningLimitCriteria = Float.parseFloat(warningLimit.replace('%', ' ').trim());

                warningHeap = totalHeap.multiply(new BigDecimal(warningLimitCriteria))
                        .divide(new BigDecimal(100));

                float criticalLimitCriteria = Float.parseFloat(criticalLimit.replace('%', ' ').trim());

                criticalHeap = totalHeap.multiply(new BigDecimal(criticalLimitCriteria))
                        .divide(new BigDecimal(100));

                logger.debug("criticalLimitCriteria = {} ", criticalLimitCriteria);
                logger.debug("warningLimitCriteria = {} ", warningLimitCriteria);
                logger.debug("usedHeap.floatValue() = {} ", usedHeap.floatValue());
                logger.debug("warningLimit.floatValue() = {} ", warningHeap.floatValue());
                logger.debug("criticalLimit.floatValue() = {} ", criticalHeap.floatValue());

                // Critical takes precedence over warning: with a 1024 MB maximum, warning "70%"
                // (716.8 MB) and critical "90%" (921.6 MB), a used heap of 800 MB gives WARNING
                // and 950 MB gives CRITICAL.
                if (criticalHeap.floatValue() < usedHeap.floatValue()) {
                    state = new PluginStateImpl(ExitCodeEnum.CRITICAL,
                            "Current used heap : " + usedHeapStrMB + " > " + totalHeapStrMB + " * " + criticalLimit);
                } else {
                    if (warningHeap.floatValue() < usedHeap.floatValue()) {
                        state = new PluginStateImpl(ExitCodeEnum.WARNING,
                                "Current used heap : " + usedHeapStrMB + " > " + totalHeapStrMB + " * " + warningLimit);
                    } else {
                        // The OK summary quotes the warning limit, not the critical one.
                        state = new PluginStateImpl(ExitCodeEnum.OK,
                                "Current used heap : " + usedHeapStrMB + " < " + totalHeapStrMB + " * " + warningLimit);
                    }
                }

            } else {
                // Both limits must end in "%"; if either one does not, the whole check is UNKNOWN.
                state = new PluginStateImpl(ExitCodeEnum.UNKNOWN,
                        "The format of warning or critical limit is wrong : " + "(" + warningLimit + "," + criticalLimit
                                + ")");
            }
        }
        return state;
    }

    /**
     * Used heap is the committed heap minus its free part. Dividing by 1024 × 1024 turns bytes
     * into megabytes, and because that divisor is a power of two, the exact BigDecimal division
     * always terminates.
     */
    private static BigDecimal getUsedMemory() {
        long totalHeap = Runtime.getRuntime().totalMemory();
        long freeHeap = Runtime.getRuntime().freeMemory();

        long usedHeap = totalHeap - freeHeap;
        return new BigDecimal(usedHeap).divide(new BigDecimal(1024 * 1024));
    }

    /**
     * maxMemory is the upper bound the heap may reach, and the summaries label it as the total.
     */
    private static BigDecimal getTotalMemory() {
        long totalHeap = Runtime.getRuntime().maxMemory();
        return new BigDecimal(totalHeap).divide(new BigDecimal(1024 * 1024));
    }
}
