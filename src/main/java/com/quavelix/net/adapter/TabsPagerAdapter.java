/*
 * Serves three contact-list fragments to a ViewPager and passes pause and resume to the fragment
 * of the tab in view, chosen by the shared QuavelixConstants.currenTab. All three fragments are
 * created once in the constructor, and getItem only returns them. Pager state is not kept:
 * saveState returns null, and restoreState, destroyItem, startUpdate and unregisterDataSetObserver
 * do nothing.
 */
package com.quavelix.net.adapter;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quavelix.net.fragments.BaseFragment;
import com.quavelix.net.fragments.ContactsListFragment;
import com.quavelix.net.fragments.FavouriteListContactsFragment;
import com.quavelix.net.fragments.QuavelixListContactsFragment;
import com.quavelix.net.utils.QuavelixConstants;

/**
 * Three fixed pages. The array and getItem order is contacts at 0, favourites at 1 and Quavelix
 * contacts at 2, which differs from the field order. QuavelixConstants.currenTab indexes this array.
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    ContactsListFragment contactsListFragment = null;
    QuavelixListContactsFragment quavelixListContactsFragment = null;
    FavouriteListContactsFragment favouriteListContactsFragment = null;

    BaseFragment[] tabFragments = new BaseFragment[3];


    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);

        contactsListFragment = ContactsListFragment.newInstance();
        quavelixListContactsFragment = QuavelixListContactsFragment.newInstance();
        favouriteListContactsFragment = FavouriteListContactsFragment.newInstance();
        // Array slots must match the getItem cases, because pause and resume index the array with
        // the same tab number the pager shows.
        tabFragments[0] = contactsListFragment;
        tabFragments[1] = favouriteListContactsFragment;
        tabFragments[2] = quavelixListContactsFragment;
    }



    public void pause() {
        try {
            // An out-of-range currenTab throws inside the try and is ignored, so nothing is
            // paused.
            if (tabFragments[QuavelixConstants.currenTab] != null) {
                tabFragments[QuavelixConstants.currenTab].onPause();
            }
        } catch (Exception e) {

        }

    }

    public void resume() {
        try {
            // Only the current tab's fragment is resumed here, unlike the history adapter, which
            // also resumes its second tab.
            if (tabFragments[QuavelixConstants.currenTab] != null) {
                tabFragments[QuavelixConstants.currenTab].onResume();
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public Fragment getItem(int index) {

        BaseFragment fragment = null;

        switch (index) {

            case 0:
                fragment = contactsListFragment;
                break;

            case 1:
                fragment = favouriteListContactsFragment;
                break;

            case 2:
                fragment = quavelixListContactsFragment;
                break;
        }

        // Any index other than 0 to 2 returns null.
        return fragment;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as changed, so the pager rebuilds pages on each
        // notifyDataSetChanged and gets the same instances back from getItem.
        return POSITION_NONE;

    }

    @Override
    public void destroyItem(ViewGroup viewPager, int position, Object object) {

    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

}
