/*
 * Page-change listener that keeps the indicator dots in step with the banner pager. groups is
 * indexed by page position, and every dot's background is rewritten on each selection.
 */
package com.zx.dccclient.pager;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.zx.dccclient.R;

/**
 * 广告栏翻页时更新下方的圆点：当前页为 banner_off（选中），其余为 banner_on。
 */
public class ViewGroupListener implements ViewPager.OnPageChangeListener {
	private ImageView[] groups;

	public ViewGroupListener(ImageView[] groups) {
		this.groups = groups;
	}

	@Override
	public void onPageSelected(int position) {
		// A position beyond the array marks no dot as selected, and fewer dots than pages simply
		// leaves the extra pages without one.
		for (int i = 0; i < groups.length; i++) {
			if (i == position) {
				groups[i].setBackgroundResource(R.drawable.banner_off);
			} else {
				groups[i].setBackgroundResource(R.drawable.banner_on);
			}
		}
	}

	/**
	 * Only the final selection matters for the dots, so the scroll callbacks do nothing.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
