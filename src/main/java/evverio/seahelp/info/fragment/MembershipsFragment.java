/*
 * Shows the current user's memberships as a list: onCreateView passes the array from UserManager
 * to a MembershipsListAdapter, which renders one row per membership plus one trailing row. The
 * adapter reads the two extra keys when it opens P1_LocationBoat for a membership's boat.
 */
package evverio.seahelp.info.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import evverio.seahelp.FragmentWrapper;
import evverio.seahelp.R;
import evverio.seahelp.data.UserManager;

public class MembershipsFragment extends FragmentWrapper {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * The adapter puts 2 here for a charter package and 1 for any other package type.
     */
    public final static String EXTRA_TYPE_BOAT = "EXTRA_TYPE_BOAT";
    /**
     * Holds the boat's id converted to a string.
     */
    public final static String EXTRA_ID_BOAT = "EXTRA_ID_BOAT";
    private ListView listView;
    private MembershipsListAdapter adapter;

    public static MembershipsFragment newInstance(int sectionNumber) {
        MembershipsFragment fragment = new MembershipsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void locationSettingUpdated() {
    }

    @Override
    public void updateGPSData(Location location) {
    }

    @Override
    public void updateNetworkState(boolean isNetworkConnected) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Sets the same title as InfoFragment, so the activity title matches on either tab.
        getActivity().setTitle(getResources().getString(R.string.User_info));

        View rootView = inflater.inflate(R.layout.fragment_memberships, container,
                false);
        adapter = new
                MembershipsListAdapter(getActivity(), UserManager.getInstance().getMemberships());
        listView = rootView.findViewById(R.id.MembershipList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        return rootView;
    }

}
