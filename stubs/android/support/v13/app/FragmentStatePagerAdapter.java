// A stand-in for support-v13's class, written for this project (support-v13 is not served here).
// A PagerAdapter over platform fragments: instantiateItem adds getItem(position) to the pager,
// destroyItem removes it; the transaction is begun lazily and committed in finishUpdate. The
// primary item gets menu visibility and the user-visible hint. No fragment state is saved.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
	private final FragmentManager manager;
	private FragmentTransaction transaction;
	private Fragment primary;

	public FragmentStatePagerAdapter(FragmentManager manager) {
		this.manager = manager;
	}

	public abstract Fragment getItem(int position);

	private FragmentTransaction transaction() {
		if (transaction == null)
			transaction = manager.beginTransaction();
		return transaction;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = getItem(position);
		if (!fragment.isAdded()) {
			if (fragment != primary) {
				fragment.setMenuVisibility(false);
				fragment.setUserVisibleHint(false);
			}
			transaction().add(container.getId(), fragment);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		transaction().remove((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != primary) {
			if (primary != null) {
				primary.setMenuVisibility(false);
				primary.setUserVisibleHint(false);
			}
			fragment.setMenuVisibility(true);
			fragment.setUserVisibleHint(true);
			primary = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitNowAllowingStateLoss();
			transaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
