/*
 * Lists APK files found by a background scan, showing each one with the icon and label read from
 * its archive. Tapping a row turns the item text into a File and opens a dialog of Restore, Delete
 * and Details, whose clicks go to ApkOptionClickListener. onCreate wires the views and starts
 * ApkScanTask with an ApkScanListener given this activity. showInfoDialog and getFileSize are
 * static, so a details dialog can be built from just a context, a File and an icon.
 */
package com.lorronor.apkbackup.restore.tool.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorronor.apkbackup.restore.tool.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.ApkOptionClickListener;
import unnamed.ApkScanListener;
import unnamed.ApkScanTask;
import unnamed.BaseActivity;

public class ScanApkActivity extends BaseActivity {

    public ApkListAdapter adapter;
    public ImageView backButton;
    public ListView listView;
    public TextView progressMsg;

    /**
     * Shows the dialog first and then fills its views, which update while it is visible. The size
     * is given in whole kilobytes, or in whole megabytes from 1024 KB up, rounded down: 5,500,000
     * bytes is 5371 KB and shows as "5 Mb", while 900,000 bytes shows as "878 Kb". The date uses
     * the default locale and time zone.
     */
    public static void showInfoDialog(Context activity, File file, Drawable drawable) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.info_dialog);
        dialog.show();
        Date date = new Date(file.lastModified());
        String dateFormat = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss").format(date);
        String size = "";
        long sizeKb = getFileSize(file) / 1024;
        if (sizeKb >= 1024) {
            size = sizeKb / 1024 + " Mb";
        } else {
            size = sizeKb + " Kb";
        }
        ImageView iv_image = (ImageView) dialog.findViewById(R.id.iv_image);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_appname = (TextView) dialog.findViewById(R.id.tv_appname);
        TextView tv_apppath = (TextView) dialog.findViewById(R.id.tv_apppath);
        TextView tv_appsize = (TextView) dialog.findViewById(R.id.tv_appsize);
        TextView tv_create_date = (TextView) dialog.findViewById(R.id.tv_create_date);
        iv_image.setImageDrawable(drawable);
        tv_title.setText(file.getName());
        tv_appname.setText(file.getName());
        tv_apppath.setText(file.getAbsolutePath());
        tv_appsize.setText(size);
        tv_create_date.setText(dateFormat);
        dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Sums file lengths, recursing into directories; a plain file gives its length, which is 0 for
     * a missing file. listFiles returns null for a directory that cannot be read, and the loop
     * then throws.
     */
    public static long getFileSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0;
        for (File child : file.listFiles()) {
            total += getFileSize(child);
        }
        return total;
    }

    /**
     * The options are in the fixed order Restore 0, Delete 1, Details 2. The listener receives
     * this dialog and the file along with the clicked position.
     */
    public void showFileOptions(File file) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_choice);
        ListView optionsList = (ListView) dialog.findViewById(R.id.list);
        optionsList.setPadding(25, 25, 25, 25);
        optionsList.setAdapter(new ArrayAdapter(this, R.layout.item_dialog, new String[] {"Restore", "Delete", "Details"}));
        optionsList.setOnItemClickListener(new ApkOptionClickListener(this, dialog, file));
        dialog.show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_scan_apk);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loadBannerAd((FrameLayout) findViewById(R.id.adMobView));
        this.backButton = (ImageView) findViewById(R.id.iv_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanApkActivity.this.onBackPressed();
            }
        });
        this.progressMsg = (TextView) findViewById(R.id.progress_msg);
        this.listView = (ListView) findViewById(R.id.listView1);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView < ? > adapterView, View view, int position, long id) {
                // The adapter's item text is used as a path, so the list must hold file paths like
                // those that ApkListAdapter displays.
                ScanApkActivity.this.showFileOptions(new File(ScanApkActivity.this.listView.getAdapter().getItem(position).toString()));
            }
        });
        try {
            // Only exceptions thrown while building or starting the task reach this catch.
            new ApkScanTask(new ApkScanListener(this), this).execute();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Caches a row's views in its tag, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public TextView pathView;
    }

    /**
     * getView inflates its own row layout, so the resource id given to the constructor only
     * reaches ArrayAdapter.
     */
    public class ApkListAdapter extends ArrayAdapter < String > {
        public Context context;
        public List < String > paths;

        public ApkListAdapter(Context context, int resource, List < String > paths) {
            super(context, resource, paths);
            this.paths = paths;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                // Inflated with a null parent, so layout params from the row's root element are
                // not applied.
                view = View.inflate(this.context, R.layout.activity_pdf_list, null);
                holder = new ViewHolder();
                holder.nameView = view.findViewById(R.id.fname);
                holder.pathView = view.findViewById(R.id.textViewPath);
                holder.iconView = view.findViewById(R.id.image);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The row first shows the file's name, no icon and the path, so a recycled row keeps
            // nothing of its previous item when the archive below cannot be read.
            holder.nameView.setText(new File(this.paths.get(position)).getName());
            holder.iconView.setImageDrawable(null);
            holder.pathView.setText(this.paths.get(position));
            try {
                PackageManager pm = ScanApkActivity.this.getPackageManager();
                PackageInfo pi = pm.getPackageArchiveInfo(this.paths.get(position), 0);
                // getPackageArchiveInfo leaves these paths unset. Pointing them at the archive
                // lets loadIcon and loadLabel read resources from an APK that is not installed. A
                // file that cannot be parsed returns null and ends in the catch, keeping the
                // file's name.
                pi.applicationInfo.sourceDir = this.paths.get(position);
                pi.applicationInfo.publicSourceDir = this.paths.get(position);
                Drawable icon = pi.applicationInfo.loadIcon(pm);
                CharSequence apkName = pi.applicationInfo.loadLabel(pm);
                holder.nameView.setText(apkName);
                holder.iconView.setImageDrawable(icon);
                holder.pathView.setText(this.paths.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }
}
