/*
 * Runs the client's remote panel against FTP and SFTP servers that TestServers serves from a
 * temporary home folder, started before each test and stopped after it. A test stores a server
 * entry, starts a client and taps a drawer row to connect; in these tests row 1 connects to the
 * FTP entry and row 3 to the SFTP one. rows() reads the names the remote list shows, so tests wait
 * for exact listings and then check the home folder on disk for the effect of each action.
 * settleDrawer must run after a connect before drawer state is checked, and the tall screen config
 * keeps all five home rows attached at once.
 */
package garratro.turboeditor.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import org.apache.commons.io.FileUtils;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import garratro.turboeditor.AppTestBase;
import garratro.turboeditor.R;
import garratro.turboeditor.TestServers;
import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.adapter.MyPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall phone screen, so the remote list shows all its rows. */
@Config(qualifiers = "w320dp-h800dp")
public class RemotePanelTest extends AppTestBase {

	/**
	 * A fresh temporary folder for each test, holding the server home, the local folder and the
	 * key file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final TestServers servers = new TestServers();
	private File home;
	private int port;
	private ClientActivity activity;

	/** Server home: folders art/ and docs/sub/, files a.zip (20 B), b.txt (30 B), c.doc (10 B). */
	@Before
	public void startServer() throws Exception {
		home = tmp.newFolder("home");
		new File(home, "art").mkdir();
		new File(home, "docs/sub").mkdirs();
		write("a.zip", 20);
		write("b.txt", 30);
		write("c.doc", 10);
		// The returned port is used both for connecting and for building the expected copied URL.
		port = servers.startFtp(home, false);
	}

	@After
	public void stopServer() throws Exception {
		// Stopping after every test frees the server ports for the next one.
		servers.stop();
	}

	@Test
	public void connectFromDrawerListsFoldersFirstClosesDrawerAndMovesLocalPanel() throws Exception {
		File localFolder = tmp.newFolder("mine");
		new File(localFolder, "local.txt").createNewFile();
		// The last argument gives the local panel this folder, which the final wait checks.
		storeFtp(port, TestServers.PASSWORD, localFolder.getPath());
		activity = startClient().get();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		// With page 1 selected, the title names the local page.
		assertEquals(activity.getString(R.string.locale), title());

		tapDrawerRow(1);
		// Folders first, then files by name, exactly the home folder's entries.
		waitFor(() -> rows().equals(Arrays.asList("art", "docs", "a.zip", "b.txt", "c.doc")));
		settleDrawer();
		assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
		// After connecting, the drawer is closed and the title names the remote page.
		assertEquals(activity.getString(R.string.remoto), title());
		waitFor(() -> texts(activity.getLocalFragment().getView()).contains("local.txt"));
	}

	@Test
	public void askedPasswordAndPassphraseConnectWhenTyped() throws Exception {
		// The FTP entry stores an empty password, so the client must ask for one.
		storeFtp(port, "", "");
		// The public key blob goes to the SFTP server so it accepts this key; the private key file
		// is encrypted with a passphrase the client must ask for.
		KeyPair key = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
		File keyFile = new File(tmp.getRoot(), "id_rsa");
		key.writePrivateKey(keyFile.getPath(), "pass".getBytes("UTF-8"));
		int sftpPort = servers.startSftp(home,
				new ByteArrayBuffer(key.getPublicKeyBlob()).getRawPublicKey());
		storeSftp(sftpPort, "", keyFile.getPath(), "");
		activity = startClient().get();

		tapDrawerRow(1);
		// answer returns the dialog it answered; its title shows which prompt was asked.
		assertEquals(activity.getString(R.string.password), answer(TestServers.PASSWORD).getTitleView().getText());
		waitFor(() -> rows().contains("docs"));

		// The drawer was closed by the first connect, so it is reopened before tapping the SFTP
		// row.
		activity.openNavigationDrawer();
		tapDrawerRow(3);
		assertEquals(activity.getString(R.string.passphrase), answer("pass").getTitleView().getText());
		waitFor(() -> rows().contains("docs"));
	}

