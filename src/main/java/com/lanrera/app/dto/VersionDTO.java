/*
 * Carries minimum, maximum and platform version numbers as ints, each 0 until set.
 */
package com.lanrera.app.dto;

public class VersionDTO extends ResponseDTO {
 private int min_apk_version;
 private int max_apk_version;
 private int platform_version;

    /**
     * The getter and setter names keep the underscores, so the bean properties are
     * min_apk_version, max_apk_version and platform_version.
     */
    public int getMin_apk_version() {
        return min_apk_version;
    }

    public int getMax_apk_version() {
        return max_apk_version;
    }

    public int getPlatform_version() {
        return platform_version;
    }

    public void setMin_apk_version(int min_apk_version) {
        this.min_apk_version = min_apk_version;
    }

    public void setMax_apk_version(int max_apk_version) {
        this.max_apk_version = max_apk_version;
    }

    public void setPlatform_version(int platform_version) {
        this.platform_version = platform_version;
    }
}
