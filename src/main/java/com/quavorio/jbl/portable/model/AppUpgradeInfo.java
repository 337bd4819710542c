/*
 * Plain holder filled field by field through its setters, with no checks on the values.
 */
package com.quavorio.jbl.portable.model;

/**
 * The android entry of the app-upgrade XML: store URL, version name and code, and whether the
 * upgrade is forced.
 */
public class AppUpgradeInfo {

    private String name;
    private boolean forceUpgrade;
    private String version;
    /**
     * Stays -1 until a code is set, which is below any real Android versionCode.
     */
    private int versionCode = -1;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