	@Test
	public void wrongPasswordToastsAndResetsToTheEmptyPage() throws Exception {
		storeFtp(port, "wrong", "");
		storeSftp(servers.startSftp(home, null), "wrong", "", "");
		activity = startClient().get();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

		tapDrawerRow(1);
		// A failed FTP login toasts the server's 530 reply.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("530"));
		// After a failed connect, page zero holds the empty fragment again.
		waitFor(() -> pageZero() instanceof EmptyRemoteFragment);

		// The drawer is closed and settled first, so the later check shows the failed connect
		// reopening it.
		drawer.closeDrawer(Gravity.START);
		settleDrawer();
		tapDrawerRow(3);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).toLowerCase().contains("auth"));
		waitFor(() -> pageZero() instanceof EmptyRemoteFragment);
		// A failed SFTP connect leaves no remote fragment and leaves the drawer open.
		assertNull(activity.getRemoteFragment());
		settleDrawer();
		assertTrue(drawer.isDrawerOpen(Gravity.START));
	}

	@Test
	public void openFolderBackBreadcrumbRootAndBackAtRootDisconnects() throws Exception {
		connect();
		row("docs").performClick();
		waitFor(() -> rows().equals(Arrays.asList("sub")));
		View bread = remote().getView().findViewById(R.id.realBread);
		// The breadcrumb holds a root crumb, a separator and one crumb per folder.
		assertEquals(Arrays.asList("/", ">", "docs"), texts(bread));

		row("sub").performClick();
		// sub is empty, so the list is hidden behind the empty view and rows() returns nothing.
		waitFor(() -> remote().getView().findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("/", ">", "docs", ">", "sub"), texts(bread));

		// Back goes up one level, to docs.
		activity.onBackPressed();
		waitFor(() -> rows().equals(Arrays.asList("sub")));

		// The root crumb is the first child of the breadcrumb's first child; tapping it returns
		// straight to the home listing.
		TextView root = (TextView) ((ViewGroup) ((ViewGroup) bread).getChildAt(0)).getChildAt(0);
		root.performClick();
		waitFor(() -> rows().contains("a.zip"));

		// Back at the root disconnects and brings the empty page back.
		activity.onBackPressed();
		waitFor(() -> pageZero() instanceof EmptyRemoteFragment);
	}

	@Test
	public void sortBySizeFromTheMenuAndByTypeFromTheSpinnerKeepFoldersFirstByName() throws Exception {
		connect();
		shadowOf(activity).clickMenuItem(R.id.im_sortby_size);
		// Folders stay first by name, then files by size ascending: c.doc 10 B, a.zip 20 B, b.txt
		// 30 B.
		waitFor(() -> rows().equals(Arrays.asList("art", "docs", "c.doc", "a.zip", "b.txt")));
		Spinner spinner = (Spinner) remote().getView().findViewById(R.id.sort);
		// Picking size from the menu also moves the spinner to position 2.
		assertEquals(2, spinner.getSelectedItemPosition());

		spinner.setSelection(3);
		// Position 3 sorts files by extension: doc, txt, zip.
		waitFor(() -> rows().equals(Arrays.asList("art", "docs", "c.doc", "b.txt", "a.zip")));
	}

	@Test
	public void selectAllFromTheMenuThenDisconnect() throws Exception {
		connect();
		shadowOf(activity).clickMenuItem(android.R.id.selectAll);
		// The contextual bar's title counts the selection: all five rows.
		assertEquals("5", cab().getTitle());
		shadowOf(activity).clickMenuItem(R.id.im_disconnect);
		waitFor(() -> pageZero() instanceof EmptyRemoteFragment);
	}

	@Test
	public void searchFilterNarrowsTheList() throws Exception {
		connect();
		// The filter ignores case, so "B.T" keeps only b.txt, and an empty query shows all five
		// rows again.
		remote().onQueryTextChange("B.T");
		waitFor(() -> rows().equals(Arrays.asList("b.txt")));
		remote().onQueryTextChange("");
		waitFor(() -> rows().size() == 5);
	}

	@Test
	public void fabCreatesAFolderAndAFile() throws Exception {
		connect();
		remote().getView().findViewById(R.id.fab_create_folder).performClick();
		assertEquals(activity.getString(R.string.folder), answer("newdir").getTitleView().getText());
		waitFor(() -> rows().contains("newdir"));
		assertTrue(new File(home, "newdir").isDirectory());

		remote().getView().findViewById(R.id.fab_create_file).performClick();
		assertEquals(activity.getString(R.string.file), answer("new.txt").getTitleView().getText());
		waitFor(() -> rows().contains("new.txt"));
		assertTrue(new File(home, "new.txt").isFile());

		// an empty name, which the server refuses: its answer is toasted, then the list shows again
		remote().getView().findViewById(R.id.fab_create_folder).performClick();
		// The server refuses the empty name; its 550 reply is toasted.
		answer("");
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("550"));
		waitFor(() -> rows().contains("new.txt"));
	}

	@Test
	public void longPressThenRenameRenamesOnTheServer() throws Exception {
		connect();
		row("a.zip").performLongClick();
		assertEquals("1", cab().getTitle());
		tapCab(activity, R.id.im_rename);
		MaterialDialog dialog = dialog();
		// The rename dialog starts with the current name filled in.
		assertEquals("a.zip", dialog.getInputEditText().getText().toString());
		answer("z.zip");
		waitFor(() -> rows().contains("z.zip") && !rows().contains("a.zip"));
		assertTrue(new File(home, "z.zip").isFile() && !new File(home, "a.zip").exists());
		// After the rename finishes, the contextual bar is hidden.
		assertFalse(cab().isShown());
	}

	@Test
	public void deleteAfterConfirmRemovesAFolderWithContentAndAFile() throws Exception {
		connect();
		// Tapping a row's icon selects it without opening it, so with the long press two rows are
		// selected.
		row("docs").findViewById(R.id.icon).performClick();
		row("b.txt").performLongClick();
		assertEquals("2", cab().getTitle());
		tapCab(activity, R.id.im_delete);
		dialog().getActionButton(DialogAction.POSITIVE).performClick();
		// docs goes with its sub folder, leaving the other folder and two files.
		waitFor(() -> rows().equals(Arrays.asList("art", "a.zip", "c.doc")));
		assertFalse(new File(home, "docs").exists() || new File(home, "b.txt").exists());
	}

	@Test
	public void cutThenPasteInAnotherFolderMovesOnTheServer() throws Exception {
		connect();
		row("c.doc").performLongClick();
		tapCab(activity, R.id.im_cut);
		row("docs").performClick();
		waitFor(() -> rows().equals(Arrays.asList("sub")));
		tapCab(activity, R.id.im_paste);
		// The pasted file is listed after the folder in docs.
		waitFor(() -> rows().equals(Arrays.asList("sub", "c.doc")));
		assertTrue(new File(home, "docs/c.doc").isFile() && !new File(home, "c.doc").exists());
		assertFalse(cab().isShown());
	}

	@Test
	public void copyUrlAndInfoOfAFileInAFolder() throws Exception {
		write("docs/d.txt", 40);
		connect();
		row("docs").performClick();
		waitFor(() -> rows().equals(Arrays.asList("sub", "d.txt")));
		row("d.txt").performLongClick();
		tapCab(activity, R.id.im_copy_url);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied URL has the user, host, port and the file's folder, not the file name.
		assertEquals("ftp://tester@127.0.0.1:" + port + "/docs",
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		tapCab(activity, R.id.im_info);
		ListAdapter info = dialog().getListView().getAdapter();
		// Four info rows; index 2 is not checked, index 3 is the size.
		assertEquals(4, info.getCount());
		assertEquals(Arrays.asList("d.txt", "/docs", "40 bytes"), Arrays.asList(
				info.getItem(0).toString(), info.getItem(1).toString(), info.getItem(3).toString()));
	}

	// helpers

	private void write(String name, int size) throws Exception {
		// Writes size zero bytes, so the listed sizes are exact.
		FileUtils.writeByteArrayToFile(new File(home, name), new byte[size]);
	}

	/**
	 * Connects to FTP with the right password, waits for the five home rows and settles the
	 * drawer, so each test starts at the home listing with the drawer closed.
	 */
	private void connect() throws Exception {
		storeFtp(port, TestServers.PASSWORD, "");
		activity = startClient().get();
		tapDrawerRow(1);
		waitFor(() -> rows().size() == 5);
		settleDrawer();
	}

	/** Runs the drawer's close animation: the host draws no frames, which would call computeScroll. */
	private void settleDrawer() {
		// 50 rounds of 20 ms advance the looper by one second, calling computeScroll each round.
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
	}

	private void tapDrawerRow(int position) {
		ListView drawer = (ListView) activity.findViewById(R.id.drawerList);
		// The position is also passed as the item id.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		idle(50);
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.fakeToolbarTitle)).getText().toString();
	}

	/**
	 * Page zero of the pager: the remote fragment while connected, the empty fragment otherwise.
	 */
	private Object pageZero() {
		return ((MyPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getItem(0);
	}

	private RemoteFragment remote() {
		return activity.getRemoteFragment();
	}

	/** The rows the remote list shows, top down; none while it is hidden. */
	private List<View> rowViews() {
		List<View> rows = new ArrayList<View>();
		// A missing fragment or view gives an empty list instead of failing inside waitFor.
		if (remote() != null && remote().getView() != null) {
			ViewGroup list = (ViewGroup) remote().getView().findViewById(R.id.listFile);
			// While the list is hidden, for instance behind the empty view, no rows are collected.
			for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
				rows.add(list.getChildAt(i).findViewById(R.id.parent));
			}
		}
		return rows;
	}

	private List<String> rows() {
		List<String> names = new ArrayList<String>();
		for (View row : rowViews()) {
			names.add(((TextView) row.findViewById(R.id.label)).getText().toString());
		}
		return names;
	}

	/**
	 * Looks the row up by name in the current remote fragment, using the shared row helper.
	 */
	private View row(String name) throws Exception {
		return row(remote(), name);
	}

	private Toolbar cab() {
		// The contextual action bar, shown while rows are selected; its title is the selection
		// count.
		return (Toolbar) activity.findViewById(R.id.cab_stub);
	}

}
