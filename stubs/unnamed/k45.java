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

import com.google.api.client.util.BackOff;

public class k45 implements HttpRequestInitializer {
    /** The host's Google accounts. */
    public final Accounts c;
    /** Name of the chosen account, null for none. */
    public String d;
    /** The chosen account. */
    public Account e;
    /** Back-off for token requests; the stand-in token is had at once, so it never waits. */
    public BackOff g;
    private String token;

    public k45(Context context, String scope) {
        c = new Accounts(context);
    }

    /** Sets a request up to carry the token and to retry once when it is refused. */
    @Override
    public void initialize(HttpRequest request) {
        a handler = new a();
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
    public class a implements HttpExecuteInterceptor, HttpUnsuccessfulResponseHandler {
        private boolean received401;

        @Override
        public void intercept(HttpRequest request) {
            request.headers.put("Authorization", request.headers.getAsList("Bearer " + token()));
        }

        @Override
        public boolean handleResponse(HttpRequest request, HttpResponse response, boolean supportsRetry) {
            if (response.statusCode == 401 && !received401) {
                received401 = true;
                token = null;
                return true;
            }
            return false;
        }
    }

    /** The Google accounts (type com.google) of the host's AccountManager. */
    public static final class Accounts {
        private final Context context;

        Accounts(Context context) {
            this.context = context;
        }

        public Account a(String name) {
            for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
                if (account.name.equals(name)) {
                    return account;
                }
            }
            return null;
        }
    }
}
