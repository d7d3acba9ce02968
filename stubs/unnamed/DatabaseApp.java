/*
 * Stand-in for Firebase's app object (part of the small Realtime Database replacement in
 * stubs/unnamed). The default app exists when the system property "database.file" names the JSON
 * document that serves as the database on this machine; its options carry that file's URL.
 */
package unnamed;

import android.app.ActivityThread;
import android.content.Context;

import java.io.File;

public class DatabaseApp {
    public final Options options;
    public final Context applicationContext;

    private DatabaseApp(Options options, Context applicationContext) {
        this.options = options;
        this.applicationContext = applicationContext;
    }

    /** The default app, or null when no database document is configured. */
    public static DatabaseApp getInstance() {
        String file = System.getProperty("database.file");
        if (file == null || file.isEmpty()) {
            return null;
        }
        return new DatabaseApp(new Options(new File(file).toURI().toString()), ActivityThread.currentApplication());
    }

    /** An app here is never deleted, so it is always usable. */
    public void checkState() {
    }

    public static class Options {
        public final String databaseUrl;

        Options(String databaseUrl) {
            this.databaseUrl = databaseUrl;
        }
    }
}
