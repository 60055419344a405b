/*
 * Captures the manufacturer, model, Android release, API level and first configured locale once,
 * at collect time, and renders them as three labelled lines for the crash report.
 */
package com.garretra.middletier.utility;

import android.content.Context;
import android.os.Build;

/**
 * The device facts that a crash report carries.
 */
public class ReportInfo {
    private final String manufacturer;
    private final String model;
    private final String release;
    private final int sdkInt;
    private final String locale;

    private ReportInfo(String manufacturer, String model, String release, int sdkInt, String locale) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.release = release;
        this.sdkInt = sdkInt;
        this.locale = locale;
    }

    public static ReportInfo collect(Context context) {
        // Only the first entry of the locale list is recorded; Configuration.getLocales needs API
        // 24 or later.
        return new ReportInfo(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE,
                              Build.VERSION.SDK_INT,
                              context.getResources().getConfiguration().getLocales().get(0).toString());
    }

    @Override
    public String toString() {
        // The lines are joined by \n with no trailing newline, so a println of this value ends the
        // Locale line.
        return "Device: " + manufacturer + " " + model + "\n"
            + "Android: " + release + " (API " + sdkInt + ")\n"
            + "Locale: " + locale;
    }
}
