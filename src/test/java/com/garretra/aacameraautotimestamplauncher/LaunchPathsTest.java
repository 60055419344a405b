/*
 * Starts MainActivity against a fake package manager to cover its launch paths. These are: a
 * companion app that is missing or too old, a stored camera choice, a camera found by scanning
 * installed packages, and a list from which the user picks one. install registers packages with a
 * chosen system flag, requested permission and a label that depends on the resources' locale.
 * installCompanion adds a launchable companion of a given version. assertCompanionLaunched checks
 * the intent sent to the companion and that the choice was saved.
 */
package com.garretra.aacameraautotimestamplauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The launcher started as Android starts it, on each of its four paths. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPathsTest {
    /**
     * The package that the activity starts on success; it needs a launch intent, which
     * installCompanion provides.
     */
    private static final String COMPANION = "com.garretra.cameraautotimestamp";

    private Application app;
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
    }

    /** Installs the companion with a MAIN/LAUNCHER activity, so that it has a launch intent. */
    private void installCompanion(int versionCode) {
        PackageInfo info = install(COMPANION, false, null, null);
        // The version tests set 102 and 103 through this int field.
        info.versionCode = versionCode;
        ComponentName main = new ComponentName(COMPANION, COMPANION + ".Main");
        // Without a MAIN/LAUNCHER activity, the package manager returns no launch intent for the
        // package.
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    /** Installs a package whose label is usLabel in US English and "Kamera" in any other language. */
    private PackageInfo install(String packageName, boolean system, String permission, final String usLabel) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Null means the package requests no permissions at all.
        info.requestedPermissions = permission == null ? null : new String[] {permission};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // Any non-zero id works here; the overriding getString below ignores the id and answers by
        // locale alone.
        info.applicationInfo.labelRes = 1;
        info.applicationInfo.nonLocalizedLabel = usLabel;
        packages.installPackage(info);
        Resources own = app.getResources();
        // Each package gets its own Resources with a separate Configuration, so the code under
        // test can change that locale without touching the app's own resources.
        ShadowPackageManager.resources.put(packageName, new Resources(own.getAssets(),
                own.getDisplayMetrics(), new Configuration(own.getConfiguration())) {
            @Override
            public String getString(int id) {
                // For example, under the de qualifier, a caller that does not switch these
                // resources to Locale.US sees "Kamera" for every such package.
                return Locale.US.equals(getConfiguration().getLocales().get(0)) ? usLabel : "Kamera";
            }
        });
        return info;
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the main looper so that work posted during start-up, such as dialogs and launches,
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void assertCompanionLaunched(MainActivity activity, String cameraApp) {
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(COMPANION, launched.getComponent().getPackageName());
        assertTrue(launched.getBooleanExtra("launchCamera", false));
        assertEquals(cameraApp, launched.getStringExtra("cameraApp"));
        // The companion is opened without a transition animation.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
        // The chosen camera is saved under cameraApp in the default preferences, so the next start
        // takes the stored path.
        assertEquals(cameraApp, PreferenceManager.getDefaultSharedPreferences(app).getString("cameraApp", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void companionMissing_installDialogOpensStoreAndFinishes() {
        MainActivity activity = start();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // With no companion at all, the only dialog asks the user to install it.
        assertEquals(app.getString(R.string.install_app), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the store page of the companion's package.
        assertEquals("market://details?id=" + COMPANION, store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void companionVersion_102AsksForInstall_103DoesNot() {
        installCompanion(102);
        start();
        // Version 102 is treated like a missing companion and shows the install dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        installCompanion(103);
        MainActivity activity = start();
        // Shown dialogs accumulate across both starts, so a count still at 1 means version 103
        // adds no dialog; the activity also stays open.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storedChoice_launchesCompanionWithIt() {
        installCompanion(103);
        // commit writes synchronously, so the value is present when the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cameraApp", "com.stored.camera").commit();

        MainActivity activity = start();
        assertCompanionLaunched(activity, "com.stored.camera");
        assertNull(activity.findViewById(R.id.listView));
    }

    /**
     * Runs with a German locale, where every overridden getString answers "Kamera". The expected
     * choice of com.vendor.camera, whose US label is " camera ", therefore shows that detection
     * reads the US English labels.
     */
    @Test
    @Config(qualifiers = "de")
    public void detectedCamera_isStoredAndLaunched() {
        installCompanion(103);
        install("com.aaa.camera", true, Manifest.permission.CAMERA, "Gallery");
        // A literal label has no resource id, so the scan must not look up id 0.
        install("com.literal.camera", true, Manifest.permission.CAMERA, "Photos").applicationInfo.labelRes = 0;
        Resources own = app.getResources();
        // A plain Resources replaces the locale-aware one, so this package's resources have no
        // getString override.
        ShadowPackageManager.resources.put("com.literal.camera",
            new Resources(own.getAssets(), own.getDisplayMetrics(), new Configuration(own.getConfiguration())));
        install("com.vendor.camera", true, Manifest.permission.CAMERA, " camera ");

        MainActivity activity = start();
        assertCompanionLaunched(activity, "com.vendor.camera");
        assertNull(activity.findViewById(R.id.listView));
    }

    @Test
    public void noCameraDetected_listPicksOneAndLaunches() {
        // Only system packages requesting CAMERA end up in the list: the third-party package and
        // the INTERNET-only package drop out, leaving two rows, and neither remaining one is taken
        // as the camera, so the list is shown.
        installCompanion(103);
        install("com.vendor.camera", true, Manifest.permission.CAMERA, "Gallery");
        install("com.other.cameraplus", true, Manifest.permission.CAMERA, "Camera Plus");
        install("com.thirdparty.camera", false, Manifest.permission.CAMERA, "Camera");
        install("com.vendor.camera.viewer", true, Manifest.permission.INTERNET, "Camera");

        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.listView);
        View ok = activity.findViewById(R.id.buttonOK);
        // The rows appear as Gallery, then Camera Plus, and OK stays disabled until a row is
        // picked.
        assertEquals(2, list.getChildCount());
        assertFalse(ok.isEnabled());
        for (int row = 0; row < 2; row++) {
            assertNotNull(((ImageView) list.getChildAt(row).findViewById(R.id.imageViewIcon)).getDrawable());
            assertEquals(row == 0 ? "Gallery" : "Camera Plus",
                ((TextView) list.getChildAt(row).findViewById(R.id.textViewName)).getText().toString());
        }

        // Clicking row 1 marks only that row with the check image and enables OK; OK then launches
        // with that row's package.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imageViewCheck).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imageViewCheck).getVisibility());
        assertTrue(ok.isEnabled());

        ok.performClick();
        assertCompanionLaunched(activity, "com.other.cameraplus");
    }
}
