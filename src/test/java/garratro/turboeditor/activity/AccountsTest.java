/*
 * Exercises the account screens end to end under Robolectric: ClientActivity's drawer, the
 * new-account popup, and the CreateAccountActivity and SelectFileActivity forms. The framework
 * never launches activities here. next() takes the started intent and builds the target by hand,
 * and picked results are handed back with receiveResult. What the forms store is seeded and read
 * straight through Realm. Servers are stopped after every test, and stop() ignores servers that
 * were never started.
 */
package garratro.turboeditor.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import garratro.turboeditor.AppTestBase;
import garratro.turboeditor.R;
import garratro.turboeditor.TestServers;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.compat.FtpAccount;
import garratro.turboeditor.util.compat.SftpAccount;
import garratro.turboeditor.util.helpers.FileHelper;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends AppTestBase {

	// Each test has its own files folder, so the Realm store (files/default.realm) starts empty.
	private final TestServers servers = new TestServers();

	@After
	public void stopServers() throws Exception {
		servers.stop();
	}

	/**
	 * Popup menus show their items in a ListView inside the latest popup window's content; this
	 * returns the first one found.
	 */
	private static ListView popup() {
		return find(ListView.class, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
	}

	// Taps the item titled title in the popup menu shown last.
	private static void choose(String title) {
		ListView list = popup();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is the MenuItem itself, so the titles compared are the ones shown.
			if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(title + " not in popup");
	}

	/**
	 * A depth-first search: it returns the view itself when it matches, otherwise the first match
	 * among its descendants, otherwise null.
	 */
	private static <T extends View> T find(Class<T> type, View view) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(type, ((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so each started activity is
		// taken only once; the assert fails on a different target class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building with the same intent keeps its extras; setup runs create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	// Taps the drawer's new account button and the protocol in its popup (FTP and SFTP only).
	private static CreateAccountActivity openNew(ClientActivity client, String protocol) {
		((ViewGroup) client.findViewById(R.id.drawerList).getParent()).getChildAt(1).performClick();
		// Exactly two protocols are offered.
		assertEquals(2, popup().getAdapter().getCount());
		choose(protocol);
		return next(client, CreateAccountActivity.class);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void fill(Activity activity, String name, String host, String user, String password) {
		type(activity, R.id.connectionName, name);
		type(activity, R.id.host, host);
		type(activity, R.id.username, user);
		type(activity, R.id.password, password);
	}

	// The options menu as the action bar shows it.
	private static Menu menu(Activity activity) {
		// Runs queued main-thread work first, so the Toolbar's menu is built before it is read.
		idle(20);
		return find(Toolbar.class, activity.getWindow().getDecorView()).getMenu();
	}

	private static void item(Activity activity, int id) {
		// performIdentifierAction returns false when no item has that id, so a missing item fails
		// here.
		assertTrue(menu(activity).performIdentifierAction(id, 0));
	}

	// The titles of the drawer's rows, headers included, as its adapter makes them.
	private static List<String> drawer(ClientActivity client) {
		ListView list = (ListView) client.findViewById(R.id.drawerList);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built from the adapter rather than read from the ListView's children, so
			// rows scrolled out of sight are listed too.
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.menurow_title)).getText().toString());
		}
		return titles;
	}

	// Scrolls the drawer to the row and taps its more icon.
	private static void more(ClientActivity client, int row) {
		ListView list = (ListView) client.findViewById(R.id.drawerList);
		list.setSelection(row);
		idle(20);
		// The ListView keeps children only for visible rows, so the child index is the row minus
		// the first visible position: row 4 with row 2 at the top is child 2.
		list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.menurow_more_icon).performClick();
	}

	// Taps the local list's row named name and waits for the list to change.
	private static void tapRow(Activity activity, String name) throws Exception {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.listFile);
		// Fails if the name does not show within the wait.
		waitFor(() -> texts(list).contains(name));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(name)) {
				list.getChildAt(i).findViewById(R.id.parent).performClick();
				return;
			}
		}
	}

	// Each stored FTP account as "host localFolder charset".
	private List<String> ftpRows() {
		Realm realm = Realm.getInstance(app);
		List<String> hosts = new ArrayList<String>();
		for (FtpAccount account : realm.where(FtpAccount.class).findAll()) {
			// Empty fields leave adjacent spaces: "ftp.home.org  " is a row with an empty local
			// folder and an empty charset.
			hosts.add(account.getHost() + " " + account.getLocalFolder() + " " + account.getCharset());
		}
		realm.close();
		return hosts;
	}

	private void store(String... names) {
		Realm realm = Realm.getInstance(app);
		realm.beginTransaction();
		for (String name : names) {
			// Names starting with s become SFTP rows holding only a name. Other names become FTP
			// rows built from the name, so "b" gives host b.org, folder /sdcard/b, charset
			// ISO-8859-1 and port 2121.
			if (name.startsWith("s")) {
				realm.createObject(SftpAccount.class).setConnectionName(name);
			} else {
				FtpAccount ftp = realm.createObject(FtpAccount.class);
				ftp.setConnectionName(name);
				ftp.setHost(name + ".org");
				ftp.setLocalFolder("/sdcard/" + name);
				ftp.setCharset("ISO-8859-1");
				ftp.setPort(2121);
			}
		}
		realm.commitTransaction();
		realm.close();
	}

	@Test
	public void newFtpAccountIsStoredAndListedInTheDrawer() {
		ActivityController<ClientActivity> controller = startClient();
		ClientActivity client = controller.get();
		CreateAccountActivity create = openNew(client, client.getString(R.string.ftp));

		// FTP defaults: port 21, no key or passphrase fields, and the passive option shown.
		assertEquals("21", ((EditText) create.findViewById(R.id.port)).getText().toString());
		assertFalse(create.findViewById(R.id.privateKey).isShown());
		assertFalse(create.findViewById(R.id.passphrase).isShown());
		assertTrue(create.findViewById(R.id.passiveConnection).isShown());
		fill(create, "Home", "ftp.home.org", "me", "pw");
		item(create, R.id.im_ok);
		assertTrue(create.isFinishing());

		// The client goes through the same lifecycle steps as when the form closes over it; the
		// drawer must then list the new row.
		controller.pause().stop().restart().start().resume();
		// The drawer lists a protocol header before its accounts.
		assertEquals(Arrays.asList("FTP", "Home"), drawer(client));
		assertEquals(Arrays.asList("ftp.home.org  "), ftpRows());
	}

	@Test
	public void newSftpAccountKeepsThePickedPrivateKey() throws Exception {
		File key = new File(FileHelper.SD_CARD_ROOT, "id_rsa");
		key.createNewFile();
		CreateAccountActivity create = openNew(startClient().get(), "SFTP");
		// SFTP opens with port 22 and hides the connection type choice.
		assertEquals("22", ((EditText) create.findViewById(R.id.port)).getText().toString());
		assertFalse(create.findViewById(R.id.connectionType).isShown());

		create.findViewById(R.id.privateKey).performClick();
		// Peeking leaves the intent queued for next(); it is kept so the result can be paired with
		// its request.
		Intent pick = shadowOf(create).peekNextStartedActivityForResult().intent;
		SelectFileActivity select = next(create, SelectFileActivity.class);
		tapRow(select, "id_rsa");
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

		// The password is left empty, and the row is still stored with the key path.
		fill(create, "Key", "sftp.org", "me", "");
		item(create, R.id.im_ok);
		Realm realm = Realm.getInstance(app);
		assertEquals(key.getAbsolutePath(), realm.where(SftpAccount.class).findAll().get(0).getPrivateKeyPath());
		realm.close();
	}

	@Test
	public void emptyHostIsRefused() {
		CreateAccountActivity create = openNew(startClient().get(), "FTP");
		fill(create, "Nowhere", "", "me", "pw");
		item(create, R.id.im_ok);
		// An empty host is refused before any row is written.
		assertEquals(create.getString(R.string.insert_a_valid_hostname), ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
		assertEquals(0, ftpRows().size());
	}

	@Test
	public void editUpdatesOnlyTheChosenRow() {
		store("a", "b");
		ClientActivity client = startClient().get();
		// The rows here are the FTP header, a and b, so row 2 is b's more icon.
		more(client, 2);
		choose(client.getString(R.string.modifica));
		CreateAccountActivity edit = next(client, CreateAccountActivity.class);

		assertEquals("b", ((EditText) edit.findViewById(R.id.connectionName)).getText().toString());
		assertEquals("b.org", ((EditText) edit.findViewById(R.id.host)).getText().toString());
		assertEquals("2121", ((EditText) edit.findViewById(R.id.port)).getText().toString());
		// Only the host changes, and the row for a must stay untouched.
		type(edit, R.id.host, "new.org");
		item(edit, R.id.im_ok);
		assertTrue(edit.isFinishing());
		// the local folder (kept by the form, not shown) and the charset stay
		assertEquals(Arrays.asList("a.org /sdcard/a ISO-8859-1", "new.org /sdcard/b ISO-8859-1"), ftpRows());
	}

	@Test
	public void deleteRemovesTheRowAndRebuildsTheDrawer() {
		store("a", "b", "sa", "sb");
		ClientActivity client = startClient().get();
		assertEquals(Arrays.asList("FTP", "a", "b", "SFTP", "sa", "sb"), drawer(client));
		// Row 4 is sa, the first SFTP account; deleting it leaves sb and keeps the SFTP header.
		more(client, 4);
		choose(client.getString(R.string.delete));
		assertEquals(Arrays.asList("FTP", "a", "b", "SFTP", "sb"), drawer(client));
	}

	@Test
	public void testItemToastsTheOutcomeAndStoresNothing() throws Exception {
		// Binding port 0 and closing again gives a local port that is very likely free, so a
		// connection to it is refused.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		File home = new File(app.getFilesDir(), "ftp");
		home.mkdirs();
		int port = servers.startFtp(home, false);

		CreateAccountActivity create = openNew(startClient().get(), "FTP");
		fill(create, "Test", TestServers.HOST, TestServers.USER, TestServers.PASSWORD);
		type(create, R.id.port, String.valueOf(closedPort));
		item(create, R.id.im_test);
		String logIn = create.getString(R.string.log_in);
		// The log-in toast shows while the test runs. Waiting until another toast replaces it
		// catches the outcome, which must not be the success text.
		waitFor(() -> !logIn.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(create.getString(R.string.the_connection_is_good).equals(ShadowToast.getTextOfLatestToast()));

		type(create, R.id.port, String.valueOf(port));
		item(create, R.id.im_test);
		// Against the running server the success text appears, yet the test closes no form and
		// stores no row.
		waitFor(() -> create.getString(R.string.the_connection_is_good).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(create.isFinishing());
		assertEquals(0, ftpRows().size());
	}

	@Test
	public void drawerRowsMapToProtocolAndIndex() {
		// { FTP accounts, SFTP accounts, drawer row, 1 for FTP / 0 for SFTP, index in that list }
		int[][] rows = { { 2, 3, 1, 1, 0 }, { 2, 3, 2, 1, 1 }, { 2, 3, 4, 0, 0 }, { 2, 3, 6, 0, 2 }, { 0, 3, 1, 0, 0 },
				{ 0, 3, 3, 0, 2 } };
		// Worked row { 2, 3, 4, 0, 0 }: with two FTP accounts, rows 0 to 2 are the FTP header and
		// its accounts and row 3 is the SFTP header, so row 4 is SFTP index 0. With no FTP
		// accounts, { 0, 3, 1, 0, 0 } puts the first SFTP account at row 1.
		for (int[] r : rows) {
			// Both methods are static and work from the two account counts alone, with no activity
			// or Realm.
			EnumProtocol protocol = ClientActivity.getProtocolFromPosition(r[0], r[1], r[2]);
			assertEquals(r[3] == 1 ? EnumProtocol.FTP : EnumProtocol.SFTP, protocol);
			assertEquals(r[4], ClientActivity.getRealPosition(r[0], r[1], r[2]));
		}
	}

	@Test
	public void localFolderButtonReturnsTheOpenedFolder() throws Exception {
		// A folder holding one file, to check that tapping a file does not end folder picking.
		File folder = new File(FileHelper.SD_CARD_ROOT, "Backups");
		folder.mkdirs();
		new File(folder, "inner.txt").createNewFile();
		CreateAccountActivity create = openNew(startClient().get(), "FTP");
		create.findViewById(R.id.localFolder).performClick();
		Intent pick = shadowOf(create).peekNextStartedActivityForResult().intent;
		SelectFileActivity select = next(create, SelectFileActivity.class);
		tapRow(select, "Backups");
		tapRow(select, "inner.txt");
		// Tapping the folder opens it; tapping the file keeps the picker open.
		assertFalse(select.isFinishing());

		// In folder mode the OK item reads seleziona and returns the opened folder as a file Uri.
		assertEquals(select.getString(R.string.seleziona), menu(select).findItem(R.id.im_ok).getTitle().toString());
		item(select, R.id.im_ok);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(Uri.fromFile(folder), shadowOf(select).getResultIntent().getData());

		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		// the system ends the app in the background (its static fields go) and builds the screen
		// again from its saved state
		Bundle state = new Bundle();
		new Instrumentation().callActivityOnSaveInstanceState(create, state);
		// Clearing the static fields leaves the saved bundle as the only way the picked folder can
		// reach the rebuilt form.
		CreateAccountActivity.set(null, null, false, false);
		// setup(state) hands the bundle to onCreate and onRestoreInstanceState.
		create = Robolectric.buildActivity(CreateAccountActivity.class, create.getIntent()).setup(state).get();
		fill(create, "Folder", "f.org", "me", "pw");
		item(create, R.id.im_ok);
		// The stored folder is the picked one, and the charset stays empty.
		assertEquals(Arrays.asList("f.org " + folder.getPath() + " "), ftpRows());
	}
}
