/*
 * Downloads a URL to a local file and accepts only an HTTP 200 answer, closing the connection on
 * every path.
 */
package com.velvera.ssm.common.io;

import com.velvera.ssm.common.io.filedownload.DownloadFailedException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Downloads a file over http or https.
 */
public final class HttpFileDownload {

    private HttpFileDownload() {
    }

    /**
     * Downloads a file.
     *
     * @param url  the URL
     * @param path the local file to write
     * @throws IOException when it cannot be fetched; DownloadFailedException when the answer is
     *                     not 200
     */
    public static void download(String url, String path) throws IOException {
        // The cast needs an http or https URL; other schemes throw ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            // Any code other than 200, including 204 or 206, counts as a failure before the local
            // file is touched.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new DownloadFailedException("Download of " + url + " failed: HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                // The target is replaced only after a 200 answer; a failure partway through the
                // copy can leave a partial file.
                Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // disconnect runs on every path, including the failure thrown above.
            connection.disconnect();
        }
    }
}
