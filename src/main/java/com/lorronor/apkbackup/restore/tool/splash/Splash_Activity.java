/*
 * Runs the launch screen. It fades in an image and loads the ad settings saved under "admodel"
 * into the static adConfig that other screens read. It also opens the realtime database and
 * attaches a SplashDataListener, built with this activity, to the "user" node. When offline, it
 * moves on to SplashStart_Activity after two seconds. loadInterstitialAd shows an interstitial
 * once loaded and moves on after it closes, or two seconds after a load failure. Every route
 * forward passes fromSplash=true and finishes this activity, so the splash drops off the back
 * stack.
 */
package com.lorronor.apkbackup.restore.tool.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lorronor.apkbackup.restore.tool.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.SplashDataListener;
import unnamed.AdConfig;
import unnamed.RegistrationManager;
import unnamed.DatabaseInitException;
import unnamed.DatabaseRef;
import unnamed.DatabaseApp;
import unnamed.RealtimeDatabase;
import unnamed.NetworkHelper;
import unnamed.AddListenerTask;
import unnamed.DataQuery;
import unnamed.QuerySpec;
import unnamed.DataPath;
import unnamed.ValueListenerRegistration;
import unnamed.BaseActivity;

public class Splash_Activity extends BaseActivity {
    public static AdConfig adConfig = new AdConfig();
    public RealtimeDatabase database;
    public DatabaseRef databaseRoot;
    public InterstitialAd interstitialAd;
    public Animation splashAnimation;
    public ImageView splashText;

    /**
     * The empty body ignores the back key, so the splash cannot be left before it navigates on its
     * own.
     */
    public void onBackPressed() {
    }

    /**
     * Builds a new AdConfig instead of changing the shared one. Missing keys read as "" for
     * strings and 0 for both enable flags, so on a first run every id is empty and both flags are
     * 0.
     */
    public AdConfig loadAdConfig() {
        AdConfig dbAdconfig = new AdConfig();
        SharedPreferences preferences = getSharedPreferences("admodel", Context.MODE_PRIVATE);
        dbAdconfig.setAdMobAppID(preferences.getString("adMobAppID", ""));
        dbAdconfig.setAdMobBanner(preferences.getString("adMobBanner", ""));
        dbAdconfig.setAdMobInter(preferences.getString("adMobInter", ""));
        dbAdconfig.setAdMobNative(preferences.getString("adMobNative", ""));
        dbAdconfig.setFbInter(preferences.getString("fbInter", ""));
        dbAdconfig.setFbBanner(preferences.getString("fbBanner", ""));
        dbAdconfig.setFbNative(preferences.getString("fbNative", ""));
        dbAdconfig.setFbNativeBanner(preferences.getString("fbNativeBanner", ""));
        dbAdconfig.setIsfbEnable(preferences.getInt("isfbEnable", 0));
        dbAdconfig.setIsAdmobEnable(preferences.getInt("isAdmobEnable", 0));
        dbAdconfig.setPrivacy(preferences.getString("privacy", ""));
        dbAdconfig.setMoreApps(preferences.getString("moreApps", ""));
        return dbAdconfig;
    }

    /**
     * Writes each field under the same keys loadAdConfig reads, so the two stay symmetric.
     * commit() writes synchronously, so the values are stored before the method returns; the lint
     * suppression covers using commit rather than apply.
     */
    @SuppressLint({"ApplySharedPref"})
    public void saveAdConfig(AdConfig object) {
        SharedPreferences.Editor editor = getSharedPreferences("admodel", Context.MODE_PRIVATE).edit();
        editor.putString("adMobAppID", object.getAdMobAppID());
        editor.putString("adMobBanner", object.getAdMobBanner());
        editor.putString("adMobInter", object.getAdMobInter());
        editor.putString("adMobNative", object.getAdMobNative());
        editor.putString("fbInter", object.getFbInter());
        editor.putString("fbBanner", object.getFbBanner());
        editor.putString("fbNative", object.getFbNative());
        editor.putString("fbNativeBanner", object.getFbNativeBanner());
        editor.putInt("isfbEnable", object.getIsfbEnable());
        editor.putInt("isAdmobEnable", object.getIsAdmobEnable());
        editor.putString("privacy", object.getPrivacy());
        editor.putString("moreApps", object.getMoreApps());
        editor.commit();
    }

