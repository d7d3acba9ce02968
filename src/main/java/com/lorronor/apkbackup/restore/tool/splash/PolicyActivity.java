/*
 * Shows a privacy-policy page in a full-window WebView. The page address comes from the static
 * config that Splash_Activity fills from shared preferences in its onCreate. Web links load in
 * place, and other schemes go to outside apps. Both the back image and the action-bar Up button
 * close the screen.
 */
package com.lorronor.apkbackup.restore.tool.splash;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorronor.apkbackup.restore.tool.R;

public class PolicyActivity extends Activity {
    public WebView webView;
    public ImageView backButton;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacypolicy);
        // Tapping the back image ends the activity and returns to whatever screen opened it.
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.wvPrivacyPolicy);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is switched on, and scripts may also open windows without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The smallest initial scale works with overview mode and a wide viewport, so the page
        // first appears zoomed out to the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error text comes straight from the WebView.
                Toast.makeText(PolicyActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            // Web links stay inside this WebView. Any other scheme is handed to whichever app
            // handles ACTION_VIEW; when no app does, a toast says so and the page stays.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                try {
                    PolicyActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PolicyActivity.this, "No app can open this link", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        // The page address is read at load time from the shared config.
        webView.loadUrl(Splash_Activity.adConfig.getPrivacy());
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up button closes the page.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The call still reaches super, so other menu items keep their default handling.
        return super.onOptionsItemSelected(item);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
}
