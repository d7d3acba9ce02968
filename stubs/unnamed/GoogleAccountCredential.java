/*
 * Stand-in for Google sign-in's account credential: the chosen Google account (from the host's
 * AccountManager) and the OAuth token for the scope, sent with each request. The token is a plain
 * stand-in, whatever the scope: the one the local Drive server accepts, system property
 * {@code drive.token} (default "drive-token").
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.util.BackOff;

public class GoogleAccountCredential implements HttpRequestInitializer {
    /** The host's Google accounts. */
    public final GoogleAccountManager googleAccountManager;
    /** Name of the chosen account, null for none. */
    public String selectedAccountName;
    /** The chosen account. */
    public Account selectedAccount;
    /** Back-off for token requests; the stand-in token is had at once, so it never waits. */
    public BackOff backOff;
    private String token;

    public GoogleAccountCredential(Context context, String scope) {
        googleAccountManager = new GoogleAccountManager(context);
    }

    /** Sets a request up to carry the token and to retry once when it is refused. */
    @Override
    public void initialize(HttpRequest request) {
        RequestHandler handler = new RequestHandler();
        request.interceptor = handler;
        request.unsuccessfulResponseHandler = handler;
    }

    private String token() {
        if (token == null) {
            token = System.getProperty("drive.token", "drive-token");
        }
        return token;
    }

    /** Sends the token; on a first 401 drops it so that the retry asks for it again. */
    public class RequestHandler implements HttpExecuteInterceptor, HttpUnsuccessfulResponseHandler {
        private boolean received401;

        @Override
        public void intercept(HttpRequest request) {
            request.headers.put("Authorization", request.headers.getAsList("Bearer " + token()));
        }

        @Override
        public boolean handleResponse(HttpRequest request, HttpResponse response, boolean supportsRetry) {
            if (response.statusCode == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED && !received401) {
                received401 = true;
                token = null;
                return true;
            }
            return false;
        }
    }

    /** The Google accounts (type com.google) of the host's AccountManager. */
    public static final class GoogleAccountManager {
        private final Context context;

        GoogleAccountManager(Context context) {
            this.context = context;
        }

        public Account getAccountByName(String name) {
            for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
                if (account.name.equals(name)) {
                    return account;
                }
            }
            return null;
        }
    }
}
