/*
 * Shows a form for one remote FTP, SFTP, SMB or WEBDAV account, filled from a shared account and
 * protocol that a caller must place with set() before the activity starts. onCreate reads those
 * static fields, hides the controls the protocol does not use, and copies the account into the
 * views. The picker activity fills in the local folder and private key paths through
 * onActivityResult. The menu's confirm item writes the form to Realm, either as a new record or
 * over the record at the account's index, and closes the screen. The test item builds a throwaway
 * record and tries a connection in the background. The mode flags, account, protocol and both
 * picked paths are kept in the instance state so a recreated activity can rebuild the same form.
 */
package garratro.turboeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import io.realm.Realm;

import garratro.turboeditor.R;
import garratro.turboeditor.util.AccessStorageApi;
import garratro.turboeditor.util.AnimationUtils;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.ToastUtils;
import garratro.turboeditor.util.compat.FtpAccount;
import garratro.turboeditor.util.compat.GenericAccount;
import garratro.turboeditor.util.compat.ServerClient;
import garratro.turboeditor.util.compat.SftpAccount;
import garratro.turboeditor.util.compat.SmbAccount;
import garratro.turboeditor.views.ViewUtils;

/**
 * FTP|SFTP|SMB|WEBDAV account activity - editing, creation, show credential utilities
 **/
public class CreateAccountActivity extends ActionBarActivity {

    /**
     * Form inputs, bound in onCreate. Every save path reads them with getText().toString(), so an
     * empty field is stored as an empty string rather than null; the port field is the one
     * exception, skipped when empty.
     */
    private EditText connectionName;
    private EditText username;
    private EditText password;
    private EditText host;
    private EditText port;
    private EditText root;
    private Spinner connectionType;
    private SwitchCompat passiveConnection;
    private EditText charset;
    private SwitchCompat usePassphrase;
    private EditText passphrase;

    /**
     * Paths chosen through SelectFileActivity. They start empty, take the account's values in
     * onCreate (null becomes empty), and are then replaced by a picked result or by the saved
     * state.
     */
    private String privateKeyPath = "";
    private String localFolderPath = "";

    // What we need to do with the account
    private static boolean create, edit;
    // account reference
    private static GenericAccount account;
    // account server protocol
    private static EnumProtocol protocol;

    /**
     * Request codes that onActivityResult uses to tell a picked private key file from a picked
     * local folder; a result with any other code is ignored there.
     */
    private static final int SELECT_FILE_REQUEST_CODE = 42;
    private static final int SELECT_FOLDER_REQUEST_CODE = 434;

