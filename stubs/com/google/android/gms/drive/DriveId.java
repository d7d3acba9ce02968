/*
 * Stand-in for Google Play services' DriveId: names a file or folder of the local Drive by its
 * path relative to the Drive folder ("" is the root, "AppsBackup/a.apk" a file in AppsBackup).
 */
package com.google.android.gms.drive;

import unnamed.DriveFolderHandle;
import unnamed.DriveFolderImpl;

public class DriveId {
    public final String resourceId;

    public DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    /** This id as a folder. */
    public DriveFolderHandle asDriveFolder() {
        return new DriveFolderImpl(this);
    }
}
