/*
 * Application setup that runs before any activity. It initializes LocalizedStrings and then
 * installs a CrashHandler as the process-wide default handler for uncaught exceptions. The handler
 * receives the screen density, the version name, the package name, the previously installed
 * default handler and collected ReportInfo. MainActivity later looks for the file located by
 * CrashHandler.getReportFile.
 */
package com.garretra.aacameraautotimestamplauncher;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.common.util.res.LocalizedStrings;

import com.garretra.middletier.utility.CrashHandler;
import com.garretra.middletier.utility.ReportInfo;

public class MainApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        
        LocalizedStrings.init(this);

        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        // Stays empty if the package lookup fails, so the handler still gets a non-null version
        // name.
        String versionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            versionName = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The earlier default handler is read before the new one replaces it and is passed to
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(
            new CrashHandler(densityDpi,
                    null,
                    versionName,
                    getPackageName(),
                    Thread.getDefaultUncaughtExceptionHandler(),
                    ReportInfo.collect(this),
                    this)
        );
    }
}
