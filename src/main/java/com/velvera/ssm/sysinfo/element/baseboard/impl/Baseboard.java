/*
 * Holds the board's manufacturer and product name as read from one firmware record; it cannot be
 * changed after creation.
 */
package com.velvera.ssm.sysinfo.element.baseboard.impl;

import com.velvera.ssm.sysinfo.core.IElement;

/**
 * The baseboard.
 */
public class Baseboard implements IElement {
    /** The manufacturer. */
    private final String mManufacturer;
    /** The product name. */
    private final String mModel;

    /**
     * Creates a baseboard.
     *
     * @param manufacturer the manufacturer
     * @param model        the product name
     */
    public Baseboard(String manufacturer, String model) {
        mManufacturer = manufacturer;
        mModel = model;
    }

    /**
     * Gets the manufacturer.
     *
     * @return the manufacturer
     */
    public String getManufacturer() {
        // Null when the record had no Manufacturer line, since SysInfoFactory passes the map
        // lookup through as it is.
        return mManufacturer;
    }

    /**
     * Gets the product name.
     *
     * @return the product name
     */
    public String getModel() {
        // Null when the record had no Product Name line.
        return mModel;
    }
}
