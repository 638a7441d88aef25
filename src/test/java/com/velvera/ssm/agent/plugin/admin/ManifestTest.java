package com.velvera.ssm.agent.plugin.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

public class ManifestTest {

    @Test
    public void fileSiteManifestResolvesTheUpdate() throws Exception {
        Path site = Files.createTempDirectory("site");
        Files.write(site.resolve("manifest.properties"), ("agent.version=1.2.0_20261120\n"
                + "agent.update_file=file://agent.zip\nagent.release_note=file://notes.txt\n").getBytes());
        String base = "file://" + site;

        Manifest manifest = new Manifest("20260101", base);

        // Only the date part after the underscore is returned.
        assertEquals("20261120", manifest.getLastestVersionDate());
        assertEquals(base + "/agent.zip", manifest.getUpdateFileURL());
        assertEquals(base + "/notes.txt", manifest.getReleaseNoteURL());
    }

    @Test
    public void httpSiteManifestIsDownloadedReadAndRemoved() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/site/manifest.properties", exchange -> {
            // No release note entry is served, so getReleaseNoteURL gives null; a plain file name
            // still resolves under the site.
            byte[] body = "agent.version=1.3.0_20261201\nagent.update_file=agent.zip\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();

            Manifest manifest = new Manifest("20260101", base + "/site");

            assertEquals("20261201", manifest.getLastestVersionDate());
            assertEquals(base + "/site/agent.zip", manifest.getUpdateFileURL());
            assertNull(manifest.getReleaseNoteURL());
            // Reading an HTTP manifest must leave no copy of it in the working directory.
            assertFalse(Files.exists(Paths.get("manifest.properties")));
            // No context matches /missing, so the server answers 404, which is reported as a
            // missing update pack.
            assertError(Manifest.UPDATE_PACK_NOT_FOUND, base + "/missing");
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void badSitesGiveTheirErrors() throws Exception {
        Path site = Files.createTempDirectory("site");
        Files.write(site.resolve("manifest.properties"), "agent.version=1.2.0_20261120\n".getBytes());

        // A site directory that does not exist gives the same error as an HTTP 404.
        assertError(Manifest.UPDATE_PACK_NOT_FOUND, "file://" + site.resolve("missing"));
        // A manifest holding only agent.version lacks required attributes.
        assertError(Manifest.MANIFEST_ERROR + ": " + Manifest.MISSING_ATTRIBUTES, "file://" + site);
        // ftp is refused, and the message shows the manifest URL, formed by appending
        // /manifest.properties to the base.
        assertError("Unknown format : ftp://host/manifest.properties", "ftp://host");
    }

    /**
     * Fails unless constructing a Manifest for baseURL throws ManifestException with exactly this
     * message.
     */
    private static void assertError(String message, String baseURL) {
        try {
            new Manifest("20260101", baseURL);
            fail("No error for " + baseURL);
        } catch (ManifestException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
