/*
 * Robolectric tests of AddDriveActivity connecting to a local DriveServer. The server's folder and
 * root URL are passed through the system properties drive.dir and drive.root.url. The tests cover
 * three paths: a full run with permission request, account picker, saved prefs and the move to
 * MainActivity; a stopped server; and no network. Results are read from the activity's outputText
 * once the background work has posted them to the main looper.
 */
package com.lorronor.apkbackup.restore.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import unnamed.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class AddDriveActivityTest {
    private static final String ACCOUNT = "backup.user@gmail.com";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private File drive;

    @Before
    public void setUp() throws Exception {
        // Both properties are set before any activity starts. Port 0 lets the server take a free
        // port, and the URL is then built from the port it really got.
        drive = tmp.newFolder("drive");
        System.setProperty("drive.dir", drive.getPath());
        server = DriveServer.start(0);
        System.setProperty("drive.root.url", "http://localhost:" + server.getAddress().getPort() + "/");
        // The shadow AccountManager gets an account of type "com.google", so the account can be
        // chosen as a Google account.
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
    }

    @After
    public void tearDown() {
        // Clearing the properties keeps one test's server settings from reaching the next test.
        server.stop(0);
        System.clearProperty("drive.dir");
        System.clearProperty("drive.root.url");
    }

    @Test
    public void addAccountListsDriveAndFinishGoesToMain() throws Exception {
        // Two empty files give the Drive listing entries, which the success message needs.
        new File(drive, "Calc.apk").createNewFile();
        new File(drive, "Notes.apk").createNewFile();
        AddDriveActivity activity = Robolectric.setupActivity(AddDriveActivity.class);
        // No permission is held yet, so the first click only requests GET_ACCOUNTS.
        activity.addAccountButton.performClick();

        ShadowActivity screen = shadowOf(activity);
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Robolectric does not answer permission requests itself, so the test grants the
        // permission and feeds the result back by hand; 0 is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        Intent picker = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.getAction());
        // The picker's result carries the account name under KEY_ACCOUNT_NAME, as the real picker
        // returns it.
        screen.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));

        // Shown only when the Drive listing came back with files.
        assertEquals("Connected Successful", await(activity));
        SharedPreferences prefs = app.getSharedPreferences("drivePref", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("loggedin", false));
        assertEquals(ACCOUNT, prefs.getString("acname", null));

        // Once connected, the same button opens MainActivity and finishes this screen.
        activity.addAccountButton.performClick();
        assertEquals(MainActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownShowsTheError() throws Exception {
        // Stopping the server before connecting makes the request fail, so the output starts with
        // the error prefix and "Connection refused".
        server.stop(0);
        assertTrue(connect().startsWith("The following error occurred:\nConnection refused"));
    }

    @Test
    public void noNetwork() {
        // A null active network makes NetworkHelper report no connection, so the message appears
        // at once without waiting.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("No network connection available.", connectNow().outputText.getText().toString());
    }

    /** Presses "Add Account" with the permission held and an account chosen on an earlier run. */
    private AddDriveActivity connectNow() {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        AddDriveActivity activity = Robolectric.setupActivity(AddDriveActivity.class);
        // The name goes into the activity's own preferences under "accountName", so the click
        // connects without opening the picker.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("accountName", ACCOUNT).commit();
        activity.addAccountButton.performClick();
        return activity;
    }

    private String connect() throws InterruptedException {
        return await(connectNow());
    }

    private static String await(AddDriveActivity activity) throws InterruptedException {
        // Polls up to 400 times 25 ms (10 s), idling the main looper each time so posted results
        // can run, and stops at the first non-empty text.
        for (int i = 0; i < 400 && activity.outputText.getText().length() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.outputText.getText().toString();
    }
}
