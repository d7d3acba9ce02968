/*
 * Stand-in for the Realtime Database (part of the small database replacement in stubs/unnamed):
 * the database at a file URL, whose repository reads nodes from that JSON document. As with the
 * real service, nothing is read while the device has no network connection.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RealtimeDatabase {
    public final DatabaseApp app;
    public final String url;
    public Repository repository;

    private RealtimeDatabase(DatabaseApp app, String url) {
        this.app = app;
        this.url = url;
    }

    public static RealtimeDatabase getInstance(DatabaseApp app, String url) {
        return new RealtimeDatabase(app, url);
    }

    public void setUp() {
        if (repository == null) {
            repository = new Repository(new File(URI.create(url)), app.applicationContext);
        }
    }

    /** Runs the database's tasks on the main thread, where listeners are called. */
    public static class Repository {
        private final File file;
        private final Context context;
        private final Handler handler = new Handler(Looper.getMainLooper());

        Repository(File file, Context context) {
            this.file = file;
            this.context = context;
        }

        public void post(Runnable task) {
            handler.post(task);
        }

        boolean isConnected() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

        /** The node's value (JSONObject, String, Number, Boolean), or null when it is absent. */
        Object read(DataPath path) throws IOException, JSONException {
            Object node = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (String key : path.segments) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
            }
            return node;
        }
    }
}
