package com.quavelix.net.fragments;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import com.quavelix.net.R;
import com.quavelix.net.adapter.TabHistoryAdapter;
import com.quavelix.net.utils.QuavelixConstants;

/**
 * More → past calls: the payment history and the calls history, paged, with
 * QuavelixConstants.currenHistoryTab as the current page.
 */
public class HistoryFragment extends PagerTabsFragment {

	private TabHistoryAdapter adapter;

	public static HistoryFragment newInstance() {
		QuavelixConstants.loadCalls = true; // each opened screen loads its calls once
		return new HistoryFragment();
	}

	@Override
	protected int getLayout() {
		return R.layout.history_tabs_fragment;
	}

	@Override
	protected String getHeading() {
		return getString(R.string.more_list_past_calls);
	}

	@Override
	protected PagerAdapter makeAdapter(FragmentManager fm) {
		adapter = new TabHistoryAdapter(fm);
		return adapter;
	}

	@Override
	protected int getCurrentTab() {
		return QuavelixConstants.currenHistoryTab;
	}

	@Override
	protected void setCurrentTab(int index) {
		QuavelixConstants.currenHistoryTab = index;
	}

	@Override
	protected void pausePage() {
		adapter.pause();
	}

	@Override
	protected void resumePage() {
		adapter.resume();
	}
}
