package garratro.turboeditor.views;

import android.view.View;

public final class ViewUtils {
	private ViewUtils() {
	}

	/**
	 * Shows the view (VISIBLE) or removes it from the layout (GONE). A null view is ignored, since
	 * some callers pass views that only exist in some layouts.
	 */
	public static void setVisible(View view, boolean visible) {
		if (view != null)
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
