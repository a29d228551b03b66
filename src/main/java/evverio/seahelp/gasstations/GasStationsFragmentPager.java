/*
 * Supplies a two-page pager: position 0 is a GasStationsList and position 1 a GasStationsMap, each
 * created lazily in getItem and cached by position until destroyItem drops it. Every created
 * fragment gets a callback that records an analytics event and forwards phone calls to the pager's
 * listener. updateFragmentsLocation and updateFragmentsNetworkState reach only the fragments
 * currently cached, so destroyed pages get nothing until they are recreated.
 */
package evverio.seahelp.gasstations;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.Map;

import evverio.seahelp.FragmentWrapper;
import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.SeaHelpDataManager;

public class GasStationsFragmentPager extends FragmentStatePagerAdapter {
    /**
     * Live fragments keyed by page position; getItem fills it, destroyItem empties it, and the
     * update methods read it.
     */
    Map<Integer, FragmentWrapper> mFragmentsList = null;
    public FragmentWrapper.FragmentCallback listener;

    public GasStationsFragmentPager(FragmentManager fragmentManager) {
        super(fragmentManager);
        mFragmentsList = new HashMap<>();
    }

    public void setListener(final FragmentWrapper.FragmentCallback listener) {
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {

        // A cached fragment is returned as is, so its callback and arguments are not set a second
        // time.
        if (mFragmentsList.containsKey(position))
            return mFragmentsList.get(position);

        FragmentWrapper fragment = null;
        switch (position) {
            case 0: {
                fragment = GasStationsList.newInstance(position);
                break;
            }
            case 1: {
                fragment = GasStationsMap.newInstance(position);
                break;
            }
            default: {
                fragment = GasStationsList.newInstance(position);
                break;
            }
        }
        // The callback reads the pager's listener field when a call happens, so setListener may
        // run after the pages exist; with no listener set, both the call and its analytics event
        // are dropped.
        fragment.setListener(new FragmentWrapper.FragmentCallback() {
            @Override
            public void callPhone(String number) {
                if (listener != null) {
                    AnalyticsUtils.sendEvent("sh_gas","call_gas_station");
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
        // Removing the entry keeps the update methods from reaching a fragment the pager has
        // already destroyed.
        mFragmentsList.remove(position);
    }

    public void updateFragmentsLocation() {
        for (FragmentWrapper fragment : mFragmentsList.values()) {
            fragment.locationSettingUpdated();
        }
    }

    public void updateFragmentsNetworkState(boolean isConnected) {
        for (FragmentWrapper fragment : mFragmentsList.values()) {
            // Only the map page reacts to connectivity changes; list pages are skipped.
            if (fragment instanceof GasStationsMap) {
                ((GasStationsMap) fragment).networkStateUpdate(isConnected);
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return SeaHelpDataManager.getInstance().nearbyListTabString();
            case 1:
                return SeaHelpDataManager.getInstance().mapTabString();
            default:
                return "";
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
