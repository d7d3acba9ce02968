/*
 * Connects a Google account to Drive and confirms access by listing files. A button click runs
 * refreshResults, which checks Google Play Services, then the chosen account (through the
 * GET_ACCOUNTS permission and an account-picker intent), then the network, and finally starts a
 * DriveDataTask. The Play Services dialog, the picker and the authorization screen all report back
 * through onActivityResult, which calls refreshResults again, so the chain resumes at whichever
 * step had stopped it. DriveDataTask builds and runs the list request step by step on a background
 * thread. When the listing has entries, it stores a logged-in flag and the account name in
 * DriveAccountHelper and relabels the button Finish.
 */
package com.lorronor.apkbackup.restore.tool.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.api.client.http.EmptyContent;
import com.google.api.client.http.GZipEncoding;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpEncoding;
import com.google.api.client.http.HttpEncodingStreamingContent;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.client.util.LoggingStreamingContent;
import com.google.api.client.util.Preconditions;
import com.google.api.client.util.StreamingContent;
import com.google.api.client.util.StringUtils;
import com.google.api.client.util.Types;
import com.lorronor.apkbackup.restore.tool.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.AfterPermissionGranted;
import unnamed.ApacheHttpTransport;
import unnamed.ApiAvailability;
import unnamed.ByteCountingOutputStream;
import unnamed.Drive;
import unnamed.DriveAccountHelper;
import unnamed.DriveRequest;
import unnamed.EasyPermissions;
import unnamed.ErrorResponseInterceptor;
import unnamed.FieldInfo;
import unnamed.File;
import unnamed.FileList;
import unnamed.GenericData;
import unnamed.GoogleAccountCredential;
import unnamed.GooglePlayServicesAvailabilityIOException;
import unnamed.GooglePlayServicesUtil;
import unnamed.HttpExecuteInterceptor;
import unnamed.HttpHeaders;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.HttpResponseException;
import unnamed.HttpResponseInterceptor;
import unnamed.HttpTransport;
import unnamed.HttpUnsuccessfulResponseHandler;
import unnamed.JacksonFactory;
import unnamed.Joiner;
import unnamed.LowLevelHttpRequest;
import unnamed.LowLevelHttpResponse;
import unnamed.MethodOverride;
import unnamed.NetHttpTransport;
import unnamed.PermissionHelper;
import unnamed.UserRecoverableAuthIOException;

/**
 * Holds the credential and view references shared by the click handler, the activity-result
 * callbacks and the inner DriveDataTask. credential.selectedAccountName decides whether
 * refreshResults asks for an account or sends the request.
 */
