/*
 * Runs a startup chain that refreshes local data and then opens the next screen. onCreate starts
 * the app-configuration download, whose four success callbacks each set a flag and call dataVerOK.
 * Once all four flags are set, membership packages are fetched, then the user record, then the
 * device token and region are posted, and startApp launches the next activity and finishes this
 * one. A configuration or membership failure goes to error. error still starts the app when data
 * was downloaded before, and otherwise stops with a red error message.
 */
package evverio.seahelp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.LocationManager;
import evverio.seahelp.data.SeaHelpDataManager;
import evverio.seahelp.data.UserManager;
import evverio.seahelp.info.userwizard.E1_NameMemberActivity;
import evverio.seahelp.server.SHServer_Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends AppCompatActivity {
    private final static String TAG = UpdateActivity.class.getSimpleName();
    Context context;
    private TextView UpdateStatus;
    private ProgressBar progressBar;
    /**
     * Completion flags for the four configuration callbacks, plus nameless, which selects the name
     * wizard in startApp; all are reset in onCreate.
     */
    boolean appconfigOK,bridgesOK,gasstationOK,poiOK, nameless;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        appconfigOK = false;
        poiOK=false;
        gasstationOK=false;
        bridgesOK=false;
        nameless=false;
        context=getApplication().getApplicationContext();
        UpdateStatus = findViewById(R.id.updatestatus);
        progressBar = findViewById(R.id.progressBarupdate);

        UpdateStatus.setText(getResources().getString(R.string.Updating___));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String mSelectedRegion = sharedPreferences.getString("seahelp_area",
                "Automatic");
        SeaHelpDataManager.getInstance(this).updateAppConfigurationData(this,new SeaHelpDataManager.AppConfigurationDataListener() {
            @Override
            public void resultAppConfigOK() {
                appconfigOK=true;
                dataVerOK();

            }

            @Override
            public void resultPoiOK() {
                poiOK=true;
                dataVerOK();
            }

            @Override
            public void resultGasStationOK() {
                gasstationOK=true;

                dataVerOK();
            }

            @Override
            public void resultBridgesOK() {
                    bridgesOK=true;
                    dataVerOK();
            }
            @Override
            public void resultError(String message) {
                error(message);
            }
        });
    }
    /**
     * Called after each of the four callbacks, which may arrive in any order; it moves on to the
     * membership download only when all four flags are set. E.g. with config, POI and bridges done
     * but gas stations pending, it only logs the state.
     */
    public void dataVerOK(){
        Log.d("dataVerOk","AppConfigOK:"+appconfigOK+ " PoiOK"+poiOK+" GasstationOk"+gasstationOK+" bridgesOK"+bridgesOK);
        if(appconfigOK && poiOK && gasstationOK && bridgesOK) {
            downMemberships(context);
        }
    }

    public void downMemberships(Context context) {
        SHServer_Singleton.getInstance(this).getMembershipPackages(new SHServer_Singleton.RequestListener<JSONArray>() {
            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                return null;
            }

            @Override
            public void responseOk(JSONArray result) {
                Log.d(TAG, result+" OK");
                // Each package is re-parsed from its string form, and a region that is JSON null
                // or the text "null" becomes "ADRIATIC", e.g. {"id":1,"region":null} is stored as
                // {"id":1,"region":"ADRIATIC"}. A package without a region key, or one that fails
                // to parse, throws JSONException and is left out.
                JSONArray membership = new JSONArray();
                for(int i=0; i<result.length(); i++) {
                    JSONObject membershipPackage = null;
                    try {
                        membershipPackage = new JSONObject(result.get(i).toString());
                        if(membershipPackage.get("region").toString().equals("null")){
                            membershipPackage.remove("region");
                            membershipPackage.put("region","ADRIATIC");
                        }
                        membership.put(membershipPackage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                SeaHelpDataManager.getInstance().setMembershipPackages(membership);
                // The user download starts only after the adjusted packages are stored.
                downUserToken();
            }

            @Override
            public void responseFail(VolleyError error) {
                error(error.toString());
            }
        });
    }

    public void downUserToken() {
        final String user_token = UserManager.getInstance().getUserToken();
        SHServer_Singleton.getInstance(context).getUser(user_token, new SHServer_Singleton.RequestListener<JSONObject>(){

            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                return null;
            }

            @Override
            public void responseOk(JSONObject result) {
                Log.d(TAG, result+" OK");
                SeaHelpDataManager.getInstance().setUserInfo(result);
                UserManager.getInstance().setUserdata(result);
                UserManager.getInstance().setUserdataandtoken(result,user_token);
                AnalyticsUtils.sendEvent("sh_login", "successful");
                // nameless becomes true only for an empty first_name; a missing key throws, which
                // is caught and leaves it false.
                try {
                    nameless = result.getString("first_name").equals("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                downOther();
            }

            @Override
            public void responseFail(VolleyError error) {
                // A failed user request skips the token update and starts the app with nameless
                // unchanged.
                startApp();
            }
        });
    }

    public void downOther(){
        SHServer_Singleton.getInstance(getApplicationContext()).updateFirebaseToken_Region_Language(SeaHelpDataManager.getInstance().getToken(getApplicationContext()), LocationManager.getInstance().getLocation().getRegionCode(), new SHServer_Singleton.RequestListener<JSONObject>(){

            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public void responseOk(JSONObject result) {
                Log.d(TAG, "SUCCESFULL" + result.toString());
                SeaHelpDataManager.getInstance().setUserInfo(result);
                UserManager.getInstance().setUserdata(result);
            }

            @Override
            public void responseFail(VolleyError result) {
                Log.d(TAG, "FAILED "+result.toString());

            }
        });
        // The token and region update is not awaited. startApp runs right after the request is
        // issued, so its callbacks may arrive after this activity has finished and then only
        // update the singletons.
        startApp();

    }

    public void startApp(){
        Intent myIntent = new Intent(getBaseContext(), SeaHelpActivity.class);
        // A user with an empty first name is sent to the name wizard instead of SeaHelpActivity.
        if(nameless){
            myIntent= new Intent(getBaseContext(), E1_NameMemberActivity.class);
        }
        // EXTRA_OPEN_MEMBERS is copied from the launching intent when present and otherwise set to
        // false, so the next activity always receives it.
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(SeaHelpActivity.EXTRA_OPEN_MEMBERS)) {
            myIntent.putExtra(SeaHelpActivity.EXTRA_OPEN_MEMBERS,getIntent().getExtras().getBoolean(SeaHelpActivity.EXTRA_OPEN_MEMBERS));
        } else {
            myIntent.putExtra(SeaHelpActivity.EXTRA_OPEN_MEMBERS, false);
        }
        startActivity(myIntent);
        // Finishing removes this screen, so back navigation from the next one does not return to
        // the update step.
        finish();
    }
    public void error(String error){
        // With data from an earlier download the app starts anyway. Only a run without such data
        // stops here, logging the message, hiding the progress bar and showing the error text in
        // red.
        if(SeaHelpDataManager.getInstance().alreadyDownloaded()){
            startApp();
        }else{
            SeaHelpApplication.logCrashlytics(error);
            progressBar.setVisibility(View.INVISIBLE);
            UpdateStatus.setText(getResources().getString(R.string.Error_updating_));
            UpdateStatus.setTextColor(Color.RED);
        }

    }
}
