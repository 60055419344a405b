/*
 * Checks the crash-report cycle. At start, the application installs a CrashHandler as the default
 * handler. A simulated crash writes the report file and is passed to the earlier handler. On the
 * next MainActivity start, the stored report is offered in a dialog: confirming sends it through a
 * mail chooser, and cancelling discards it. Either way the file is deleted and the activity
 * finishes without showing its list.
 */
package com.garretra.aacameraautotimestamplauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garretra.middletier.utility.CrashHandler;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A crash is written by MainApp's handler and offered for sending at the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private Application app;
    private File reportFile;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is the same path the handler writes to, so the test reads and plants reports where
        // the app looks for them.
        reportFile = CrashHandler.getReportFile(app);
    }

    @Test
    public void processStart_crashIsWrittenAndHandedOn() throws Exception {
        // The application's onCreate has already run before the test body, so the handler is
        // installed beforehand.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A recording handler is made the default, and onCreate then runs again, so the new
        // CrashHandler captures the recorder as the handler to hand on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn[0] = throwable);
        try {
            app.onCreate();
            Throwable crash = new IllegalStateException("boom", new RuntimeException("root cause"));
            // Calls the handler directly instead of throwing on a thread, so the stack trace
            // contains this test method.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            String report = new String(Files.readAllBytes(reportFile.toPath()));
            assertTrue(report.contains("java.lang.IllegalStateException: boom"));
            assertTrue(report.contains("Caused by: java.lang.RuntimeException: root cause"));
            // The frames are printed in full, including this test method's own frame.
            assertTrue(report.contains("at " + getClass().getName() + ".processStart_crashIsWrittenAndHandedOn"));
            assertSame(crash, handedOn[0]);
        } finally {
            // Restores the original default so later tests are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private MainActivity startWithReport() throws Exception {
        try (FileWriter writer = new FileWriter(reportFile)) {
            // A two-line report with a trailing newline; the mail body must match it exactly,
            // which shows the file is sent unchanged.
            writer.write("line one\nline two\n");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Exactly one dialog is shown, and it is the report offer.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(app.getString(R.string.report_error_to_author),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        return activity;
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the posted work, such as starting the chooser and finishing the activity, before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportOk_mailsReportAndFinishes() throws Exception {
        MainActivity activity = startWithReport();
        click(AlertDialog.BUTTON_POSITIVE);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.error_report), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The actual mail intent is wrapped in the chooser's EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@vendor.example", mail.getData().getSchemeSpecificPart());
        // The subject is the package name directly followed by the localized report title, with no
        // separator.
        assertEquals(app.getPackageName() + app.getString(R.string.error_report),
            mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("line one\nline two\n", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(reportFile.exists());
        assertTrue(activity.isFinishing());
        // Only the chooser is started; the companion is not launched after reporting.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No further dialog appears once the report has been handled.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void reportCancel_deletesReportAndFinishes() throws Exception {
        MainActivity activity = startWithReport();
        click(AlertDialog.BUTTON_NEGATIVE);

        assertFalse(reportFile.exists());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The camera list is never shown when a report was pending.
        assertNull(activity.findViewById(R.id.listView));
    }
}
