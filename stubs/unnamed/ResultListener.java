/*
 * Stand-in for Google Play services' ResultCallback.
 */
package unnamed;

public interface ResultListener {
    void onResult(ApiResult result);
}
