/*
 * Holds one version-check result as the config's parser produces it. UpdateCheck reads hasUpdate
 * to choose between the no-update path and the prompter, and startDownload uses the version name,
 * download url and md5.
 */
package com.galleza.common.appupdate.entity;

/**
 * What a version check found: whether there is a new version and where its APK is.
 */
public class UpdateEntity {
    private boolean hasUpdate;
    private boolean force;
    /**
     * Becomes both a folder name and part of the APK file name.
     */
    private String versionName;
    private String downloadUrl;
    /**
     * Expected hex digest of the APK, compared regardless of case; null or empty turns the check
     * off.
     */
    private String md5;
    private int size;
    private String updateContent;

    public boolean getHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }
}
