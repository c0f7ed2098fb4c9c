/*
 * Shows the app's two about boxes, one for Turbo Client and one for Turbo Editor, each with its
 * own icon, title and message string. Both methods inflate the same info layout and put an HTML
 * message into its text view so the links can be tapped. They then build and show a dark
 * MaterialDialog around that view with a single OK button.
 */
package garratro.turboeditor.dialogfragment;

import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import garratro.turboeditor.R;

public class AboutDialog {
	private final static String VERSION_UNAVAILABLE = "N/A";

	public static void showTurboClient(final Activity context) {
		final LayoutInflater inflater = context.getLayoutInflater();
		// The view is inflated with no parent because the dialog builder attaches it through
		// customView.
		final View view = inflater.inflate(R.layout.layout_info, null);

		final TextView text = (TextView) view.findViewById(android.R.id.text1);
		// linkify the message
		final String message = context.getString(R.string.about_message_turbo_client);
		// Html.fromHtml turns the markup in the string resource into styled text with URL spans.
		text.setText(Html.fromHtml(message));
		// Without LinkMovementMethod the URL spans would be drawn but would not react to taps.
		text.setMovementMethod(LinkMovementMethod.getInstance());

		// Passing true to customView wraps the message in a scroll view, so a long text stays
		// readable on small screens.
		new MaterialDialog.Builder(context)
				.iconRes(R.mipmap.ic_launcher)
				.title(R.string.nome_app)
				.customView(view, true)
				.positiveText(android.R.string.ok)
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
					}

					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
					}
				})
				.theme(Theme.DARK)
				.build()
				.show();
	}


	public static void showTurboEditor(final Activity context) {
		final LayoutInflater inflater = context.getLayoutInflater();
		final View view = inflater.inflate(R.layout.layout_info, null);

		final TextView text = (TextView) view.findViewById(android.R.id.text1);
		// linkify the message
		final String message = context.getString(R.string.about_message);
		text.setText(Html.fromHtml(message));
		text.setMovementMethod(LinkMovementMethod.getInstance());

		// Built the same way as showTurboClient, but with the Turbo Editor icon, title and
		// about_message string.
		new MaterialDialog.Builder(context)
				.iconRes(R.mipmap.ic_launcher_turbo_editor)
				.title(R.string.nome_app_turbo_editor)
				.customView(view, true)
				.positiveText(android.R.string.ok)
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onNegative(MaterialDialog dialog) {
					}

					@Override
					public void onPositive(MaterialDialog dialog) {
					}
				})
				.theme(Theme.DARK)
				.build()
				.show();
	}
}
