/*
 * Turns system information from the platform's default factory into JSON text; only processors are
 * filled in, each with its name and max clock speed.
 */
package com.velvera.ssm.agent.plugin.systeminfo;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.processor.impl.Processor;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * System information as JSON.
 */
public class SSMSystemInfo {

    /**
     * Gets the elements of one kind as a JSON array. Processors are served, each an object with
     * "Name" and "Max Clock Speed (MHz)"; other kinds give an empty array.
     *
     * @param name the kind
     * @return the JSON text
     */
    @SuppressWarnings("unchecked")
    public String getSystemInfoByElementValue(SysInfoNameEnum name) {
        JSONArray array = new JSONArray();
        // Any other kind skips the lookup and returns "[]".
        if (name == SysInfoNameEnum.processor) {
            for (IElement element : OSPlatform.getDefaultSysInfoFactory().getObject(name)) {
                JSONObject object = new JSONObject();
                // Every element of the processor list is cast to Processor, so the factory must
                // return only Processor elements for this kind.
                object.put("Name", ((Processor) element).getName());
                object.put("Max Clock Speed (MHz)", ((Processor) element).getMaxClockSpeed());
                array.add(object);
            }
        }
        return array.toJSONString();
    }
}
