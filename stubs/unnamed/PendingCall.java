/*
 * Stand-in for Google Play services' PendingResult: the result of a call done on the local Drive,
 * handed to the callback on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class PendingCall {
    private final ApiResult result;

    public PendingCall(ApiResult result) {
        this.result = result;
    }

    public void setResultCallback(final ResultListener callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
