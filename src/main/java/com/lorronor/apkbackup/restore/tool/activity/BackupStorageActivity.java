/*
 * Lets the user choose whether app backups live in internal storage or on a removable card, shows
 * how full each one is, and moves the existing backups when the choice changes. onCreate wires two
 * radio buttons that swap the visible storage panel and enable the switch button according to the
 * stored "storage" value. The switch button starts one of three AsyncTasks: InternalCopyTask
 * copies card backups inward, LegacyCopyTask copies to the card by File path below Lollipop, and
 * SafCopyTask writes through a document tree URI. When no tree URI is stored yet, that URI is
 * first obtained through showStorageDialog, the system folder picker, onActivityResult and
 * copyTreeDocuments. The tasks share the progressDialog field and write the new "storage" value
 * only after a successful copy, then close the screen.
 */
package com.lorronor.apkbackup.restore.tool.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorronor.apkbackup.restore.tool.R;
import com.lorronor.apkbackup.restore.tool.sdCard.CircularProgressBar;
import com.lorronor.apkbackup.restore.tool.sdCard.MyRadioGroup;

import java.io.File;
import java.text.DecimalFormat;

import unnamed.StoragePaths;
import unnamed.BaseActivity;
import unnamed.StorageUtils;
import unnamed.StorageHelper;
import unnamed.StringUtils;
import androidx.documentfile.provider.DocumentFile;
import unnamed.SdCardHelper;

public class BackupStorageActivity extends BaseActivity
{
    /**
     * Only read in onCreate to choose the card error text; storagePrefs is the separate
     * StorageHelper whose value the radio listeners read and whose editor the copy tasks write.
     */
    public StorageHelper storagePreference;
    public SharedPreferences preferences;
    public StorageHelper storagePrefs;
    public LinearLayout sdLayout;
    public LinearLayout internalLayout;
    public RadioButton sdRadio;
    public RadioButton internalRadio;
    public CircularProgressBar sdProgressBar;
    public CircularProgressBar internalProgressBar;
    public TextView internalPathView;
    public TextView sdPathView;
    /**
     * The "###" pattern prints no decimals and no grouping, so the text parses with
     * Integer.valueOf: 62.4 gives "62", and with DecimalFormat's default half-even rounding 74.5
     * gives "74" and 75.5 gives "76".
     */
    public DecimalFormat percentFormat = new DecimalFormat("###");
    /**
     * Computed once in onCreate and reused by the card radio listener; it stays 0.0 when no card
     * is present.
     */
    public double sdUsedPercent;

    public Dialog storageDialog;
    /**
     * Holds the tree URI used by copyBackupsViaSaf; an empty value sends the switch button to
     * showStorageDialog instead of copying.
     */
    public SdCardHelper treeUriPreference;
    /**
     * Each task's onPreExecute replaces this reference with a new dialog, and the same task's
     * onPostExecute dismisses it.
     */
    public ProgressDialog progressDialog;
    public Button switchButton;
    public ImageView backButton;

    /**
     * Copies the internal backups into the stored document tree on a worker thread. It is started
     * from the switch button when a tree URI is already stored, and from copyTreeDocuments right
     * after one is picked.
     */
    public class SafCopyTask extends AsyncTask<Void, Void, Boolean>
    {
        public SafCopyTask()
        {
        }

        public Boolean doInBackground(Void[] params)
        {
            // The Boolean returned here is handed to onPostExecute on the UI thread, where false
            // keeps the screen open with a toast.
            return copyBackupsViaSaf();
        }

        /**
         * Runs on the UI thread after the copy. The storage setting is written only at this point,
         * so it changes after the files have been copied, and then the screen closes. If a file
         * was not copied, the setting stays and the screen stays open.
         */
        public void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (!result)
            {
                Toast.makeText(BackupStorageActivity.this, "Unable to write in Sd Card", Toast.LENGTH_SHORT).show();
                return;
            }
            storagePrefs.editor.putString("storage", "removable");
            storagePrefs.editor.commit();
            BackupStorageActivity.this.finish();
            BackupStorageActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }

