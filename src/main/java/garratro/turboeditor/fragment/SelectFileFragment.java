/*
 * Picks a local file or folder for the calling activity and returns it as a file: Uri before
 * finishing. Tapping a folder still browses through LocalFragment. Tapping a file returns it at
 * once, unless folder mode is on, in which case the tap does nothing. In folder mode an extra menu
 * item returns the client's current directory instead. setWantAFolder needs an attached activity,
 * because it rebuilds the options menu.
 */
package garratro.turboeditor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.io.File;

import garratro.turboeditor.R;
import garratro.turboeditor.util.TurboFile;

/**
 * The local panel of SelectFileActivity: in file mode a tapped file is the result, in folder mode
 * the folder shown when the select item is tapped.
 */
public class SelectFileFragment extends LocalFragment {

	private boolean wantAFolder;

	public void setWantAFolder(boolean wantAFolder) {
		this.wantAFolder = wantAFolder;
		// Rebuilding the menu makes onCreateOptionsMenu add or leave out the select item for the
		// new mode.
		getActivity().invalidateOptionsMenu();
	}

	private void returnResult(String path) {
		getActivity().setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
		getActivity().finish();
	}

	@Override
	public void openFile(TurboFile file, View parentView) {
		if (file.isFolder()) {
			super.openFile(file, parentView);
		} else if (!wantAFolder) {
			returnResult(file.getPathname());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (wantAFolder) {
			menu.add(Menu.NONE, R.id.im_ok, Menu.NONE, R.string.seleziona)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.im_ok) {
			returnResult(getClient().getCurrentDirectory());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
