// Stand-in for the material-cab library, written for this project: a contextual action bar.
// On the first start the ViewStub with the given id is swapped for a Toolbar made in code (same
// index, LayoutParams and id); later instances find that Toolbar by id and reuse it. The
// callback fills the title and menu, menu taps go to the callback, and the close icon finishes.
package com.afollestad.materialcab;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class MaterialCab {
	public interface Callback {
		boolean onCabCreated(MaterialCab cab, Menu menu);

		boolean onCabItemClicked(MenuItem item);

		boolean onCabFinished(MaterialCab cab);
	}

	private final AppCompatActivity activity;
	private final int viewId;
	private Toolbar toolbar;
	private Callback callback;

	public MaterialCab(AppCompatActivity activity, int viewId) {
		this.activity = activity;
		this.viewId = viewId;
	}

	public MaterialCab start(Callback callback) {
		this.callback = callback;
		View view = activity.findViewById(viewId);
		if (view instanceof Toolbar) {
			toolbar = (Toolbar) view;
		} else {
			toolbar = new Toolbar(activity);
			toolbar.setId(viewId);
			toolbar.setBackgroundColor(0xFF263238);
			toolbar.setTitleTextColor(Color.WHITE);
			toolbar.setMinimumHeight((int) (56 * activity.getResources().getDisplayMetrics().density));
			toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
			ViewGroup parent = (ViewGroup) view.getParent();
			int index = parent.indexOfChild(view);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			parent.removeViewAt(index);
			parent.addView(toolbar, index, params);
		}
		// The toolbar is shared by every instance; the listeners and tag point at the latest one.
		toolbar.setTag(this);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return MaterialCab.this.callback.onCabItemClicked(item);
			}
		});
		toolbar.setVisibility(View.VISIBLE);
		if (!callback.onCabCreated(this, toolbar.getMenu()))
			toolbar.setVisibility(View.GONE);
		return this;
	}

	public MaterialCab setTitle(String title) {
		toolbar.setTitle(title);
		return this;
	}

	public MaterialCab setMenu(int menuRes) {
		toolbar.getMenu().clear();
		toolbar.inflateMenu(menuRes);
		return this;
	}

	/** True while the bar shows and no newer instance has taken it over. */
	public boolean isActive() {
		return toolbar != null && toolbar.getTag() == this && toolbar.getVisibility() == View.VISIBLE;
	}

	public void finish() {
		if (toolbar.getTag() == this)
			toolbar.setVisibility(View.GONE);
		callback.onCabFinished(this);
	}
}
