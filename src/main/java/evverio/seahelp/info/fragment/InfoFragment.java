/*
 * Hosts the user-info screen: a two-tab ViewPager whose pages come from InfoFragmentPager, with a
 * SlidingTabLayout bound to it. newInstance stores the section number in two places: in the
 * arguments, which onAttach reads to tell the SeaHelpActivity host which section is attached, and
 * in a static field that picks the starting tab in onCreateView. Phone-call requests raised by the
 * child pages pass through the pager's listener to this fragment's own listener.
 */
package evverio.seahelp.info.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import evverio.seahelp.FragmentWrapper;
import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.info.userwizard.E1_NameMemberActivity;
import evverio.seahelp.views.SlidingTabLayout;

public class InfoFragment extends FragmentWrapper {

    /**
     * Static, so every instance shares it: the section number given to the most recent newInstance
     * call decides which tab each later onCreateView opens on.
     */
    static int tabSelected;
    Button become_a_member;
    SlidingTabLayout mSlidingTabLayout;
    InfoFragmentPager mInfoFragmentPager;
    private static final String TAG = InfoFragment.class.getSimpleName();
    private static final String ARG_SECTION_NUMBER = "section_number";


    private boolean isEditing;

    private static boolean isMember = false;
    ViewPager mViewPager;

    public static InfoFragment newInstance(int sectionNumber) {
        tabSelected = sectionNumber;
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public void editInfo() {
        Intent intent = new Intent(getActivity(), E1_NameMemberActivity.class);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait show a toast; any other orientation value shows nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(getContext(), "landscape", Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Toast.makeText(getContext(), "portrait", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.fragment_gas_stations, container, false);
        mInfoFragmentPager = new InfoFragmentPager(getChildFragmentManager());
        mInfoFragmentPager.setListener(new FragmentCallback() {
            @Override
            public void callPhone(String phoneNumber) {
                // The listener is looked up at call time, so one assigned after the view is built
                // still gets the call; with no listener set, the request is dropped.
                if (listener != null) {
                    listener.callPhone(phoneNumber);
                }
            }
        });
        getActivity().setTitle(getResources().getString(R.string.User_info));

        mViewPager = rootView.findViewById(R.id.gas_stations_fragment_pager);
        mViewPager.setAdapter(mInfoFragmentPager);

        mSlidingTabLayout = rootView.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setNumOfTabs(2);

        // ViewPager raises limits below 1 to 1, so the neighbouring page is still kept alive.
        mViewPager.setOffscreenPageLimit(0);
        // Tab 0 holds the contact page and tab 1 the memberships page, following how
        // InfoFragmentPager.getItem maps positions.
        mViewPager.setCurrentItem(tabSelected);
        mSlidingTabLayout.setViewPager(mViewPager);

        if (getActivity() != null)
            AnalyticsUtils.sendScreen(getActivity(), "viewInfo");
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Claims the back press only while isEditing is true; otherwise it returns false and
        // leaves the press to the caller.
        if (isEditing) {
            return true;
        } else {
            return false;
        }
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

    /**
     * Each field is filled only when its key exists in the preferences file, so without a stored
     * value the view keeps the text it already had.
     */
    private void prefilFields(View v) {
        SharedPreferences prefs =
                getActivity().getSharedPreferences("sis.si.seahelp", Context.MODE_PRIVATE);

        if (prefs.contains("sis.si.seahelp.info_name")) {
            ((TextView) v.findViewById(R.id.info_name)).setText(prefs.getString("sis.si.seahelp.info_name", ""));
        }

        if (prefs.contains("sis.si.seahelp.info_phone")) {
            ((TextView) v.findViewById(R.id.info_phone)).setText(prefs.getString("sis.si.seahelp.info_phone", ""));
        }
    }

    /**
     * Needs the arguments set by newInstance and a host that is a SeaHelpActivity: a fragment
     * built another way has null arguments, and any other host fails the cast.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((SeaHelpActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }
}
