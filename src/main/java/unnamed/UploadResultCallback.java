package unnamed;

import android.util.Log;
import android.widget.Toast;

/**
 * Answer to the creation of the uploaded file on Drive: closes the upload dialog and tells
 * whether the file was uploaded.
 */
public class UploadResultCallback implements ResultListener {
    public RestoreFragment fragment;

    public UploadResultCallback(RestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ApiResult result) {
        fragment.uploadDialog.dismiss();
        if (result.getStatus().isSuccess()) {
            Toast.makeText(fragment.mainActivity, "File Uploaded Successfully", Toast.LENGTH_SHORT).show();
        } else {
            Log.i("<< DRIVE API >>", "Unable to create file: " + result.getStatus());
            Toast.makeText(fragment.mainActivity, "Failed To Upload", Toast.LENGTH_SHORT).show();
        }
    }
}
