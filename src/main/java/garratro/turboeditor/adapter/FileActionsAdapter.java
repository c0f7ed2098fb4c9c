/*
 * Adapts an array of action names to list rows that each have a label and a toggle. Each row's
 * toggle state is kept in a parallel boolean array, so callers can read it by position even after
 * scrolling recycles the views.
 */
package garratro.turboeditor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import garratro.turboeditor.R;

/**
 * Binds the label text and the toggle, whose state is kept here for every row, shown or not, and
 * read through isResume.
 */
public class FileActionsAdapter extends ArrayAdapter<String> {
	
	static class ViewHolder {
		public TextView text;
		public ToggleButton toggle;
	}
	
	private final Activity context;
	private final String[] names;
	/**
	 * Same length as names and all false at first; it is indexed by list position, not by view.
	 */
	private final boolean[] resume;
	
	public FileActionsAdapter(Activity context, String[] names) {
		super(context, R.layout.item_file_action, names);
		this.context = context;
		this.names = names;
		this.resume = new boolean[names.length];
	}
	
	public boolean isResume(int position) {
		return resume[position];
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View rowView = view;
		
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.item_file_action, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = (TextView) rowView.findViewById(R.id.label);
			viewHolder.toggle = (ToggleButton) rowView.findViewById(R.id.resumeButton);
			rowView.setTag(viewHolder);
		}
		
		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		String s = names[position];
		holder.text.setText(s);
		// Clearing the old listener first matters: a recycled row's listener still points at its
		// previous position, so setChecked would otherwise copy this row's state into that other
		// position.
		holder.toggle.setOnCheckedChangeListener(null);
		holder.toggle.setChecked(resume[position]);
		holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				resume[position] = isChecked;
			}
		});
		return rowView;
	}
}
