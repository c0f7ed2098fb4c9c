/*
 * Backs a two-page pager with fragments supplied by the caller: page 0 is the remote server
 * fragment and page 1 the local one. Both page titles come from string resources read once in the
 * constructor.
 */
package garratro.turboeditor.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.support.v13.app.FragmentStatePagerAdapter;

import garratro.turboeditor.R;
import garratro.turboeditor.fragment.LocalFragment;

public class MyPagerAdapter extends FragmentStatePagerAdapter {
	private final String[] fragmentTitles;
	private final Fragment serverFragment;
	private final LocalFragment localFragment;
	
	public MyPagerAdapter(final Activity activity, final Fragment serverFragment, final LocalFragment localFragment) {
		super(activity.getFragmentManager());
		
		this.fragmentTitles = new String[] { activity.getString(R.string.remoto),
				activity.getString(R.string.locale) };
		this.serverFragment = serverFragment;
		this.localFragment = localFragment;
	}
	
	@Override
	public int getCount() {
		// The count equals the number of titles, which is two.
		return fragmentTitles.length;
	}
	
	@Override
	public Fragment getItem(final int position) {
		// Any position other than 0 returns the local fragment.
		return (position == 0) ? serverFragment : localFragment;
	}
	
	public LocalFragment getLocalFragment() {
		return localFragment;
	}
	
	@Override
	public CharSequence getPageTitle(final int position) {
		String title = "unknown";
		// An out-of-range position gives "unknown", and a null or blank title gives "No Title".
		if ((fragmentTitles != null) && (fragmentTitles.length > position)) {
			title = (fragmentTitles[position] == null) || fragmentTitles[position].trim().isEmpty() ? "No Title" : fragmentTitles[position];
		}
		return title;
	}
	
	public Fragment getRemoteFragment() {
		return serverFragment;
	}
}
