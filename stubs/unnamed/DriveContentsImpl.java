/*
 * Stand-in for Google Play services' DriveContents: new contents, written through a local stream
 * into a temporary file that a file creation moves onto Drive.
 */
package unnamed;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.android.gms.drive.DriveId;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DriveContentsImpl implements DriveContentsHandle {
    /** Stand-in for Play services' Contents: the open file behind the contents. */
    public static class Holder {
        /** Null: contents for a new file belong to no Drive file yet. */
        public final DriveId driveId = null;
        private final int requestId;
        private final File file;
        private OutputStream outputStream;

        Holder(int requestId, File file) {
            this.requestId = requestId;
            this.file = file;
        }

        public int getMode() {
            return ParcelFileDescriptor.MODE_WRITE_ONLY;
        }

        public int getRequestId() {
            return requestId;
        }

        /** Play services hands out an open descriptor here, so the caller catches nothing. */
        public OutputStream getOutputStream() {
            if (outputStream == null) {
                try {
                    outputStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            return outputStream;
        }
    }

    public final Holder holder;
    public boolean closed;
    public boolean outputStreamTaken;

    public DriveContentsImpl(Holder holder) {
        this.holder = holder;
    }

    /** Closes the contents; what was written is kept for the file creation. */
    public void release() {
        closed = true;
        if (holder.outputStream != null) {
            try {
                holder.outputStream.close();
            } catch (IOException e) {
                Log.w("DriveContents", "closing contents", e);
            }
        }
    }
}
