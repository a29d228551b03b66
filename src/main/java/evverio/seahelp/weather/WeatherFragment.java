package evverio.seahelp.weather;

import android.location.Location;
import androidx.fragment.app.FragmentActivity;

import evverio.seahelp.FragmentWrapper;


// SKELETON: to be written
public class WeatherFragment extends FragmentWrapper {

    public static WeatherFragment newInstance(int sectionNumber, FragmentActivity activity) {
        return new WeatherFragment();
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
