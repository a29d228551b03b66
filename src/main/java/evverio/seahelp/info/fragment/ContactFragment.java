package evverio.seahelp.info.fragment;

import android.location.Location;
import androidx.fragment.app.FragmentActivity;

import evverio.seahelp.FragmentWrapper;


// SKELETON: to be written
public class ContactFragment extends FragmentWrapper {

    public static ContactFragment newInstance(int sectionNumber) {
        return new ContactFragment();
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
