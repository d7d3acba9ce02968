/*
 * Tests the splash flow, which reads its remote config from a JSON file named by the
 * "database.file" system property. It checks that the user node's fields are saved to the
 * "admodel" preferences and that the splash always opens exactly one next screen within 2000 ms
 * and finishes. It also follows the start screen on to MainActivity and to the policy page. The
 * tests cover ads on and off, an unreadable database and no network.
 */
package com.lorronor.apkbackup.restore.tool.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;


import com.lorronor.apkbackup.restore.tool.R;
import com.lorronor.apkbackup.restore.tool.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Splash_ActivityTest {
    /**
     * JSON for the user node; the %d sets isAdmobEnable.
     */
    static final String USER = "{\"user\":{\"privacy\":\"https://example.com/privacy\",\"adMobInter\":\"inter-1\",\"isAdmobEnable\":%d}}";

    @After
    public void tearDown() {
        // The property would otherwise carry a database path into later tests.
        System.clearProperty("database.file");
    }

    /**
     * Puts the given JSON in a temp file and points "database.file" at it. With null, the file is
     * deleted, so the property names a file that does not exist.
     */
    static void database(String json) throws Exception {
        File file = File.createTempFile("database", ".json");
        if (json == null) {
            file.delete();
        } else {
            Files.write(file.toPath(), json.getBytes());
        }
        System.setProperty("database.file", file.getPath());
    }

    /** Starts the splash, lets 2000 ms pass, and returns the one screen it opened (or null). */
    static Intent splash() {
        Splash_Activity splash = Robolectric.setupActivity(Splash_Activity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A second started activity would mean the splash moved on twice, so it must be null.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        return next;
    }

    static SharedPreferences admodel() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("admodel", Context.MODE_PRIVATE);
    }

    @Test
    public void userNodeIsSavedAndStartScreenLeadsOnAndToPolicy() throws Exception {
        database(String.format(USER, 0));
        Intent next = splash();
        assertEquals(SplashStart_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromSplash", false));
        assertEquals("https://example.com/privacy", admodel().getString("privacy", null));
        assertEquals("inter-1", admodel().getString("adMobInter", null));

        // The start screen is built from the splash's own intent, which carries fromSplash=true.
        SplashStart_Activity start = Robolectric.buildActivity(SplashStart_Activity.class, next).setup().get();
        start.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        start.findViewById(R.id.tv_privacy).performClick();
        Intent policy = shadowOf(start).getNextStartedActivity();
        PolicyActivity page = Robolectric.buildActivity(PolicyActivity.class, policy).setup().get();
        // The policy page loads the privacy link saved from the database.
        assertEquals("https://example.com/privacy", shadowOf(page.webView).getLastLoadedUrl());

        // a mail link on the page, with no mail app installed
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The mail link is handled by the page's WebViewClient, which returns true. With no app to
        // open it, the page shows a toast and stays open.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "mailto:privacy@example.com"));
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void movesOnWhenTheAdFailsOrTheDatabaseCannotBeRead() throws Exception {
        database(String.format(USER, 1));
        // With ads enabled the splash still moves on within 2000 ms, and stores the flag as 1.
        assertEquals(SplashStart_Activity.class.getName(), splash().getComponent().getClassName());
        assertEquals(1, admodel().getInt("isAdmobEnable", 0));

        database(null);
        // A missing database file still leads to the start screen.
        assertEquals(SplashStart_Activity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void offlineKeepsTheCachedConfigAndMovesOnOnce() throws Exception {
        admodel().edit().putString("privacy", "https://cached.example/p").commit();
        database(String.format(USER, 0));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: the privacy link already in the preferences stays in the loaded
        // config instead of the database's value.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(SplashStart_Activity.class.getName(), splash().getComponent().getClassName());
        assertEquals("https://cached.example/p", Splash_Activity.adConfig.getPrivacy());
    }
}
