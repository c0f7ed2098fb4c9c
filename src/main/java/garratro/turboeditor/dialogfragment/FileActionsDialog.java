package garratro.turboeditor.dialogfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import garratro.turboeditor.R;
import garratro.turboeditor.adapter.FileActionsAdapter;
import garratro.turboeditor.util.TransferAction;
import garratro.turboeditor.util.TurboFile;

/**
 * The constructor takes arguments, so lint's fragment constructor check is suppressed; the files
 * are held in fields, not in the arguments bundle.
 */
@SuppressLint("ValidFragment")
public final class FileActionsDialog extends DialogFragment {
	private final TurboFile[] files;
	private final boolean downloadFiles;

	private MaterialDialog dialog;

	public interface FileActionsDialogInterface {
		void onFileActionsDialogClosed(TurboFile[] files, boolean downloadFiles);
	}

	public FileActionsDialog(final TurboFile[] files, final boolean downloadFiles) {
		this.files = files;
		this.downloadFiles = downloadFiles;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final String[] fileNames = new String[this.files.length];
		for (int i = 0; i < this.files.length; i++) {
			fileNames[i] = this.files[i].getName();
		}

		this.dialog = new MaterialDialog.Builder(this.getActivity())
				.adapter(new FileActionsAdapter(this.getActivity(), fileNames), null)
				.title(R.string.what_to_do)
				.positiveText(android.R.string.ok)
				.negativeText(android.R.string.cancel)
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onNegative(final MaterialDialog dialog) {

					}

					@Override
					public void onPositive(final MaterialDialog dialog) {
						// The dialog field is used, not the callback parameter, to reach the list
						// whose rows carry the toggles.
						final int childsCount = FileActionsDialog.this.dialog.getListView().getChildCount();
						// Row i's toggle sets the action of files[i], so the adapter rows must
						// stay in the same order as the files array.
						for (int i = 0; i < childsCount; i++) {
							// if true, resume, else overwrite
							final boolean toResume = ((ToggleButton) FileActionsDialog.this.dialog.getListView().getChildAt(i)
									.findViewById(R.id.resumeButton)).isChecked();
							FileActionsDialog.this.files[i].setTransferAction(toResume ? TransferAction.RESUME
									: TransferAction.OVERWRITE);
						}

						// A target fragment, if set, takes precedence over the host activity, and
						// whichever is used must implement FileActionsDialogInterface.
						FileActionsDialogInterface f = getTargetFragment() == null ? (FileActionsDialogInterface) getActivity() : (FileActionsDialogInterface) getTargetFragment();
						f.onFileActionsDialogClosed(FileActionsDialog.this.files, FileActionsDialog.this.downloadFiles);
					}
				})
				.theme(Theme.DARK)
				.build();

		return this.dialog;
	}
}
