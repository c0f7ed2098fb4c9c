/*
 * Shows the app's settings screen and wires its preference rows to actions. The activity's
 * onCreate posts a Handler task that puts a SettingsFragment into the content area. That fragment
 * loads the preference XML and attaches click or change listeners to rows it looks up by key. Two
 * rows open a single-choice dialog through showChooseDialog, which reads and writes the chosen
 * string via PreferenceHelper. The other rows open the about dialog, the store page or a share
 * chooser, or switch a launcher component on or off.
 */
package garratro.turboeditor.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.jenzz.materialpreference.CheckBoxPreference;

import org.apache.commons.lang3.ArrayUtils;

import garratro.turboeditor.R;
import garratro.turboeditor.dialogfragment.AboutDialog;
import garratro.turboeditor.preferences.PreferenceHelper;

public class SettingsActivity extends ActionBarActivity {
	public static class SettingsFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.app_preferences);
			
			// Each lookup casts to the material preference type, so each key must exist in
			// app_preferences with that type before a listener can be attached.
			final com.jenzz.materialpreference.Preference info = (com.jenzz.materialpreference.Preference) findPreference("info");
			info.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					AboutDialog.showTurboClient(getActivity());
					return false;
				}
			});
			
			final com.jenzz.materialpreference.Preference rate = (com.jenzz.materialpreference.Preference) findPreference("rate");
			rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					String packageName = getActivity().getPackageName();
					try {
						// Tries the store app's market scheme first; if no activity handles it,
						// the catch opens the same details page over https instead.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
								"market://details?id=" + packageName)));
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
								"https://play.google.com/store/apps/details?id=" + packageName)));
					}
					return false;
				}
			});
			
			final com.jenzz.materialpreference.Preference share = (com.jenzz.materialpreference.Preference) findPreference("share");
			share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					// Shares a fixed store link as plain text through the system chooser titled
					// with the share string; unlike the rate row, this link does not use the
					// running package name.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=turbo.client");
					startActivity(Intent.createChooser(intent, getString(R.string.share)));
					return false;
				}
			});
			
			final com.jenzz.materialpreference.Preference ListType = (com.jenzz.materialpreference.Preference) findPreference("change_list_type");
			ListType.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					// Passes the stored list type so showChooseDialog can find its index in
					// R.array.list_type and preselect it.
					showChooseDialog(getActivity(), R.string.change_list_type, R.array.list_type, PreferenceHelper.getListType(getActivity()));
					return false;
				}
			});
			
			final com.jenzz.materialpreference.Preference UnitSize = (com.jenzz.materialpreference.Preference) findPreference("unit_measurement_for_file_size");
			UnitSize.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(final Preference preference) {
					showChooseDialog(getActivity(), R.string.unit_measurement_for_file_size, R.array.unit_measurement_file_size, PreferenceHelper.getUnitOfMeasurement(getActivity()));
					return false;
				}
			});
			
			CheckBoxPreference turboIcon = (CheckBoxPreference) findPreference("hide_turbo_editor");
			
			turboIcon.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// A checked box means hide: true disables the CopyEditorActivity component and
					// false enables it again, and DONT_KILL_APP keeps the app's process running
					// through the change.
					boolean showCase = (Boolean) newValue;

					if (showCase) {
						getActivity().getPackageManager().setComponentEnabledSetting(
								new ComponentName(getActivity(), "turbo.client.CopyEditorActivity"),
								PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

					} else {
						getActivity().getPackageManager().setComponentEnabledSetting(
								new ComponentName(getActivity(), "turbo.client.CopyEditorActivity"),
								PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
					}
					// Returning true lets the checkbox save the new value once the component state
					// has been switched.
					return true;
				}
			});
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The fragment transaction runs in a posted task, so it happens after onCreate has
		// returned rather than during it; replace swaps out whatever fragment already sits in
		// android.R.id.content.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
			}
		});
	}
	
	/**
	 * Looks up the current selection in the string array; if the selection is not there,
	 * ArrayUtils.indexOf gives -1, and that value is what the dialog receives as the preselected
	 * index.
	 */
	private static void showChooseDialog(final Activity activity, final int title, final int array, final String selection) {
		final String[] items = activity.getResources().getStringArray(array);
		int indexSelection = ArrayUtils.indexOf(items, selection);
		
		new MaterialDialog.Builder(activity).title(title).items(items).itemsCallbackSingleChoice(indexSelection, new MaterialDialog.ListCallbackSingleChoice() {
			@Override
			public boolean onSelection(
					MaterialDialog dialog,
					View itemView,
					int which,
					CharSequence text) {
				boolean valid = true;
				// The array resource id decides which preference gets the picked string; for
				// example, picking index 2 of list_type stores items[2] as the list type, while
				// any other array stores nothing and returns false.
				if (array == R.array.list_type) {
					PreferenceHelper.setListType(activity, items[which]);
				} else if (array == R.array.unit_measurement_file_size) {
					PreferenceHelper.setUnitOfMeasurement(activity, items[which]);
				} else {
					valid = false;
				}
				return valid;
			}
		}).theme(Theme.DARK).show();
	}
}
