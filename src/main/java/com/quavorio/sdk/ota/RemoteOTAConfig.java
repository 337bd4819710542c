package com.quavorio.sdk.ota;

import java.util.Date;
import java.util.Map;

/**
 * A product's firmware index (JSON from the OTA host), plus what the app learns while it fetches
 * the file: its size and date, and where it was saved.
 */
public class RemoteOTAConfig {
    private String version;
    private String dynamicVersion;
    /** The file, relative to AppConfig.remoteProductConfigHost or a full URL. */
    private String downloadUrl;
    /** MD5 of the file. */
    private String checkSum;
    /** The newer index form: file name under remoteProductConfigHostNew + pid + "/". */
    private Firmware firmware;
    /** Release notes by language code. */
    private Map<String, WhatsNew> whatsNew;
    private Map<String, WhatsNew> whatsNewDynamic;
    private String whatsNewContent;
    private String whatsNewTitle;
    private long firmwareFileSize;
    private Date firmwareUpdateDate;
    private String localPath;
    private boolean localOta;
    /** Filters of the index: the product (or dynamic product) it is for, and the lowest app and
     * firmware versions it applies above; empty means any. */
    private String pid;
    private String dynamicPid;
    private String appVerGreaterThan;
    private String fwVerGreaterThan;

    public static class Firmware {
        private String bin;
        private String md5;
        private String version;

        public String getBin() {
            return bin;
        }

        public String getMd5() {
            return md5;
        }

        public String getVersion() {
            return version;
        }
    }

    static class WhatsNew {
        String title;
        String content;
    }

    /** The notes in the language, else in English; null when there are none. */
    private static WhatsNew notes(Map<String, WhatsNew> byLanguage, String language) {
        if (byLanguage == null) {
            return null;
        }
        WhatsNew notes = byLanguage.get(language);
        return notes != null ? notes : byLanguage.get("en");
    }

    public String getWhatsNewContent(String language) {
        WhatsNew notes = notes(whatsNew, language);
        return notes == null ? null : notes.content;
    }

    public String getWhatsNewTitle(String language) {
        WhatsNew notes = notes(whatsNew, language);
        return notes == null ? null : notes.title;
    }

    public String getWhatsNewContentDynamic(String language) {
        WhatsNew notes = notes(whatsNewDynamic, language);
        return notes == null ? null : notes.content;
    }

    public String getWhatsNewTitleDynamic(String language) {
        WhatsNew notes = notes(whatsNewDynamic, language);
        return notes == null ? null : notes.title;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDynamicVersion(String dynamicVersion) {
        this.dynamicVersion = dynamicVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public Firmware getFirmware() {
        return firmware;
    }

    public String getWhatsNewContent() {
        return whatsNewContent;
    }

    public void setWhatsNewContent(String whatsNewContent) {
        this.whatsNewContent = whatsNewContent;
    }

    public String getWhatsNewTitle() {
        return whatsNewTitle;
    }

    public void setWhatsNewTitle(String whatsNewTitle) {
        this.whatsNewTitle = whatsNewTitle;
    }

    public long getFirmwareFileSize() {
        return firmwareFileSize;
    }

    public void setFirmwareFileSize(long firmwareFileSize) {
        this.firmwareFileSize = firmwareFileSize;
    }

    public Date getFirmwareUpdateDate() {
        return firmwareUpdateDate;
    }

    public void setFirmwareUpdateDate(Date firmwareUpdateDate) {
        this.firmwareUpdateDate = firmwareUpdateDate;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean getLocalOta() {
        return localOta;
    }

    public void setLocalOta(boolean localOta) {
        this.localOta = localOta;
    }

    public String getPid() {
        return pid;
    }

    public String getDynamicPid() {
        return dynamicPid;
    }

    public String getAppVerGreaterThan() {
        return appVerGreaterThan;
    }

    public String getFwVerGreaterThan() {
        return fwVerGreaterThan;
    }
}
