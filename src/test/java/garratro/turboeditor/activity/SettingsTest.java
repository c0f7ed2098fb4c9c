/*
 * Drives the settings screen under Robolectric by tapping preference rows, then checks each choice
 * by its effect: stored preferences, the rows a newly started client lists, component states,
 * started intents and shown dialogs. Before each test the storage root is emptied and the activity
 * is built, and the fragment is looked up only after the looper has run. The click, tapRow and
 * choose helpers each call idle(50) after a tap, so a dialog or reload is in place before the next
 * assertion. localRows starts a fresh client, so its list is built from the preferences as they
 * are stored at that moment.
 */
package garratro.turboeditor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import garratro.turboeditor.AppTestBase;
import garratro.turboeditor.R;
import garratro.turboeditor.dialogfragment.AboutDialog;
import garratro.turboeditor.dialogfragment.ThemeDialog;
import garratro.turboeditor.preferences.PreferenceHelper;
import garratro.turboeditor.util.helpers.FileHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

	/**
	 * Store page address that rate falls back to when it is the only resolvable target, and that
	 * share places in the sent text.
	 */
	private static final String WEB = "https://play.google.com/store/apps/details?id=turbo.client";
	/**
	 * Storage root the client's local panel lists; tests create their files directly in it.
	 */
	private final File root = new File(FileHelper.SD_CARD_ROOT);
	private SettingsActivity activity;
	private PreferenceFragment settings;

	@Before
	public void openSettings() throws Exception {
		// Emptying the root keeps files from earlier tests out of the local lists that several
		// tests check row by row.
		FileUtils.cleanDirectory(root);
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		idle(50); // the fragment is attached from a posted runnable
		// The preference fragment is found in the content container; click reads its list view
		// from here.
		settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Taps the preference's row in the settings list. */
	private void click(String key) {
		// Rows are matched by identity against findPreference's result, so the tapped row belongs
		// to that key; a key with no row taps nothing.
		ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
				// performItemClick needs a row view, so one is built from the adapter, as the real
				// list would pass it.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
			}
		}
		idle(50);
	}

	/**
	 * Same tap as click, but by position in any list; choose and the theme test use it on dialog
	 * lists.
	 */
	private static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle(50);
	}

	/**
	 * Opens the list preference's dialog, then taps each row whose text equals item; it relies on
	 * the latest dialog being the one just opened.
	 */
	private void choose(String key, String item) {
		click(key);
		ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i).toString()))
				tapRow(list, i);
		}
	}

	/** The local panel's rows, keyed by name, of a newly started client. */
	private List<View> localRows(String waitForName) throws Exception {
		ClientActivity client = startClient().get();
		RecyclerView list = (RecyclerView) client.getLocalFragment().getView().findViewById(R.id.listFile);
		// The list can still be empty right after start, so rows are read only once the named file
		// is shown.
		waitFor(() -> texts(list).contains(waitForName));
		List<View> rows = new ArrayList<View>();
		// Only the attached children are collected, which is every row when the list is short.
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	private static String label(View row) {
		return ((TextView) row.findViewById(R.id.label)).getText().toString();
	}

	@Test
	public void simpleListTypeShowsRowsWithoutDetails() throws Exception {
		new File(root, "a.txt").createNewFile();
		choose("change_list_type", activity.getString(R.string.simple_list));
		// The stored list type is the very label string that was chosen.
		assertEquals(activity.getString(R.string.simple_list), PreferenceHelper.getListType(activity));
		List<View> rows = localRows("a.txt");
		// In the simple layout a row has no detail view, so findViewById returns null for every
		// row.
		for (View row : rows)
			assertNull(row.findViewById(R.id.detail));
	}

	@Test
	public void kilobytesUnitShowsSizesInKb() throws Exception {
		// 1536 bytes is 1.5 × 1024, so the KB unit shows 1.5; only the start of the detail text is
		// checked.
		FileUtils.writeByteArrayToFile(new File(root, "kb.bin"), new byte[1536]);
		choose("unit_measurement_for_file_size", "KB");
		View row = localRows("kb.bin").get(0);
		assertTrue(((TextView) row.findViewById(R.id.detail)).getText().toString().startsWith("1.5  -  KB  -  "));
	}

	@Test
	public void hideDotFilesHidesThemFromTheLocalList() throws Exception {
		new File(root, ".hidden").createNewFile();
		new File(root, "seen.txt").createNewFile();
		// Without the setting, the dot file is listed and comes first.
		assertEquals(".hidden", label(localRows("seen.txt").get(0)));
		// The first tap on this checkbox row turns hiding on, as the next assertion confirms.
		click("hide_dot_files");
		assertTrue(PreferenceHelper.getHideDotFiles(activity));
		// A new client is started so the list is built with the setting now stored, leaving only
		// seen.txt.
		List<View> rows = localRows("seen.txt");
		assertEquals(1, rows.size());
		assertEquals("seen.txt", label(rows.get(0)));
	}

	@Test
	public void hideEditorIconTogglesTheAliasComponent() {
		// The same row toggles this component: the first tap disables it, the second enables it
		// again.
		ComponentName alias = new ComponentName(activity, "turbo.client.CopyEditorActivity");
		PackageManager pm = activity.getPackageManager();
		click("hide_turbo_editor");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
		click("hide_turbo_editor");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
	}

	private void resolvable(String uri) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "store.app";
		info.activityInfo.name = "store.app.Main";
		// Registers a resolver entry for a VIEW intent on uri, so the package manager finds an
		// activity for it.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
	}

	@Test
	public void rateOpensTheMarketOrFallsBackToTheWeb() {
		// With activity checking on, starting an intent that nothing resolves fails, so the first
		// click can only start the web address.
		shadowOf((Application) app).checkActivities(true);
		resolvable(WEB);
		click("rate");
		assertEquals(WEB, shadowOf(activity).getNextStartedActivity().getDataString());

		// Once the market address also resolves, it is preferred over the web one.
		resolvable("market://details?id=turbo.client");
		click("rate");
		assertEquals("market://details?id=turbo.client", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareOpensAChooserWithTheStoreLink() {
		click("share");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT.
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals(WEB, shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void infoShowsTheAboutDialogWithWorkingLinks() {
		click("info");
		MaterialDialog about = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(activity.getString(R.string.nome_app), about.getTitleView().getText().toString());
		TextView message = (TextView) about.getCustomView().findViewById(android.R.id.text1);
		assertTrue(message.getText().toString().contains("Apache License 2.0"));
		// The message holds no raw anchor markup: the HTML is rendered into spans, and the next
		// line reads the first link span.
		assertFalse(message.getText().toString().contains("<a"));
		URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
		assertEquals("https://www.apache.org/licenses/LICENSE-2.0", links[0].getURL());
		// Without LinkMovementMethod, taps on the URLSpan would not open the link.
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);

		// The second about dialog is shown by a static helper rather than a preference row.
		AboutDialog.showTurboEditor(activity);
		MaterialDialog editor = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.nome_app_turbo_editor), editor.getTitleView().getText().toString());
	}

	/**
	 * Bare host activity that records every theme passed to the dialog callback, so the test can
	 * check what a tap reported.
	 */
	public static class ThemeHost extends Activity implements ThemeDialog.DialogListener {
		final List<Integer> chosen = new ArrayList<Integer>();

		@Override
		public void onThemeSelected(int theme) {
			chosen.add(theme);
		}
	}

	@Test
	public void themeDialogChecksStoredThemeAndReportsTheTappedRow() {
		// Theme 2 is stored before the dialog opens, so row 2 must be the checked one.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("theme", 2).commit();
		ThemeHost host = Robolectric.buildActivity(ThemeHost.class).setup().get();
		ThemeDialog.newInstance().show(host.getFragmentManager(), "theme");
		idle(50);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(android.R.id.list);
		assertEquals(3, list.getCount());
		assertEquals(2, list.getCheckedItemPosition());
		// Tapping row 1 reports theme 1 exactly once and closes the dialog.
		tapRow(list, 1);
		assertEquals(Collections.singletonList(1), host.chosen);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void supportDevelopmentBuysNothingUntilAPurchaseCompletes() throws Exception {
		ClientActivity client = startClient().get();
		View support = client.findViewById(R.id.support_development_button);
		support.performClick();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals(client.getString(R.string.support_development), dialog.getTitleView().getText().toString());
		// The positive button only starts a purchase; none completes here, so the pro flag stays
		// false and the button stays visible.
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		idle(200);
		assertFalse(PreferenceHelper.getIsPro(client));
		assertEquals(View.VISIBLE, support.getVisibility());

		client.onProductPurchased("turboclient.unlock", null); // what the store would call back
		assertTrue(PreferenceHelper.getIsPro(client));
		// A newly started client reads the stored pro flag and no longer shows the support button.
		assertNotEquals(View.VISIBLE, startClient().get().findViewById(R.id.support_development_button).getVisibility());
	}
}
