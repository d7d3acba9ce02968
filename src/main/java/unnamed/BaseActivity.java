package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Base of the app's screens: an AppCompatActivity that hides the banner frame and loads
 * interstitial ads through the ad network.
 */
public class BaseActivity extends AppCompatActivity {
    public InterstitialAd interstitialAd;

    /** Hides the banner frame (no banner is loaded), so it takes no room. */
    public void loadBannerAd(FrameLayout adFrame) {
        if (adFrame != null) {
            adFrame.setVisibility(View.GONE);
        }
    }

    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd();
    }

    public boolean isInterstitialReady() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public void showInterstitialAd() {
        if (isInterstitialReady()) {
            interstitialAd.show();
        }
    }
}
