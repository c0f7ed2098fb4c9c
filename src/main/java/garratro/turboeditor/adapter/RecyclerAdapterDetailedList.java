/*
 * Lists files in a RecyclerView, each row with a name, an optional size-and-date line and an icon
 * tinted by file type, and tracks a selection of files. The constructor reads the size-unit
 * preference and prepares the tinted icons once, and onBindViewHolder uses them for each row and
 * connects taps to Callbacks. usedList is what the list shows: it starts as the full originalList,
 * and getFilter's UserFilter replaces it with the files whose names match. Selection lives in
 * mSelection, keyed by file object. Toggling, select-all and clearing only act when callbacks
 * exist and shouldSelect is set, and each change redraws the affected rows.
 */
package garratro.turboeditor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import garratro.turboeditor.R;
import garratro.turboeditor.preferences.PreferenceHelper;
import garratro.turboeditor.util.MimeTypes;
import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.helpers.FileHelper;

public class RecyclerAdapterDetailedList extends RecyclerView.Adapter<RecyclerAdapterDetailedList.ViewHolder>
		implements Filterable {
	
	// Interface for callbacks.
	public static interface Callbacks {
		/**
		 * Receives plain taps on a row.
		 */
		public void itemClicked(final TurboFile file);
		
		/**
		 * Called after each selection change made by checkAll or checkPosition, but not by
		 * clearSelection.
		 */
		public void onPositionChecked();
	}
	
	// The ViewHolder class for this adapter.
	public static class ViewHolder extends RecyclerView.ViewHolder {
		// Fields
		public TextView label;
		public TextView sizeAndDateLabel;
		public ImageView icon;
		public RelativeLayout parent;
		
		// Constructor.
		public ViewHolder(final View view) {
			super(view);
			this.label = (TextView) view.findViewById(R.id.label);
			// Null when the inflated layout has no detail view; onBindViewHolder checks for this.
			this.sizeAndDateLabel = (TextView) view.findViewById(R.id.detail);
			this.icon = (ImageView) view.findViewById(R.id.icon);
			this.parent = (RelativeLayout) view.findViewById(R.id.parent);
		}
	}
	
	// Inner class which handles filtering.
	private static class UserFilter extends Filter {
		private final RecyclerAdapterDetailedList adapter;
		private final TurboFile[] originalList;
		
		private UserFilter(final RecyclerAdapterDetailedList adapter, final TurboFile[] originalList) {
			super();
			this.adapter = adapter;
			this.originalList = originalList;
		}
		
		@Override
		protected FilterResults performFiltering(final CharSequence charSequence) {
			final FilterResults filterResults = new FilterResults();
			final ArrayList<TurboFile> filteredList = new ArrayList<TurboFile>();
			if (charSequence != null) {
				if (originalList.length > 0) {
					for (TurboFile turboFile : originalList) {
						if (turboFile.getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
							filteredList.add(turboFile);
						}
					}
				}
				filterResults.values = filteredList;
			}
			return filterResults;
		}
		
		@Override
		protected void publishResults(final CharSequence s, final FilterResults filterResults) {
			final ArrayList<TurboFile> filteredList = (ArrayList<TurboFile>) filterResults.values;
			// Null results, which come from a null query, leave the shown list as it is.
			if (filteredList != null) {
				adapter.usedList = filteredList.toArray(new TurboFile[filteredList.size()]);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Produces the month abbreviation, day and year, then 12-hour time with an AM/PM marker.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat(
			"MMM dd, yyyy" + "  hh:mm a");
	/**
	 * Gives at most two decimals and drops trailing zeros; for example, 1536/1024 formats as 1.5
	 * and 2048/1024 as 2.
	 */
	private final DecimalFormat df = new DecimalFormat("#.##");
	final TurboFile[] originalList;
	public TurboFile[] usedList;
	/**
	 * Holds only true values, because unchecking removes the key, so the key set is exactly the
	 * checked files.
	 */
	ArrayMap<TurboFile, Boolean> mSelection;
	private Callbacks mCallbacks;
	boolean shouldSelect;
	
	int layoutId;
	String folderString;
	final long unitValue;
	final String unitName;
	final Drawable[] fileIcons;
	
	public RecyclerAdapterDetailedList(final Context context, final int layoutId, final TurboFile[] files, final Callbacks callbacks, final boolean shouldSelect) {
		super();
		this.originalList = files;
		this.usedList = files;
		this.mSelection = new ArrayMap<TurboFile, Boolean>();
		this.mCallbacks = callbacks;
		this.shouldSelect = shouldSelect;
		this.layoutId = layoutId;
		folderString = context.getString(R.string.folder);
		
		final String strUnitOfMeasurement = PreferenceHelper.getUnitOfMeasurement(context);
		
		// The bytes choice is compared with a localized string and the others with fixed text; an
		// unknown value leaves unitValue at 0, which makes onBindViewHolder fall back to
		// FileUtils.byteCountToDisplaySize.
		if (strUnitOfMeasurement.equals(context.getString(R.string.bytes))) {
			unitValue = 1;
			unitName = "B";
		} else if (strUnitOfMeasurement.equals("KB")) {
			unitValue = 1024;
			unitName = "KB";
		} else if (strUnitOfMeasurement.equals("MB")) {
			unitValue = 1024 * 1024;
			unitName = "MB";
		} else if (strUnitOfMeasurement.equals("GB")) {
			// 1024 * 1024 * 1024 = 1073741824, which still fits in an int before widening to long.
			unitValue = 1024 * 1024 * 1024;
			unitName = "GB";
		} else {
			unitValue = 0;
			unitName = "";
		}
		
		fileIcons = new Drawable[7];
		Resources resources = context.getResources();
		
		for (int i = 0; i < fileIcons.length; i++) {
			// mutate gives each copy its own state, so tinting one index does not tint the others
			// or the same drawable used elsewhere.
			Drawable drawable = resources.getDrawable(R.drawable.ic_insert_drive_file_white_24dp).mutate();
			
			// The index order is fixed as 0 html, 1 code, 2 archive, 3 music, 4 picture, 5 video
			// and 6 text, matching the lookups in onBindViewHolder.
			switch (i) {
				default:
					break;
				
				case 0:
					drawable.setColorFilter(resources.getColor(R.color.file_html), PorterDuff.Mode.MULTIPLY);
					break;
				
				case 1:
					drawable.setColorFilter(resources.getColor(R.color.file_code), PorterDuff.Mode.MULTIPLY);
					break;
				
				case 2:
					drawable.setColorFilter(resources.getColor(R.color.file_archive), PorterDuff.Mode.MULTIPLY);
					break;
				
				case 3:
					drawable.setColorFilter(resources.getColor(R.color.file_media_music), PorterDuff.Mode.MULTIPLY);
					break;
				
				case 4:
					drawable.setColorFilter(resources.getColor(R.color.file_media_picture), PorterDuff.Mode.MULTIPLY);
					break;
				
				case 5:
					drawable.setColorFilter(resources.getColor(R.color.file_media_video), PorterDuff.Mode.MULTIPLY);
					break;
				
				case 6:
					drawable.setColorFilter(resources.getColor(R.color.file_text), PorterDuff.Mode.MULTIPLY);
					break;
			}
			
			fileIcons[i] = drawable;
		}
	}
	
	private boolean isPositionChecked(TurboFile position) {
		// A file that was never checked has no entry, which counts as unchecked.
		final Boolean value = mSelection.get(position);
		return (value == null) ? false : value;
	}
	
	// Gets the position of an item in the list.
	private int itemPos(final TurboFile item) {
		boolean hasFound = false;
		int i = 0;
		
		for (int length = usedList.length; i < length; i++) {
			// Compares references, so the file must be the same object as the one in usedList; the
			// method returns -1 when the file is not shown, for instance when it has been filtered
			// out.
			if (item == usedList[i]) {
				hasFound = true;
				break;
			}
		}
		
		return !hasFound ? -1 : i;
	}
	
	// Selects all of the list items.
	public void checkAll() {
		// Only the currently shown files get checked, so while a filter is active the hidden files
		// keep their state.
		if ((mCallbacks != null) && shouldSelect) {
			for (int i = 0; i < usedList.length; i++) {
				mSelection.put(usedList[i], true);
			}
			
			notifyItemRangeChanged(0, usedList.length);
			mCallbacks.onPositionChecked();
		}
	}
	
	// Checks a specific item in the list.
	public void checkPosition(final TurboFile file) {
		if ((mCallbacks != null) && shouldSelect) {
			// Toggles the file; removing the key rather than storing false keeps mSelection's key
			// set equal to the checked files.
			if (isPositionChecked(file)) {
				mSelection.remove(file);
			} else {
				mSelection.put(file, true);
			}
			
			notifyItemChanged(itemPos(file));
			mCallbacks.onPositionChecked();
		}
	}
	
	// Clear the content of the mSelection ArrayMap.
	public void clearSelection() {
		if ((mCallbacks != null) && shouldSelect) {
			int i = 0;
			
			for (int length = usedList.length; i < length; i++) {
				// Rows are notified before the map is replaced; they rebind later, see the empty
				// map and so draw as unchecked.
				if (isPositionChecked(usedList[i])) {
					notifyItemChanged(i);
				}
			}
			
			// Uses a fresh map, so a key set returned earlier by getCurrentCheckedPosition still
			// holds the old selection.
			mSelection = new ArrayMap<TurboFile, Boolean>();
		}
	}
	
	// Gets Set of items.
	public Set<TurboFile> getCurrentCheckedPosition() {
		// The key set is backed by the current map, so later toggles show up in it until
		// clearSelection swaps the map.
		return mSelection.keySet();
	}
	
	@Override
	public Filter getFilter() {
		// Each call builds a new filter over originalList.
		return new UserFilter(this, originalList);
	}
	
	@Override
	public int getItemCount() {
		return usedList.length;
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final TurboFile item = usedList[position];
		
		holder.label.setText(item.getName());
		
		if (holder.sizeAndDateLabel != null) {
			if (item.isFile()) {
				String sizeText;
				
				// With a chosen unit, the size is divided and formatted; for example, 1536 bytes
				// with KB gives "1.5  -  KB", and the date is then appended after another
				// separator.
				if (unitValue > 0) {
					sizeText = String.valueOf(df.format((double) item.getSize() / unitValue) + "  -  " + unitName);
				} else {
					sizeText = FileUtils.byteCountToDisplaySize(item.getSize());
				}
				
				holder.sizeAndDateLabel.setText(sizeText + "  -  " + format.format(item.getTime()));
			} else {
				holder.sizeAndDateLabel.setText(folderString);
			}
		}
		
		final String name = item.getName();
		final String extension = FileHelper.getExtension(name);
		
		if (item.isFolder()) {
			holder.icon.setImageResource(R.drawable.ic_folder_amber_400_24dp);
		} else if (Arrays.asList(MimeTypes.MIME_HTML).contains(extension) || extension.endsWith("html")) {
			holder.icon.setImageDrawable(fileIcons[0]);
		} else if (Arrays.asList(MimeTypes.MIME_CODE).contains(extension) || name.endsWith("css") || name.endsWith("js")) {
			holder.icon.setImageDrawable(fileIcons[1]);
		} else if (Arrays.asList(MimeTypes.MIME_ARCHIVE).contains(extension)) {
			holder.icon.setImageDrawable(fileIcons[2]);
		} else if (Arrays.asList(MimeTypes.MIME_MUSIC).contains(extension)) {
			holder.icon.setImageDrawable(fileIcons[3]);
		} else if (Arrays.asList(MimeTypes.MIME_PICTURE).contains(extension)) {
			holder.icon.setImageDrawable(fileIcons[4]);
		} else if (Arrays.asList(MimeTypes.MIME_VIDEO).contains(extension)) {
			holder.icon.setImageDrawable(fileIcons[5]);
		} else {
			holder.icon.setImageDrawable(fileIcons[6]);
		}
		
		// Tapping the icon or long-pressing the row toggles selection, while a plain tap on the
		// row goes to itemClicked.
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				RecyclerAdapterDetailedList.this.checkPosition(item);
			}
		});
		
		holder.parent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View view) {
				RecyclerAdapterDetailedList.this.checkPosition(item);
				return true;
			}
		});
		
		holder.parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (RecyclerAdapterDetailedList.this.mCallbacks != null) {
					RecyclerAdapterDetailedList.this.mCallbacks.itemClicked(item);
				}
			}
		});
		
		// The background is set on every bind so that a recycled view does not keep another file's
		// selected look.
		if (isPositionChecked(item)) {
			holder.parent.setBackgroundResource(R.drawable.md_item_selected_dark);
		} else {
			holder.parent.setBackgroundResource(R.drawable.md_selector_dark);
		}
	}
	
	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int itemViewType) {
		// Every row uses the layoutId given to the constructor, whatever the view type.
		final View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		return new ViewHolder(view);
	}
}
