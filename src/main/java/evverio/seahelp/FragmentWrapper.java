/*
 * Base for the app's section fragments: each subclass must handle GPS fixes, network changes, back
 * presses and location-setting updates, and may hold a callback for placing phone calls.
 */
package evverio.seahelp;

import android.location.Location;

import androidx.fragment.app.Fragment;

public abstract class FragmentWrapper extends Fragment {

	public interface FragmentCallback {
		public void callPhone(String number);
	}

	public FragmentCallback listener;

	public void setListener(FragmentCallback listener) {
		this.listener = listener;
	}
	
	public abstract void updateGPSData(Location data);
	public abstract void updateNetworkState(boolean isOnline);
	public abstract boolean onBackPressed();
	public abstract void locationSettingUpdated();

}
