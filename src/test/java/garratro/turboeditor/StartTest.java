/*
 * Checks what the first screen shows right after launch, on a default screen and on a large one.
 * Files are placed in the storage root before the start, so the local panel's first listing has to
 * include them.
 */
package garratro.turboeditor;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;

import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.fragment.EmptyRemoteFragment;
import garratro.turboeditor.util.helpers.FileHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

	@Test
	public void startShowsDrawerRemoteTitleAndStorageRoot() throws Exception {
		// Created before launch so that the first listing holds both a folder and a file.
		new File(FileHelper.SD_CARD_ROOT, "Music").mkdirs();
		new File(FileHelper.SD_CARD_ROOT, "notes.txt").createNewFile();
		ClientActivity activity = startClient().get();

		// The drawer starts open on the start side.
		assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
		View drawer = activity.findViewById(R.id.drawerList).getRootView();
		assertTrue(texts(drawer).contains(activity.getString(R.string.support_development)));
		assertEquals(activity.getString(R.string.remoto), texts(activity.findViewById(R.id.customTitle)).get(0));

		View local = activity.getLocalFragment().getView();
		waitFor(() -> texts(local).contains("notes.txt"));
		// Folders are listed before files in the local panel.
		assertTrue(texts(local).indexOf("Music") < texts(local).indexOf("notes.txt"));
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenShowsBothPanes() throws Exception {
		new File(FileHelper.SD_CARD_ROOT, "notes.txt").createNewFile();
		ClientActivity activity = startClient().get();

		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_detail) instanceof EmptyRemoteFragment);
		assertNull(activity.findViewById(R.id.pager));
		waitFor(() -> texts(activity.getLocalFragment().getView()).contains("notes.txt"));
	}
}
