/*
 * Shows one page per entry of a Moreapps, with the page count read from its size. Each page is a
 * new MoreappsFragment built for its position with the pager's context. As a state adapter, it
 * lets fragments that are off screen be destroyed while their saved state is kept.
 */
package com.ixdalio.android.moreapps;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One MoreappsFragment page per promoted app.
 */
public class MoreappsPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

	private final ViewPager pager;
	private final Moreapps moreapps;

	public MoreappsPagerAdapter(ViewPager pager, FragmentManager fm, Moreapps moreapps) {
		// Only the fragment of the current page is resumed; the others stop at started.
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.pager = pager;
		this.moreapps = moreapps;
	}

	@Override
	public Fragment getItem(int position) {
		return MoreappsFragment.newInstance(pager.getContext(), moreapps, position, false);
	}

	@Override
	public int getCount() {
		// The count is read on each call, so after items change the pager needs
		// notifyDataSetChanged to pick it up.
		return moreapps.size();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
