/*
 * Carries an upload through one or two Drive calls. The folder query's result decides whether
 * createDriveFile runs at once or only after createFolder makes the folder under the Drive root.
 * Every failed status ends in fail(). The fragment's driveClient and uploadDialog are used
 * directly, so both must be set before the query is sent.
 */
package unnamed;

import android.widget.Toast;

import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import java.util.List;

/**
 * Answer to RestoreFragment's query for the backup folder on Drive: uploads the file into the
 * first folder found, or makes the folder in Drive's root first. A failed call closes the upload
 * dialog with a failure message.
 */
public class FolderQueryCallback implements ResultListener {
    /**
     * The three values are only passed on unchanged to createDriveFile.
     */
    public final RestoreFragment fragment;
    public final String fileName;
    public final String description;

    public FolderQueryCallback(RestoreFragment fragment, String fileName, String description) {
        this.fragment = fragment;
        this.fileName = fileName;
        this.description = description;
    }

    @Override
    public void onResult(ApiResult result) {
        if (!result.getStatus().isSuccess()) {
            fail();
            return;
        }
        List<MetadataBundle> folders = ((DriveApiService.MetadataResult) result).getMetadata();
        // When several folders match, the upload goes into the first one returned.
        if (!folders.isEmpty()) {
            fragment.createDriveFile(folders.get(0).get(MetadataFields.driveId), fileName, description);
            return;
        }
        MetadataBundle bundle = MetadataBundle.newBundle();
        // The new folder is titled with fragment.backupFolderName and given the folder MIME type,
        // so Drive makes a folder rather than a file.
        bundle.put(MetadataFields.title, fragment.backupFolderName);
        bundle.put(MetadataFields.mimeType, MimeTypeInfo.FOLDER);
        DriveFolderHandle root = DriveServices.driveApi.getRootFolder(fragment.driveClient);
        root.createFolder(fragment.driveClient, new ChangeSet(bundle)).setResultCallback(new ResultListener() {
            @Override
            public void onResult(ApiResult result) {
                if (!result.getStatus().isSuccess()) {
                    fail();
                    return;
                }
                // The new folder's id is read from the first metadata entry that createFolder
                // returns.
                fragment.createDriveFile(((DriveApiService.MetadataResult) result).getMetadata().get(0).get(MetadataFields.driveId),
                        fileName, description);
            }
        });
    }

    /**
     * Every failure both closes the dialog and shows the same toast.
     */
    private void fail() {
        fragment.uploadDialog.dismiss();
        Toast.makeText(fragment.mainActivity, "Failed To Upload", Toast.LENGTH_SHORT).show();
    }
}
