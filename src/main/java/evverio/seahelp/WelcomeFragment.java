/*
 * Shows a welcome layout whose button calls the GoToFormListener passed to setListener, letting
 * the host decide how to open the contact form. Location, GPS and network updates are ignored, and
 * back presses return false.
 */
package evverio.seahelp;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class WelcomeFragment extends FragmentWrapper {
    private GoToFormListener goToFormListener;

    public WelcomeFragment() {
    }

    public void setListener(GoToFormListener listener){
        goToFormListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.welcome_fragment_layout, container, false);



        Button contactFormButton = rootView.findViewById(R.id.go_to_contact_form);
        contactFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, e.g. when setListener was never called, the tap does
                // nothing.
                if (goToFormListener !=null) {
                    goToFormListener.goToForm();
                }
            }
        });
        return rootView;
    }

    @Override
    public void locationSettingUpdated() {

    }

    @Override
    public void updateGPSData(Location currentLocation) {

    }

    @Override
    public void updateNetworkState(boolean availability) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public interface GoToFormListener {
        void goToForm();
    }
}
