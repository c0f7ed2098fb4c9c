/*
 * Builds a dark progress dialog that the user cannot cancel. It has a main bar for the current
 * transfer and a second bar with a text line that counts files. Callers should set the file count
 * with setMaxFiles, then call build and show the dialog. After that they report progress with
 * setProgress and call newFileTransferring as each file starts. end dismisses the dialog that
 * build stored, so build must run before end.
 */
package garratro.turboeditor.dialogfragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.daimajia.numberprogressbar.NumberProgressBar;

import garratro.turboeditor.R;

public class SuperProgressDialog extends MaterialDialog.Builder {
	private MaterialDialog dialog;

	private final TextView text, info;
	private final NumberProgressBar progressBar, secondProgressBar;

	private int progress;
	private int maxFiles;
	private int transferredFiles;

	/**
	 * The main bar always runs from 0 to 100, so setProgress expects a percentage.
	 */
	private final int max;

	public SuperProgressDialog(Activity activity, String title, boolean indeterminate) {
		super(activity);

		theme(Theme.DARK);
		cancelable(false);


		final LayoutInflater inflater = activity.getLayoutInflater();

		final View view = inflater.inflate(R.layout.progress_layout, null);

		this.progressBar = (NumberProgressBar) view.findViewById(android.R.id.progress);
		this.max = 100;
		this.progressBar.setMax(this.max);

		this.secondProgressBar = (NumberProgressBar) view.findViewById(android.R.id.secondaryProgress);
		this.secondProgressBar.setVisibility(View.GONE);
		this.secondProgressBar.setMax(100);


		this.text = (TextView) view.findViewById(android.R.id.text1);
		this.info = (TextView) view.findViewById(android.R.id.text2);
		this.info.setVisibility(View.GONE);

		setContent(title);

		customView(view, true);

		// Starting at -1 makes the first newFileTransferring call show 0 files done.
		this.transferredFiles = -1;
	}

	@Override
	public MaterialDialog build() {
		// The built dialog is kept so that end can dismiss it later.
		this.dialog = super.build();
		return this.dialog;
	}

	public void end() {
		this.dialog.dismiss();
		this.progressBar.setVisibility(View.GONE);
		this.secondProgressBar.setVisibility(View.GONE);
	}

	public String getContent() {
		return this.text.getText().toString();
	}

	public int getMax() {
		return this.max;
	}

	public int getMaxFiles() {
		return this.maxFiles;
	}

	public int getProgress() {
		return this.progress;
	}

	public void newFileTransferring() {
		this.transferredFiles++;

		// update second progress bar
		final float progress = ((float) this.transferredFiles / this.maxFiles) * 100;
		this.secondProgressBar.setProgress((int) progress);

		// update info
		final String infoText = "transfered " + this.transferredFiles + " max " + this.maxFiles;
		this.info.setText(infoText);
	}

	public void setContent(String text) {
		this.text.setText(text);
	}

	public void setMaxFiles(int maxFiles) {
		this.maxFiles = maxFiles;

		// When there is one file, the second bar and the info line stay hidden and only the main
		// bar is shown.
		if (maxFiles > 1) {
			this.secondProgressBar.setVisibility(View.VISIBLE);
			this.secondProgressBar.setProgress(0);
			this.info.setVisibility(View.VISIBLE);
		}
	}

	public void setProgress(int progress) {
		this.progressBar.setProgress(progress);
		this.progress = progress;
	}
}
