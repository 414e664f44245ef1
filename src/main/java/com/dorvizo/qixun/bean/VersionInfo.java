/*
 * Describes an available app version: a download URL, a version code and name, a message, and a
 * force flag that starts as FORCE_VERSION_UPGRADE. It implements Serializable. Equality and
 * hashing use only the four string fields, so two instances that differ only in force compare
 * equal.
 */
package com.dorvizo.qixun.bean;

import com.dorvizo.qixun.StringDecoder;

import java.io.Serializable;
import java.util.Objects;

/**
 * 版本更新的实体类
 */
public class VersionInfo implements Serializable {

    // 强制更新标志.
    public static final int FORCE_VERSION_UPGRADE = 1;
    /**
     * The two values the force field is meant to hold. No other int has a meaning in this class.
     */
    public static final int UNFORCE_VERSION_UPGRADE = 0;

    // 版本更新的url
    public String downloadUrl;
    // 版本信息编码
    public String versionCode;
    // 版本信息名
    public String versionName;
    // 版本更新或者介绍内容
    public String message;
    // 是否强制更新
    public int force = FORCE_VERSION_UPGRADE;

    public String getDownloadUrl() {
        return downloadUrl;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    public String getVersionCode() {
        return versionCode;
    }
    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
    public String getVersionName() {
        return versionName;
    }
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * force has a getter but no setter. Because the field is public, it can still be assigned
     * directly; otherwise it stays 1.
     */
    public int getForce() {
        return force;
    }

    @Override
    public String toString() {
        return StringDecoder.decode("") + downloadUrl + '\''
                +  StringDecoder.decode("") + versionCode + '\''
                +  StringDecoder.decode("") + versionName + '\''
                +  StringDecoder.decode("") + message + '\''
                +  StringDecoder.decode("") + force +
                '}';
    }

    /**
     * Uses an exact class check rather than instanceof, so a subclass instance never equals a
     * VersionInfo. force is not compared, which matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || VersionInfo.class != o.getClass()) return false;
        VersionInfo that = (VersionInfo) o;
        return Objects.equals(downloadUrl, that.downloadUrl) &&
                Objects.equals(versionCode, that.versionCode) &&
                Objects.equals(versionName, that.versionName) &&
                Objects.equals(message, that.message);
    }

    /**
     * Hashes the same four fields that equals compares, so equal objects get equal hashes.
     * Objects.hash accepts null fields.
     */
    @Override
    public int hashCode() {
        return Objects.hash(downloadUrl, versionCode, versionName, message);
    }
}
