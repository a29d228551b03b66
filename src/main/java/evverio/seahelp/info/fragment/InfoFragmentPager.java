/*
 * Supplies the two pages of the info ViewPager: a ContactFragment at position 0 and a
 * MembershipsFragment at position 1. getItem keeps each fragment it builds in a map by position
 * until destroyItem removes it, so the map holds only the pages currently alive, and
 * updateFragmentsLocation reaches only those. Every page gets a callback that forwards phone-call
 * requests to the pager's listener, which setListener may assign before or after the pages exist.
 */
package evverio.seahelp.info.fragment;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.Map;

import evverio.seahelp.FragmentWrapper;
import evverio.seahelp.data.SeaHelpDataManager;

public class InfoFragmentPager extends FragmentStatePagerAdapter {
    public FragmentWrapper.FragmentCallback listener;
    Map<Integer, FragmentWrapper> mFragmentsList = new HashMap<>();

    public InfoFragmentPager(FragmentManager manager) {
        super(manager);
    }

    public void setListener(FragmentWrapper.FragmentCallback listener) {
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the cached fragment for a live position; once destroyItem drops it, a new
        // fragment is built instead.
        if (mFragmentsList.containsKey(position)) {
            return mFragmentsList.get(position);
        }

        FragmentWrapper fragment;

        switch (position) {
            case 1:
                fragment = MembershipsFragment.newInstance(position);
                break;
            case 0:
                fragment = ContactFragment.newInstance(position);
                break;
            // Positions beyond 1 fall back to a contact page, although getCount keeps the pager
            // within 0 and 1.
            default:
                fragment = ContactFragment.newInstance(position);
        }

        // The wrapper reads the pager's listener at call time, as in GasStationsFragmentPager.
        fragment.setListener(new FragmentWrapper.FragmentCallback() {
            @Override
            public void callPhone(String number) {
                if (listener != null) {
                    listener.callPhone(number);
                }
            }
        });

        Bundle args = new Bundle();
        fragment.setArguments(args);
        mFragmentsList.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mFragmentsList.remove(position);
    }

    public void updateFragmentsLocation() {
        for (FragmentWrapper fragmentData : mFragmentsList.values()) {
            fragmentData.locationSettingUpdated();
        }
    }

    public void updateFragmentsNetworkState(boolean isNetworkConnected) {
    }

    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return SeaHelpDataManager.getInstance().contactTabString();
            case 1:
                return SeaHelpDataManager.getInstance().membershipsTabString();
            default:
                // Positions other than the two tabs get an empty title.
                return "";
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
