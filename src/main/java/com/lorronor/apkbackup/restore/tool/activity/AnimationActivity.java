/*
 * Shows the result of a finished backup. The path from the intent is displayed, an icon rotates,
 * and when the rotation ends the path text fades in and the Done button appears. Done or back
 * closes the screen and sets MainActivity.needsReload.
 */
package com.lorronor.apkbackup.restore.tool.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorronor.apkbackup.restore.tool.R;

import unnamed.BaseActivity;

public class AnimationActivity extends BaseActivity {
    public ImageView iconView;
    public TextView pathText;
    public String backupPath = "";
    public Button doneButton;
    public Animation fadeInAnimation;
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Done calls this method too, so both ways out set MainActivity.needsReload.
        MainActivity.needsReload = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_animation);
            loadBannerAd((FrameLayout) findViewById(R.id.fb_native_ad));
            // The path comes from the launching intent's "path" extra; if that extra is missing,
            // the text shows "null".
            backupPath = getIntent().getStringExtra("path");
            doneButton = (Button) findViewById(R.id.buttonDone);
            fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.view_show);
            pathText = (TextView) findViewById(R.id.path);
            pathText.setText("Backup Successful....\nBackup Path: \n"+backupPath);
            iconView = (ImageView) findViewById(R.id.imageView);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            final Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            iconView.startAnimation(rotateAnimation);
            // Only onAnimationEnd does work; the start and repeat callbacks are required by the
            // interface and left empty.
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The steps are posted, not slept, so the UI thread stays free: the path fades
                    // in 200 ms after the rotation ends and the Done button shows 500 ms later.
                    pathText.postDelayed(() -> {
                        pathText.startAnimation(fadeInAnimation);
                        pathText.setVisibility(View.VISIBLE);
                    }, 200);
                    doneButton.postDelayed(() -> doneButton.setVisibility(View.VISIBLE), 200 + 500);
                }
            });

        }catch (Exception e){
            // Any failure during setup is printed, and the screen stays as far as it had got.
            e.printStackTrace();
        }
    }
}
