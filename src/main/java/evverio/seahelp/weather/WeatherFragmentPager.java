package evverio.seahelp.weather;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evverio.seahelp.data.SeaHelpDataManager;
import evverio.seahelp.enums.WeatherType;

/**
 * One page per weather type of the region. The map holds only the live pages, so network updates
 * reach just those.
 */
public class WeatherFragmentPager extends FragmentStatePagerAdapter {
    private final List<WeatherType> weatherTypes;
    Map<Integer, WeatherPageFragment> mFragmentsList = new HashMap<>();

    public WeatherFragmentPager(FragmentManager manager, List<WeatherType> weatherTypes) {
        super(manager);
        this.weatherTypes = weatherTypes;
    }

    @Override
    public Fragment getItem(int position) {
        if (mFragmentsList.containsKey(position)) {
            return mFragmentsList.get(position);
        }
        // The page reads its weather type from the arguments newInstance sets, so they are kept.
        WeatherPageFragment fragment = WeatherPageFragment.newInstance(weatherTypes.get(position), position);
        mFragmentsList.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mFragmentsList.remove(position);
    }

    public void updateFragmentsNetworkState(boolean isNetworkConnected) {
        for (WeatherPageFragment fragment : mFragmentsList.values()) {
            fragment.updateNetworkState(isNetworkConnected);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return SeaHelpDataManager.getInstance().getLocalizedWeatherTabName(weatherTypes.get(position));
    }

    @Override
    public int getCount() {
        return weatherTypes.size();
    }
}
