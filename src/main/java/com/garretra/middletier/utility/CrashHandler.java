/*
 * Serves as an uncaught-exception handler. It writes a fixed report file in the app's files
 * directory with the package, version, density, device facts, optional extra text, thread name and
 * full stack trace, then delegates to the handler passed in. getReportFile is the single place
 * that names the file, so the code writing reports and the code reading them agree on its
 * location.
 */
package com.garretra.middletier.utility;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes an uncaught throwable to the report file, which the next start offers to send, then
 * hands it on to the handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final int densityDpi;
    private final String extraInfo;
    private final String versionName;
    private final String packageName;
    private final Thread.UncaughtExceptionHandler previousHandler;
    private final ReportInfo reportInfo;
    private final Context context;

    public CrashHandler(int densityDpi, String extraInfo, String versionName, String packageName,
                        Thread.UncaughtExceptionHandler previousHandler, ReportInfo reportInfo,
                        Context context) {
        this.densityDpi = densityDpi;
        this.extraInfo = extraInfo;
        this.versionName = versionName;
        this.packageName = packageName;
        this.previousHandler = previousHandler;
        this.reportInfo = reportInfo;
        this.context = context;
    }

    public static File getReportFile(Context context) {
        return new File(context.getFilesDir(), "crash_report.txt");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Opening a PrintWriter on the file truncates any earlier report, so only the latest crash
        // is kept; try-with-resources flushes and closes the file before the previous handler,
        // which may end the process, runs.
        try (PrintWriter writer = new PrintWriter(getReportFile(context))) {
            writer.println("Package: " + packageName + " " + versionName);
            writer.println("Density: " + densityDpi + " dpi");
            // The device, Android and locale lines come from ReportInfo.toString.
            writer.println(reportInfo);
            if (extraInfo != null) {
                writer.println(extraInfo);
            }
            writer.println("Thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            // A FileNotFoundException from opening the file lands here, and the crash is still
            // handed on below.
            e.printStackTrace();
        }
        // Without a previous handler, the throwable is only recorded.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
