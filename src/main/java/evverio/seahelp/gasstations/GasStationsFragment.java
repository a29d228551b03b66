package evverio.seahelp.gasstations;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import evverio.seahelp.FragmentWrapper;
import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.views.SlidingTabLayout;

/**
 * Gas stations screen: a pager with the nearby list tab and the map tab under a sliding tab strip.
 * Calls, location-setting changes, network changes and GPS fixes are passed on to the pages.
 */
public class GasStationsFragment extends FragmentWrapper {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /** Title number of the gas stations screen in SeaHelpActivity.onSectionAttached. */
    private static final int SECTION_GAS_STATIONS = 6;

    SlidingTabLayout mSlidingTabLayout;
    GasStationsFragmentPager mGasStationsFragmentPager;
    ViewPager mViewPager;

    public static GasStationsFragment newInstance(int sectionNumber, FragmentActivity activity) {
        GasStationsFragment fragment = new GasStationsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gas_stations, container, false);
        mGasStationsFragmentPager = new GasStationsFragmentPager(getChildFragmentManager());
        // Phone-call requests from the pages go up to this fragment's own listener; without one
        // the request is dropped.
        mGasStationsFragmentPager.setListener(new FragmentCallback() {
            @Override
            public void callPhone(String phoneNumber) {
                if (listener != null) {
                    listener.callPhone(phoneNumber);
                }
            }
        });
        getActivity().setTitle(getResources().getString(R.string.Gas_stations));

        mViewPager = rootView.findViewById(R.id.gas_stations_fragment_pager);
        mViewPager.setAdapter(mGasStationsFragmentPager);

        mSlidingTabLayout = rootView.findViewById(R.id.sliding_tabs);
        // Must match the pager's getCount of 2.
        mSlidingTabLayout.setNumOfTabs(2);
        mSlidingTabLayout.setViewPager(mViewPager);

        return rootView;
    }

    @Override
    public void updateGPSData(Location data) {
        // The list reads the last location (stored by the activity before this call) for its
        // distances, so a new fix re-sorts the list page and redraws its distances.
        if (mGasStationsFragmentPager == null)
            return;
        FragmentWrapper page = mGasStationsFragmentPager.mFragmentsList.get(0);
        if (page instanceof GasStationsList && page.getView() != null) {
            GasStationsList list = (GasStationsList) page;
            list.updatedata(list.filldistancearray());
        }
    }

    @Override
    public void updateNetworkState(boolean isOnline) {
        if (mGasStationsFragmentPager != null)
            mGasStationsFragmentPager.updateFragmentsNetworkState(isOnline);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void locationSettingUpdated() {
        if (mGasStationsFragmentPager != null)
            mGasStationsFragmentPager.updateFragmentsLocation();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((SeaHelpActivity) activity).onSectionAttached(SECTION_GAS_STATIONS);
    }
}
