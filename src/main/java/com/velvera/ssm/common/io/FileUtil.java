/*
 * Thin wrappers over java.io and java.nio.file for checking existence, copying, deleting,
 * appending a line and loading a properties file; the calls are independent and share no state.
 */
package com.velvera.ssm.common.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

/**
 * File helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Tells whether a file exists.
     *
     * @param path the path
     * @return true when it exists
     */
    public static boolean isExist(String path) {
        return new File(path).exists();
    }

    /**
     * Copies a file, replacing the target.
     *
     * @param from the source
     * @param to   the target
     * @throws IOException when the copy fails
     */
    public static void copy(String from, String to) throws IOException {
        // An existing target is replaced; a missing source throws NoSuchFileException.
        Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Deletes a file.
     *
     * @param path the path
     * @return true when it was deleted
     */
    public static boolean delete(String path) {
        // Failure is reported only as false, for example for a missing file or a non-empty
        // directory.
        return new File(path).delete();
    }

    /**
     * Appends one line to a file, creating it when missing.
     *
     * @param file the file
     * @param line the line
     * @throws IOException when the write fails
     */
    public static void append(File file, String line) throws IOException {
        // Adds the platform line separator and writes UTF-8. CREATE with APPEND makes the file on
        // first use and adds to its end after that; the parent directory must already exist.
        Files.write(file.toPath(), (line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /**
     * Reads a properties file.
     *
     * @param path the path
     * @return the properties
     * @throws IOException when it cannot be read; FileNotFoundException when it is missing
     */
    public static Properties getRemotePropertyValue(String path) throws IOException {
        Properties properties = new Properties();
        // try-with-resources closes the stream even when load throws; Properties.load(InputStream)
        // reads the text as ISO-8859-1.
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        }
        return properties;
    }
}
