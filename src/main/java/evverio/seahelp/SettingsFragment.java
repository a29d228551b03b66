/*
 * Builds the settings screen, which shows the selected sea region and the news language and lets
 * the user change each through a list dialog. onCreateView reads both current values from the
 * LocationManager and SeaHelpDataManager singletons, then wires one click listener per row. Each
 * listener builds its dialog when tapped, writes the choice back to the same singleton and
 * refreshes the row's TextView. A region change also sends the device token and region code to the
 * server and stores the returned user data, while a news-language change stays local. onAttach
 * reports the section number from the arguments to the hosting activity.
 */
package evverio.seahelp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import evverio.seahelp.data.LocationManager;
import evverio.seahelp.data.SeaHelpDataManager;
import evverio.seahelp.data.UserManager;
import evverio.seahelp.enums.LocationName;
import evverio.seahelp.server.SHServer_Singleton;
import evverio.seahelp.views.SlidingTabLayout;

import org.json.JSONObject;

public class SettingsFragment extends FragmentWrapper {

    /**
     * The fragment argument representing the section number for a fragment.
     */
    public static final String ARG_SECTION_NUMBER = "settings_fragment_section_number";
    private static final String TAG = SettingsFragment.class.getSimpleName();
    private FragmentActivity activity;

    SlidingTabLayout mSlidingTabLayout;
    ViewPager mViewPager;

    public SettingsFragment() {
    }

