/*
 * Stand-in for Google Play services' Result: every call's result carries a status.
 */
package unnamed;

public interface ApiResult {
    Status getStatus();

    /** Stand-in for Play services' Status; codes as in its CommonStatusCodes. */
    class Status {
        public static final int INTERNAL_ERROR = 8;
        public static final Status SUCCESS = new Status(0, null);
        public static final Status NOT_CONNECTED = new Status(4, "GoogleApiClient is not connected");

        public final int statusCode;
        public final String message;

        public Status(int statusCode, String message) {
            this.statusCode = statusCode;
            this.message = message;
        }

        public boolean isSuccess() {
            return statusCode <= 0;
        }

        @Override
        public String toString() {
            return "Status{statusCode=" + statusCode + ", message=" + message + "}";
        }
    }
}
