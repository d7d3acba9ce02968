/*
 * Builds a real APK for tests by writing a one-line manifest into a new temporary folder and
 * running aapt package against the system framework resources. The test fails unless aapt exits
 * with status 0.
 */
package com.lorronor.apkbackup.restore.tool;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

/** Real APK files for the tests, made by Debian's aapt from a one-line manifest. */
public final class TestApks {
    private TestApks() {
    }

    /**
     * versionCode is always 3. pkg, label and version are pasted into XML attributes as they are,
     * so they must not contain quotes or '<'.
     */
    public static File build(File apk, String pkg, String label, String version) throws Exception {
        File manifest = new File(Files.createTempDirectory("apk").toFile(), "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                + "\" android:versionCode=\"3\" android:versionName=\"" + version + "\"><application android:label=\"" + label + "\"/></manifest>");
        apk.getParentFile().mkdirs();
        // Needs aapt on the PATH and framework-res.apk at this path; inheritIO puts aapt's output
        // in the test log.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return apk;
    }
}
