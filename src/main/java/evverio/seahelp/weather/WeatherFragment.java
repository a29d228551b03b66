/*
 * Builds the weather tabs: onCreateView reads the supported weather types from WeatherManager
 * once, gives them to a WeatherFragmentPager on the child fragment manager, and binds the
 * SlidingTabLayout to the pager. Network changes are passed on to the pager's live pages, while
 * GPS and location-setting updates are ignored and back is never consumed.
 */
package evverio.seahelp.weather;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import evverio.seahelp.FragmentWrapper;
import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.data.WeatherManager;
import evverio.seahelp.enums.WeatherType;
import evverio.seahelp.views.SlidingTabLayout;

/**
 * Weather screen: one tab per weather type the current region's config supports, each a
 * WeatherPageFragment. A region without weather config gets no tabs.
 */
public class WeatherFragment extends FragmentWrapper {

    private static final String ARG_SECTION_NUMBER = "section_number";

    SlidingTabLayout mSlidingTabLayout;
    WeatherFragmentPager mWeatherFragmentPager;
    ViewPager mViewPager;

    /**
     * Only the section number goes into the arguments.
     */
    public static WeatherFragment newInstance(int sectionNumber, FragmentActivity activity) {
        WeatherFragment fragment = new WeatherFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.Weather));
        View rootView = inflater.inflate(R.layout.fragment_gas_stations, container, false);

        List<WeatherType> weatherTypes = WeatherManager.getInstance().getSupportedWeather();
        // Child fragment manager, since the pages are nested inside this fragment.
        mWeatherFragmentPager = new WeatherFragmentPager(getChildFragmentManager(), weatherTypes);

        mViewPager = rootView.findViewById(R.id.gas_stations_fragment_pager);
        mViewPager.setAdapter(mWeatherFragmentPager);

        mSlidingTabLayout = rootView.findViewById(R.id.sliding_tabs);
        // Set before setViewPager so the tabs share the width equally; an empty list gives no
        // tabs.
        mSlidingTabLayout.setNumOfTabs(weatherTypes.size());
        mSlidingTabLayout.setViewPager(mViewPager);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a SeaHelpActivity, or the cast below throws ClassCastException.
        super.onAttach(activity);
        ((SeaHelpActivity) activity).onSectionAttached(7);
    }

    @Override
    public void updateGPSData(Location data) {
    }

    @Override
    public void updateNetworkState(boolean isOnline) {
        // Null until onCreateView has run, so an earlier network change is dropped.
        if (mWeatherFragmentPager != null) {
            mWeatherFragmentPager.updateFragmentsNetworkState(isOnline);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void locationSettingUpdated() {
    }
}
