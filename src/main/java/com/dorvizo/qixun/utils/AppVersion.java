/*
 * Reads the running app's own version code and version name from the package manager, logs both,
 * and returns only the code.
 */
package com.dorvizo.qixun.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dorvizo.qixun.StringDecoder;

public class AppVersion {
    public Context context;

    // 传入context，用于获取应用版本
    public AppVersion(Context context) {
        this.context = context;
    }

    /**
     * Looks up PackageInfo for the context's own package name with flags 0, so no optional
     * sections are filled in. NameNotFoundException from the lookup goes to the caller and is not
     * caught here.
     */
    public int  getVersionCode() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        int versionCode = packageInfo.versionCode;
        String versionName = packageInfo.versionName;
        Log.i(StringDecoder.decode(""), versionCode+"");
        Log.i(StringDecoder.decode(""), versionName+"");
        return versionCode;

    }
}