public class AddDriveActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    public TextView outputText;
    public ProgressDialog progressDialog;
    public Button addAccountButton;
    /**
     * The single scope is joined into the credential's scope string in onCreate. It grants
     * read-only access to file metadata, which is enough for the listing.
     */
    public static final String[] SCOPES = {"https://www.googleapis.com/auth/drive.metadata.readonly",};
    public GoogleAccountCredential credential;
    public DriveAccountHelper preferences;
    public String accountName = "";

    /**
     * Request codes that send each result to its own case in onActivityResult (1000 to 1002) or
     * through EasyPermissions (1003), so they must all differ.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 1000;
    private static final int REQUEST_AUTHORIZATION = 1001;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    private static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_add_drive);
        addAccountButton = (Button) findViewById(R.id.buttonAddAccount);
        outputText = (TextView) findViewById(R.id.textAccount);
        addAccountButton.setText("Add Account");
        preferences=new DriveAccountHelper(AddDriveActivity.this);
        addAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as state: onPostExecute sets it to Finish after a
                // listing with entries, and from then on a click leaves for MainActivity instead
                // of running the chain again. The comparison ignores case.
                if(addAccountButton.getText().toString().equalsIgnoreCase("Finish")){
                    AddDriveActivity.this.startActivity(new Intent(AddDriveActivity.this,MainActivity.class));
                    AddDriveActivity.this.finish();
                }else{
                    addAccountButton.setEnabled(false);
                    outputText.setText("Connecting to Drive API ...");
                    refreshResults();
                    addAccountButton.setEnabled(true);
                }
            }
        });
        progressDialog = new ProgressDialog(AddDriveActivity.this);
        progressDialog.setMessage("Calling Drive API ...");
        // OAuth2 credential for the requested scopes
        Context applicationContext = getApplicationContext();
        Collection<String> scopes = Arrays.asList(SCOPES);
        // An empty SCOPES array fails here with IllegalArgumentException, so the credential never
        // gets a scope string without scopes.
        Preconditions.checkArgument(scopes != null && scopes.iterator().hasNext());
        // With the one scope the string is "oauth2: " followed by the scope URL. Several scopes
        // would be separated by single spaces.
        String scope = "oauth2: " + new Joiner(String.valueOf(' ')).join(scopes);
        GoogleAccountCredential accountCredential = new GoogleAccountCredential(applicationContext, scope);
        accountCredential.backOff = new ExponentialBackOff();
        credential = accountCredential;
    }
   /**
    * EasyPermissions runs this method again once GET_ACCOUNTS is granted under request code 1003,
    * so the chain continues after the permission prompt without another click.
    */
   @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
   private void chooseAccount() {
        if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS})) {
            // The name is read from this activity's private preferences, where onActivityResult
            // saves it after a pick, so a stored name skips the picker on later runs.
            String accountName =getPreferences(Context.MODE_PRIVATE).getString("accountName", null);
            if (accountName != null) {
                credential.selectedAccount = credential.googleAccountManager.getAccountByName(accountName);
                // credential.selectedAccountName is set only when credential.selectedAccount is
                // non-null; refreshResults treats a null credential.selectedAccountName as "no
                // account chosen".
                credential.selectedAccountName = credential.selectedAccount == null ? null : accountName;
                refreshResults();
            } else {
                // Start a dialog from which the user can choose an account
                Account selectedAccount = credential.selectedAccount;
                // Builds the Play services account-chooser intent. It offers only accounts of type
                // com.google and passes the current selection as selectedAccount. The picked name
                // comes back in onActivityResult under REQUEST_ACCOUNT_PICKER as the
                // KEY_ACCOUNT_NAME extra.
                String[] accountTypes = {"com.google"};
                Intent intent = new Intent();
                intent.setAction("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
                intent.setPackage("com.google.android.gms");
                intent.putExtra("allowableAccounts", (Serializable) null);
                intent.putExtra("allowableAccountTypes", accountTypes);
                intent.putExtra("addAccountOptions", (Bundle) null);
                intent.putExtra("selectedAccount", selectedAccount);
                intent.putExtra("alwaysPromptForAccount", true);
                intent.putExtra("descriptionTextOverride", (String) null);
                intent.putExtra("authTokenType", (String) null);
                intent.putExtra("addAccountRequiredFeatures", (String[]) null);
                intent.putExtra("setGmsCoreAccount", false);
                intent.putExtra("overrideTheme", 0);
                intent.putExtra("overrideCustomTheme", 0);
                intent.putExtra("hostedDomainFilter", (String) null);
                startActivityForResult(
                        intent,
                        REQUEST_ACCOUNT_PICKER);
            }
        } else {
            // Permission was missing at the first check. PermissionHelper gets the rationale text,
            // OK and Cancel labels and request code 1003, and the system result comes back through
            // onRequestPermissionsResult.
            String[] permissions = {Manifest.permission.GET_ACCOUNTS};
            PermissionHelper permissionHelper = PermissionHelper.newInstance(this);
            String positiveText = permissionHelper.getContext().getString(android.R.string.ok);
            String negativeText = permissionHelper.getContext().getString(android.R.string.cancel);
            // The array is cloned again at each hand-off, so no callee receives the same array
            // instance as another.
            String[] requested = permissions.clone();
            // When the permission is already held, a result of all zeros (PERMISSION_GRANTED) is
            // built and passed to EasyPermissions.onRequestPermissionsResult. This is the same
            // call onRequestPermissionsResult makes, so both cases take one path.
            if (EasyPermissions.hasPermissions(permissionHelper.getContext(), requested.clone())) {
                // Already granted: report every permission as granted
                Object host = permissionHelper.host;
                String[] granted = requested.clone();
                int[] grantResults = new int[granted.length];
                for (int i = 0; i < granted.length; i++) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
                EasyPermissions.onRequestPermissionsResult(REQUEST_PERMISSION_GET_ACCOUNTS, granted, grantResults, host);
            } else {
                permissionHelper.requestPermissions("This app needs to access your Google account (via Contacts).", positiveText, negativeText, -1, REQUEST_PERMISSION_GET_ACCOUNTS,
                        requested.clone());
            }
        }
    }

    /**
     * Each case either reports a refusal or re-enters refreshResults. refreshResults checks every
     * step again from Play Services onward, so a result arriving here never skips a check.
     */
    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode != Activity.RESULT_OK) {
                    outputText.setText(
                            "This app requires Google Play Services. Please install " +
                                    "Google Play Services on your device and relaunch this app.");
                } else {
                    refreshResults();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // A cancelled picker, or a result without extras or without a name, changes
                // nothing; the user can click again.
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        SharedPreferences settings =
                                getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // The name is saved before the credential is updated, so chooseAccount
                        // finds it on the next run and skips the picker.
                        editor.putString("accountName", accountName);
                        editor.apply();
                        credential.selectedAccount = credential.googleAccountManager.getAccountByName(accountName);
                        credential.selectedAccountName = credential.selectedAccount == null ? null : accountName;
                        refreshResults();
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                // Any result other than RESULT_OK does nothing, which leaves the chain stopped
                // until the next click.
                if (resultCode == Activity.RESULT_OK) {
                    refreshResults();
                }
                break;
        }
    }

    /**
     * Called both by refreshResults and by DriveDataTask.onCancelled, each passing the Play
     * Services status code to show.
     */
    public void showGooglePlayServicesErrorDialog(final int connectionStatusCode) {
        ApiAvailability.instance.getErrorDialog(this, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES, null).show();
    }


    /**
     * Checks the preconditions in a fixed order (Play Services, then account, then network) and
     * does one thing per call: show a dialog, start the account step, show a network message, or
     * start a DriveDataTask. The later steps run only when a callback calls this method again.
     */
    public final void refreshResults() {
        int connectionStatusCode =ApiAvailability.instance.isGooglePlayServicesAvailable(this);
        // A nonzero status blocks the request. A dialog appears only when isUserRecoverableError
        // accepts the status, and its result returns under REQUEST_GOOGLE_PLAY_SERVICES.
        if (connectionStatusCode != 0) {
            // Google Play Services unavailable: show the resolution dialog when possible
            int statusCode =ApiAvailability.instance.isGooglePlayServicesAvailable(this);
            if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
                showGooglePlayServicesErrorDialog(statusCode);
            }
        } else if (credential.selectedAccountName == null) {
            chooseAccount();
        } else {
            ConnectivityManager connMgr =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, so the null test comes
            // before isConnected.
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                outputText.setText("No network connection available.");
            } else {
                // A new task is built on every run because an AsyncTask instance can execute only
                // once. It receives the credential as it stands at this point.
                new DriveDataTask(credential).execute();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The home (up) button behaves like back, so it also returns to MainActivity.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions then runs the annotated chooseAccount when request 1003 is granted.
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this);
    }

    /**
     * A grant is handled through the annotated chooseAccount, so nothing happens here.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    /**
     * A denial leaves the screen unchanged; nothing is shown to the user.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }


    /**
     * Runs the file listing off the UI thread; doInBackground returns one formatted line per file.
     * An exception is kept in lastError and turned into a cancel, so onCancelled handles it on the
     * UI thread instead of onPostExecute.
     */
    public class DriveDataTask extends AsyncTask<Void, Void, List<String>> {
        public Drive driveService;
        /**
         * Set only in doInBackground. onCancelled reads it to choose between the Play Services
         * dialog, the authorization screen and a plain error text; null there means the task was
         * cancelled with no error.
         */
        public Exception lastError = null;

        public DriveDataTask(GoogleAccountCredential credential) {
            // NetHttpTransport is used from Gingerbread (API 9) onward and ApacheHttpTransport
            // below it. The credential is handed to the builder along with the shared JSON
            // factory.
            Drive.Builder builder = new Drive.Builder(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? new NetHttpTransport() : new ApacheHttpTransport(), JacksonFactory.InstanceHolder.INSTANCE, credential);
            builder.applicationName = "Drive API Android Quickstart";
            driveService = new Drive(builder);
        }

        @Override
        public List<String> doInBackground(Void... params) {
            try {
                return getDataFromApi();
            } catch (Exception e) {
                Log.e("catch", "doInBackground: "+e.getMessage());
                lastError = e;
                // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, which is
                // where lastError is read.
                cancel(true);
                return null;
            }
        }

        /**
         * Builds the HttpRequest from listRequest, then runs it in a retry loop that sets headers,
         * logging and gzip encoding, and finally parses the body as a FileList and turns each file
         * into one string. Transport IOExceptions, and an HttpResponseException for a failed
         * status, propagate to doInBackground.
         */
        public final List<String> getDataFromApi() throws IOException {
            Log.e("catch", "getDataFromApi: "+driveService.files());
            List<String> fileInfo = new ArrayList<String>();
            Drive.Files driveFiles = driveService.files();
            // listRequest is an inner List request of driveFiles. The Drive client initializes it
            // before its method, URL and content are read below.
            DriveRequest listRequest=driveFiles.new List();
            driveFiles.drive.initialize(listRequest);

            // Build the HTTP request for the file listing
            String requestMethod = listRequest.requestMethod;
            HttpRequest httpRequest = listRequest.abstractGoogleClient.requestFactory.buildRequest(requestMethod, listRequest.buildHttpRequestUrl(), listRequest.httpContent);
            // MethodOverride intercepts the request right after it is built, before the parser,
            // content, headers and encoding are set.
            new MethodOverride().intercept(httpRequest);
            httpRequest.parser = listRequest.abstractGoogleClient.objectParser;
            // POST, PUT and PATCH always get a content object, even when listRequest.httpContent is
            // null.
            if (listRequest.httpContent == null && (listRequest.requestMethod.equals("POST") || listRequest.requestMethod.equals("PUT") || listRequest.requestMethod.equals("PATCH"))) {
                httpRequest.content = new EmptyContent();
            }
            // putAll lets listRequest's own headers replace any same-named headers already on the
            // built request.
            httpRequest.headers.putAll(listRequest.requestHeaders);
            // When listRequest.disableGZipContent is false, httpRequest.encoding is set, and the
            // body later goes out gzip-encoded with a measured length.
            if (!listRequest.disableGZipContent) {
                httpRequest.encoding = new GZipEncoding();
            }
            HttpResponseInterceptor previousInterceptor = httpRequest.responseInterceptor;
            // ErrorResponseInterceptor is given the previous interceptor and takes its place. The
            // code after the loop calls whatever responseInterceptor holds, once, after the final
            // attempt.
            httpRequest.responseInterceptor = new ErrorResponseInterceptor(listRequest, previousInterceptor, httpRequest);
            // A negative retry count is rejected with IllegalArgumentException before anything is
            // sent.
            Preconditions.checkArgument(httpRequest.numberOfRetries >= 0);
            // The first attempt is not counted as a retry; with httpRequest.numberOfRetries = 3
            // there are at most 4 attempts.
            int retriesLeft = httpRequest.numberOfRetries;
            Preconditions.checkNotNull(httpRequest.requestMethod);
            Preconditions.checkNotNull(httpRequest.url);

            // Execute, retrying while allowed
            HttpResponse response = null;
            IOException executeError;
            boolean retry;
            // Each pass is one attempt. Every path that does not throw sets retry, and retriesLeft
            // drops by one per attempt, so the loop ends once a response is final or no retries
            // remain.
            do {
                // A response kept from the previous attempt is ignored, which discards its body,
                // before the next try.
                if (response != null) {
                    response.ignore();
                }
                HttpExecuteInterceptor interceptor = httpRequest.interceptor;
                if (interceptor != null) {
                    interceptor.intercept(httpRequest);
                }
                // The URL and low-level request are rebuilt on every attempt, after the
                // interceptor has run, so its changes take effect.
                String url = httpRequest.url.build();
                LowLevelHttpRequest lowLevelRequest = httpRequest.transport.buildRequest(httpRequest.requestMethod, url);
                Logger logger = HttpTransport.LOGGER;
                // Logging runs only if the request enables it and the transport logger accepts
                // CONFIG. Otherwise logBuilder and curlBuilder stay null, and every later append
                // first checks loggingEnabled or curlBuilder.
                boolean loggingEnabled = httpRequest.loggingEnabled && logger.isLoggable(Level.CONFIG);
                StringBuilder logBuilder = null;
                StringBuilder curlBuilder = null;
                if (loggingEnabled) {
                    logBuilder = new StringBuilder("-------------- REQUEST  --------------");
                    logBuilder.append(StringUtils.LINE_SEPARATOR);
                    logBuilder.append(httpRequest.requestMethod);
                    logBuilder.append(' ');
                    logBuilder.append(url);
                    logBuilder.append(StringUtils.LINE_SEPARATOR);
                    if (httpRequest.curlLoggingEnabled) {
                        // -X is added only for methods other than GET, since curl sends GET by
                        // default.
                        curlBuilder = new StringBuilder("curl -v --compressed");
                        if (!httpRequest.requestMethod.equals("GET")) {
                            curlBuilder.append(" -X ");
                            curlBuilder.append(httpRequest.requestMethod);
                        }
                    }
                }

                HttpHeaders headers = httpRequest.headers;
                // The caller's User-Agent is saved so it can be put back after the headers are
                // copied; the client suffix is added only for this send.
                String userAgent = headers.getFirstHeaderValue(headers.userAgent);
                if (!httpRequest.suppressUserAgentSuffix) {
                    if (userAgent == null) {
                        HttpHeaders requestHeaders = httpRequest.headers;
                        // With no User-Agent set, the suffix alone becomes the value.
                        requestHeaders.userAgent = requestHeaders.getAsList("Google-HTTP-Java-Client/1.22.0 (gzip)");
                    } else {
                        httpRequest.headers.setUserAgent(userAgent + " Google-HTTP-Java-Client/1.22.0 (gzip)");
                    }
                }
                GenericData headerMap = httpRequest.headers;
                // Names are tracked in a set, so a repeated name throws IllegalArgumentException
                // with that name in the message.
                HashSet<String> headerNames = new HashSet<>();
                for (Map.Entry<String, Object> entry : headerMap.entrySet()) {
                    String name = entry.getKey();
                    Preconditions.checkArgument(headerNames.add(name), "multiple headers of the same name (headers are case insensitive): %s",
                            name);
                    Object value = entry.getValue();
                    // Headers with null values are skipped entirely.
                    if (value != null) {
                        // A name that matches a declared HttpHeaders field is replaced by that
                        // field's declared name.
                        FieldInfo fieldInfo = headerMap.classInfo.getFieldInfo(name);
                        if (fieldInfo != null) {
                            name = fieldInfo.name;
                        }
                        Class<?> valueClass = value.getClass();
                        // A single value becomes one header. An Iterable or array becomes one
                        // header per element; for example, a two-element list adds the same name
                        // twice.
                        if (!(value instanceof Iterable) && !valueClass.isArray()) {
                            HttpHeaders.addHeader(logger, logBuilder, curlBuilder, lowLevelRequest, name, value, null);
                        } else {
                            for (Object element : Types.iterableOf(value)) {
                                HttpHeaders.addHeader(logger, logBuilder, curlBuilder, lowLevelRequest, name, element, null);
                            }
                        }
                    }
                }
                if (!httpRequest.suppressUserAgentSuffix) {
                    // Restores the User-Agent saved before the suffix was added, so a retried
                    // attempt appends the suffix once to the original value rather than stacking
                    // it.
                    httpRequest.headers.setUserAgent(userAgent);
                }

                HttpContent content = httpRequest.content;
                StreamingContent streamingContent = content;
                // A body counts as retry-capable only if content.retrySupported() holds; without
                // that, no retry is allowed and the length is not measured.
                boolean contentRetrySupported = streamingContent == null || content.retrySupported();
                if (streamingContent != null) {
                    String contentType = httpRequest.content.getType();
                    if (loggingEnabled) {
                        streamingContent = new LoggingStreamingContent(streamingContent, HttpTransport.LOGGER, Level.CONFIG, httpRequest.contentLoggingLimit);
                    }
                    HttpEncoding encoding = httpRequest.encoding;
                    long contentLength;
                    String contentEncoding;
                    if (encoding == null) {
                        // Without an encoding, the content reports its own length and no
                        // Content-Encoding is sent.
                        contentLength = httpRequest.content.getLength();
                        contentEncoding = null;
                    } else {
                        HttpEncodingStreamingContent encodedContent = new HttpEncodingStreamingContent(streamingContent, encoding);
                        if (contentRetrySupported) {
                            // Count the encoded bytes to know the content length
                            ByteCountingOutputStream byteCounter = new ByteCountingOutputStream();
                            try {
                                // The whole encoded body is written once just to count its bytes,
                                // and the real send writes it again. The finally block closes the
                                // counter even if writing throws.
                                encodedContent.writeTo(byteCounter);
                            } finally {
                                byteCounter.close();
                            }
                            contentLength = byteCounter.count;
                        } else {
                            contentLength = -1L;
                        }
                        contentEncoding = "gzip";
                        streamingContent = encodedContent;
                    }
                    if (loggingEnabled) {
                        if (contentType != null) {
                            String header = "Content-Type: " + contentType;
                            logBuilder.append(header);
                            logBuilder.append(StringUtils.LINE_SEPARATOR);
                            if (curlBuilder != null) {
                                curlBuilder.append(" -H '" + header + "'");
                            }
                        }
                        if (contentEncoding != null) {
                            String header = "Content-Encoding: " + contentEncoding;
                            logBuilder.append(header);
                            logBuilder.append(StringUtils.LINE_SEPARATOR);
                            if (curlBuilder != null) {
                                curlBuilder.append(" -H '" + header + "'");
                            }
                        }
                        // A length of -1 (unknown) is left out of the log.
                        if (contentLength >= 0L) {
                            logBuilder.append("Content-Length: " + contentLength);
                            logBuilder.append(StringUtils.LINE_SEPARATOR);
                        }
                    }
                    if (curlBuilder != null) {
                        curlBuilder.append(" -d '@-'");
                    }
                    // The low-level request receives the type, encoding, length and possibly
                    // wrapped content. With both logging and gzip on, the gzip wrapper encloses
                    // the logging wrapper, which encloses the original content.
                    lowLevelRequest.contentType = contentType;
                    lowLevelRequest.contentEncoding = contentEncoding;
                    lowLevelRequest.contentLength = contentLength;
                    lowLevelRequest.streamingContent = streamingContent;
                }
                if (loggingEnabled) {
                    logger.config(logBuilder.toString());
                    if (curlBuilder != null) {
                        curlBuilder.append(" -- '");
                        // Each single quote becomes '"'"' so the URL stays one single-quoted shell
                        // argument; for example, a'b is written as 'a'"'"'b'.
                        curlBuilder.append(url.replaceAll("'", "'\"'\"'"));
                        curlBuilder.append("'");
                        if (streamingContent != null) {
                            curlBuilder.append(" << $$$");
                        }
                        logger.config(curlBuilder.toString());
                    }
                }

                // retryAllowed is fixed before sending. With numberOfRetries 2, successive
                // attempts see retriesLeft 2, 1 and 0, so the third attempt cannot retry.
                boolean retryAllowed = contentRetrySupported && retriesLeft > 0;
                // Applies the request's connect and read timeouts, in that order, to this attempt.
                lowLevelRequest.setTimeout(httpRequest.connectTimeout, httpRequest.readTimeout);
                try {
                    LowLevelHttpResponse lowLevelResponse = lowLevelRequest.execute();
                    try {
                        response = new HttpResponse(httpRequest, lowLevelResponse);
                        executeError = null;
                    } catch (Throwable t) {
                        // If wrapping the low-level response throws, its content stream is closed
                        // before the error is rethrown, so it is not left unclosed.
                        InputStream stream = lowLevelResponse.getContent();
                        if (stream != null) {
                            stream.close();
                        }
                        throw t;
                    }
                } catch (IOException e) {
                    executeError = e;
                    // An IOException ends the loop unless httpRequest.retryOnExecuteIOException is
                    // set; in that case it is logged and the attempt counts as a failure that may
                    // be retried.
                    if (!httpRequest.retryOnExecuteIOException) {
                        throw e;
                    }
                    logger.log(Level.WARNING, "exception thrown while executing request", e);
                    response = null;
                }

                if (response == null) {
                    // With no response (a caught IOException), the attempt is retried whenever
                    // retryAllowed holds. executeError keeps the latest exception for the throw
                    // after the loop.
                    retry = retryAllowed;
                } else {
                    try {
                        if (response.isSuccessStatusCode()) {
                            retry = false;
                        } else {
                            // Let the unsuccessful-response handler or a redirect decide on a retry
                            HttpUnsuccessfulResponseHandler handler = httpRequest.unsuccessfulResponseHandler;
                            // The handler is asked first, and handleRedirect gets the status only
                            // if the handler did not handle it.
                            boolean handled = handler != null && handler.handleResponse(httpRequest, response, retryAllowed);
                            if (!handled && httpRequest.handleRedirect(response.statusCode, response.request.responseHeaders)) {
                                handled = true;
                            }
                            // A handled status retries only while retryAllowed holds; otherwise
                            // the unsuccessful response is kept and passed to the code after the
                            // loop.
                            retry = handled && retryAllowed;
                            if (retry) {
                                response.ignore();
                            }
                        }
                    } catch (Throwable t) {
                        // Any throw while deciding on a retry runs response.disconnect() before
                        // propagating.
                        response.disconnect();
                        throw t;
                    }
                }
                // The counter drops after every attempt, including the last one.
                retriesLeft--;
            } while (retry);
            // A null response here means the last attempt ended in an IOException with
            // retryOnExecuteIOException set, so that exception is thrown.
            if (response == null) {
                throw executeError;
            }
            HttpResponseInterceptor responseInterceptor = httpRequest.responseInterceptor;
            if (responseInterceptor != null) {
                responseInterceptor.interceptResponse(response);
            }
            // When httpRequest.throwExceptionOnExecuteError is set, a non-success status becomes
            // an HttpResponseException; the finally block runs response.disconnect() before the
            // exception leaves.
            if (httpRequest.throwExceptionOnExecuteError && !response.isSuccessStatusCode()) {
                try {
                    throw new HttpResponseException(response);
                } finally {
                    response.disconnect();
                }
            }

            // Parse the response body, if any
            HttpRequest executedRequest = response.request;
            int statusCode = response.statusCode;
            Class<?> responseClass = listRequest.responseClass;
            boolean hasContent;
            // A body is read only when the method is not HEAD and the status is not 1xx, 204 or
            // 304. statusCode / 100 != 1 excludes 100 through 199; for example, 200 is parsed.
            if (!executedRequest.requestMethod.equals("HEAD") && statusCode / 100 != 1 && statusCode != HttpStatusCodes.STATUS_CODE_NO_CONTENT && statusCode != HttpStatusCodes.STATUS_CODE_NOT_MODIFIED) {
                hasContent = true;
            } else {
                response.ignore();
                hasContent = false;
            }
            // parseAndClose reads the body in the response charset into responseClass and closes
            // the stream; the result is cast to FileList to get its files.
            List<File> files = ((FileList) (!hasContent ? null : response.request.parser.parseAndClose(response.getContent(), response.getContentCharset(), responseClass))).files;
            // A FileList without files yields an empty list, which onPostExecute shows as no
            // results.
            if (files != null) {
                for (File file : files) {
                    // Each entry is file.name followed by file.id in parentheses and a newline.
                    fileInfo.add(String.format("%s (%s)\n",
                            file.name, file.id));
                }
            }
            return fileInfo;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground: old output is cleared and the progress
            // dialog is shown.
            outputText.setText("");
            progressDialog.show();
        }

        @Override
        public void onPostExecute(List<String> output) {
            progressDialog.hide();
            // Success needs at least one listed file, so an account whose listing comes back empty
            // is not marked as logged in.
            if (output == null || output.size() == 0) {
                outputText.setText("No results returned.");
            } else {
                output.add(0, "Data retrieved using the Drive API:");
                outputText.setText("Connected Successful");
                // The flag and account name are written through DriveAccountHelper before the
                // label changes to Finish, which the click handler reads to leave for
                // MainActivity.
                preferences.editor.putBoolean("loggedin", true);
                preferences.editor.putString("acname", credential.selectedAccountName);
                preferences.editor.commit();
                addAccountButton.setText("Finish");
            }
        }

        @Override
        public void onCancelled() {
            // The progress dialog is hidden on every cancel path before choosing what to show.
            progressDialog.hide();
            if (lastError == null) {
                outputText.setText("Request cancelled.");
            } else if (lastError instanceof GooglePlayServicesAvailabilityIOException) {
                // A Play Services problem found during the request reuses the same dialog as
                // refreshResults, with the status code taken from the exception's cause.
                showGooglePlayServicesErrorDialog(
                        ((GooglePlayServicesAvailabilityIOException) lastError)
                                .getCause().connectionStatusCode);
            } else if (lastError instanceof UserRecoverableAuthIOException) {
                // The exception's cause carries an intent for the user to resolve the
                // authorization. A copy of it is started under REQUEST_AUTHORIZATION, and a
                // RESULT_OK there reruns refreshResults.
                Intent intent = ((UserRecoverableAuthIOException) lastError)
                        .getCause().intent;
                AddDriveActivity.this.startActivityForResult(
                        intent == null ? null : new Intent(intent),
                        REQUEST_AUTHORIZATION);
            } else {
                outputText.setText("The following error occurred:\n"
                        + lastError.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and closes this screen with a slide transition, and only
        // then calls super.onBackPressed.
        AddDriveActivity.this.startActivity(new Intent(AddDriveActivity.this,MainActivity.class));
        AddDriveActivity.this.finish();
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
        super.onBackPressed();
    }
}
