/*
 * Mutable holder filled only through its setters. Until they run, the url and version are null and
 * the size is 0.
 */
package se.ixdelio.store.config;

/**
 * The updater's answer: the newest version, where to download it and its size in bytes.
 */
public final class ConfigResult {
    private String downloadUrl;
    private String version;
    private long size;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
