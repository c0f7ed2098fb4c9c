/*
 * Asks the user for a name, either to create a file or folder or to rename an entry. newInstance
 * stores the action, the starting text and two flags in the arguments bundle, so the values
 * survive when the fragment is recreated. onCreateDialog reads them back to pick the title and
 * prefill the input. When the user confirms, returnData sends the typed text to the target
 * fragment, or to the activity if no target is set, along with the stored values.
 */
package garratro.turboeditor.dialogfragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import garratro.turboeditor.R;

public class EditTextDialog extends DialogFragment
{
	public static enum Actions {Create, Rename}

	public static interface EditDialogListener
	{
		void onFinishEditDialog(String newText, String oldText, Actions action, boolean isRemote, boolean isCreatingFile);

	}

	/**
	 * The hint is both the prefilled text and the value handed back as oldText. For a rename it
	 * should be the current name, so the listener can tell which entry to rename.
	 */
	public static EditTextDialog newInstance(Actions action, String hint, boolean isRemote, boolean isCreatingFile)
	{
		EditTextDialog frag = new EditTextDialog();
		Bundle args = new Bundle();
		args.putSerializable("action", action);
		args.putString("hint", hint);
		args.putBoolean("isRemote", isRemote);
		args.putBoolean("isFile", isCreatingFile);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Prefills nothing, which suits Create, where there is no old name.
	 */
	public static EditTextDialog newInstance(Actions action, boolean isRemote, boolean isCreatingFile)
	{
		return newInstance(action, "", isRemote, isCreatingFile);
	}

	private void returnData(String newText)
	{
		Fragment f = getTargetFragment();
		EditDialogListener fragListener = null;
		// With no target fragment, the host activity must implement EditDialogListener, or this
		// cast throws ClassCastException.
		if (f == null)
			fragListener = (EditDialogListener) getActivity();
		else
			fragListener = (EditDialogListener) f;

		fragListener.onFinishEditDialog(newText, getArguments().getString("hint"), (Actions) getArguments().getSerializable("action"), getArguments().getBoolean("isRemote"), getArguments().getBoolean("isFile"));

	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		String title = null;

		Actions action = (Actions) getArguments().getSerializable("action");
		boolean isFile = getArguments().getBoolean("isFile");
		// Create gets a title of file or folder from the isFile flag; Rename gets the same title
		// either way.
		switch (action)
		{
			case Create:
				title = isFile ? getString(R.string.file) : getString(R.string.folder);
				break;
			case Rename:
				title = getString(R.string.rinomina);
				break;
			default:
				break;

		}

		// The input callback runs when the entry is confirmed and forwards the current text
		// unchanged.
		MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity())
				.title(title)
				.inputType(InputType.TYPE_CLASS_TEXT)
				.input(getString(R.string.name), getArguments().getString("hint"), new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
						returnData(charSequence.toString());
					}
				}).theme(Theme.DARK);

		return dialogBuilder.build();
	}
}
