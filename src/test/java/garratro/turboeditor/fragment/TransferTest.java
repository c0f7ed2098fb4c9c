/*
 * Drives the whole client activity against local FTP and SFTP servers from TestServers, which
 * serve the temporary folder home, while the local panel works in the folder local. Each test
 * stores an account, starts ClientActivity and taps the account in the drawer, then selects rows,
 * taps contextual bar items, answers dialogs and checks files on disk, toasts and notifications.
 * Transfers run on threads whose stacks hold com.nanotasks.Tasks frames, so helpers wait for those
 * threads to end and then idle the main looper before asserting or tearing down. The fields
 * controller and activity are set by connect and must be replaced together when a test rebuilds
 * the activity.
 */
package garratro.turboeditor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;


import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garratro.turboeditor.AppTestBase;
import garratro.turboeditor.R;
import garratro.turboeditor.TestServers;
import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.util.compat.ServerClient;
import garratro.turboeditor.util.helpers.FileHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TransferTest extends AppTestBase {

	/**
	 * Gives each test fresh home and local folders, so no test sees another's files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Started lazily by connect or overFtpThenSftp and stopped in tearDown once background work
	 * has drained.
	 */
	private final TestServers servers = new TestServers();
	private File home, local;
	/**
	 * Replaced when a test destroys and rebuilds the activity; activity must then be reread from
	 * the new controller.
	 */
	private ActivityController<ClientActivity> controller;
	private ClientActivity activity;

	@Before
	public void setUp() throws Exception {
		// home is the servers' root and local is the folder the local panel is opened in.
		home = tmp.newFolder("home");
		local = tmp.newFolder("local");
	}

	/** Waits until no nanotasks work runs and its results are delivered. */
	private static void backgroundWorkEnded() throws Exception {
		// The wait polls every live thread's stack and ends only when none of them has a frame
		// from com.nanotasks.Tasks.
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith("com.nanotasks.Tasks"))));
		// Runs whatever the finished background work posted to the main thread, so its results are
		// on screen before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() throws Exception {
		// Draining first stops a running transfer from failing against servers that are already
		// gone and hitting the next test.
		backgroundWorkEnded(); // none fails late against the stopped servers
		servers.stop();
	}

	/** Stores an account, starts the app and taps the account in the drawer, as a user connects. */
	private RemoteFragment connect(boolean sftp) throws Exception {
		// A null key makes the SFTP server accept password login, the same as the FTP branch.
		if (sftp) {
			storeSftp(servers.startSftp(home, null), TestServers.PASSWORD, "", local.getPath());
		} else {
			storeFtp(servers.startFtp(home, false), TestServers.PASSWORD, local.getPath());
		}
		controller = startClient();
		activity = controller.get();
		// Row 1 of the drawer list is tapped, the row of the account just stored.
		return open(1);
	}

	/** Taps the drawer's account row and waits for the new remote listing and the local panel in local. */
	private RemoteFragment open(int row) throws Exception {
		// The old fragment is kept so the wait below can tell the replacement apart by identity.
		RemoteFragment before = activity.getRemoteFragment();
		backgroundWorkEnded(); // none comes back to a panel the tap replaces
		((ListView) activity.findViewById(R.id.drawerList)).performItemClick(null, row, row);
		// Three conditions: a new fragment instance, its list adapter set once the remote listing
		// arrived, and the local panel's client sitting in local.
		waitFor(() -> activity.getRemoteFragment() != before && activity.getRemoteFragment().mRecycleView.getAdapter() != null
				&& local.getPath().equals(activity.getLocalFragment().getClient().getCurrentDirectory()));
		return activity.getRemoteFragment();
	}

	private interface Round {
		void run(RemoteFragment remote) throws Exception;
	}

	/** Stores an FTP and an SFTP account on the same folders, then runs the round connected to each. */
	private void overFtpThenSftp(Round round) throws Exception {
		// The SFTP account is stored first and connect(false) stores the FTP one and opens row 1;
		// open(3) then switches to the other account, and both rounds share home and local, so
		// each round must reset the files it checks.
		storeSftp(servers.startSftp(home, null), TestServers.PASSWORD, "", local.getPath());
		round.run(connect(false));
		round.run(open(3));
	}

	/** Selects the rows (long press, then icon taps) and taps the contextual bar's item. */
	private void selectAndTap(AbstractFileListFragment panel, int item, String... names) throws Exception {
		// The long press starts selection mode with the first row; at least one name is needed or
		// names[0] throws.
		row(panel, names[0]).performLongClick();
		for (int i = 1; i < names.length; i++) {
			// Once in selection mode, tapping a row's icon adds that row to the selection.
			row(panel, names[i]).findViewById(R.id.icon).performClick();
		}
		tapCab(activity, item);
	}

	/** The FileActionsDialog once its rows (names sorted: rows) show, with the toggles of resumed tapped on. */
	private MaterialDialog actionsDialog(String rows, String... resumed) throws Exception {
		FragmentManager manager = activity.getFragmentManager();
		// The dialog fragment may be added before its dialog is built, so both are waited for.
		waitFor(() -> manager.findFragmentByTag("dialog") != null
				&& ((DialogFragment) manager.findFragmentByTag("dialog")).getDialog() != null);
		MaterialDialog dialog = (MaterialDialog) ((DialogFragment) manager.findFragmentByTag("dialog")).getDialog();
		waitFor(() -> dialog.getListView().getChildCount() > 0);
		ArrayList<String> names = new ArrayList<>();
		// Only rows that are currently laid out are read, so rows must match what fits on screen.
		for (int i = 0; i < dialog.getListView().getChildCount(); i++) {
			View row = dialog.getListView().getChildAt(i);
			names.add(((TextView) row.findViewById(R.id.label)).getText().toString());
			ToggleButton toggle = (ToggleButton) row.findViewById(R.id.resumeButton);
			// Every row must start with resume off; only the rows named in resumed are switched
			// on.
			assertFalse(toggle.isChecked());
			if (Arrays.asList(resumed).contains(names.get(i))) {
				toggle.performClick();
			}
		}
		// Rows are compared sorted and comma joined, so the expected text must be in ascending
		// order, as in "a.txt,b.txt,project".
		Collections.sort(names);
		assertEquals(rows, String.join(",", names));
		return dialog;
	}

	private static void write(File file, String text) throws Exception {
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
	}

	private static String read(File file) throws Exception {
		// Returns null for a missing file so tests can assert absence with the same helper.
		return file.exists() ? FileUtils.readFileToString(file, StandardCharsets.UTF_8) : null;
	}

	private void waitForToast(int text) throws Exception {
		// Compares against the newest toast only; tests call ShadowToast.reset between rounds so
		// an older toast cannot pass this.
		waitFor(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void downloadsSelectedFilesAndFolderRecursivelyIntoTheLocalFolder() throws Exception {
		write(new File(home, "a.txt"), "alpha");
		write(new File(home, "b.bin"), "beta");
		write(new File(home, "dir/c.txt"), "gamma");
		write(new File(home, "dir/sub/d.txt"), "delta");
		RemoteFragment remote = connect(false);

		// Two files and a folder are selected, so the download has to recurse into dir and
		// dir/sub.
		selectAndTap(remote, R.id.im_download, "a.txt", "b.bin", "dir");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The progress dialog shows a secondary bar while files download.
		assertTrue(progress.findViewById(android.R.id.secondaryProgress).isShown());
		waitForToast(R.string.download_completato);
		assertFalse(progress.isShowing());

		assertEquals("alpha", read(new File(local, "a.txt")));
		assertEquals("beta", read(new File(local, "b.bin")));
		assertEquals("gamma", read(new File(local, "dir/c.txt")));
		assertEquals("delta", read(new File(local, "dir/sub/d.txt")));
		// After the download the local panel is relisted and shows the new entries.
		waitFor(() -> texts(activity.getLocalFragment().getView()).containsAll(Arrays.asList("dir", "a.txt", "b.bin")));
	}

	@Test
	public void existingLocalFilesAskToOverwriteOrResume() throws Exception {
		write(new File(home, "a.txt"), "new");
		write(new File(home, "b.txt"), "0123456789");
		write(new File(home, "project/src/Main.java"), "new main");
		write(new File(home, "project/notes/todo.md"), "todo");
		overFtpThenSftp(remote -> {
			// Locally, a.txt is longer than the server's copy, so an overwrite must truncate
			// rather than write over the head.
			write(new File(local, "a.txt"), "old and longer");
			write(new File(local, "b.txt"), "ABCD");
			write(new File(local, "project/src/Main.java"), "old");
			FileUtils.deleteDirectory(new File(local, "project/notes"));
			// Clears the first round's end toast so waitForToast waits for this round's.
			ShadowToast.reset();

			selectAndTap(remote, R.id.im_download, "a.txt", "b.txt", "project");
			// a file inside a selected folder is offered as that folder
			MaterialDialog dialog = actionsDialog("a.txt,b.txt,project", "b.txt", "project");
			// nothing that exists was transferred or toasted yet
			assertEquals("ABCD", read(new File(local, "b.txt")));
			assertEquals("old", read(new File(local, "project/src/Main.java")));
			assertEquals("todo", read(new File(local, "project/notes/todo.md")));
			assertFalse(activity.getString(R.string.download_completato).equals(ShadowToast.getTextOfLatestToast()));
			dialog.getActionButton(DialogAction.POSITIVE).performClick();
			// a.txt is left off and overwritten; b.txt and project are resumed from the local
			// length.
			waitForToast(R.string.download_completato);

			assertEquals("new", read(new File(local, "a.txt")));
			// Resume keeps the 4 local bytes "ABCD" and appends the server copy from offset 4,
			// "456789", giving "ABCD456789".
			assertEquals("ABCD456789", read(new File(local, "b.txt")));
			// Main.java resumes after the 3 local bytes "old", adding " main" from "new main".
			assertEquals("old main", read(new File(local, "project/src/Main.java")));
			assertEquals("todo", read(new File(local, "project/notes/todo.md")));
			// Files inside a downloaded folder keep their folder path and are not put in local's
			// root.
			assertFalse(new File(local, "Main.java").exists());
		});
	}

	@Test
	public void conflictChoicesOutliveARebuiltActivityAndReachRowsScrolledAway() throws Exception {
		// Sixteen files, 'a' to 'p', each with a 2 byte local copy, so every file conflicts and
		// the dialog lists more rows than fit.
		for (char c = 'a'; c <= 'p'; c++) {
			write(new File(home, c + ".txt"), "new data");
			write(new File(local, c + ".txt"), "ol");
		}
		connect(false);
		// Selects every remote row through the activity's select all menu item.
		shadowOf(activity).clickMenuItem(android.R.id.selectAll);
		tapCab(activity, R.id.im_download);
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("dialog") != null);

		// the system ends the app in the background, then builds the activity and its fragments
		// again from their saved state; a pick from another app comes back to the empty remote page
		Bundle state = new Bundle();
		controller.saveInstanceState(state).pause().stop().destroy();
		// The rebuilt activity gets the same intent and the saved state, as after the system ended
		// the process.
		controller = Robolectric.buildActivity(ClientActivity.class, activity.getIntent()).setup(state);
		activity = controller.get();
		shadowOf(activity).callOnActivityResult(ClientActivity.ACTION_PICK_FILE, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://docs.test/document/42")));
		waitFor(() -> activity.getLocalFragment().getClient() != null
				&& local.getPath().equals(activity.getLocalFragment().getClient().getCurrentDirectory()));
		// The dialog fragment is restored by the fragment manager, so the rebuilt activity shows
		// the same conflict list.
		MaterialDialog dialog = (MaterialDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
		ListView rows = dialog.getListView();
		// Fewer than 16 laid out rows means the last row can only be reached by scrolling.
		waitFor(() -> rows.getChildCount() > 0 && rows.getChildCount() < 16);
		// Position 15 is the sixteenth and last row.
		rows.setSelection(15);
		waitFor(() -> rows.getLastVisiblePosition() == 15);
		View last = rows.getChildAt(rows.getChildCount() - 1);
		// The label is read from the view because the test does not assume which file the last row
		// holds.
		String resumed = ((TextView) last.findViewById(R.id.label)).getText().toString();
		last.findViewById(R.id.resumeButton).performClick();
		dialog.getActionButton(DialogAction.POSITIVE).performClick();

		waitForToast(R.string.download_completato);
		for (char c = 'a'; c <= 'p'; c++) {
			// The resumed file keeps local "ol" and gets "new data" from offset 2, "w data", so it
			// reads "olw data"; the others are overwritten.
			assertEquals(resumed.equals(c + ".txt") ? "olw data" : "new data", read(new File(local, c + ".txt")));
		}
	}

	@Test
	public void uploadsSelectedLocalFileAndFolderAndAsksBeforeOverwriting() throws Exception {
		write(new File(local, "u.txt"), "local copy");
		write(new File(local, "ud/v.txt"), "vee");
		write(new File(local, "ud/sub/w.txt"), "double-u");
		write(new File(local, "ud/sub/x.txt"), "ex");
		overFtpThenSftp(remote -> {
			write(new File(home, "u.txt"), "server copy");
			// Two files in ud already exist on the server and x.txt does not, so only part of the
			// folder conflicts.
			write(new File(home, "ud/v.txt"), "stale");
			write(new File(home, "ud/sub/w.txt"), "stale");
			new File(home, "ud/sub/x.txt").delete();
			ShadowToast.reset();

			selectAndTap(activity.getLocalFragment(), R.id.im_upload, "u.txt", "ud");
			// x.txt has no server copy and is uploaded before the dialog is answered.
			waitFor(() -> "ex".equals(read(new File(home, "ud/sub/x.txt"))));
			// Conflicting files stay as the server had them until the user decides.
			assertEquals("server copy", read(new File(home, "u.txt")));
			assertEquals("stale", read(new File(home, "ud/sub/w.txt")));

			// the folder is offered once for its two existing files
			actionsDialog("u.txt,ud").getActionButton(DialogAction.POSITIVE).performClick();
			waitForToast(R.string.upload_completato);
			assertEquals("local copy", read(new File(home, "u.txt")));
			assertEquals("vee", read(new File(home, "ud/v.txt")));
			assertEquals("double-u", read(new File(home, "ud/sub/w.txt")));
			assertEquals("ex", read(new File(home, "ud/sub/x.txt")));
			// Files inside an uploaded folder keep their folder path on the server.
			assertFalse(new File(home, "w.txt").exists() || new File(home, "v.txt").exists());
			// After the upload the remote panel is relisted.
			waitFor(() -> texts(remote.getView()).containsAll(Arrays.asList("ud", "u.txt")));
		});
	}

	@Test
	public void filesSharedIntoTheAppAreUploadedFromTheSnackbar() throws Exception {
		write(new File(local, "s1.txt"), "one");
		write(new File(local, "s2.txt"), "two");
		connect(false);

		ArrayList<Uri> streams = new ArrayList<>(Arrays.asList(Uri.fromFile(new File(local, "s1.txt")),
				Uri.fromFile(new File(local, "s2.txt"))));
		// Delivers the share as a new intent to the running activity, as when another app shares
		// two files into it.
		controller.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams));
		waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_action) != null);
		// The snackbar names the waiting files joined by ", ", in the order of the shared stream
		// list.
		assertTrue(texts(activity.findViewById(android.support.design.R.id.snackbar_text).getRootView())
				.contains(String.format(activity.getString(R.string.waiting_to_upload), "s1.txt, s2.txt")));
		activity.findViewById(android.support.design.R.id.snackbar_action).performClick();

		// Tapping the snackbar action uploads both files into the remote folder, the server's
		// home.
		waitFor(() -> "one".equals(read(new File(home, "s1.txt"))) && "two".equals(read(new File(home, "s2.txt"))));
	}

	/** A document provider that names its documents "picked.txt". */
	public static class DocumentProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			cursor.addRow(new Object[] { "picked.txt" });
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void aDocumentPickedFromAnotherAppIsUploadedUnderItsDisplayName() throws Exception {
		RemoteFragment remote = connect(false);
		Uri uri = Uri.parse("content://docs.test/document/42");
		// Registers the provider under docs.test, so the display name query for uri reaches it.
		Robolectric.setupContentProvider(DocumentProvider.class, "docs.test");
		// The content of the picked document is served from memory by the shadow content resolver.
		shadowOf(activity.getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream("picked text".getBytes(StandardCharsets.UTF_8)));

		remote.getView().findViewById(R.id.fab_get_file_from_other_app).performClick();
		// The FAB starts a document picker for result; the test answers in its place with uri.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
		assertEquals(ClientActivity.ACTION_PICK_FILE, pick.requestCode);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

		// The upload is named after the provider's display name, not the last segment of the URI.
		waitFor(() -> "picked text".equals(read(new File(home, "picked.txt"))));
		waitForToast(R.string.upload_completato);
	}

	/**
	 * Taps a remote file and returns the what to do dialog once both of its choices are listed.
	 */
	private MaterialDialog whatToDo(RemoteFragment remote, String name) throws Exception {
		row(remote, name).performClick();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.what_to_do), texts(dialog.getView()).get(0));
		waitFor(() -> dialog.getListView().getChildCount() == 2);
		return dialog;
	}

	@Test
	public void anOpenedTextFileEditedElsewhereIsUploadedOnReturn() throws Exception {
		write(new File(home, "note.txt"), "v1");
		RemoteFragment remote = connect(true);

		ListView choices = whatToDo(remote, "note.txt").getListView();
		// The first choice opens the file: it is downloaded into the cache folder and handed to an
		// editor.
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		File cached = new File(FileHelper.getCacheFolder(), "note.txt");
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, editor.intent.getAction());
		assertEquals("text/*", editor.intent.getType());
		assertEquals(Uri.fromFile(cached), editor.intent.getData());
		assertEquals("v1", read(cached));

		write(cached, "v2, edited");
		// Moves the modification time 10 seconds ahead so the change shows even if the write lands
		// in the same clock tick as the download.
		cached.setLastModified(cached.lastModified() + 10000);
		// Cycling the lifecycle stands for the user coming back from the editor, which brings up
		// the file modified dialog.
		controller.pause().stop().restart().start().resume();
		MaterialDialog modified = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertTrue(texts(modified.getView()).contains(String.format(activity.getString(R.string.file_modified), "note.txt")));
		modified.getActionButton(DialogAction.POSITIVE).performClick();

		waitFor(() -> "v2, edited".equals(read(new File(home, "note.txt"))));

		// the server goes away while the file is edited again: the reconnect on return fails and
		// empties the remote page before the user confirms, so nothing is uploaded
		backgroundWorkEnded();
		// Deleting the cached copy lets the second open download it afresh.
		cached.delete();
		choices = whatToDo(remote, "note.txt").getListView();
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		// Taking the started intent clears it, so the next check sees a new one.
		waitFor(() -> shadowOf(activity).getNextStartedActivityForResult() != null);
		write(cached, "v3");
		cached.setLastModified(cached.lastModified() + 10000);
		servers.stop();
		// Waits until the client notices the stopped server before the return is simulated.
		waitFor(() -> !((ServerClient) remote.client).isConnected());
		controller.pause().stop().restart().start().resume();
		modified = (MaterialDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> activity.getRemoteFragment() == null);
		modified.getActionButton(DialogAction.POSITIVE).performClick();
		// The confirm after the remote page was emptied leaves the server copy as it was.
		assertEquals("v2, edited", read(new File(home, "note.txt")));
	}

	/**
	 * Runs the main looper task by task (the end cancels the progress notification) until the end
	 * toast; right then only the end notification is left. Returns the highest progress notified,
	 * or -1.
	 */
	private int progressUntilEnd(int title, int end, File endFile) throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		int progress = -1;
		// A 15 second limit; if no end toast comes, the loop stops and the assertions below fail.
		long stop = System.currentTimeMillis() + 15000;
		while (!activity.getString(end).equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < stop) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			for (Notification n : shadowOf(manager).getAllNotifications()) {
				// Only progress notifications with a maximum of 100 and the given title count
				// toward the highest progress seen.
				if (n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 100
						&& activity.getString(title).equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
					progress = Math.max(progress, n.extras.getInt(Notification.EXTRA_PROGRESS));
				}
			}
			// A short sleep gives the transfer threads time to post more main looper tasks.
			Thread.sleep(1);
		}
		// checked at once: a progress update the FTP poll queued behind the end may still follow
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Bundle ended = shadowOf(manager).getAllNotifications().get(0).extras;
		assertEquals(activity.getString(end), ended.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The end notification's text is the path passed as endFile; the upload test passes the
		// local source path.
		assertEquals(endFile.getPath(), ended.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A maximum of 0 means the end notification carries no progress bar.
		assertEquals(0, ended.getInt(Notification.EXTRA_PROGRESS_MAX));
		return progress;
	}

	private static byte[] bytes() {
		// 2 << 20 is 2097152 bytes; the fixed seed 1 gives the same content each run, big enough
		// for several progress updates.
		byte[] bytes = new byte[2 << 20];
		new Random(1).nextBytes(bytes);
		return bytes;
	}

	@Test
	public void aDownloadShowsItsProgressThenTheEndNotification() throws Exception {
		byte[] big = bytes();
		FileUtils.writeByteArrayToFile(new File(home, "big.bin"), big);
		RemoteFragment remote = connect(false);

		ListView choices = whatToDo(remote, "big.bin").getListView();
		// The second choice downloads the file into the local folder.
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		// At least one download progress notification must have been seen before the end.
		assertTrue(progressUntilEnd(R.string.download, R.string.download_completato, new File(local, "big.bin")) >= 0);
		assertTrue(Arrays.equals(big, FileUtils.readFileToByteArray(new File(local, "big.bin"))));
	}

	@Test
	public void anSftpUploadNotifiesTheBytesCountedThenTheEnd() throws Exception {
		byte[] big = bytes();
		FileUtils.writeByteArrayToFile(new File(local, "big.bin"), big);
		connect(true);

		selectAndTap(activity.getLocalFragment(), R.id.im_upload, "big.bin");
		// The SFTP upload must have reported more than 50 percent before the end notification.
		assertTrue(progressUntilEnd(R.string.upload, R.string.upload_completato, new File(local, "big.bin")) > 50);
		assertTrue(Arrays.equals(big, FileUtils.readFileToByteArray(new File(home, "big.bin"))));
	}
}
