/*
 * Hosts the main screen: a toolbar, a search field and a tab pager of backup, optional system-app,
 * restore and Drive fragments. onCreate registers a package-change receiver, finds the views and
 * calls setupTabs to build the pager. onRequestPermissionsResult calls setupTabs again once
 * storage access is granted, and onResume asks for that access whenever a listed permission is
 * missing. The tab order depends on the "systemapp" preference, which shifts every tab after the
 * first by one, so onCreateOptionsMenu and the query listener read the same preference to map
 * pager positions to fragments. Public static fields hold the current instance, the backup
 * fragment and the loading flags.
 */
package com.lorronor.apkbackup.restore.tool.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorronor.apkbackup.restore.tool.R;
import com.lorronor.apkbackup.restore.tool.splash.Splash_Activity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPermissions;
import unnamed.AppUtils;
import unnamed.BackupFragment;
import unnamed.BaseActivity;
import unnamed.DriveFragment;
import unnamed.RestoreFragment;
import unnamed.SystemFragment;

public class MainActivity extends BaseActivity {

    /**
     * Both start true. setupTabs clears systemLoaded when the system tab is left out, and while
     * either flag is true the settings item only shows a toast.
     */
    public static boolean backupLoaded = true, systemLoaded = true;
    /**
     * Static, so it outlives any one activity; onCreate clears it before setupTabs so each new
     * MainActivity builds its own.
     */
    public static BackupFragment backupFragment;
    /**
     * Set in onCreate and again in onResume, so it points at the MainActivity most recently
     * created or resumed.
     */
    public static MainActivity instance;
    public static boolean adShown;
    /** Set when a backup finished, so the Restore tab lists the new file. */
    public static boolean needsReload;
    /**
     * Created in onCreate with setCancelable(false), so the back key cannot dismiss it while it is
     * showing.
     */
    public ProgressDialog progressDialog;
    /**
     * Kept in a field so onDestroy can unregister the same receiver object that onCreate
     * registered.
     */
    public AppListener packageReceiver;
    /**
     * Assigned in onCreate before setupTabs, which reads the "systemapp" flag from it.
     */
    public SharedPreferences preferences;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public SystemFragment systemFragment;
    /**
     * Null until onCreateOptionsMenu runs; the tab listener and the query listener both go through
     * it.
     */
    public SearchView searchView;
    public RestoreFragment restoreFragment;
    public DriveFragment driveFragment;
    public Toolbar toolbar;

