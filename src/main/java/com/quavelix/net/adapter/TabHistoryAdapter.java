/*
 * Serves two history fragments to a ViewPager and lets the host pass pause and resume calls to the
 * fragment of the tab in view. The pager's own state handling is switched off: saveState returns
 * null, restoreState and destroyItem do nothing, and every item reports POSITION_NONE. getItem
 * only returns the two instances built in the constructor.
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
import com.quavelix.net.fragments.CallsHistoryListFragment;
import com.quavelix.net.fragments.PaymentHistoryListFragment;
import com.quavelix.net.utils.QuavelixConstants;

/**
 * Two fixed pages: payment history at index 0 and calls history at index 1. Each fragment is
 * created once here and reused. QuavelixConstants.currenHistoryTab indexes the same array.
 */
public class TabHistoryAdapter extends FragmentStatePagerAdapter {
    PaymentHistoryListFragment paymentHistoryListFragment = null;
    CallsHistoryListFragment callsHistoryListFragment = null;

    BaseFragment[] tabFragments = new BaseFragment[2];


    public TabHistoryAdapter(FragmentManager fm) {
        super(fm);

        paymentHistoryListFragment = PaymentHistoryListFragment.newInstance();
        callsHistoryListFragment = CallsHistoryListFragment.newInstance();
        tabFragments[0] = paymentHistoryListFragment;
        tabFragments[1] = callsHistoryListFragment;
    }



    public void pause() {
        try {
            // An index outside 0 to 1 throws inside the try and is ignored, as is any exception
            // from the fragment's onPause.
            if (tabFragments[QuavelixConstants.currenHistoryTab] != null) {
                tabFragments[QuavelixConstants.currenHistoryTab].onPause();
            }
        } catch (Exception e) {

        }

    }

    public void resume() {
        try {
            if (tabFragments[QuavelixConstants.currenHistoryTab] != null) {
                tabFragments[QuavelixConstants.currenHistoryTab].onResume();

                // On the payment tab the calls fragment is resumed too, so both history lists run
                // onResume; on the calls tab only that fragment resumes.
                if(QuavelixConstants.currenHistoryTab == 0){

                    tabFragments[1].onResume();
                }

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
                fragment = paymentHistoryListFragment;
                break;

            case 1:
                fragment = callsHistoryListFragment;
                break;


        }
        // Any index other than 0 or 1 returns null.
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
        return 2;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager to rebuild every page on notifyDataSetChanged; getItem
        // then hands back the same instances.
        return POSITION_NONE;

    }

    @Override
    public void destroyItem(ViewGroup viewPager, int position, Object object) {

    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

}
