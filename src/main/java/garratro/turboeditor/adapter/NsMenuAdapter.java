/*
 * Feeds a navigation list whose entries are either section headers or rows with a title and
 * subtitle, all stored as NsMenuItemModel in the ArrayAdapter. getItemViewType and
 * getViewTypeCount declare two view kinds, so a recycled view passed back to getView comes from an
 * item of the same kind, and getView inflates only when no view is given. A tap on a row's more
 * icon goes to the ItemInterface given to the constructor, along with the item's title and
 * position.
 */
package garratro.turboeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import garratro.turboeditor.R;

/**
 * Custom adapter for menu items. The menu content is composed by headers and
 * items, accordingly inflated based on isHeader info.
 */
public class NsMenuAdapter extends ArrayAdapter<NsMenuAdapter.NsMenuItemModel> {
	private final ItemInterface itemInterface;
	
	public NsMenuAdapter(Context context, ItemInterface itemInterface) {
		// Resource id 0 is passed because getView inflates its own header or row layout and never
		// calls the base implementation.
		super(context, 0);
		this.itemInterface = itemInterface;
	}
	
	public void addHeader(String title) {
		// Headers get an empty subtitle and the header flag, which isEnabled and getItemViewType
		// read.
		add(new NsMenuItemModel(title, "", true));
	}
	
	public void addItem(String title, String subtitle) {
		add(new NsMenuItemModel(title, subtitle, false));
	}
	
	public void addItem(NsMenuItemModel item) {
		add(item);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Returns 0 for headers and 1 for rows; both values must stay below getViewTypeCount's 2.
		return getItem(position).isHeader ? 0 : 1;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final NsMenuItemModel item = getItem(position);
		View view = convertView;
		ViewHolder holder = null;
		if (view == null) {
			int layoutId = item.isHeader ? R.layout.ns_menu_header : R.layout.ns_menu_row;
			view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
			TextView title = (TextView) view.findViewById(R.id.menurow_title);
			TextView subtitle = (TextView) view.findViewById(R.id.menurow_subtitle);
			ImageView moreIcon = (ImageView) view.findViewById(R.id.menurow_more_icon);
			view.setTag(new ViewHolder(title, subtitle, moreIcon));
		}
		
		// The holder comes from the view's tag whether the view was just inflated or recycled; if
		// the tag is not a ViewHolder, nothing is bound.
		if (holder == null && view != null) {
			Object tag = view.getTag();
			if (tag instanceof ViewHolder) {
				holder = (ViewHolder) tag;
			}
		}
		if (item != null && holder != null) {
			// findViewById gives null for an id that a layout lacks, so each widget is checked
			// before use.
			if (holder.title != null) {
				holder.title.setText(item.title);
			}
			if (holder.subtitle != null) {
				holder.subtitle.setText(item.subtitle);
			}
			if (holder.moreIcon != null) {
				// A new listener replaces the old one on each bind, so a recycled icon reports the
				// current item's title and position.
				holder.moreIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						itemInterface.moreClicked(v, item.title, position);
					}
				});
			}
		}
		return view;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public boolean isEnabled(final int position) {
		// Headers return false here, so the list does not treat them as clickable.
		return !getItem(position).isHeader;
	}
	
	/**
	 * Model element for an item of the menu.
	 */
	public static class NsMenuItemModel {
		public final String title;
		public final String subtitle;
		public final boolean isHeader;
		
		public NsMenuItemModel(String title, String subtitle) {
			this(title, subtitle, false);
		}
		
		public NsMenuItemModel(String title, String subtitle, boolean isHeader) {
			this.title = title;
			this.subtitle = subtitle;
			this.isHeader = isHeader;
		}
	}
	
	public static class ViewHolder {
		public final TextView title;
		public final TextView subtitle;
		public final ImageView moreIcon;
		
		public ViewHolder(TextView title, TextView subtitle, ImageView moreIcon) {
			this.title = title;
			this.subtitle = subtitle;
			this.moreIcon = moreIcon;
		}
	}
	
	public static interface ItemInterface {
		public void moreClicked(View view, String itemName, int position);
	}
}
