package com.eltenix.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class InstallChecker {

    /**
     * True while the app has never been updated since it was installed and the SDK has not yet
     * saved its users. An updated app may have run an older SDK before, so it is not a new install.
     */
    public static boolean isNewInstall(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.firstInstallTime == packageInfo.lastUpdateTime
                    && !IOUtils.isStorageExist(context, "UsersStorages");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