    /**
     * Shows a logging-in toast at once, then opens the connection on a background task and reports
     * the outcome on completion. An exception from the connect call goes to onError and is shown
     * as it is. A normal return counts as success only if the client reports a connection;
     * otherwise its last error is shown. WEBDAV makes no connect call at all.
     */
    private synchronized void asyncConnectToServer(final GenericAccount account, final EnumProtocol protocol) {
        ToastUtils.showShort(this, R.string.log_in);
        // A new client for each test, so one test's connection state does not carry into the next.
        final ServerClient client = new ServerClient();
        Tasks.executeInBackground(this, new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() throws Exception {
                switch (protocol) {
                    case FTP:
                        client.connectFTP(account, account.getPassword());
                        break;
                    case SFTP:
                        client.connectSFTP(account, account.getPassword());
                        break;
                    case SMB:
                        client.connectSMB(account, account.getPassword());
                        break;
                    case WEBDAV:
                        break;
                }
                return null;
            }
        }, new Completion<Void>() {
            @Override
            public void onError(Context context, Exception e) {
                ToastUtils.showShort(CreateAccountActivity.this, e);
            }

            @Override
            public void onSuccess(Context context, Void result) {
                // Returning from doInBackground without an exception does not prove a connection,
                // so the client's state decides which message appears.
                if (client.isConnected())
                    ToastUtils.showShort(CreateAccountActivity.this, R.string.the_connection_is_good);
                else
                    ToastUtils.showShort(CreateAccountActivity.this, client.lastError());
            }
        });
    }

    /**
     * Mode flags read from the static fields placed by set(); onCreate uses them only to choose
     * the title.
     */
    private boolean haveToCreateAccount() {
        return create;
    }

    private boolean haveToEditAccount() {
        return edit;
    }

    /**
     * Tests the form's settings without saving them. Inside a Realm transaction it creates a
     * record of the protocol's type and fills it exactly as newAccount does. It then wraps the
     * record in a GenericAccount and starts the background connection. Finally it cancels the
     * transaction. An empty host stops it with a toast before Realm is opened.
     */
    private void tryAccount() {
        if (host.getText().toString().isEmpty()) {
            ToastUtils.showShort(this, R.string.insert_a_valid_hostname);
        } else {
            // Index given to the wrapper; the record is discarded afterwards, so it has no real
            // place in the database.
            int position = 0;
            Realm realm = Realm.getInstance(this);
            realm.beginTransaction();
            switch (protocol) {
                case FTP:
                    // create our object, set his value to the model and add our object to realm
                    FtpAccount ftpAccount = realm.createObject(FtpAccount.class);
                    ftpAccount.setConnectionName(connectionName.getText().toString());
                    ftpAccount.setUsername(username.getText().toString());
                    ftpAccount.setPassword(password.getText().toString());
                    ftpAccount.setHost(host.getText().toString());
                    // An empty port leaves the record's port as created. Any other text must parse
                    // as an int, because Integer.valueOf throws NumberFormatException on text such
                    // as "21a".
                    if (!TextUtils.isEmpty(port.getText().toString()))
                        ftpAccount.setPort(Integer.valueOf(port.getText().toString()));
                    ftpAccount.setRemoteFolder(root.getText().toString());
                    ftpAccount.setLocalFolder(localFolderPath);
                    // The spinner position is stored directly as the FTP protocol value, and
                    // onCreate restores it with setSelection. The order of R.array.protocoli
                    // therefore fixes what each stored number means.
                    ftpAccount.setFtpProtocol(connectionType.getSelectedItemPosition());
                    ftpAccount.setPassive(passiveConnection.isChecked());
                    ftpAccount.setCharset(charset.getText().toString());
                    // Fields with no control in this form get fixed values: no account string,
                    // credentials never asked for, and UTC as the timezone.
                    ftpAccount.setAccount("");
                    ftpAccount.setAlwaysAskForCredentials(false);
                    ftpAccount.setTimezone("UTC");

                    asyncConnectToServer(new GenericAccount(ftpAccount, position), protocol);
                    break;
                case SFTP:
                    SftpAccount sftpAccount = realm.createObject(SftpAccount.class);
                    sftpAccount.setConnectionName(connectionName.getText().toString());
                    sftpAccount.setUsername(username.getText().toString());
                    sftpAccount.setPassword(password.getText().toString());
                    sftpAccount.setHost(host.getText().toString());
                    if (!TextUtils.isEmpty(port.getText().toString()))
                        sftpAccount.setPort(Integer.valueOf(port.getText().toString()));
                    sftpAccount.setRemoteFolder(root.getText().toString());
                    sftpAccount.setLocalFolder(localFolderPath);
                    // The picked key path, or an empty string when nothing was chosen.
                    sftpAccount.setPrivateKeyPath(privateKeyPath);
                    sftpAccount.setUsePassphrase(usePassphrase.isChecked());
                    sftpAccount.setPassphrase(passphrase.getText().toString());
                    sftpAccount.setCharset(charset.getText().toString());
                    sftpAccount.setAlwaysAskForCredentials(false);
                    sftpAccount.setTimezone("UTC");

                    asyncConnectToServer(new GenericAccount(sftpAccount, position), protocol);
                    break;
                case SMB:
                    SmbAccount smbAccount = realm.createObject(SmbAccount.class);
                    smbAccount.setConnectionName(connectionName.getText().toString());
                    smbAccount.setUsername(username.getText().toString());
                    smbAccount.setPassword(password.getText().toString());
                    smbAccount.setHost(host.getText().toString());
                    if (!TextUtils.isEmpty(port.getText().toString()))
                        smbAccount.setPort(Integer.valueOf(port.getText().toString()));
                    smbAccount.setRemoteFolder(root.getText().toString());
                    smbAccount.setLocalFolder(localFolderPath);
                    smbAccount.setDomain("");
                    smbAccount.setAlwaysAskForCredentials(false);
                    smbAccount.setTimezone("UTC");

                    asyncConnectToServer(new GenericAccount(smbAccount, position), protocol);
                    break;
                // WEBDAV has no record type here, so nothing is created or tested.
                case WEBDAV:
                    break;
            }
            // Cancelling discards the record created above, so a test never adds an account. The
            // connection started above keeps running on its background task.
            realm.cancelTransaction();
            realm.close();
        }
    }

    /**
     * Saves the form as a new record of the protocol's type in one committed transaction, then
     * closes the screen. With an empty host it only shows a toast and the screen stays open. The
     * fields are filled the same way as in tryAccount and editAccount, so a change to one mapping
     * has to be made in all three methods. For WEBDAV an empty transaction is committed and the
     * screen still closes.
     */
    private void newAccount() {
        if (host.getText().toString().isEmpty()) {
            ToastUtils.showShort(this, R.string.insert_a_valid_hostname);
        } else {
            Realm realm = Realm.getInstance(this);
            realm.beginTransaction();
            switch (protocol) {
                case FTP:
                    // create our object, set his value to the model and add our object to realm
                    FtpAccount ftpAccount = realm.createObject(FtpAccount.class);
                    ftpAccount.setConnectionName(connectionName.getText().toString());
                    ftpAccount.setUsername(username.getText().toString());
                    ftpAccount.setPassword(password.getText().toString());
                    ftpAccount.setHost(host.getText().toString());
                    if (!TextUtils.isEmpty(port.getText().toString()))
                        ftpAccount.setPort(Integer.valueOf(port.getText().toString()));
                    ftpAccount.setRemoteFolder(root.getText().toString());
                    ftpAccount.setLocalFolder(localFolderPath);
                    ftpAccount.setFtpProtocol(connectionType.getSelectedItemPosition());
                    ftpAccount.setPassive(passiveConnection.isChecked());
                    ftpAccount.setCharset(charset.getText().toString());
                    ftpAccount.setAccount("");
                    ftpAccount.setAlwaysAskForCredentials(false);
                    ftpAccount.setTimezone("UTC");
                    break;
                case SFTP:
                    SftpAccount sftpAccount = realm.createObject(SftpAccount.class);
                    sftpAccount.setConnectionName(connectionName.getText().toString());
                    sftpAccount.setUsername(username.getText().toString());
                    sftpAccount.setPassword(password.getText().toString());
                    sftpAccount.setHost(host.getText().toString());
                    if (!TextUtils.isEmpty(port.getText().toString()))
                        sftpAccount.setPort(Integer.valueOf(port.getText().toString()));
                    sftpAccount.setRemoteFolder(root.getText().toString());
                    sftpAccount.setLocalFolder(localFolderPath);
                    sftpAccount.setPrivateKeyPath(privateKeyPath);
                    sftpAccount.setUsePassphrase(usePassphrase.isChecked());
                    sftpAccount.setPassphrase(passphrase.getText().toString());
                    sftpAccount.setCharset(charset.getText().toString());
                    sftpAccount.setAlwaysAskForCredentials(false);
                    sftpAccount.setTimezone("UTC");
                    break;
                case SMB:
                    SmbAccount smbAccount = realm.createObject(SmbAccount.class);
                    smbAccount.setConnectionName(connectionName.getText().toString());
                    smbAccount.setUsername(username.getText().toString());
                    smbAccount.setPassword(password.getText().toString());
                    smbAccount.setHost(host.getText().toString());
                    if (!TextUtils.isEmpty(port.getText().toString()))
                        smbAccount.setPort(Integer.valueOf(port.getText().toString()));
                    smbAccount.setRemoteFolder(root.getText().toString());
                    smbAccount.setLocalFolder(localFolderPath);
                    smbAccount.setDomain("");
                    smbAccount.setAlwaysAskForCredentials(false);
                    smbAccount.setTimezone("UTC");
                    break;
                case WEBDAV:
                    break;
            }
            realm.commitTransaction();
            realm.close();

            // Called only after the commit and close, so the screen closes once the record has
            // been written.
            super.finish();
        }
    }

    /**
     * Overwrites an existing record instead of creating one. The account's index picks the record
     * from all stored records of the protocol's type, in the order findAll returns them, and every
     * form field is written over it. The index must be below that result's size, or get() throws.
     * As in newAccount, an empty host keeps the screen open; any other case commits and finishes.
     */
    private void editAccount() {
        if (host.getText().toString().isEmpty()) {
            ToastUtils.showShort(this, R.string.insert_a_valid_hostname);
        } else {
            Realm realm = Realm.getInstance(this);
            realm.beginTransaction();
            switch (protocol) {
                case FTP:
                    // The form is linked to the stored record only by the position carried in the
                    // GenericAccount passed to set(), not by any stored key.
                    FtpAccount ftpAccount = realm.where(FtpAccount.class).findAll().get(account.getIndexInDatabase());
                    ftpAccount.setConnectionName(connectionName.getText().toString());
                    ftpAccount.setUsername(username.getText().toString());
                    ftpAccount.setPassword(password.getText().toString());
                    ftpAccount.setHost(host.getText().toString());
                    if (!TextUtils.isEmpty(port.getText().toString()))
                        ftpAccount.setPort(Integer.valueOf(port.getText().toString()));
                    ftpAccount.setRemoteFolder(root.getText().toString());
                    ftpAccount.setLocalFolder(localFolderPath);
                    ftpAccount.setFtpProtocol(connectionType.getSelectedItemPosition());
                    ftpAccount.setPassive(passiveConnection.isChecked());
                    ftpAccount.setCharset(charset.getText().toString());
                    ftpAccount.setAccount("");
                    ftpAccount.setAlwaysAskForCredentials(false);
                    ftpAccount.setTimezone("UTC");
                    break;
                case SFTP:
                    SftpAccount sftpAccount = realm.where(SftpAccount.class).findAll().get(account.getIndexInDatabase());
                    sftpAccount.setConnectionName(connectionName.getText().toString());
                    sftpAccount.setUsername(username.getText().toString());
                    sftpAccount.setPassword(password.getText().toString());
                    sftpAccount.setHost(host.getText().toString());
                    if (!TextUtils.isEmpty(port.getText().toString()))
                        sftpAccount.setPort(Integer.valueOf(port.getText().toString()));
                    sftpAccount.setRemoteFolder(root.getText().toString());
                    sftpAccount.setLocalFolder(localFolderPath);
                    sftpAccount.setPrivateKeyPath(privateKeyPath);
                    sftpAccount.setUsePassphrase(usePassphrase.isChecked());
                    sftpAccount.setPassphrase(passphrase.getText().toString());
                    sftpAccount.setCharset(charset.getText().toString());
                    sftpAccount.setAlwaysAskForCredentials(false);
                    sftpAccount.setTimezone("UTC");
                    break;
                case SMB:
                    SmbAccount smbAccount = realm.where(SmbAccount.class).findAll().get(account.getIndexInDatabase());
                    smbAccount.setConnectionName(connectionName.getText().toString());
                    smbAccount.setUsername(username.getText().toString());
                    smbAccount.setPassword(password.getText().toString());
                    smbAccount.setHost(host.getText().toString());
                    if (!TextUtils.isEmpty(port.getText().toString()))
                        smbAccount.setPort(Integer.valueOf(port.getText().toString()));
                    smbAccount.setRemoteFolder(root.getText().toString());
                    smbAccount.setLocalFolder(localFolderPath);
                    smbAccount.setDomain("");
                    smbAccount.setAlwaysAskForCredentials(false);
                    smbAccount.setTimezone("UTC");
                    break;
                case WEBDAV:
                    break;
            }
            realm.commitTransaction();
            realm.close();

            super.finish();
        }
    }

    /**
     * Hands the screen its input through static fields before it is started. onCreate needs
     * protocol and account to be non-null, because it switches on the protocol and reads the
     * account without checks. Because the fields are static, a later call replaces them for every
     * instance. The flags choose the title and, for edit, make confirming overwrite a record
     * instead of creating one.
     */
    public static void set(final EnumProtocol protocol, final GenericAccount account, boolean create, boolean edit) {
        CreateAccountActivity.protocol = protocol;
        CreateAccountActivity.account = account;
        CreateAccountActivity.create = create;
        CreateAccountActivity.edit = edit;
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        // The static fields are empty in a process started again, so the saved ones are set back.
        if (inState != null)
            set((EnumProtocol) inState.getSerializable("protocol"), (GenericAccount) inState.getSerializable("account"), inState.getBoolean("create"), inState.getBoolean("edit"));
        setContentView(R.layout.create_account_dialog);

        // create wins over edit when both are set; with neither set, the platform's generic alert
        // title is shown.
        int tittle;
        if (haveToCreateAccount())
            tittle = R.string.create_new_account;
        else if (haveToEditAccount()) {
            tittle = R.string.modifica;
        } else tittle = android.R.string.dialog_alert_title;

        getSupportActionBar().setTitle(tittle);

        connectionName = (EditText) findViewById(R.id.connectionName);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        host = (EditText) findViewById(R.id.host);
        port = (EditText) findViewById(R.id.port);
        root = (EditText) findViewById(R.id.root);
        passphrase = (EditText) findViewById(R.id.passphrase);
        charset = (EditText) findViewById(R.id.charset);
        passiveConnection = (SwitchCompat) findViewById(R.id.passiveConnection);
        usePassphrase = (SwitchCompat) findViewById(R.id.usePassphrase);

        connectionType = (Spinner) findViewById(R.id.connectionType);
        // The spinner lists R.array.protocoli, whose positions are the values stored as the FTP
        // protocol.
        connectionType.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, getResources().getStringArray(R.array.protocoli)));

        final Button localFolder = (Button) findViewById(R.id.localFolder);
        final Button privateKey = (Button) findViewById(R.id.privateKey);

        // Both buttons open the same picker activity with a different action and request code; the
        // chosen path comes back in onActivityResult.
        localFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CreateAccountActivity.this, SelectFileActivity.class);
                intent.putExtra("action", SelectFileActivity.Actions.SelectFolder);
                AnimationUtils.startActivityWithScale(CreateAccountActivity.this, intent, SELECT_FOLDER_REQUEST_CODE, view);
            }
        });
        privateKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CreateAccountActivity.this, SelectFileActivity.class);
                intent.putExtra("action", SelectFileActivity.Actions.SelectFile);
                AnimationUtils.startActivityWithScale(CreateAccountActivity.this, intent, SELECT_FILE_REQUEST_CODE, view);
            }
        });


        // Hides the controls the protocol has no use for. FTP loses the key and passphrase inputs,
        // SFTP loses the connection type and passive switch, and SMB and WEBDAV lose both groups.
        switch (protocol) {
            case FTP:
                ViewUtils.setVisible(privateKey, false);
                ViewUtils.setVisible(usePassphrase, false);
                ViewUtils.setVisible(passphrase, false);
                break;
            case SFTP:
                ViewUtils.setVisible(connectionType, false);
                ViewUtils.setVisible(passiveConnection, false);
                ViewUtils.setVisible(findViewById(R.id.connectionTypeParent), false);
                break;
            case SMB:
            case WEBDAV:
                ViewUtils.setVisible(privateKey, false);
                ViewUtils.setVisible(usePassphrase, false);
                ViewUtils.setVisible(passphrase, false);
                ViewUtils.setVisible(connectionType, false);
                ViewUtils.setVisible(passiveConnection, false);
                ViewUtils.setVisible(findViewById(R.id.connectionTypeParent), false);
                break;
        }

        connectionName.setText(account.getConnectionName());
        username.setText(account.getUsername());
        password.setText(account.getPassword());
        host.setText(account.getHost());

        // A port of 0 or less counts as unset and is replaced by the protocol's usual port, for
        // example 22 for SFTP. That text is what gets saved unless the user clears it.
        if (account.getPort() > 0)
            port.setText(String.valueOf(account.getPort()));
        else
            switch (protocol) {
                case FTP:
                    port.setText("21");
                    break;
                case SFTP:
                    port.setText("22");
                    break;
                case SMB:
                    port.setText("445");
                    break;
                case WEBDAV:
                    port.setText("80");
                    break;
            }

        root.setText(account.getRemoteFolder());
        charset.setText(account.getCharset());
        // A null folder becomes an empty string, so the form holds text rather than null.
        localFolderPath = account.getLocalFolder() != null ? account.getLocalFolder() : "";

        // Only FTP and SFTP load settings of their own; SMB and WEBDAV fall through with none.
        switch (protocol) {
            case FTP:
                passiveConnection.setChecked(account.isPassive());
                connectionType.setSelection(account.getFtpProtocol());
                break;
            case SFTP:
                passphrase.setText(account.getPassphrase());
                usePassphrase.setChecked(account.isUsePassphrase());
                privateKeyPath = account.getPrivateKeyPath();
                if (privateKeyPath == null)
                    privateKeyPath = "";
                break;
        }
    }

    /**
     * Saves the static input as well, because a process started again would have lost those
     * fields. The two picked paths are saved because no view holds them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("protocol", protocol);
        outState.putSerializable("account", account);
        outState.putBoolean("create", create);
        outState.putBoolean("edit", edit);
        outState.putString("privateKeyPath", privateKeyPath);
        outState.putString("localFolderPath", localFolderPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // onCreate read the paths from the account, so a picked one is set back over them.
        privateKeyPath = inState.getString("privateKeyPath");
        localFolderPath = inState.getString("localFolderPath");
    }

    /**
     * Only a RESULT_OK result is used, and the request code decides which path the picked URI
     * replaces. AccessStorageApi turns the URI into the stored path string.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode == RESULT_OK) {

            Uri uri = result.getData();
            if (requestCode == SELECT_FILE_REQUEST_CODE)
                privateKeyPath = AccessStorageApi.getPath(this, uri);
            else if (requestCode == SELECT_FOLDER_REQUEST_CODE)
                localFolderPath = AccessStorageApi.getPath(this, uri);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.create_account_menu, menu);
        return true;
    }

    /**
     * The confirm item saves by the edit flag alone, so when both flags are false it creates a new
     * record. The test item never closes the screen. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        if (id == R.id.im_ok) {
            if (edit)
                editAccount();
            else
                newAccount();
        } else if (id == R.id.im_test) {
            tryAccount();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }


}
