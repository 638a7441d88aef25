/*
 * A plain list of elements that SysInfoFactory fills. getFirst saves callers an empty check for
 * kinds that have one element.
 */
package com.velvera.ssm.sysinfo.core;

import java.util.ArrayList;

/**
 * The elements of one kind of system information.
 */
public class ElementList extends ArrayList<IElement> {
    private static final long serialVersionUID = 1L;

    /**
     * Gets the first element.
     *
     * @return the first element, or null when there is none
     */
    public IElement getFirst() {
        return isEmpty() ? null : get(0);
    }
}
