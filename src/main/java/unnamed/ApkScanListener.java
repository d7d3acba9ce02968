package unnamed;

import android.view.View;

import com.lorronor.apkbackup.restore.tool.R;
import com.lorronor.apkbackup.restore.tool.activity.ScanApkActivity;

import java.util.List;

/**
 * Shows the scan's APK paths in ScanApkActivity's list; the progress message goes away, or says
 * that nothing was found.
 */
public class ApkScanListener {
    private final ScanApkActivity activity;

    public ApkScanListener(ScanApkActivity activity) {
        this.activity = activity;
    }

    public void onScanned(List<String> paths) {
        activity.adapter = activity.new ApkListAdapter(activity, R.layout.activity_pdf_list, paths);
        activity.listView.setAdapter(activity.adapter);
        if (paths.isEmpty()) {
            activity.progressMsg.setText(R.string.scan_apk_none);
        } else {
            activity.progressMsg.setVisibility(View.GONE);
        }
    }
}
