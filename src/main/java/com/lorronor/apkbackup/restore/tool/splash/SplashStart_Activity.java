/*
 * Inflates the start layout and wires its two clickable views to plain intents with no extras or
 * flags. Neither handler finishes this activity, so it stays on the back stack under whichever
 * screen it opens.
 */
package com.lorronor.apkbackup.restore.tool.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorronor.apkbackup.restore.tool.R;
import com.lorronor.apkbackup.restore.tool.activity.MainActivity;

import unnamed.BaseActivity;

/**
 * Start screen that both splash paths open: Start leads to MainActivity, the privacy-policy link
 * to PolicyActivity.
 */
public class SplashStart_Activity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_splash_start);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(SplashStart_Activity.this, MainActivity.class));
            }
        });
        findViewById(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(SplashStart_Activity.this, PolicyActivity.class));
            }
        });
    }
}
