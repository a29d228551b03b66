package evverio.seahelp.info.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evverio.seahelp.FragmentWrapper;
import evverio.seahelp.R;
import evverio.seahelp.data.UserManager;

/**
 * Contact tab of the user-info screen: the member's name, phone, e-mail and address, with an edit
 * action. The pager replaces the arguments with an empty Bundle, so nothing here reads them.
 */
public class ContactFragment extends FragmentWrapper {

    public static ContactFragment newInstance(int sectionNumber) {
        return new ContactFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle(getResources().getString(R.string.User_info));

        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);

        UserManager user = UserManager.getInstance();
        ((TextView) rootView.findViewById(R.id.info_name)).setText(user.getFullName());
        ((TextView) rootView.findViewById(R.id.info_phone)).setText(user.getPhone());
        ((TextView) rootView.findViewById(R.id.info_email)).setText(user.getEmail());
        ((TextView) rootView.findViewById(R.id.info_address)).setText(user.getFullAddress());

        // This page lives in InfoFragment's pager, so the edit action goes to that parent.
        rootView.findViewById(R.id.info_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InfoFragment) getParentFragment()).editInfo();
            }
        });

        return rootView;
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
