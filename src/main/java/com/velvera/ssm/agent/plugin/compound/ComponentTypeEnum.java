package com.velvera.ssm.agent.plugin.compound;

import com.velvera.ssm.agent.AdminUtil;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.IPluginState;

/**
 * The component type in use during compound
 * health plugin action.
 */
public enum ComponentTypeEnum {
    /**
     * BUILTIN_SENSOR_ALL and BUILTIN_SENSOR_BY_TYPE share the short name 'b' and the full name
     * "Built-in sensor". valueOf('b') and parseString("Built-in sensor") therefore always return
     * BUILTIN_SENSOR_ALL, because it is declared first.
     */
    BUILTIN_SENSOR_ALL('b', "Built-in sensor", "health_all"),
    /** Check Sensor by type. */
    BUILTIN_SENSOR_BY_TYPE('b', "Built-in sensor", "health_by_type"),
    /** Check CPU got failure or not. */
    PROCESSOR('p', "Processor", "processor_health") {
        @Override
        public String getBioslogCondition() {
            return "p1d0";
        }
    },
    /** Check Memory got failure or not. */
    MEMORY('m', "Memory", "memory_health") {
        @Override
        public String getBioslogCondition() {
            // The default holds two conditions in the order m then M, split by one comma.
            // CompoundHealthPlugin.checkMemoryHealth cuts this string at that comma, so keep both
            // the comma and the order.
            return "m1d1,M1d0";
        }
    },
    /** Check Storage Info. */
    STORAGE('d', "Storage", "storage_health_allinone"),
    /** Unknown module type. */
    UNKNOWN('x', "Unknown", null);

    /** The short name of component type. */
    private final char mShortName;
    /** The full name of component type, it is for user friendly. */
    private final String mFullName;
    /** Action name of the component type. */
    private final String mActionName;

    ComponentTypeEnum(char shortName, String fullName, String actionName) {
        mShortName = shortName;
        mFullName = fullName;
        mActionName = actionName;
    }

    /**
     * Gets the action name of the component type.
     *
     * @return the action name
     */
    public String getActionName() {
        return mActionName;
    }

    /**
     * Gets the full name of the component type, it is for user friendly.
     *
     * @return the name
     */
    public String getFullName() {
        return mFullName;
    }

    /**
     * Gets the short name of the component type.
     *
     * @return the name
     */
    public char getShortName() {
        return mShortName;
    }

    /**
     * Gets ComponentTypeEnum by short name.
     *
     * @param c the short name
     * @return the component type enum
     */
    public static ComponentTypeEnum valueOf(char c) {
        // A short name that matches no constant yields UNKNOWN rather than an exception.
        ComponentTypeEnum result = UNKNOWN;

        for (ComponentTypeEnum type : ComponentTypeEnum.values()) {
            if (type.getShortName() == c) {
                result = type;
                break;
            }
        }

        return result;
    }

    /**
     * Gets ComponentTypeEnum by full name.
     *
     * @param s the full name
     * @return the component type enum
     */
    public static ComponentTypeEnum parseString(String s) {
        // The match is exact and case-sensitive. Every constant has a non-null full name, so
        // equals cannot throw.
        if (null == s) {
            return UNKNOWN;
        }

        ComponentTypeEnum result = UNKNOWN;
        for (ComponentTypeEnum type : ComponentTypeEnum.values()) {
            if (type.getFullName().equals(s)) {
                result = type;
                break;
            }
        }

        return result;
    }

    /**
     * Gets bios log condition for checking this type.
     *
     * @return the bios log condition
     */
    public String getBioslogCondition() {
        // Only PROCESSOR and MEMORY override this, so every other type returns null.
        return null;
    }

    /**
     * Check specific component health.
     *
     * @param context       the context
     * @param args          the arguments passed to the action
     * @param debugBuffer   the debug message buffer, or null
     * @return              the state of action
     */
    public IPluginState checkHealth(IPluginExecutionContext context, String[] args, StringBuilder debugBuffer) {
        IPluginState state = AdminUtil.executePlugin(context, getActionName(), args);

        // state is dereferenced only when debugBuffer is non-null. A null state with debugging off
        // passes through unchanged.
        appendDebugMessage(this, state, debugBuffer);

        return state;
    }

    /**
     * Append debug message if have debug buffer.
     *
     * @param type          the component type
     * @param state         the check result
     * @param debugBuffer   the debug buffer
     */
    private static void appendDebugMessage(ComponentTypeEnum type, IPluginState state, StringBuilder debugBuffer) {
        if (null != debugBuffer) {
            // Entries are appended back to back with no separator, so several checks run together
            // in one buffer.
            debugBuffer.append(">> Check ").append(type.getFullName()).append(" is ")
                .append(state.getExitCode()).append(": ").append(state.getSummary());
        }
    }

}
