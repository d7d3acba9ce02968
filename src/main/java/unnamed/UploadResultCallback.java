package unnamed;

import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Answer to the creation of the uploaded file on Drive: closes the upload dialog and tells
 * whether the file was uploaded.
 */
public class UploadResultCallback implements ResultListener {
    public RestoreFragment fragment;

    /**
     * The listener is RestoreFragment's contents callback, an inner class of the fragment that
     * holds the upload dialog.
     */
    public UploadResultCallback(ResultListener listener) {
        for (Field field : listener.getClass().getDeclaredFields()) {
            if (field.getType() == RestoreFragment.class) {
                try {
                    field.setAccessible(true);
                    fragment = (RestoreFragment) field.get(listener);
                } catch (IllegalAccessException e) {
                    Log.e("<< DRIVE API >>", "upload callback without fragment", e);
                }
            }
        }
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
