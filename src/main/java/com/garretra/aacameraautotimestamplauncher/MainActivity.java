/*
 * A launcher that picks a system camera app and hands it to a separate target package through that
 * package's launch intent. onCreate first shows any pending crash report and stops there. Next it
 * checks that the target is installed at version code 103 or higher, and otherwise offers its
 * store page. It then reuses the package saved under the "cameraApp" preference, or auto-detects
 * one. Only when both fail does it show a list. The list's click handler, the adapter and
 * appSelected share selectedIndex. Every launch path stores the choice first, so later starts skip
 * detection.
 */
package com.garretra.aacameraautotimestamplauncher;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.util.res.LocalizedStrings;

import com.garretra.middletier.ui.ConfirmDialog;
import com.garretra.middletier.ui.MessageDialog;
import com.garretra.middletier.utility.CrashHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Filled only on the list path in onCreate. appSelected and the adapter read it by index.
     */
    private List<ApplicationInfo> cameraApps;
    /**
     * -1 means nothing chosen. The adapter compares it with row positions to place the single
     * check mark.
     */
    private int selectedIndex = -1;
    private Button okButton;

    /**
     * Returns the first system app that meets three conditions: its package name contains
     * "camera", it requests the CAMERA permission, and its label read in US English is "camera"
     * ignoring case. Returns null when no app matches.
     */
    private String findCameraAppPackage() {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> applications = 
            pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for(ApplicationInfo app: applications) {
            try {
                PackageInfo pi = pm.getPackageInfo(app.packageName, 
                                                   PackageManager.GET_PERMISSIONS);
                if (app.packageName.toLowerCase().contains("camera") &&
                    ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                    String [] permissions = pi.requestedPermissions;
                    if (permissions != null) {
                        for (int i = 0; i < permissions.length; i++) {
                            if (permissions[i].equals(Manifest.permission.CAMERA)) {
                                Resources currentAppResources = pm.getResourcesForApplication(app.packageName);
                                DisplayMetrics displayMetrics = currentAppResources.getDisplayMetrics();
                                Configuration conf = currentAppResources.getConfiguration();
                                // The locale is forced to US before the label lookup, so a
                                // localized label such as a translated "Camera" still matches the
                                // English comparison below.
                                conf.setLocale(Locale.US);
                                currentAppResources.updateConfiguration(conf, displayMetrics);
                                // A literal label has no resource id and reads the same in every language.
                                String appName = app.labelRes != 0 ? currentAppResources.getString(app.labelRes)
                                        : app.loadLabel(pm).toString();
                                if (appName != null && appName.trim().equalsIgnoreCase("camera")) {
                                    return app.packageName;
                                }
                                // The permission scan stops at the first CAMERA entry whether or
                                // not the label matched, and the outer loop moves on to the next
                                // app.
                                break;
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    public void appSelected(View v) {
        // The OK button is enabled only after an item click sets selectedIndex, so here it indexes
        // a real row of cameraApps.
        String cameraApp = cameraApps.get(selectedIndex).packageName;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cameraApp", cameraApp);
        // commit writes synchronously, so the choice is stored before this activity finishes. The
        // next onCreate then takes the saved-preference branch.
        editor.commit();
        
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.garretra.cameraautotimestamp");
        // The same extras and flag are sent on all three launch paths: a launch request plus the
        // chosen package name.
        intent.putExtra("launchCamera", true);
        intent.putExtra("cameraApp", cameraApp);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalizedStrings.init(this);

        // A pending crash report takes over the start. The dialog's buttons finish the activity,
        // so none of the normal flow runs.
        if (showCrashReportDialog(true)) {
            return;
        }

        PackageManager pm = getPackageManager();
        // Version code 103 is the lowest accepted. For example, 102 installed or the package
        // missing both lead to the install prompt.
        if (!isAppVersionAtLeast("com.garretra.cameraautotimestamp", pm, 103)) {
            MessageDialog d = new MessageDialog(this);
            d.show(null , 
                LocalizedStrings.getString(R.string.install_app),
                LocalizedStrings.getString(android.R.string.ok), 
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, 
                                                   Uri.parse("market://details?id=com.garretra.cameraautotimestamp"));
                        startActivity(intent);
                        finish();
                    }
                }
            );
        }
        else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            String cameraApp = prefs.getString("cameraApp", "");
            // An empty string is the default used here for "never chosen", so any stored non-empty
            // value is launched without being checked again.
            if (!cameraApp.isEmpty()) {
                Intent intent = pm.getLaunchIntentForPackage("com.garretra.cameraautotimestamp");
                intent.putExtra("launchCamera", true);
                intent.putExtra("cameraApp", cameraApp);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
            else {
                // Auto-detection is tried before any UI is inflated, so a matching device never
                // sees the list.
                cameraApp = findCameraAppPackage();
                if (cameraApp != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("cameraApp", cameraApp);
                    editor.commit();
                    
                    Intent intent = pm.getLaunchIntentForPackage("com.garretra.cameraautotimestamp");
                    intent.putExtra("launchCamera", true);
                    intent.putExtra("cameraApp", cameraApp);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                    return;
                }
                setContentView(R.layout.activity_main);
                
                okButton = findViewById(R.id.buttonOK);
                // Disabled until a row is clicked, because appSelected needs a valid
                // selectedIndex.
                okButton.setEnabled(false);
                
                List<ApplicationInfo> applications = 
                    pm.getInstalledApplications(PackageManager.GET_META_DATA);
                cameraApps = new ArrayList<>();
                // Same filter as findCameraAppPackage but without the label test, so every system
                // camera-permission app with "camera" in its package name is listed.
                for(ApplicationInfo app: applications) {
                    try {
                        PackageInfo pi = pm.getPackageInfo(app.packageName, 
                                                            PackageManager.GET_PERMISSIONS);
                        if (app.packageName.toLowerCase().contains("camera") &&
                            ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                            String [] permissions = pi.requestedPermissions;
                            if (permissions != null) {
                                for (int i = 0; i < permissions.length; i++) {
                                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                                        cameraApps.add(app);
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                ListView listView = findViewById(R.id.listView);
                final AppListAdapter adapter = new AppListAdapter(cameraApps, pm);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                        // notifyDataSetChanged redraws the rows, so the check moves to the clicked
                        // row and leaves the previous one.
                        selectedIndex = i;
                        adapter.notifyDataSetChanged();
                        okButton.setEnabled(true);
                    }
                });
            }
        }
    }
    
    /**
     * Returns true when a report file exists and a dialog is shown, false otherwise. Confirming
     * mails the file's text and then deletes the file. Cancelling only deletes it. If reading
     * throws, the file is kept and the mail carries the lines read so far. finishAfter closes the
     * activity after either choice.
     */
    private boolean showCrashReportDialog(final boolean finishAfter) {
        final File reportFile = CrashHandler.getReportFile(this);
        if (reportFile.exists()) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.show(null,
                LocalizedStrings.getString(R.string.report_error_to_author),
                LocalizedStrings.getString(android.R.string.ok),
                LocalizedStrings.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO,
                                                   Uri.fromParts("mailto", "support@vendor.example", null));
                        PackageInfo pi = null;
                        try {
                            pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (pi != null) {
                            // The subject is the package name followed by the localized label, or
                            // the label alone when the lookup failed.
                            intent.putExtra(Intent.EXTRA_SUBJECT,
                                            pi.packageName + LocalizedStrings.getString(R.string.error_report));
                        }
                        else {
                            intent.putExtra(Intent.EXTRA_SUBJECT, LocalizedStrings.getString(R.string.error_report));
                        }
                        StringBuffer reportBuffer = new StringBuffer();
                        try {
                            FileReader fr = new FileReader(reportFile);
                            BufferedReader br = new BufferedReader(fr);
                            String line;
                            while ((line = br.readLine()) != null) {
                                reportBuffer.append(line+'\n');
                            }
                            br.close();
                            fr.close();
                            // The file is deleted only after it is fully read and closed, so the
                            // same report is not offered again on the next start.
                            reportFile.delete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, reportBuffer.toString());
                        startActivity(Intent.createChooser(intent, LocalizedStrings.getString(R.string.error_report)));
                        if (finishAfter) {
                            finish();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportFile.delete();
                        if (finishAfter) {
                            finish();
                        }
                    }
                }
            );

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * True only if packageName is installed with versionCode >= minVersion. For example, minVersion
     * 103 with 102 installed gives false. Also false when the package is absent or its lookup
     * fails.
     */
    public static boolean isAppVersionAtLeast(String packageName, PackageManager pm, int minVersion) {
        // Scanning the installed list means an absent package simply falls through to false, with
        // no lookup exception.
        List<ApplicationInfo> applications =
                pm.getInstalledApplications(0);
        for (ApplicationInfo app : applications) {
            if (app.packageName.equals(packageName)) {
                try {
                    PackageInfo pi = pm.getPackageInfo(app.packageName, 0);
                    if (pi.versionCode >= minVersion) {
                        return true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A failed lookup ends the search, which gives false.
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Shows each app in cameraApps with its icon and label. A check mark appears only on the row
     * whose position equals selectedIndex.
     */
    public class AppListAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        private List<ApplicationInfo> apps;
        private PackageManager packageManager;
        
        public AppListAdapter(List<ApplicationInfo> apps, PackageManager packageManager) {
            this.apps = apps;
            this.packageManager = packageManager;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the ApplicationInfo. The rest of the class reads
            // cameraApps directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;

            // Inflates once per recycled view and caches the child views in a ViewHolder tag.
            // Reused rows skip the findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item, null);
                holder.iconView = convertView.findViewById(R.id.imageViewIcon);
                holder.nameView = convertView.findViewById(R.id.textViewName);
                holder.checkView = convertView.findViewById(R.id.imageViewCheck);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Drawable icon = apps.get(position).loadIcon(packageManager);
            holder.iconView.setImageDrawable(icon);
            holder.nameView.setText(packageManager.getApplicationLabel(apps.get(position)));
            
            // Every branch sets the visibility explicitly, because a recycled view may still show
            // a check from another row.
            if (selectedIndex == position) {
                holder.checkView.setVisibility(View.VISIBLE);
            }
            else {
                holder.checkView.setVisibility(View.GONE);
            }

            holder.position = position;

            return convertView;
        }
    }

    class ViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView checkView;
        int position;
    }
}
