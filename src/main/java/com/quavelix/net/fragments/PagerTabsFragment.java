package com.quavelix.net.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.utils.FontUtils;

/**
 * Tab switches (the children of ll_tabs) over a pager of pages (pager_tabs). The subclass keeps
 * the current page's index, so that coming back to the screen shows the same page.
 */
public abstract class PagerTabsFragment extends ScreenFragment implements ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private ViewGroup tabs;

	protected abstract PagerAdapter makeAdapter(FragmentManager fm);

	protected abstract int getCurrentTab();

	protected abstract void setCurrentTab(int index);

	/** Tells the page being left that it is paused (the adapter's pause). */
	protected abstract void pausePage();

	/** Tells the page now shown that it is resumed (the adapter's resume). */
	protected abstract void resumePage();

	@Override
	protected void setupViews(View view) {
		pager = (ViewPager) view.findViewById(R.id.pager_tabs);
		tabs = (ViewGroup) view.findViewById(R.id.ll_tabs);
		Typeface typeface = FontUtils.myTypeface_neue_regular(getParent());
		for (int i = 0; i < tabs.getChildCount(); i++) {
			final int index = i;
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setTypeface(typeface);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
		}
		pager.addOnPageChangeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The pages are child fragments, and the child fragment manager is a new one each time the
		// screen is shown again.
		pager.setAdapter(makeAdapter(getChildFragmentManager()));
		pager.setCurrentItem(getCurrentTab());
		markTab(getCurrentTab());
		return view;
	}

	@Override
	public void onPageSelected(int position) {
		if (position == getCurrentTab()) {
			return;
		}
		pausePage();
		setCurrentTab(position);
		markTab(position);
		resumePage();
	}

	private void markTab(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(getResources().getColor(
					i == position ? R.color.backgound_app_blue : R.color.Silver_home));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
