/*
 * Exercises the client's local file panel over a storage root that is emptied before each test and
 * then filled with that test's own files. A test starts a client, taps rows by name, or
 * long-presses them to open the contextual bar and picks its actions, then waits for the shown
 * names to change and checks the files on disk. make writes each file's relative path as its
 * content, so a file can still be identified after a rename or move, and its size is known in
 * advance. Further tests cover opening files by type, extracting zip archives with and without a
 * password, and the picture viewer.
 */
package garratro.turboeditor.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;
import java.util.Arrays;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garratro.turboeditor.AppTestBase;
import garratro.turboeditor.R;
import garratro.turboeditor.activity.ActivityPictureView;
import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.util.helpers.FileHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocalPanelTest extends AppTestBase {

	private final File root = new File(FileHelper.SD_CARD_ROOT);
	private ClientActivity activity;
	private LocalFragment local;

	@Before
	public void emptyRoot() throws Exception {
		FileUtils.cleanDirectory(root);
	}

	/**
	 * Creates a file under the root whose content is its own relative path, so "a.txt" holds 5
	 * bytes.
	 */
	private File make(String path) throws Exception {
		File file = new File(root, path);
		// Parent folders are created first, so nested paths such as "b/inner.txt" work.
		file.getParentFile().mkdirs();
		FileUtils.writeStringToFile(file, path, "UTF-8");
		return file;
	}

	/**
	 * Sets activity and local; the tests call it before shown, tap or cab, which read these
	 * fields.
	 */
	private void start() {
		activity = startClient().get();
		local = activity.getLocalFragment();
	}

	/**
	 * Visible texts of the local list, read fresh on each call so waitFor sees changes.
	 */
	private List<String> shown() {
		return texts(local.getView().findViewById(R.id.listFile));
	}

	/**
	 * A long press selects the row and opens the contextual bar; a plain click opens the folder or
	 * file.
	 */
	private void tap(String name, boolean longPress) throws Exception {
		if (longPress)
			row(local, name).performLongClick();
		else
			row(local, name).performClick();
		idle(50);
	}

	/**
	 * Taps an item of the contextual action bar by id, then idles so its dialog or result is in
	 * place.
	 */
	private void cab(int itemId) {
		tapCab(activity, itemId);
		idle(50);
	}


	@Test
	public void listsFoldersFirstOpensFolderAndBackGoesUp() throws Exception {
		make("a.txt");
		make("b/inner.txt");
		make("c/x.txt");
		start();
		waitFor(() -> shown().contains("a.txt"));
		List<String> names = shown();
		// Folders come before files, and each group is in name order: b, then c, then a.txt.
		assertTrue(0 <= names.indexOf("b") && names.indexOf("b") < names.indexOf("c") && names.indexOf("c") < names.indexOf("a.txt"));

		tap("b", false);
		// Waits for both the folder's content to appear and the root's files to disappear.
		waitFor(() -> shown().contains("inner.txt") && !shown().contains("a.txt"));

		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		activity.onBackPressed(); // the drawer, open on first start, closes first
		// A 1×1 bitmap is enough to make draw run; its pixels are never read.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// At most 20 rounds of 100 ms each, stopping as soon as the drawer reports closed.
		for (int i = 0; i < 20 && drawer.isDrawerOpen(Gravity.START); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			activity.getWindow().getDecorView().draw(canvas); // frames move the drawer
		}
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		// The first back press only closed the drawer, so the folder is still listed.
		assertTrue(shown().contains("inner.txt"));
		// The second back press goes up to the root instead of finishing the activity.
		activity.onBackPressed();
		waitFor(() -> shown().contains("a.txt") && !shown().contains("inner.txt"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void fabsCreateFileAndFolder() throws Exception {
		start();
		// Each fab opens a name dialog; answer fills and confirms it, and the new entry must
		// appear both in the list and on disk.
		local.getView().findViewById(R.id.fab_create_file).performClick();
		idle(50);
		answer("new.txt");
		waitFor(() -> shown().contains("new.txt"));
		assertTrue(new File(root, "new.txt").isFile());

		local.getView().findViewById(R.id.fab_create_folder).performClick();
		idle(50);
		answer("newdir");
		waitFor(() -> shown().contains("newdir"));
		assertTrue(new File(root, "newdir").isDirectory());
	}

	@Test
	public void contextualBarRenamesDeletesAndMovesFiles() throws Exception {
		make("a.txt");
		make("gone.txt");
		make("moved.txt");
		new File(root, "dest").mkdir();
		start();

		tap("a.txt", true);
		cab(R.id.im_share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared stream's path is the selected file's own path.
		assertEquals(new File(root, "a.txt").getPath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		cab(R.id.im_info);
		List<String> info = texts(((MaterialDialog) ShadowDialog.getLatestDialog()).getListView());
		// The first two info rows are the name and its folder; row 3 holds the size, which is 5
		// bytes because a.txt contains its own name.
		assertEquals(Arrays.asList("a.txt", root.getPath()), info.subList(0, 2));
		assertEquals("5 bytes", info.get(3));
		cab(R.id.im_rename);
		answer("renamed.txt");
		waitFor(() -> shown().contains("renamed.txt"));
		assertFalse(new File(root, "a.txt").exists());
		// The renamed file keeps the old content "a.txt", so it was moved, not recreated.
		assertEquals("a.txt", FileUtils.readFileToString(new File(root, "renamed.txt"), "UTF-8"));

		tap("gone.txt", true);
		cab(R.id.im_delete);
		// The delete confirmation takes no text, hence the null answer.
		answer(null);
		waitFor(() -> !shown().contains("gone.txt"));
		assertFalse(new File(root, "gone.txt").exists());

		tap("moved.txt", true);
		cab(R.id.im_cut);
		// After the cut, the test opens dest, which must not list the file until paste is chosen
		// there.
		tap("dest", false);
		waitFor(() -> !shown().contains("moved.txt"));
		cab(R.id.im_paste);
		waitFor(() -> shown().contains("moved.txt"));
		assertTrue(new File(root, "dest/moved.txt").isFile());
		assertFalse(new File(root, "moved.txt").exists());
	}

	/**
	 * Archives one entry, encrypting it with 256-bit AES when a password is given; the entry is
	 * then deleted so only the archive remains.
	 */
	private static void zip(File zip, File entry, String password) throws Exception {
		ZipParameters parameters = new ZipParameters();
		if (password != null) {
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
			parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			parameters.setPassword(password);
		}
		new ZipFile(zip).addFile(entry, parameters);
		entry.delete();
	}

	@Test
	public void tappingZipsExtractsBesideThemAskingForPassword() throws Exception {
		// The upper-case extension is still treated as a zip and extracted.
		zip(new File(root, "plain.ZIP"), make("one.txt"), null);
		zip(new File(root, "locked.zip"), make("two.txt"), "s3cret");
		// A text file with a zip name, for the case of an archive that cannot be read.
		FileUtils.writeStringToFile(new File(root, "broken.zip"), "this is plain text, not a zip", "UTF-8");
		start();

		// an archive that cannot be read gives the list back
		tap("broken.zip", false);
		waitFor(() -> shown().contains("broken.zip"));
		tap("plain.ZIP", false);
		// Extraction creates a folder named after the archive without its extension, beside the
		// archive.
		waitFor(() -> shown().contains("plain"));
		assertEquals("one.txt", FileUtils.readFileToString(new File(root, "plain/one.txt"), "UTF-8"));

		tap("locked.zip", false);
		// An encrypted archive asks for a password before extracting.
		assertEquals(activity.getString(R.string.password),
				((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
		answer("wrong");
		// the wrong password is toasted, then the list shows again for another try
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Wrong Password"));
		// A second tap with the right password extracts into a folder next to the archive.
		tap("locked.zip", false);
		answer("s3cret");
		waitFor(() -> shown().contains("locked"));
		assertEquals("two.txt", FileUtils.readFileToString(new File(root, "locked/two.txt"), "UTF-8"));
	}

	@Test
	public void tappingFilesOpensThemByType() throws Exception {
		make("notes.txt");
		make("doc.pdf");
		File picture = make("pic.png");
		start();

		tap("notes.txt", false);
		Intent text = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, text.getAction());
		// Text files open through a VIEW intent with a wildcard text type, PDFs with their own
		// MIME type, and pictures in the app's viewer with the path as an extra.
		assertEquals("text/*", text.getType());
		assertTrue(text.getData().getPath().endsWith("/notes.txt"));

		tap("doc.pdf", false);
		assertEquals("application/pdf", shadowOf(activity).getNextStartedActivity().getType());

		tap("pic.png", false);
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityPictureView.class.getName(), image.getComponent().getClassName());
		assertEquals(picture.getAbsolutePath(), image.getStringExtra("path"));
	}

	/**
	 * Writes a black 2000×1600 PNG, large enough to need scaling down when shown.
	 */
	private static File png(File file) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(2000, 1600, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/**
	 * Launches the viewer with the picture's absolute path in the "path" extra, the only input it
	 * reads here.
	 */
	private ActivityPictureView view(File picture) {
		Intent intent = new Intent(app, ActivityPictureView.class);
		return Robolectric.buildActivity(ActivityPictureView.class, intent.putExtra("path", picture.getAbsolutePath()))
				.setup().get();
	}

	@Test
	public void pictureViewerScalesTitlesAndDownloadsCachedPictures() throws Exception {
		ActivityPictureView viewer = view(png(new File(root, "big.png")));
		assertEquals("big.png", viewer.getSupportActionBar().getTitle().toString());
		ViewGroup content = (ViewGroup) viewer.findViewById(android.R.id.content);
		Bitmap shown = ((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap();
		// The 2000-pixel-wide picture is shown between 900 and 1000 pixels wide, so it was scaled
		// down.
		assertTrue(shown.getWidth() <= 1000 && shown.getWidth() >= 900);
		// A picture outside the cache has no download item.
		assertFalse(shadowOf(viewer).getOptionsMenu().findItem(R.id.im_download_picture).isVisible());

		// A picture under the cache's opened folder gets the download item, which copies it byte
		// for byte into DOWNLOAD_FOLDER.
		File cached = png(new File(app.getCacheDir(), "opened/cached.png"));
		viewer = view(cached);
		assertTrue(shadowOf(viewer).getOptionsMenu().findItem(R.id.im_download_picture).isVisible());
		viewer.onOptionsItemSelected(shadowOf(viewer).getOptionsMenu().findItem(R.id.im_download_picture));
		waitFor(() -> app.getString(R.string.download_completato).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(FileUtils.contentEquals(cached, new File(FileHelper.DOWNLOAD_FOLDER, "cached.png")));

		// Creating the viewer without the path extra throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class,
				() -> Robolectric.buildActivity(ActivityPictureView.class).create());
	}
}