    /**
     * Only newInstance calls this. Both dialog builders below take the fragment's current activity
     * as their context, which a fragment restored by the system also has.
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static SettingsFragment newInstance(int sectionNumber, FragmentActivity activity) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        fragment.setActivity(activity);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView TVRegion;
        // The title is set on every view creation, so it is restored whenever this fragment's view
        // is rebuilt.
        getActivity().setTitle(getResources().getString(R.string.Settings));
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        LinearLayout SettingsReg = rootView.findViewById(R.id.SettingsRegion);
        LinearLayout SettingsNews = rootView.findViewById(R.id.SettingsLanguage);

        TVRegion = rootView.findViewById(R.id.TVRegion);
        // In Automatic mode the label also shows the detected region in parentheses, as
        // "<Automatic label> (<detected label>)", so the user sees which region automatic
        // resolution picked.
        TVRegion.setText(LocationManager.getInstance().getSelectedLocation().getLabel());
        if (LocationManager.getInstance().getSelectedLocation() == LocationName.Automatic) {
            TVRegion.setText(LocationManager.getInstance().getSelectedLocation().getLabel() + " (" + LocationManager.getInstance().getAutomaticLocation().getLabel() + ")");
        }
        TextView TVSRegion = rootView.findViewById(R.id.TVSeleRegion);
        String textselregion = getText(R.string.Selected_region).toString();
        // Upper-cases only the first character of the resource text, e.g. "abc" becomes "Abc"; the
        // resource must not be empty, since substring(0, 1) throws on an empty string.
        TVSRegion.setText(textselregion.substring(0, 1).toUpperCase() + textselregion.substring(1));
        final TextView TVCountry = rootView.findViewById(R.id.TVCountry);
        String newslang = SeaHelpDataManager.getInstance().getNewsLang();
        // Any stored value other than the three the dialog below can write is replaced by "en" and
        // written back, e.g. a stored "fr" is shown and saved as "en". This includes null, because
        // equals is called on the literals.
        if(!"Automatic".equals(newslang) && !"de".equals(newslang) && !"en".equals(newslang)){
            newslang ="en";
            SeaHelpDataManager.getInstance().setNewsLang(newslang);
        }
        TVCountry.setText(newslang);

        SettingsReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on every tap so the first entry carries the current automatic region. The
                // array order must match switch cases 0 to 3 below, since the dialog reports only
                // the tapped index.
                final CharSequence[] regionsAdapter = { LocationName.Automatic.getLabel() + " (" + LocationManager.getInstance().getAutomaticLocation().getLabel() + ")",
                        LocationName.AdriaticSea.getLabel(), LocationName.BalticSea.getLabel(), LocationName.BalearicIslands.getLabel()};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.Enter_your_region));
                builder.setItems(regionsAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An index outside 0 to 3 leaves the selection unchanged, but the server
                        // update below still runs.
                        switch (which) {
                            case 0:
                                LocationManager.getInstance().setSelectedLocation(LocationName.Automatic);
                                TVRegion.setText(LocationName.Automatic.getLabel() + " (" + LocationManager.getInstance().getAutomaticLocation().getLabel() + ")");
                                break;
                            case 1:
                                LocationManager.getInstance().setSelectedLocation(LocationName.AdriaticSea);
                                TVRegion.setText(LocationName.AdriaticSea.getLabel());
                                break;
                            case 2:
                                LocationManager.getInstance().setSelectedLocation(LocationName.BalticSea);
                                TVRegion.setText(LocationName.BalticSea.getLabel());
                                break;
                            case 3:
                                LocationManager.getInstance().setSelectedLocation(LocationName.BalearicIslands);
                                TVRegion.setText(LocationName.BalearicIslands.getLabel());
                                break;
                        }
                        // Sends the device token with the region code from getLocation(), read
                        // after the new selection has been stored. On success the returned JSON
                        // replaces the user info in both SeaHelpDataManager and UserManager. A
                        // failure is only logged, and the local selection and label keep the new
                        // value.
                        SHServer_Singleton.getInstance(SeaHelpApplication.getContext()).updateFirebaseToken_Region_Language(SeaHelpDataManager.getInstance().getToken(SeaHelpApplication.getContext()), LocationManager.getInstance().getLocation().getRegionCode(), new SHServer_Singleton.RequestListener<JSONObject>(){

                            @Override
                            public Response parseNetworkResponse(NetworkResponse response) {
                                // Returns the raw NetworkResponse as a successful result, with a
                                // cache entry built by HttpHeaderParser from its headers.
                                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
                            }

                            @Override
                            public void responseOk(JSONObject result) {
                                Log.d(SettingsFragment.class.getSimpleName(), "SUCCESFULL" + result.toString());
                                SeaHelpDataManager.getInstance().setUserInfo(result);
                                UserManager.getInstance().setUserdata(result);
                            }

                            @Override
                            public void responseFail(VolleyError result) {
                                Log.d(SettingsFragment.class.getSimpleName(), "FAILED "+result.toString());

                            }
                        });
                    }
                });
                builder.show();
            }
        });
        SettingsNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item indices map to the stored codes "Automatic", "de" and "en", the only values
                // the check in onCreateView keeps; any other code would be reset to "en" on the
                // next view creation.
                final CharSequence[] Countrys = { "Automatic",
                        "Deutsch", "English"};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.Select_News_language));
                builder.setItems(Countrys, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which){
                            case 0:
                                SeaHelpDataManager.getInstance().setNewsLang("Automatic");
                                break;
                            case 1:
                                SeaHelpDataManager.getInstance().setNewsLang("de");

                                break;
                            case 2:
                                SeaHelpDataManager.getInstance().setNewsLang("en");
                                break;
                        }
                        // The label is refreshed from the stored value, so it shows the code
                        // rather than the dialog text, e.g. tapping "Deutsch" shows "de".
                        String newslang = SeaHelpDataManager.getInstance().getNewsLang();
                        TVCountry.setText(newslang);
                    }
                });
                builder.show();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Casts the host to SeaHelpActivity and reads the section number from the arguments. The
        // fragment must therefore be attached to that activity and created through newInstance;
        // otherwise the cast fails or getArguments() returns null.
        super.onAttach(activity);
        ((SeaHelpActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }


    /**
     * Returns false, so this screen takes no action of its own on back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Region and language are read only when the view is created or a dialog choice is made, so
     * location, GPS and network updates are ignored here.
     */
    @Override
    public void locationSettingUpdated() {

    }

    @Override
    public void updateGPSData(Location currentLocation) {

    }

    @Override
    public void updateNetworkState(boolean isOnline) {
    }

}