    /**
     * Each call replaces the earlier InterstitialAd. The ad unit id is taken from the static
     * adConfig at call time, so adConfig must already hold the interstitial id.
     */
    public final void loadInterstitialAd(final Context mContext) {
        this.interstitialAd = new InterstitialAd(mContext);
        this.interstitialAd.setAdUnitId(adConfig.getAdMobInter());
        this.interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is shown only if the field still points to an ad and that ad reports
                // being loaded.
                if (Splash_Activity.this.interstitialAd != null && Splash_Activity.this.interstitialAd.isLoaded()) {
                    Splash_Activity.this.interstitialAd.show();
                }
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The two-second delay before leaving matches the offline path in onCreate.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(Splash_Activity.this, SplashStart_Activity.class);
                        intent.putExtra("fromSplash", true);
                        Splash_Activity.this.startActivity(intent);
                        Splash_Activity.this.finish();
                    }
                }, 2000);
            }

            public void onAdOpened() {
                super.onAdOpened();
            }

            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            public void onAdClosed() {
                // Closing the ad is the normal way forward once it has been shown.
                Intent intent = new Intent(Splash_Activity.this, SplashStart_Activity.class);
                intent.putExtra("fromSplash", true);
                Splash_Activity.this.startActivity(intent);
                Splash_Activity.this.finish();
                super.onAdClosed();
            }
        });
        this.interstitialAd.loadAd();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title and fullscreen flags are set before setContentView, because window features
        // must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        splashText = (ImageView) findViewById(R.id.splashtext);
        splashAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        splashAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Fill-after keeps the image at the animation's final state, so it stays visible once the
        // fade ends.
        splashAnimation.setFillAfter(true);
        splashText.setAnimation(splashAnimation);
        // Replaces the static config with the stored values; PolicyActivity reads its page address
        // from this object.
        adConfig = loadAdConfig();

        // 设置 firebase 实时数据库;
        DatabaseApp instance = DatabaseApp.getInstance();
        // Without an initialized database app, onCreate throws DatabaseInitException and the
        // splash never appears.
        if (instance != null) {
            instance.checkState();
            database = RealtimeDatabase.getInstance(instance, instance.options.databaseUrl);
            database.setUp();
            // The root reference sits at DataPath.ROOT of this database's repository; child
            // queries start from it.
            this.databaseRoot = new DatabaseRef(database.repository, DataPath.ROOT);
        } else {
            throw new DatabaseInitException("You must call FirebaseApp.initialize() first.");
        }

        FirebaseAnalytics.getInstance(this);

        // The listener is registered in two steps: first the registration is recorded with
        // RegistrationManager, then an AddListenerTask is posted to the repository for the "user"
        // query.
        DataQuery userQuery = databaseRoot.child("user");
        SplashDataListener callback = new SplashDataListener(this);
        ValueListenerRegistration registration = new ValueListenerRegistration(userQuery.repository, callback, new QuerySpec(userQuery.path, userQuery.params));
        RegistrationManager registrationManager = RegistrationManager.INSTANCE;
        registrationManager.record(registration);
        userQuery.repository.post(new AddListenerTask(userQuery, registration));

        // Only the offline case schedules navigation here; when connected, onCreate itself never
        // leaves the splash.
        if (!NetworkHelper.isConnected(this)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(Splash_Activity.this, SplashStart_Activity.class);
                    intent.putExtra("fromSplash", true);
                    Splash_Activity.this.startActivity(intent);
                    Splash_Activity.this.finish();
                }
            }, 2000);
        }
    }
}
