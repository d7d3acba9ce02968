/*
 * Shows the preference screen from the same pref XML as the main screen and keeps the summaries
 * for backup path, storage choice and Drive account current. The backup folder is shown as a
 * storage root plus the "backuppath" value, which defaults to "AppsBackup". The root is external
 * storage, or the SD card path when StorageHelper reports removable storage and a card is
 * available. The storage and Drive rows open other activities, onResume recomputes the root and
 * summaries, and back from either the key or the home arrow starts MainActivity.
 */
package com.lorronor.apkbackup.restore.tool.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorronor.apkbackup.restore.tool.R;

import java.io.File;

import androidx.appcompat.app.ActionBar;
import unnamed.AppCompatPreferenceActivity;
import unnamed.StorageUtils;
import unnamed.BackClickListener;
import unnamed.DriveAccountHelper;
import unnamed.StorageHelper;

public class SettingActivity extends AppCompatPreferenceActivity {

    /**
     * Holds an empty string until onCreate sets it; every summary and folder path built here
     * starts with it.
     */
    public String storageRoot = "";
    public EditTextPreference backupPathPref;
    public DriveAccountHelper driveAccount;
    public SharedPreferences sharedPrefs;
    public String storageType;
    public StorageHelper storageDetector;
    public Preference driveAccountPref;
    public Preference storagePref;
    // The preferences hold their change listeners only weakly, so the screen keeps this one.
    public SharedPreferences.OnSharedPreferenceChangeListener backupPathListener;

    @Override
    public boolean onIsMultiPane() {
        // Uses multi-pane for large and extra-large screens. The mask keeps only the size bits,
        // whose values rise from small through normal and large to xlarge, so >= LARGE covers both
        // of the last two.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onBackPressed() {
        // MainActivity finished itself when it opened settings, so back starts a new one instead
        // of returning to an old one.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);
        // When the root is found, the custom bar is inserted at index 0, above the preference
        // list, and its back image is wired; otherwise no back image is wired.
        ViewGroup group = (ViewGroup) findViewById(R.id.action_bar_root);
        if (group != null) {
            group.addView(getLayoutInflater().inflate(R.layout.app_bar_layout, group, false), 0);
            ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new BackClickListener(this));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.driveAccount = new DriveAccountHelper(this);
        // Concatenating with "" turns the File into its path string.
        this.storageRoot = Environment.getExternalStorageDirectory() + "";
        this.sharedPrefs = getPreferenceScreen().getSharedPreferences();
        this.storageDetector = new StorageHelper(this);
        this.storageType = this.storageDetector.getStorageType();
        // Any type other than "removable", or "removable" with no card available, keeps the
        // external storage root.
        if (this.storageType.equalsIgnoreCase("removable") && StorageUtils.isSdCardAvailable(this)) {
            this.storageRoot = StorageUtils.getSdCardPath(this);
        }
        this.backupPathPref = (EditTextPreference) findPreference("backuppath");
        // Disabled, so the path cannot be edited here and only its summary is shown.
        this.backupPathPref.setEnabled(false);
        this.backupPathPref.setSummary(this.storageRoot + "/" + this.sharedPrefs.getString("backuppath", "AppsBackup"));
        this.backupPathPref = (EditTextPreference) findPreference("backuppath");
        this.backupPathPref.setDefaultValue("AppsBackup");
        this.storagePref = findPreference("swichstorage");
        // Only "internal" is labelled Internal Storage; any other type, including removable with
        // no card, is labelled Sd Card.
        if (this.storageType.equalsIgnoreCase("internal")) {
            this.storagePref.setSummary("Current : Internal Storage");
        } else {
            this.storagePref.setSummary("Current : Sd Card");
        }
        this.storagePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingActivity.this, BackupStorageActivity.class);
                intent.putExtra("key", "settings");
                SettingActivity.this.startActivity(intent);
                SettingActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                // Returning false lets the preference's default click handling run as well.
                return false;
            }
        });
        this.backupPathPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false rejects every change, so no new value is saved through this
                // preference.
                return false;
            }
        });
        this.driveAccountPref = findPreference("googledrive");
        // When signed in, the row shows the account name and is disabled, so its click listener
        // cannot fire. When signed out, it keeps its XML title and opens AddDriveActivity.
        if (this.driveAccount.isSignedIn()) {
            this.driveAccountPref.setSummary(this.driveAccount.getAccountName());
            this.driveAccountPref.setTitle("Google Drive Account");
            this.driveAccountPref.setEnabled(false);
        }
        this.driveAccountPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, AddDriveActivity.class));
                SettingActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                return false;
            }
        });
        // Fires for a change to any key, not only "backuppath". It rebuilds the folder from the
        // current root and path, creates the folder if it is missing, and refreshes the summary,
        // which here ends with a separator unlike the other summaries.
        this.backupPathListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                try {
                    File file = new File(SettingActivity.this.storageRoot + "/" + SettingActivity.this.sharedPrefs.getString("backuppath", "AppsBackup") + File.separator);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    SettingActivity.this.backupPathPref.setSummary(SettingActivity.this.storageRoot + "/" + SettingActivity.this.sharedPrefs.getString("backuppath", "AppsBackup") + File.separator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        this.sharedPrefs.registerOnSharedPreferenceChangeListener(this.backupPathListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home arrow is handled here; it goes through onBackPressed so that it also
        // reopens MainActivity.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the storage type again on each resume so the root and summaries follow a change
        // made elsewhere. For "internal" the root is reset to external storage. Otherwise it
        // becomes the SD card path when a card is available, or keeps its previous value, and the
        // storage row shows Sd Card.
        if (this.storageDetector.getStorageType().equalsIgnoreCase("internal")) {
            this.storageRoot = Environment.getExternalStorageDirectory() + "";
            this.storagePref.setSummary("Current : Internal Storage");
            this.backupPathPref.setSummary(this.storageRoot + "/" + this.sharedPrefs.getString("backuppath", "AppsBackup"));
            return;
        }
        if (this.storageDetector.getStorageType().equalsIgnoreCase("removable") && StorageUtils.isSdCardAvailable(this)) {
            this.storageRoot = StorageUtils.getSdCardPath(this);
        }
        this.storagePref.setSummary("Current : Sd Card");
        this.backupPathPref.setSummary(this.storageRoot + "/" + this.sharedPrefs.getString("backuppath", "AppsBackup"));
    }
}
