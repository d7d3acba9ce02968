/*
 * Turns the database's user node into an AdConfig and keeps it in two places: persistently through
 * saveAdConfig, and in the static Splash_Activity.adConfig for other screens. It then decides how
 * the splash ends. A database error skips the config and takes the same delayed path.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;

import com.lorronor.apkbackup.restore.tool.splash.SplashStart_Activity;
import com.lorronor.apkbackup.restore.tool.splash.Splash_Activity;

import org.json.JSONObject;

/**
 * Listens to the database's "user" node for the splash screen: the node's ad config is saved and
 * becomes Splash_Activity.adConfig. With AdMob on, the splash interstitial leads on; otherwise,
 * and on a database error, SplashStart_Activity opens after 2000 ms as on the offline path.
 */
public class SplashDataListener implements ValueListenerRegistration.ValueListener {
    private final Splash_Activity activity;

    public SplashDataListener(Splash_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(Object value) {
        // Any value that is not a JSONObject becomes an empty object. Each opt call then yields ""
        // or 0, so AdMob counts as off and moveOn runs.
        JSONObject user = value instanceof JSONObject ? (JSONObject) value : new JSONObject();
        AdConfig config = new AdConfig();
        config.setAdMobAppID(user.optString("adMobAppID"));
        config.setAdMobBanner(user.optString("adMobBanner"));
        config.setAdMobInter(user.optString("adMobInter"));
        config.setAdMobNative(user.optString("adMobNative"));
        config.setFbInter(user.optString("fbInter"));
        config.setFbBanner(user.optString("fbBanner"));
        config.setFbNative(user.optString("fbNative"));
        config.setFbNativeBanner(user.optString("fbNativeBanner"));
        config.setIsfbEnable(user.optInt("isfbEnable"));
        config.setIsAdmobEnable(user.optInt("isAdmobEnable"));
        config.setPrivacy(user.optString("privacy"));
        config.setMoreApps(user.optString("moreApps"));
        activity.saveAdConfig(config);
        Splash_Activity.adConfig = config;
        // Only exactly 1 turns AdMob on; 0, a missing key or any other number takes the delayed
        // path.
        if (config.getIsAdmobEnable() == 1) {
            // From here the activity's interstitial loading decides when the splash ends; this
            // listener does not navigate.
            activity.loadInterstitialAd(activity);
        } else {
            moveOn();
        }
    }

    @Override
    public void onCancelled(String error) {
        moveOn();
    }

    private void moveOn() {
        // The Handler uses the looper of the thread that calls moveOn, and the Runnable fires 2000
        // ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(activity, SplashStart_Activity.class);
                intent.putExtra("fromSplash", true);
                activity.startActivity(intent);
                // Finishing the splash keeps Back from returning to it from SplashStart_Activity.
                activity.finish();
            }
        }, 2000);
    }
}
