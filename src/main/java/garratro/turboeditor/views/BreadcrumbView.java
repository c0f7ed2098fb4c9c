package garratro.turboeditor.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the folders of the current path as a row of tappable items: "/" for the root, then one
 * item per folder, separated by ">". Tapping an item reports that folder's full path, e.g. "b" in
 * /a/b/c reports "/a/b" and the root reports "/".
 */
public class BreadcrumbView extends HorizontalScrollView {

	public interface IBreadcrumb {
		void onBreadcrumbClicked(String path);
	}

	private final LinearLayout items;
	private IBreadcrumb listener;

	public BreadcrumbView(Context context) {
		this(context, null);
	}

	public BreadcrumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.HORIZONTAL);
		items.setGravity(Gravity.CENTER_VERTICAL);
		addView(items, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setInterface(IBreadcrumb listener) {
		this.listener = listener;
	}

	/** Redraws the items for the given path and scrolls to the last one. */
	public void updateView(String path) {
		items.removeAllViews();
		addItem("/", "/");
		StringBuilder folder = new StringBuilder();
		for (String name : (path == null ? "" : path).split("/")) {
			if (name.isEmpty())
				continue;
			folder.append('/').append(name);
			addText(">", 0xB3FFFFFF);
			addItem(name, folder.toString());
		}
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(items.getWidth(), 0);
			}
		});
	}

	private void addItem(String name, final String folder) {
		addText(name, Color.WHITE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onBreadcrumbClicked(folder);
			}
		});
	}

	private TextView addText(String text, int color) {
		TextView view = new TextView(getContext());
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics());
		view.setPadding(padding, padding, padding, padding);
		view.setText(text);
		view.setTextColor(color);
		view.setSingleLine(true);
		items.addView(view);
		return view;
	}
}
