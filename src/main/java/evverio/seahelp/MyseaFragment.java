/*
 * Shows a screen with one button that logs an analytics event and opens the mySea URL from
 * SeaHelpDataManager with an ACTION_VIEW intent. On attach it reports its section number to the
 * hosting SeaHelpActivity. The GPS, network and location-setting callbacks do nothing here.
 */
package evverio.seahelp;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.SeaHelpDataManager;

/**
 * Fragment with a link to the mySea website.
 */
public class MyseaFragment extends FragmentWrapper {
    private static final String TAG = "MyseaFragment";

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    public static final String ARG_SECTION_NUMBER = "mysea_fragment_section_number";

    /**
     * This field is set only by newInstance. A fragment the system recreates through the empty
     * constructor has it null.
     */
    private FragmentActivity activity;

    public void setActivity(FragmentActivity context) {
        this.activity = context;
    }
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static MyseaFragment newInstance(int sectionNumber, FragmentActivity context) {
        MyseaFragment fragment = new MyseaFragment();
        Bundle args = new Bundle();
        // The section number goes into the arguments bundle, which survives recreation, unlike the
        // activity field. onAttach reads it back from there.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        fragment.setActivity(context);
        return fragment;
    }

    /**
     * The framework needs this public no-argument constructor to recreate the fragment.
     */
    public MyseaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The activity title is reset each time the view is created.
        getActivity().setTitle(getResources().getString(R.string.mySea));
        View rootView = inflater.inflate(
                R.layout.fragment_mysea, container, false);
        View button = rootView.findViewById(R.id.toMySeaWebsiteButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.sendEvent("sh_mysea","mysea_website");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SeaHelpDataManager.getInstance().getMyseaUrl()));
                // The view's context starts the activity, so the click is only handled while the
                // view exists.
                getView().getContext().startActivity(browserIntent);
            }
        });
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are never consumed here.
        return false;
    }

    public void updateGPSData(Location loc) {

    }

    public void updateNetworkState(boolean isNetworkAvailable) {

    }

    @Override
    public void onAttach(Activity activity) {
        // This cast requires the host to be a SeaHelpActivity. getArguments must be set, so only
        // instances made by newInstance attach without failing.
        super.onAttach(activity);
        ((SeaHelpActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void locationSettingUpdated() {

    }
}