        /**
         * Runs on the UI thread before doInBackground; the dialog is not cancelable, so the user
         * cannot dismiss it while files are being copied.
         */
        public void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BackupStorageActivity.this);
            progressDialog.setMessage("Coping Files");
            progressDialog.setTitle("Copy");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * No code here calls publishProgress, so this override only forwards to super.
         */
        public void onProgressUpdate(Void[] values)
        {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Moves backups from the card back into internal storage; the switch button starts it whenever
     * the internal radio is checked.
     */
    public class InternalCopyTask extends AsyncTask<Void, Void, Boolean>
    {
        public InternalCopyTask()
        {
        }

        public Boolean doInBackground(Void[] params)
        {
            return copyBackupsToInternal();
        }

        /**
         * Mirrors the card tasks: only a true result writes "internal", and commit writes the
         * setting synchronously before the screen finishes.
         */
        public void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (!result)
            {
                Toast.makeText(BackupStorageActivity.this, "Unable to copy backups from Sd Card", Toast.LENGTH_SHORT).show();
                return;
            }
            storagePrefs.editor.putString("storage", "internal");
            storagePrefs.editor.commit();
            BackupStorageActivity.this.finish();
            BackupStorageActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }

        public void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BackupStorageActivity.this);
            progressDialog.setMessage("Coping Files");
            progressDialog.setTitle("Copy");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        public void onProgressUpdate(Void[] values)
        {
            super.onProgressUpdate(values);
        }
    }

    /**
     * The File-path copy to the card, used by the switch button only below Lollipop, where no
     * document tree is requested.
     */
    public class LegacyCopyTask extends AsyncTask<Void, Void, Boolean>
    {
        public LegacyCopyTask()
        {
        }

        /**
         * Copies each entry of the internal AppsBackup folder to AppsBackup on the card using File
         * paths. Returns whether all were copied; any exception stops the loop and counts as a
         * failure, so onPostExecute does not record "removable".
         */
        public Boolean doInBackground(Void[] params)
        {
            boolean copied = true;
            try
            {
                File file = new File(StoragePaths.rootPath + "AppsBackup");
                if (file.exists() && file.isDirectory())
                {
                    File[] files = file.listFiles();
                    int i = 0;
                    // listFiles returns null on an I/O error; files.length then throws, which the
                    // catch below turns into false.
                    int length = files.length;
                    while (i < length)
                    {
                        // The &= keeps the loop going after a failed file, so the remaining files
                        // are still tried but the overall result stays false.
                        copied &= StorageUtils.copyFile(file.getPath(), files[i].getName(), StorageUtils.getSdCardPath(BackupStorageActivity.this) + "/AppsBackup");
                        i++;
                    }
                }
                return copied;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return false;
        }

        public void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (!result)
            {
                Toast.makeText(BackupStorageActivity.this, "Unable to write in Sd Card", Toast.LENGTH_SHORT).show();
                return;
            }
            storagePrefs.editor.putString("storage", "removable");
            storagePrefs.editor.commit();
            BackupStorageActivity.this.finish();
            BackupStorageActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }

        public void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BackupStorageActivity.this);
            progressDialog.setMessage("Coping Files");
            progressDialog.setTitle("Copy");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        public void onProgressUpdate(Void[] values)
        {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Builds the screen, shows the stored storage, computes both usage rings and wires every
     * button. All of it runs inside one try, so any exception is only printed and leaves the
     * remaining setup undone.
     */
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_backup_storage);
        try
        {
            storagePreference = new StorageHelper(this);
            treeUriPreference = new SdCardHelper(this);
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            backButton = (ImageView) findViewById(R.id.iv_back);
            backButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
            switchButton = (Button) findViewById(R.id.buttonSwitch);
            LinearLayout llInternalRadio = (LinearLayout) findViewById(R.id.llInternalRadio);
            LinearLayout llSDRadio = (LinearLayout) findViewById(R.id.llSDRadio);
            internalLayout = (LinearLayout) findViewById(R.id.llInternal);
            sdLayout = (LinearLayout) findViewById(R.id.llSD);
            internalPathView = (TextView) findViewById(R.id.textViewPath);
            sdPathView = (TextView) findViewById(R.id.textViewPathSd);
            internalRadio = (RadioButton) findViewById(R.id.radioButtonInternal);
            sdRadio = (RadioButton) findViewById(R.id.radioButtonCard);
            sdProgressBar = (CircularProgressBar) findViewById(R.id.circularprogressbarCard);
            internalProgressBar = (CircularProgressBar) findViewById(R.id.circularprogressbarInternal);
            // The displayed path uses the "backuppath" preference, falling back to "AppsBackup"
            // when it is unset.
            internalPathView.setText(Environment.getExternalStorageDirectory() + "/" + preferences.getString("backuppath", "AppsBackup"));
            internalRadio.setChecked(true);
            sdLayout.setVisibility(View.GONE);
            internalLayout.setVisibility(View.VISIBLE);
            storagePrefs = new StorageHelper(this);
            // The switch starts disabled, and only a radio listener enables it, so opening the
            // screen offers no move until the user taps a radio.
            switchButton.setEnabled(false);
            MyRadioGroup radioGroup = (MyRadioGroup) findViewById(R.id.myRdioGroup);

            // These setChecked calls run before the listeners are attached below, so none of them
            // fires a listener or changes the switch state.
            if (storagePrefs.getStorage().equalsIgnoreCase("internal"))
            {
                internalLayout.setVisibility(View.VISIBLE);
                sdLayout.setVisibility(View.GONE);
                internalRadio.setChecked(true);
                sdRadio.setChecked(false);
                // Both radios carry the label "Current"; the radio of the storage that is not
                // stored gets the R.color.transperent text color.
                internalRadio.setText("Current");
                sdRadio.setText("Current");
                sdRadio.setTextColor(getResources().getColor(R.color.transperent));
            }
            else
            {
                internalLayout.setVisibility(View.GONE);
                sdLayout.setVisibility(View.VISIBLE);
                internalRadio.setChecked(false);
                sdRadio.setChecked(true);
                sdRadio.setText("Current");
                internalRadio.setText("Current");
                internalRadio.setTextColor(getResources().getColor(R.color.transperent));
            }

            internalRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (internalRadio.isChecked())
                    {
                        // Unchecking sdRadio fires its own listener, which shows the card panel
                        // and sets the switch for the card; because this call comes first, the
                        // steps that follow override that and leave the internal panel and switch
                        // state in place.
                        sdRadio.setChecked(false);
                    }
                    // The switch is enabled here only when the stored storage is the card, so
                    // there is a move back to internal storage to make.
                    if (storagePrefs.getStorage().equalsIgnoreCase("removable"))
                    {
                        switchButton.setEnabled(true);
                    }
                    else
                    {
                        switchButton.setEnabled(false);
                    }
                    sdLayout.setVisibility(View.GONE);
                    internalLayout.setVisibility(View.VISIBLE);
                    // Internal usage is read again on every change, unlike the card, which uses
                    // the cached sdUsedPercent.
                    updateInternalProgress(Integer.valueOf(percentFormat.format(StorageUtils.getInternalUsedPercent())));
                }
            });
            sdRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    try
                    {
                        if (sdRadio.isChecked())
                        {
                            // As in the internal listener, this nested unchecking runs first, so
                            // the card panel and switch state set afterwards are the ones that
                            // remain.
                            internalRadio.setChecked(false);
                        }
                        // The switch is enabled here only when the stored storage is not the card
                        // yet, so there is a move to the card to make.
                        if (storagePrefs.getStorage().equalsIgnoreCase("removable"))
                        {
                            switchButton.setEnabled(false);
                        }
                        else
                        {
                            switchButton.setEnabled(true);
                        }

                        internalLayout.setVisibility(View.GONE);
                        sdLayout.setVisibility(View.VISIBLE);
                        // Uses the value computed in onCreate, so a card inserted or removed after
                        // the screen opened is not reflected here.
                        updateSdProgress(Integer.valueOf(percentFormat.format(sdUsedPercent)));
                    }
                    catch (Exception ex)
                    {
                        // Any failure, such as an unparsable percent, is shown to the user as a
                        // long toast with the exception's message.
                        ex.printStackTrace();
                        Toast.makeText(BackupStorageActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Three cases for the card path text: a card gives its backup path; no card with
            // internal stored gives a short red error; no card with any other stored value gives
            // the longer red explanation.
            if (StorageUtils.isSdCardAvailable(this))
            {
                sdPathView.setText(StorageUtils.getSdCardPath(this) + "/" + preferences.getString("backuppath", "AppsBackup"));
            }
            else if (storagePreference.getStorage().equalsIgnoreCase("internal"))
            {
                sdPathView.setText("Something went wrong with Sd Card ");
                sdPathView.setTextColor(Color.parseColor("#FF4141"));
            }
            else
            {
                sdPathView.setText("Something went wrong with Sd Card\n  If You trying to backup data when your current storage is External Sd Card while Sd Card unexpectedly removed then data will backed up into Internal Storage.");
                sdPathView.setTextColor(Color.parseColor("#FF4141"));
            }

            if (StorageUtils.isSdCardAvailable(this))
            {
                // The used share of the card in percent: (total − free) / total × 100. For
                // example, 32 GB total with 8 GB free gives 24 / 32 × 100 = 75.0. A zero total
                // gives NaN, which later fails Integer.valueOf and falls into the outer catch.
                sdUsedPercent = (Double.valueOf(StorageUtils.getTotalBytes(StorageUtils.getSdCardPath(this)) - StorageUtils.getFreeBytes(StorageUtils.getSdCardPath(this)).longValue()) / Double.valueOf(StorageUtils.getTotalBytes(StorageUtils.getSdCardPath(this)))) * 100;
            }
            updateInternalProgress(Integer.valueOf(percentFormat.format(StorageUtils.getInternalUsedPercent())));
            // When no card is present, sdUsedPercent keeps its default of 0.0, so the card ring
            // animates to its lowest value.
            updateSdProgress(Integer.valueOf(percentFormat.format(sdUsedPercent)));
            // Chooses a copy route by radio state, card presence, API level and whether a tree URI
            // is stored.
            switchButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        if (internalRadio.isChecked())
                        {
                            // No card check is made on this route; if the card's AppsBackup folder
                            // does not exist, copyBackupsToInternal copies nothing and returns
                            // true, so the setting still becomes "internal".
                            new InternalCopyTask().execute();
                            return;
                        }
                    }
                    catch (Exception ex)
                    {
                        return;
                    }
                    try
                    {
                        if (!StorageUtils.isSdCardAvailable(BackupStorageActivity.this))
                        {
                            Toast.makeText(BackupStorageActivity.this, "No Sd Card Detected.", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // Below Lollipop the File-path task is used; the internal AppsBackup
                            // folder is created first, so a fresh device copies an empty folder
                            // and succeeds.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                            {
                                String filePath = StoragePaths.rootPath + "AppsBackup";
                                File folder = new File(filePath);
                                if (!folder.exists())
                                {
                                    folder.mkdirs();
                                }
                                new LegacyCopyTask().execute();
                            }
                            else if (treeUriPreference.getTreeUri().equalsIgnoreCase(""))
                            {
                                // No tree URI stored yet: the copy starts only after the user
                                // picks a folder, via onActivityResult and copyTreeDocuments.
                                showStorageDialog();
                            }
                            else
                            {
                                new SafCopyTask().execute();
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // The toast is wrapped in its own try so a failure while reporting the
                        // error cannot escape the click handler.
                        try
                        {
                            ex.printStackTrace();
                            Toast.makeText(BackupStorageActivity.this, "Unable to write in Sd Card", Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception ignored)
                        {
                        }
                    }
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Leaves the screen with the same slide animation the copy tasks use after a successful
     * switch.
     */
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Always animates from 0 to percent; the title follows each animation step as "n%", and the GB
     * subtitle is set only once the animation ends.
     */
    public void updateInternalProgress(int percent)
    {
        internalProgressBar.animateProgressTo(0, percent, new CircularProgressBar.ProgressAnimationListener()
        {
            public void onAnimationFinish()
            {
                internalProgressBar.setSubTitle(StorageUtils.getInternalUsedGb() + "GB / " + StorageUtils.getInternalTotalGb() + "GB");
            }

            public void onAnimationProgress(int progress)
            {
                internalProgressBar.setTitle(progress + "%");
            }

            public void onAnimationStart()
            {

            }
        });
    }

    /**
     * Same animation as the internal ring, but card presence is checked again when it finishes, so
     * a card removed mid-animation shows "0B/0B".
     */
    public void updateSdProgress(int percent)
    {
        sdProgressBar.animateProgressTo(0, percent, new CircularProgressBar.ProgressAnimationListener()
        {
            public void onAnimationFinish()
            {
                if (StorageUtils.isSdCardAvailable(BackupStorageActivity.this))
                {
                    // Used space is total minus free bytes; for example 32 GB total with 8 GB free
                    // shows the formatted 24 GB over the formatted 32 GB.
                    sdProgressBar.setSubTitle(StorageUtils.formatSize(BackupStorageActivity.this, StorageUtils.getTotalBytes(StorageUtils.getSdCardPath(BackupStorageActivity.this)) - StorageUtils.getFreeBytes(StorageUtils.getSdCardPath(BackupStorageActivity.this)).longValue()) + "/" + StorageUtils.formatSize(BackupStorageActivity.this, StorageUtils.getTotalBytes(StorageUtils.getSdCardPath(BackupStorageActivity.this))));
                }
                else
                {
                    sdProgressBar.setSubTitle("0B/0B");
                }
            }

            public void onAnimationProgress(int progress)
            {
                sdProgressBar.setTitle(progress + "%");
            }

            public void onAnimationStart()
            {

            }
        });
    }

    /**
     * Shows the custom_storage dialog; in this code only its yes button gets a listener, which
     * opens the system folder picker.
     */
    public void showStorageDialog()
    {
        storageDialog = new Dialog(BackupStorageActivity.this);
        storageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        storageDialog.setContentView(R.layout.custom_storage);
        storageDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // OPEN_DOCUMENT_TREE lets the user pick a folder and returns its tree URI; the
                // read, write and persistable flags are requested with it.
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Request code 1 is the value onActivityResult matches to recognise the picker's
                // answer.
                startActivityForResult(intent, 1);
                storageDialog.dismiss();
            }
        });
        storageDialog.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 1)
        {
            // A cancelled picker leaves the stored tree URI and the storage setting untouched.
            if (resultCode == RESULT_OK)
            {
                Uri uri = resultData.getData();
                Log.w("Tag", String.format("Open Directory result Uri : %s", uri));
				// buildDocumentUriUsingTree, getTreeDocumentId and the tree picker all require
				// Lollipop, so the result is handled only from that level up.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					copyTreeDocuments(uri);	
				}
                
            }
        }
    }

    /**
     * Handles a freshly picked tree. It creates or finds the backup folder inside it, stores the
     * result through treeUriPreference and starts SafCopyTask, which marks the storage as
     * "removable" once the backups are copied. The child listing after that only logs names.
     */
    public void copyTreeDocuments(Uri uri)
    {
        ContentResolver resolver = getContentResolver();
        // selfUri names the picked folder itself; childUri lists its direct children.
        Uri selfUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
        Uri childUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
        // The projection asks for the display name and MIME type, which the loop reads by column
        // index 0 and 1.
        Cursor self = resolver.query(selfUri, new String[]{"_display_name", "mime_type"}, null, null, null);
        try
        {
            // Remember the picked tree and start copying the backups into it
            while (self.moveToNext())
            {
                StringBuilder stringBuilder = new StringBuilder("found doc =");
                stringBuilder.append(self.getString(0));
                stringBuilder.append(", mime=");
                stringBuilder.append(self.getString(1));
                Log.w("Tav", stringBuilder.toString());
                Uri directoryUri = createBackupDirectory(uri, preferences.getString("backuppath", "AppsBackup"));
                // The stored values are the backup folder URI, the picked folder's name and MIME
                // type, the raw tree URI and an empty string.
                treeUriPreference.save(directoryUri.toString(), self.getString(0), self.getString(1), uri.toString(), "");
                // A copy task is started for each row the query returns; a query with no rows
                // saves nothing and copies nothing.
                new SafCopyTask().execute();
            }
        }
        catch (Throwable throwable)
        {
            // The cursor is closed before the Throwable is rethrown, so a failure inside the loop
            // still releases it.
            closeQuietly(self);
            throw throwable;
        }

        closeQuietly(self);
        // This second query only logs the picked folder's children; nothing below changes state.
        Cursor child = resolver.query(childUri, new String[]{"_display_name", "mime_type"}, null, null, null);
        try
        {
            while (child.moveToNext())
            {
                StringBuilder stringBuilder = new StringBuilder("found child=");
                stringBuilder.append(child.getString(0));
                stringBuilder.append(", mime=");
                stringBuilder.append(child.getString(1));
                Log.w("tag", stringBuilder.toString());
            }
        }

        finally
        {
            closeQuietly(child);
        }
    }

    /**
     * Returns the URI of the backup folder inside the picked tree, or null if it can neither be
     * found nor created. The folder is looked up by the document name "AppsBackup" in the tree.
     */
    public Uri createBackupDirectory(Uri uri, String name)
    {
        try
        {
            // findFile returns null when no child of that name exists, which falls through to
            // creating the folder.
            DocumentFile directory = DocumentFile.fromTreeUri(this, uri).findFile("AppsBackup");
            if (directory != null)
            {
                Uri existingUri = directory.getUri();
                Log.w("Uri", existingUri.toString());
                return existingUri;
            }
            ContentResolver resolver = getContentResolver();
            Uri selfUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
            // The MIME type "vnd.android.document/directory" asks the provider to create a folder
            // named name directly under the picked tree's root.
            Uri createdUri = DocumentsContract.createDocument(resolver, selfUri, "vnd.android.document/directory", name);
            if (createdUri != null)
            {
                Log.i("tag", String.format("Created directory : %s, Document Uri : %s, Created directory Uri : %s", name, selfUri, createdUri));
                return createdUri;
            }
            Log.w("tag", String.format("Failed to create a directory : %s, Uri %s", name, selfUri));
            // Called from onActivityResult on the UI thread, so the toast can be shown directly.
            Toast.makeText(this, String.format("Failed to created a directory [%s] : ", name), Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Skips null, rethrows runtime exceptions unchanged and silently drops checked exceptions from
     * close.
     */
    public void closeQuietly(AutoCloseable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (RuntimeException rethrown)
            {
                throw rethrown;
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Runs on the SafCopyTask worker thread. It copies every file in the internal AppsBackup
     * folder into the stored tree URI and returns whether all were copied. Subfolders are passed
     * to copyFileToTree like files.
     */
    public boolean copyBackupsViaSaf()
    {
        boolean copied = true;
        String filePath = StringUtils.joinName(new StringBuilder(), StoragePaths.rootPath, "AppsBackup");
        File folder = new File(filePath);
        if (folder.exists() && folder.isDirectory())
        {
            File[] files = folder.listFiles();
            for (File f : files)
            {
                // The tree URI is read from treeUriPreference for each file, and the &= lets the
                // loop continue after a failure while the result stays false.
                copied &= StorageUtils.copyFileToTree(f.getPath(), f.getName(), Uri.parse(treeUriPreference.getTreeUri()), this);
            }
        }
        return copied;
    }

    /**
     * Runs on the InternalCopyTask worker thread. It copies the card's AppsBackup files into the
     * internal AppsBackup folder and returns whether all were copied; any exception ends the copy
     * as a failure, so onPostExecute leaves the storage setting on the card.
     */
    public boolean copyBackupsToInternal()
    {
        boolean copied = true;
        try
        {
            // If listFiles fails and returns null, the loop throws and the catch below reports the
            // copy as failed.
            File folder = new File(StorageUtils.getSdCardPath(this) + "/AppsBackup");
            if (folder.exists() && folder.isDirectory())
            {
                File[] files = folder.listFiles();
                for (File f : files)
                {
                    // Each card file is copied by name into the internal AppsBackup folder, and a
                    // single failure makes the whole result false.
                    copied &= StorageUtils.copyFile(folder.getPath(), f.getName(), StoragePaths.rootPath + "AppsBackup");
                }
            }
        }
        catch (Exception ex)
        {
            return false;
        }
        return copied;
    }
}
