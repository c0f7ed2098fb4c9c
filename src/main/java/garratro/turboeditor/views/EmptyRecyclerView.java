package garratro.turboeditor.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView with an empty view: while the adapter is set and has no items, the empty view
 * shows and the list is GONE; otherwise the list shows and the empty view is GONE. This is
 * re-evaluated when the adapter is set and whenever its data changes.
 */
public class EmptyRecyclerView extends RecyclerView {
	private View emptyView;

	private final AdapterDataObserver observer = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			updateEmptyView();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			updateEmptyView();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			updateEmptyView();
		}
	};

	public EmptyRecyclerView(Context context) {
		super(context);
	}

	public EmptyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(Adapter adapter) {
		Adapter old = getAdapter();
		if (old != null)
			old.unregisterAdapterDataObserver(observer);
		super.setAdapter(adapter);
		if (adapter != null)
			adapter.registerAdapterDataObserver(observer);
		updateEmptyView();
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
	}

	private void updateEmptyView() {
		boolean empty = getAdapter() != null && getAdapter().getItemCount() == 0;
		if (emptyView != null)
			emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		setVisibility(empty ? View.GONE : View.VISIBLE);
	}
}
