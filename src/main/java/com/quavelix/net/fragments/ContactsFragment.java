/*
 * Supplies the Contacts tab's pages and remembers its page index for PagerTabsFragment. Because
 * the index is kept in a static field, returning to the tab reopens the page last shown, even
 * though a new fragment is built.
 */
package com.quavelix.net.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.quavelix.net.R;
import com.quavelix.net.adapter.TabsPagerAdapter;
import com.quavelix.net.utils.QuavelixConstants;

/**
 * The Contacts tab: all contacts, favourites and Quavelix contacts, paged, with
 * QuavelixConstants.currenTab as the current page.
 */
public class ContactsFragment extends PagerTabsFragment {

	/**
	 * Set by makeAdapter, which the base class calls each time the view is made, before any page
	 * change can call pausePage or resumePage.
	 */
	private TabsPagerAdapter adapter;

	public static ContactsFragment newInstance() {
		return new ContactsFragment();
	}

	public static ContactsFragment newInstance(Bundle bundle) {
		return new ContactsFragment();
	}

	@Override
	protected int getLayout() {
		return R.layout.contacts_tabs_fragment;
	}

	@Override
	protected String getHeading() {
		return getString(R.string.heading_contacts);
	}

	@Override
	protected void setupViews(View view) {
		// The base class wires the tab switches and the pager first.
		super.setupViews(view);
		// A tab's first screen has nothing to go back to.
		view.findViewById(R.id.ll_back_screen).setVisibility(View.GONE);
	}

	@Override
	protected PagerAdapter makeAdapter(FragmentManager fm) {
		adapter = new TabsPagerAdapter(fm);
		return adapter;
	}

	@Override
	protected int getCurrentTab() {
		return QuavelixConstants.currenTab;
	}

	@Override
	protected void setCurrentTab(int index) {
		// Outlives this fragment, so a new ContactsFragment opens on the same page.
		QuavelixConstants.currenTab = index;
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