    /**
     * Builds a new pager adapter with the tabs in the order Backup, optional System, Restore,
     * Drive, then colours the status bar and wires the tab layout. Each fragment is created only
     * while its field is still null, so a second call after the permission grant reuses the
     * fragments but makes a fresh adapter. An exception in the pager block is printed and skipped,
     * but the tab wiring after it still runs, even when viewPager is null.
     */
    public final void setupTabs() {
        if (this.viewPager != null) {
            try {
                TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
                if (backupFragment == null) {
                    backupFragment = new BackupFragment();
                }
                if (this.restoreFragment == null) {
                    this.restoreFragment = new RestoreFragment();
                }
                if (this.systemFragment == null) {
                    this.systemFragment = new SystemFragment();
                }
                if (this.driveFragment == null) {
                    this.driveFragment = new DriveFragment();
                }
                adapter.addFragment(backupFragment, getString(R.string.tab_title_backup));
                // With "systemapp" on, the positions are Backup 0, System 1, Restore 2, Drive 3;
                // with it off, Restore is 1 and Drive is 2. When it is off, systemLoaded is
                // cleared so it no longer blocks the settings item.
                if (this.preferences.getBoolean("systemapp", false)) {
                    adapter.addFragment(this.systemFragment, getString(R.string.tab_title_backup_system));
                } else {
                    systemLoaded = false;
                }
                adapter.addFragment(this.restoreFragment, getString(R.string.tab_title_restore));
                adapter.addFragment(this.driveFragment, "Drive");
                this.viewPager.setAdapter(adapter);
                Window window = getWindow();
                // Colour the status bar on Android 5.0 and newer
                Float majorRelease = null;
                try {
                    // Parses the release string up to its first dot. For example, "5.1" gives 5.0,
                    // "9" gives 9.0 and "10" gives 10.0. A release that is not a number leaves it
                    // null, and the bar is coloured, as minSdkVersion is 21 (5.0).
                    majorRelease = new Float(Build.VERSION.RELEASE.split("\\.")[0]);
                } catch (NumberFormatException ignored) {
                }
                if (majorRelease == null || majorRelease.floatValue() >= 5.0f) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                }
            } catch (Exception pE) {
                pE.printStackTrace();
            }
        }
        // This runs outside the try, so an exception here reaches the caller; onCreate catches it.
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab pTab) {
                // On a tab change the pager follows the tab, any open contextual action mode in
                // the backup, restore or system fragment is finished, and the search field
                // collapses. The menu is then rebuilt so that onCreateOptionsMenu sets the hint
                // for the new tab.
                try {
                    MainActivity.this.viewPager.setCurrentItem(pTab.getPosition());
                    if (MainActivity.backupFragment.actionMode != null) {
                        MainActivity.backupFragment.actionMode.finish();
                    }
                    if (MainActivity.this.restoreFragment.actionMode != null) {
                        MainActivity.this.restoreFragment.actionMode.finish();
                    }
                    // setupTabs creates systemFragment even when its tab is hidden, so this
                    // reference is set once the pager block has run.
                    if (MainActivity.this.systemFragment.actionMode != null) {
                        MainActivity.this.systemFragment.actionMode.finish();
                    }
                    MainActivity.this.searchView.onActionViewCollapsed();
                    invalidateOptionsMenu();
                } catch (Exception pE) {
                    pE.printStackTrace();
                    MainActivity.this.viewPager.setCurrentItem(0);
                    Toast.makeText(MainActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab pTab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab pTab) {
            }
        });
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is requested, with code 200, which onRequestPermissionsResult
     * checks for.
     */
    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, 200);
    }

    /**
     * The index follows the current tab order, so 1 means System when "systemapp" is on and
     * Restore when it is off.
     */
    public void selectTab(int i) {
        this.viewPager.setCurrentItem(i);
    }

    @Override
    public void onConfigurationChanged(Configuration pNewConfig) {
        super.onConfigurationChanged(pNewConfig);
    }

    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        instance = this;
        loadBannerAd((FrameLayout) findViewById(R.id.adMobView));
        loadInterstitialAd();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        try {
            Log.w(">SHA > ", AppUtils.getSignatureSha(this));
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage("Cleaning Ram");
            this.progressDialog.setCancelable(false);
            // With readAgain false, the defaults from the pref XML are applied only the first
            // time, so values the user has changed are kept.
            PreferenceManager.setDefaultValues(this, R.xml.pref, false);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction("android.intent.action.PACKAGE_CHANGED");
            intentFilter.addAction("android.intent.action.PACKAGE_DATA_CLEARED");
            intentFilter.addAction("android.intent.action.PACKAGE_INSTALL");
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
            intentFilter.addAction("android.intent.action.PACKAGE_RESTARTED");
            intentFilter.addDataScheme("package");
            this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
            this.packageReceiver = new AppListener();
            // Registered here and unregistered in onDestroy. The "package" data scheme is needed
            // because package broadcasts carry package: URIs and would not match a filter without
            // it.
            registerReceiver(this.packageReceiver, intentFilter);
            this.toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(this.toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            this.tabLayout = (TabLayout) findViewById(R.id.tabs);
            this.viewPager = (ViewPager) findViewById(R.id.viewpager);
            // A new activity makes its own backup fragment; one left by an earlier MainActivity
            // belongs to that activity's pager.
            backupFragment = null;
            // Because this call is inside the try, a failure in setupTabs outside its own try,
            // such as a null tabLayout, is printed here and the activity still opens.
            setupTabs();
        } catch (Exception pE) {
            pE.printStackTrace();
        }
    }

    /**
     * Runs when the menu is first built and after each invalidateOptionsMenu, which tab changes
     * and the search item trigger. Each run rebuilds the search field, its hint and its listener
     * for the current tab.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        getMenuInflater().inflate(R.menu.menu_main, pMenu);
        MenuItem item = pMenu.findItem(R.id.action_search);
        this.searchView = (SearchView) item.getActionView();
        // Reach the search field inside the SearchView layout to shrink its text
        ((AutoCompleteTextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) this.searchView.getChildAt(0)).getChildAt(2)).getChildAt(1)).getChildAt(0)).setTextSize(14.0f);
        this.searchView.setIconified(false);
        // The hint for each position follows the tab order from setupTabs: with "systemapp" on it
        // is 0 Backup, 1 System, 2 Restore, 3 Drive; with it off it is 0 Backup, 1 Restore, 2
        // Drive. Any other position hides the field.
        if (this.preferences.getBoolean("systemapp", false)) {
            if (this.viewPager.getCurrentItem() == 0) {
                this.searchView.setQueryHint(getString(R.string.hint_backup_search));
            } else if (this.viewPager.getCurrentItem() == 1) {
                this.searchView.setQueryHint(getString(R.string.hint_system_search));
            } else if (this.viewPager.getCurrentItem() == 2) {
                this.searchView.setQueryHint(getString(R.string.hint_restore_search));
            } else if (this.viewPager.getCurrentItem() == 3) {
                this.searchView.setQueryHint(getString(R.string.hint_drive_search));
            } else {
                this.searchView.setVisibility(View.GONE);
            }
        } else if (this.viewPager.getCurrentItem() == 0) {
            this.searchView.setQueryHint(getString(R.string.hint_backup_search));
        } else if (this.viewPager.getCurrentItem() == 1) {
            this.searchView.setQueryHint(getString(R.string.hint_restore_search));
        } else if (this.viewPager.getCurrentItem() == 2) {
            this.searchView.setQueryHint(getString(R.string.hint_drive_search));
        } else {
            this.searchView.setVisibility(View.GONE);
        }
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves a submit to the SearchView's default handling; filtering
                // has already happened as the text changed.
                return false;
            }

            // Each text change goes to the search filter of the adapter on the current tab, using
            // the same position mapping as the hints. Any exception is swallowed, and the change
            // is still reported as handled.
            @Override
            public boolean onQueryTextChange(String s) {
                try {
                    if (MainActivity.this.preferences.getBoolean("systemapp", false)) {
                        if (MainActivity.this.viewPager.getCurrentItem() == 0) {
                            MainActivity.backupFragment.appAdapter.searchFilter.filter(s);
                        } else if (MainActivity.this.viewPager.getCurrentItem() == 1) {
                            MainActivity.this.systemFragment.appAdapter.searchFilter.filter(s);
                        } else if (MainActivity.this.viewPager.getCurrentItem() == 2) {
                            MainActivity.this.restoreFragment.backupAdapter.searchFilter.filter(s);
                        } else if (MainActivity.this.viewPager.getCurrentItem() == 3) {
                            MainActivity.this.driveFragment.driveAdapter.searchFilter.filter(s);
                        }
                    } else if (MainActivity.this.viewPager.getCurrentItem() == 0) {
                        MainActivity.backupFragment.appAdapter.searchFilter.filter(s);
                    } else if (MainActivity.this.viewPager.getCurrentItem() == 1) {
                        MainActivity.this.restoreFragment.backupAdapter.searchFilter.filter(s);
                    } else if (MainActivity.this.viewPager.getCurrentItem() == 2) {
                        MainActivity.this.driveFragment.driveAdapter.searchFilter.filter(s);
                    }
                } catch (Exception localException) {
                }
                return true;
            }
        });
        // Collapses the field back to its icon after setIconified(false) expanded it; the hint and
        // listener set above stay in place.
        this.searchView.onActionViewCollapsed();
        return super.onCreateOptionsMenu(pMenu);
    }

    /**
     * The search item only rebuilds the menu. Settings is refused with a toast while backupLoaded
     * or systemLoaded is true; otherwise it opens SettingActivity and finishes this activity, and
     * SettingActivity's back handling later starts a new MainActivity. The scan item opens
     * ScanApkActivity and keeps this activity. After either of these two, an interstitial shows
     * only when the ad config flag equals 1 and an ad is ready.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        switch (pItem.getItemId()) {
            case R.id.action_search:
                invalidateOptionsMenu();
                return true;
            case R.id.action_setting:
                if (backupLoaded || systemLoaded) {
                    Toast.makeText(this, "Please wait for compete app loading task.", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(this, SettingActivity.class));
                    finish();
                    if (Splash_Activity.adConfig.getIsAdmobEnable() == 1 && isInterstitialReady()) {
                        showInterstitialAd();
                    }
                }
                break;
            case R.id.scanApk:
                startActivity(new Intent(this, ScanApkActivity.class));
                if (Splash_Activity.adConfig.getIsAdmobEnable() == 1 && isInterstitialReady()) {
                    showInterstitialAd();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(pItem);
    }

    @Override
    public void onPostCreate(Bundle pSavedInstanceState) {
        super.onPostCreate(pSavedInstanceState);
    }

    /**
     * Only request code 200 with a non-empty result is handled; the arrays are empty when the
     * request is interrupted. On a grant, setupTabs rebuilds the pager. On a denial, the activity
     * finishes on Android 6.0 and newer and does nothing on older versions.
     */
    @Override
    public void onRequestPermissionsResult(int pRequestCode, String[] pPermissions, int[] pGrantResults) {
        if (pRequestCode == 200 && pGrantResults.length > 0) {
            if (pGrantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupTabs();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        // Ask for the storage permissions when any of them is missing
        boolean hasPermission = false;
        // Below Android 6.0 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = AppPermissions.PERMISSIONS;
            // An empty PERMISSIONS array leaves hasPermission false, so the request is still made.
            if (permissions.length != 0) {
                hasPermission = true;
                for (String permission : permissions) {
                    // Any permission not granted counts as missing and stops the loop.
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false;
                        break;
                    }
                }
            }
        } else {
            hasPermission = true;
        }
        if (!hasPermission) {
            // The request dialog pauses this activity, and onResume repeats this check when the
            // activity comes back.
            requestStoragePermission();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The receiver registered in onCreate stays for the activity's whole life, so leaving
            // the app and returning still hears package changes. unregisterReceiver throws if
            // onCreate failed before registering it.
            unregisterReceiver(this.packageReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * Keeps titles and fragments in two parallel lists that are filled only through addFragment,
     * so index i in each belongs to the same tab. It is an inner class, so each adapter holds a
     * reference to its MainActivity.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public final List < String > titles = new ArrayList();
        public final List < Fragment > fragments = new ArrayList();

        public TabPagerAdapter(FragmentManager pFm) {
            super(pFm);
        }

        @Override
        public Fragment getItem(int pPosition) {
            return this.fragments.get(pPosition);
        }

        @Override
        public CharSequence getPageTitle(int pPosition) {
            return this.titles.get(pPosition);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        public void addFragment(Fragment pFragment, String pTitle) {
            this.fragments.add(pFragment);
            this.titles.add(pTitle);
        }
    }
}
