/*
 * Walks the external storage root depth-first on AsyncTask's worker thread, collecting absolute
 * paths of files whose names end in ".apk" in any letter case. onPostExecute then hands the list
 * to the listener on the main thread, so the listener may touch views.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Walks external storage in the background and hands the paths of all ".apk" files to the
 * listener.
 */
public class ApkScanTask extends AsyncTask<Void, Void, List<String>> {
    private final ApkScanListener listener;

    public ApkScanTask(ApkScanListener listener, Context context) {
        this.listener = listener;
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        List<String> paths = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), paths);
        return paths;
    }

    private static void collect(File dir, List<String> paths) {
        // listFiles returns null for a folder that cannot be read or is not a directory, so that
        // branch is skipped rather than failing the whole scan.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // File ordering compares path names, so each folder's entries are visited alphabetically,
        // and a subfolder's APKs appear at the point where the folder sorts.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, paths);
            } else if (file.getName().toLowerCase().endsWith(".apk")) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    protected void onPostExecute(List<String> paths) {
        listener.onScanned(paths);
    }
}
