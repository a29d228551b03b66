package evverio.seahelp.gasstations;

import android.location.Location;
import androidx.fragment.app.FragmentActivity;

import evverio.seahelp.FragmentWrapper;


// SKELETON: to be written
public class GasStationsFragment extends FragmentWrapper {

    public static GasStationsFragment newInstance(int sectionNumber, FragmentActivity activity) {
        return new GasStationsFragment();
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
