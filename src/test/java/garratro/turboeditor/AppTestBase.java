package garratro.turboeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.fragment.AbstractFileListFragment;
import garratro.turboeditor.util.compat.FtpAccount;
import garratro.turboeditor.util.compat.SftpAccount;
import garratro.turboeditor.util.helpers.FileHelper;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's screen tests share: the app started as the launcher starts it, and waiting for
 * the background work that posts its results to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Context app;

	@Before
	public void prepareStorage() {
		app = RuntimeEnvironment.getApplication();
		// FileHelper keeps the storage root of the first test in this JVM
		new File(FileHelper.SD_CARD_ROOT).mkdirs();
	}

	protected static ActivityController<ClientActivity> startClient() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<ClientActivity> controller = Robolectric.buildActivity(ClientActivity.class, launcher).setup();
		idle(200);
		return controller;
	}

	/**
	 * Runs the main looper until the condition holds, for at most 15 s.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not met in time");
	}

	/**
	 * Runs the main looper for the given time, letting background work finish.
	 */
	protected static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * The texts of the TextViews shown under view, in layout order.
	 */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				texts.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return texts;
	}

	/**
	 * The row (its R.id.parent view) of the named entry of a file panel, once the panel shows it.
	 */
	protected static View row(AbstractFileListFragment panel, String name) throws Exception {
		RecyclerView list = (RecyclerView) panel.getView().findViewById(R.id.listFile);
		waitFor(() -> texts(list).contains(name));
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
				return row.findViewById(R.id.parent);
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Taps an item of the contextual bar, the Toolbar that took the place of R.id.cab_stub.
	 */
	protected static void tapCab(Activity activity, int itemId) {
		assertTrue(((Toolbar) activity.findViewById(R.id.cab_stub)).getMenu().performIdentifierAction(itemId, 0));
	}

	/**
	 * The MaterialDialog shown last, once it shows.
	 */
	protected static MaterialDialog dialog() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Types text (unless null) into the shown dialog's input and taps its positive button.
	 */
	protected static MaterialDialog answer(String text) throws Exception {
		MaterialDialog dialog = dialog();
		if (text != null) {
			dialog.getInputEditText().setText(text);
		}
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		return dialog;
	}

	/**
	 * Stores an FTP account (passive) for TestServers' user on 127.0.0.1, as CreateAccountActivity does.
	 */
	protected void storeFtp(int port, String password, String localFolder) {
		Realm realm = Realm.getInstance(app);
		realm.beginTransaction();
		FtpAccount account = realm.createObject(FtpAccount.class);
		account.setConnectionName("ftp");
		account.setHost(TestServers.HOST);
		account.setPort(port);
		account.setUsername(TestServers.USER);
		account.setPassword(password);
		account.setLocalFolder(localFolder);
		account.setPassive(true);
		realm.commitTransaction();
		realm.close();
	}

	/**
	 * Stores an SFTP account for TestServers' user; a key path asks for its passphrase at connect time.
	 */
	protected void storeSftp(int port, String password, String keyPath, String localFolder) {
		Realm realm = Realm.getInstance(app);
		realm.beginTransaction();
		SftpAccount account = realm.createObject(SftpAccount.class);
		account.setConnectionName("sftp");
		account.setHost(TestServers.HOST);
		account.setPort(port);
		account.setUsername(TestServers.USER);
		account.setPassword(password);
		account.setPrivateKeyPath(keyPath);
		account.setUsePassphrase(!keyPath.isEmpty());
		account.setLocalFolder(localFolder);
		realm.commitTransaction();
		realm.close();
	}
}
