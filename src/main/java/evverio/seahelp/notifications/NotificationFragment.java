/*
 * Shows the stored notifications in a list. onCreateView takes the array from the
 * SeaHelpDataManager singleton and shows an empty-state message in place of the list when there is
 * nothing to show. It then binds the array to a NotificationAdapter, calls checkNot on the data
 * manager and sets the activity title. onAttach reports the section number from the arguments to
 * the host, so the fragment must come from newInstance and sit in a SeaHelpActivity. The network,
 * GPS and location callbacks do nothing.
 */
package evverio.seahelp.notifications;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import evverio.seahelp.FragmentWrapper;
import evverio.seahelp.GPSFragment;
import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.data.SeaHelpDataManager;

import org.json.JSONArray;
import org.jsoup.select.Elements;

public class NotificationFragment extends FragmentWrapper {

    private Elements articles;
    private ListView listView;
    private NotificationAdapter adapter;
    private View rootView;
    public JSONArray notifications;
    private boolean attached;

    private FragmentActivity activity;
    private GPSFragment.SPEED speed;

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }
    private static final String ARG_SECTION_NUMBER = "section_number";



    /**
     * The section number goes into the arguments bundle, where onAttach reads it back; the
     * activity is only kept in a field.
     */
    public static NotificationFragment newInstance(int sectionNumber, FragmentActivity activity) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        fragment.setActivity(activity);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        notifications = SeaHelpDataManager.getInstance().getnotif();

        View v = inflater.inflate(R.layout.fragment_notifications, container, false);

        listView = v.findViewById(R.id.notifications_list);

        // The text view with id no_internet_connection is reused here to show the "no
        // notifications" message.
        if (notifications == null || notifications.length() == 0) {
            // no notifications available
            TextView emptyText = v.findViewById(R.id.no_internet_connection);
            emptyText.setText(getResources().getString(R.string.No_Notifications));
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }

        // The adapter is built even when notifications is null, because its getCount returns 0 in
        // that case.
        adapter = new NotificationAdapter(getContext(), notifications);
        listView.setAdapter(adapter);

        SeaHelpDataManager.getInstance().checkNot();
        getActivity().setTitle(getResources().getString(R.string.Notifications));
        return v;
    }



    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void updateNetworkState(boolean connected) {

    }

    @Override
    public void updateGPSData(Location location) {

    }

    @Override
    public void locationSettingUpdated() {

    }


    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a SeaHelpActivity, and
        // getArguments is null unless the fragment came from newInstance.
        super.onAttach(activity);
        ((SeaHelpActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));

        attached = true;
    }
}
