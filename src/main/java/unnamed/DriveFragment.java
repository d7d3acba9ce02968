/*
 * Shows the titles of the files in the Drive backup folder of the stored account. onCreateView
 * wires a ListView to a DriveAdapter, with emptyText showing whenever the list has no rows.
 * onResume either empties the list with a no-account message, or builds the Drive client once and
 * connects it. Both onConnected and the tab becoming visible run loadFiles, which makes two
 * chained Drive calls (find the folder, then list its children) and replaces the adapter's items.
 * onPause disconnects, so every resume connects again and reloads.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;
import com.lorronor.apkbackup.restore.tool.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Drive tab: the titles of the files in Drive's AppsBackup folder, read again each time the
 * tab is shown, once a Drive account is set.
 */
public class DriveFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public DriveAdapter driveAdapter;
    public GoogleApiClient driveClient;
    public TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drive, container, false);
        ListView list = rootView.findViewById(R.id.drive_list);
        emptyText = rootView.findViewById(R.id.drive_empty);
        driveAdapter = new DriveAdapter(getContext());
        list.setAdapter(driveAdapter);
        list.setEmptyView(emptyText);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        DriveAccountHelper account = new DriveAccountHelper(getContext());
        // With no stored account name no client is built, and the list is emptied so titles from
        // an earlier load are not left on screen.
        if (!account.hasAccount()) {
            emptyText.setText(R.string.drive_no_account);
            driveAdapter.setFiles(new ArrayList<String>());
            return;
        }
        // Set before connecting so that an empty result reads as "no files", replacing the
        // unavailable message an earlier failed connection may have left.
        emptyText.setText(R.string.drive_no_files);
        // The client is built on the first resume that has an account and is then kept. Later
        // resumes only reconnect it, with the account name it was built with.
        if (driveClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext());
            builder.addApi(DriveServices.api);
            builder.addScope(DriveServices.fileScope);
            builder.setAccountName(account.getAccountName());
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            driveClient = builder.build();
        }
        // The answer arrives later through onConnected or onConnectionFailed, the two callbacks
        // registered on the builder above.
        driveClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (driveClient != null) {
            // Pairs with connect() in onResume; the next resume triggers onConnected again, and so
            // a fresh listing.
            driveClient.disconnect();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only reloads on an already connected client; before that, onConnected does the first
        // load.
        if (isVisibleToUser && driveClient != null && driveClient.isConnected()) {
            loadFiles();
        }
    }

    @Override
    public void onConnected(Bundle hint) {
        loadFiles();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(FailedConnection result) {
        // Only the message changes; rows already listed stay, so it shows only when the list is
        // empty.
        emptyText.setText(R.string.drive_unavailable);
    }

    /** Finds the not trashed AppsBackup folder and lists what is in it. */
    public void loadFiles() {
        // Matches on the exact title "AppsBackup" and excludes trashed items, so a deleted folder
        // of that name is skipped.
        DriveFilter folderFilter = FilterFactory.allOf(FilterFactory.equalTo(SearchFields.title, "AppsBackup"),
                new DriveFilter[]{FilterFactory.equalTo(SearchFields.trashed, false)});
        DriveQuery query = new DriveQuery(folderFilter, null, null, Collections.<String>emptyList(), false,
                Collections.emptyList(), false);
        DriveServices.driveApi.query(driveClient, query).setResultCallback(new ResultListener() {
            @Override
            public void onResult(ApiResult result) {
                List<MetadataBundle> folders = ((DriveApiService.MetadataResult) result).getMetadata();
                // A failed query or a missing folder both give an empty list, which shows the "no
                // files" text set in onResume.
                if (!result.getStatus().isSuccess() || folders.isEmpty()) {
                    driveAdapter.setFiles(new ArrayList<String>());
                    return;
                }
                // If several folders match, only the first one returned is listed.
                folders.get(0).get(MetadataFields.driveId).asDriveFolder().listChildren(driveClient)
                        .setResultCallback(new ResultListener() {
                            @Override
                            public void onResult(ApiResult result) {
                                List<String> titles = new ArrayList<>();
                                // A failed listing still replaces the rows, with an empty list
                                // rather than the old titles.
                                if (result.getStatus().isSuccess()) {
                                    for (MetadataBundle file : ((DriveApiService.MetadataResult) result).getMetadata()) {
                                        titles.add(file.get(MetadataFields.title));
                                    }
                                }
                                // Shows every title, whatever text the search last filtered by.
                                driveAdapter.setFiles(titles);
                            }
                        });
            }
        });
    }

    /** The file titles; searchFilter shows those that contain the query, ignoring case. */
    public static class DriveAdapter extends ArrayAdapter<String> {
        /**
         * The full list the search filters; the adapter's own rows may be a filtered subset of it.
         */
        public List<String> sourceItems = new ArrayList<>();

        /**
         * NameFilter calls source and nameOf while filtering and publish with the matches; publish
         * swaps the shown rows and leaves sourceItems untouched.
         */
        public final Filter searchFilter = new NameFilter<String>() {
            @Override
            protected List<String> source() {
                return sourceItems;
            }

            @Override
            protected String nameOf(String item) {
                return item;
            }

            @Override
            protected void publish(List<String> found) {
                clear();
                addAll(found);
            }
        };

        public DriveAdapter(Context context) {
            // The built-in one-line row layout shows each title as the row's text.
            super(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        }

        public void setFiles(List<String> titles) {
            // Keeps the given list object itself as the search source, while the rows receive
            // copies of its entries through addAll.
            sourceItems = titles;
            clear();
            addAll(titles);
        }
    }
}
