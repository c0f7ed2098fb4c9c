/*
 * Shows a list of three themes with the stored choice checked. A tap passes the tapped position to
 * the listener as the theme number and closes the dialog.
 */
package garratro.turboeditor.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import garratro.turboeditor.R;
import garratro.turboeditor.preferences.PreferenceHelper;

public class ThemeDialog extends DialogFragment implements AdapterView.OnItemClickListener {
	public interface DialogListener {
		void onThemeSelected(int theme);
	}

	public static ThemeDialog newInstance() {
		return new ThemeDialog();
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		final View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_theme_list, null);

		final ListView list = (ListView) v.findViewById(android.R.id.list);
		// The list order (dark, light, black) sets the theme numbers 0, 1 and 2 that are read from
		// and reported to the preferences.
		final String[] themes = {getString(R.string.theme_dark), getString(R.string.light_theme), getString(R.string.theme_black)};
		list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_single_choice, themes));
		list.setOnItemClickListener(this);

		final int theme = PreferenceHelper.getTheme(getActivity());
		// A stored theme outside 0 to 2 matches no row, so nothing is checked.
		for (int i = 0; i < themes.length; i++) {
			if (i == theme) {
				list.setItemChecked(i, true);
			}
		}

		return new AlertDialog.Builder(getActivity()).setView(v).create();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Fragment f = getTargetFragment();
		// If no target fragment is set, the activity must implement DialogListener.
		final DialogListener fragListener = f == null ? (DialogListener) getActivity() : (DialogListener) f;
		// The position is passed on as is, so reordering the themes array changes which theme each
		// number means.
		fragListener.onThemeSelected(position);
		dismiss();
	}
}
