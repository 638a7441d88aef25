package com.velvera.ssm.agent.plugin.admin;

import com.velvera.ssm.agent.Version;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.common.io.HttpFileDownload;
import com.velvera.ssm.common.io.filedownload.DownloadFailedException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.security.GeneralSecurityException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Manifest {
    private static Logger logger = LoggerFactory.getLogger(Manifest.class);

    protected static final String UPDATE_PACK_NOT_FOUND =
            "Can't find Agent update package, please upload the package to SSMServer first. "
                    + "Select \"Administration\"-->\"Update Site\".";

    protected static final String NETWORK_FAILURE =
            "Can't connect to the update site, please check the network or firewall configuration.";

    protected static final String MANIFEST_ERROR = "Manifest definition error";
    protected static final String MISSING_ATTRIBUTES = "Missing agent.version or agent.update_file definition";

    private static String MANIFEST_FILE = "manifest.properties";

    private String mLastestVersionDate = null;
    private String mLastestVersionString = null;
    private String mUpdateFileURL = null;
    private String mUpdateFile = null;
    private String mReleaseNoteURL = null;

    public Manifest(String currentVersionDate, String baseURL) throws ManifestException {
        // The trailing slash lets the manifest name and relative entries be joined directly onto
        // the base.
        if (!baseURL.endsWith("/")) {
            baseURL += "/";
        }
        // The current version date is only logged here; nothing is compared with it.
        logger.debug("Current Version Date: {}", currentVersionDate);
        try {
            String manifestFileUrl = baseURL + MANIFEST_FILE;
            logger.debug("manifestFileURL : {} ", manifestFileUrl);
            if (manifestFileUrl.startsWith("file://")) {
                handleFileUri(manifestFileUrl);
            } else if (manifestFileUrl.startsWith("http://")) {
                handleWebUrl(manifestFileUrl);
            } else if (manifestFileUrl.startsWith("https://")) {
                handleWebUrl(manifestFileUrl);
            } else {
                // None of the catch clauses below handle ManifestException, so this one leaves the
                // constructor unchanged.
                throw new ManifestException("Unknown format : " + manifestFileUrl);
            }

            // Covers both an unreadable properties result, where the fields stay null, and missing
            // keys; agent.release_note is optional.
            if (null == mLastestVersionString || null == mUpdateFile) {
                throw new ManifestException(MANIFEST_ERROR + ": " + MISSING_ATTRIBUTES);
            }
            mLastestVersionDate = (new Version(mLastestVersionString)).getBuildDate();
        } catch (FileNotFoundException | DownloadFailedException e) {
            throw new ManifestException(UPDATE_PACK_NOT_FOUND);
        } catch (ConnectException | GeneralSecurityException e) {
            throw new ManifestException(NETWORK_FAILURE);
        } catch (IOException e) {
            throw new ManifestException(MANIFEST_ERROR + ": " + e);
        }
        if (mUpdateFile.startsWith("file://")) {
            mUpdateFileURL = baseURL + mUpdateFile.substring(7);
        } else if (mUpdateFile.startsWith("http://")) {
            mUpdateFileURL = mUpdateFile;
        } else if (mUpdateFile.startsWith("https://")) {
            mUpdateFileURL = mUpdateFile;
        } else {
            mUpdateFileURL = baseURL + mUpdateFile;
        }

        if (null == mReleaseNoteURL) {
            return;
        }
        if (mReleaseNoteURL.startsWith("file://")) {
            mReleaseNoteURL = baseURL + mReleaseNoteURL.substring(7);
        }
    }

    public String getUpdateFileURL() {
        return mUpdateFileURL;
    }

    public String getLastestVersionDate() {
        return mLastestVersionDate;
    }

    public String getReleaseNoteURL() {
        return mReleaseNoteURL;
    }

    private void handleFileUri(String manifestFileUrl) throws IOException {
        String manifestFilePath = manifestFileUrl.substring(7);
        Properties props = FileUtil.getRemotePropertyValue(manifestFilePath);
        if (null != props) {
            mLastestVersionString = props.getProperty("agent.version");
            mUpdateFile = props.getProperty("agent.update_file");
            mReleaseNoteURL = props.getProperty("agent.release_note");
        }
        logger.debug("lastestVersionString: {}", mLastestVersionString);
        logger.debug("updateFile: {}", mUpdateFile);
    }

    private void handleWebUrl(String manifestFileUrl) throws IOException, GeneralSecurityException {
        File file = new File(".");
        String currentPath = file.getAbsolutePath();
        // The download is saved in the current directory under the manifest's own name and is
        // removed after reading.
        String manifestFilePath = currentPath + File.separatorChar + MANIFEST_FILE;

        HttpFileDownload.download(manifestFileUrl, manifestFilePath);
        Properties props = FileUtil.getRemotePropertyValue(manifestFilePath);
        if (null != props) {
            mLastestVersionString = props.getProperty("agent.version");
            mUpdateFile = props.getProperty("agent.update_file");
            mReleaseNoteURL = props.getProperty("agent.release_note");
        }

        FileUtil.delete(manifestFilePath);
        logger.debug("lastestVersionString: {}", mLastestVersionString);
        logger.debug("updateFile: {}", mUpdateFile);
    }

}
