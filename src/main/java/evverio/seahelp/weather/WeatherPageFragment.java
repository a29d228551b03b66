package evverio.seahelp.weather;

import android.location.Location;
import androidx.fragment.app.FragmentActivity;

import evverio.seahelp.FragmentWrapper;
import evverio.seahelp.enums.WeatherType;

// SKELETON: to be written
public class WeatherPageFragment extends FragmentWrapper {

    public static WeatherPageFragment newInstance(WeatherType type, int sectionNumber) {
        return new WeatherPageFragment();
    }

    @Override
    public void updateGPSData(Location data) {
    }

    @Override
    public void updateNetworkState(boolean isOnline) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void locationSettingUpdated() {
    }
}
