/*
 * Sets up the application process. MultiDex is installed as the base context attaches, before
 * classes from secondary dex files load. onCreate then initialises the Audience Network ads SDK
 * and configures PushNotifications through its builder before calling init.
 */
package com.lorronor.apkbackup.restore.tool.activity;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.facebook.ads.AudienceNetworkAds;

import unnamed.PushNotifications;

public class MyApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        AudienceNetworkAds.isInAdsProcess(this);
        PushNotifications.Builder builder = PushNotifications.startInit(this);
        builder.autoPrompt(false);
        builder.inFocusDisplaying(PushNotifications.DisplayOption.Notification);
        builder.unsubscribeWhenDisabled(true);
        builder.filterOtherReceivers(true);
        builder.init();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
