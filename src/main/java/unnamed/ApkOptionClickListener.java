/*
 * Handles a tap in the option list shown for one APK file, choosing the action by list position.
 * The dialog is closed first in every case. Install goes through a content URI, and delete is
 * followed by a rescan that rebuilds the activity's list. Details parses the archive for its icon.
 * Positions other than 0, 1 and 2 only close the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;

import com.lorronor.apkbackup.restore.tool.activity.ScanApkActivity;

import java.io.File;

/**
 * The choices offered for a scanned APK: 0 Restore (install it), 1 Delete (and scan again),
 * 2 Details.
 */
public class ApkOptionClickListener implements AdapterView.OnItemClickListener {
    private final ScanApkActivity activity;
    private final Dialog dialog;
    private final File file;

    public ApkOptionClickListener(ScanApkActivity activity, Dialog dialog, File file) {
        this.activity = activity;
        this.dialog = dialog;
        this.file = file;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed before branching, so the dialog closes even for an unhandled position and
        // before another activity comes to the front.
        dialog.dismiss();
        if (position == 0) {
            // The authority must match a provider declared in the manifest, and the file must lie
            // under one of its configured paths; otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(activity, "com.lorronor.apkbackup.restore.tool.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Without this grant the installer could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } else if (position == 1) {
            // The result of delete is ignored; the rescan runs either way, so a file that could
            // not be deleted simply appears in the list again.
            file.delete();
            new ApkScanTask(new ApkScanListener(activity), activity).execute();
        } else if (position == 2) {
            // As in the list, the archive's own paths let loadIcon read its icon; a file that
            // can't be parsed shows the default icon.
            PackageManager pm = activity.getPackageManager();
            // Flags 0 ask only for basic package data; the call returns null when the file cannot
            // be parsed as a package.
            PackageInfo pi = pm.getPackageArchiveInfo(file.getPath(), 0);
            Drawable icon = pm.getDefaultActivityIcon();
            if (pi != null) {
                ApplicationInfo info = pi.applicationInfo;
                info.sourceDir = file.getPath();
                info.publicSourceDir = file.getPath();
                icon = info.loadIcon(pm);
            }
            ScanApkActivity.showInfoDialog(activity, file, icon);
        }
    }
}
