/*
 * An IOException subclass for a download the server answered with something other than 200, so
 * callers can tell it apart from other I/O failures or catch both as IOException.
 */
package com.velvera.ssm.common.io.filedownload;

import java.io.IOException;

/**
 * A download that the server refused.
 */
public class DownloadFailedException extends IOException {
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message the reason
     */
    public DownloadFailedException(String message) {
        super(message);
    }
}
