package garratro.turboeditor.dialogfragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import garratro.turboeditor.R;
import garratro.turboeditor.adapter.FileActionsAdapter;
import garratro.turboeditor.util.TransferAction;
import garratro.turboeditor.util.TurboFile;

/**
 * The files and the direction are held in the arguments bundle, so the system can recreate the
 * dialog through the no-argument constructor.
 */
public final class FileActionsDialog extends DialogFragment {
	private TurboFile[] files;
	private boolean downloadFiles;

	private MaterialDialog dialog;

	public interface FileActionsDialogInterface {
		void onFileActionsDialogClosed(TurboFile[] files, boolean downloadFiles);
	}

	public FileActionsDialog() {
	}

	public FileActionsDialog(final TurboFile[] files, final boolean downloadFiles) {
		final Bundle arguments = new Bundle();
		arguments.putSerializable("files", files);
		arguments.putBoolean("downloadFiles", downloadFiles);
		setArguments(arguments);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		this.files = (TurboFile[]) getArguments().getSerializable("files");
		this.downloadFiles = getArguments().getBoolean("downloadFiles");
		final String[] fileNames = new String[this.files.length];
		for (int i = 0; i < this.files.length; i++) {
			fileNames[i] = this.files[i].getName();
		}

		final FileActionsAdapter adapter = new FileActionsAdapter(this.getActivity(), fileNames);
		this.dialog = new MaterialDialog.Builder(this.getActivity())
				.adapter(adapter, null)
				.title(R.string.what_to_do)
				.positiveText(android.R.string.ok)
				.negativeText(android.R.string.cancel)
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onNegative(final MaterialDialog dialog) {

					}

					@Override
					public void onPositive(final MaterialDialog dialog) {
						// The adapter keeps each row's toggle, shown or scrolled away, and row i's
						// toggle sets the action of files[i], so the adapter rows must stay in the
						// same order as the files array.
						for (int i = 0; i < FileActionsDialog.this.files.length; i++) {
							// if true, resume, else overwrite
							final boolean toResume = adapter.isResume(i);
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
