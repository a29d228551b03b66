/*
 * Final boat-wizard screen. It prefills the casco field from the stored boat whose id arrives in
 * EXTRA_ID_BOAT. naprej then collects the earlier values from the intent extras, builds an SHBoat
 * and sends it with updateBoat. On a server reply, UserManager is updated and the app restarts at
 * the members section of SeaHelpActivity. SeaHelp does the same restart without saving, and back
 * just finishes with a reverse slide.
 */
package evverio.seahelp.info.boatwizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.UserManager;
import evverio.seahelp.server.SHBoat;
import evverio.seahelp.server.SHServer_Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last wizard step on the type 1 path. It asks for the casco (hull insurance) and, like
 * C4_CharterBoat on the charter path, sends the collected boat data to the server.
 */
public class P6_CascoBoat extends AppCompatActivity {

    //data for this activity (casco)
    TextView casco;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p6__casco_boat);
        casco = findViewById(R.id.casco);

        //assing loaded values from last activity if existing
        try {
            // When no stored boat matches the id, the method returns and the field stays empty.
            JSONObject existingBoatInfo = UserManager.getInstance().getExistingBoat(getIntent().getExtras().getString("EXTRA_ID_BOAT"));
            if (existingBoatInfo == null){
                return;
            }
            // getString returns the text "null" for a JSON null, so that value is not put into the
            // field.
            if (!existingBoatInfo.getString("casco").equals("null")) {
                casco.setText(existingBoatInfo.getString("casco"));
            }
        } catch (JSONException e) {
            // getString throws when the "casco" key is missing; the field then stays empty.
            e.printStackTrace();
        }
    }

    public void naprej(View view) {
        // Every value except casco comes from the intent extras; getExtras() must be non-null
        // here, as in onCreate.
        String id = getIntent().getExtras().getString("EXTRA_ID_BOAT");
        String locationB = getIntent().getExtras().getString("EXTRA_LOCATION_BOAT");
        String nameB = getIntent().getExtras().getString("EXTRA_NAME_BOAT");
        String regB = getIntent().getExtras().getString("EXTRA_REGISTRATION_BOAT");
        String makeB = getIntent().getExtras().getString("EXTRA_MAKE_BOAT");
        String modelB = getIntent().getExtras().getString("EXTRA_MODEL_BOAT");
        String flagB = getIntent().getExtras().getString("EXTRA_FLAG_BOAT");
        String yearB = getIntent().getExtras().getString("EXTRA_YEAR_BOAT");
        String engineB = getIntent().getExtras().getString("EXTRA_ENGINES_BOAT");
        // The field is sent as typed; an empty field gives an empty string, not null.
        String cascoB = casco.getText().toString();

        // Argument order must match the SHBoat constructor. The nulls are values the wizard never
        // asks for (charter company, card number, length, draught, hull and fuel type).
        final SHBoat newInfo = new SHBoat(
                id,
                nameB,
                regB,
                flagB,
                makeB,
                modelB,
                locationB,
                cascoB,
                null,
                null,
                null,
                null,
                null,
                null,
                yearB,
                engineB
        );

        // The request is asynchronous: naprej returns at once, and this screen stays until a reply
        // arrives.
        SHServer_Singleton.getInstance(getApplicationContext()).updateBoat(
                newInfo,
                new SHServer_Singleton.RequestListener<JSONObject>() {
                    @Override
                    public void responseOk(JSONObject response) {
                        try {
                            UserManager.getInstance().updateBoatInfo(response);
                            Log.d("SUCCESS", "BOAT UPDATED");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent ii = new Intent(getApplicationContext(), SeaHelpActivity.class);
                        // NEW_TASK together with CLEAR_TASK discards the whole wizard stack, so
                        // Back from the main screen cannot return into it.
                        ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ii.putExtra(SeaHelpActivity.EXTRA_OPEN_MEMBERS, true);
                        startActivity(ii);
                    }

                    @Override
                    public void responseFail(VolleyError error) {
                        // On failure only a log line is written; the user stays on this screen and
                        // can tap again.
                        Log.d("FAIL", error.toString());
                    }

                    @Override
                    public Response parseNetworkResponse(NetworkResponse response) {
                        return null;
                    }
                });
    }

    public void SeaHelp(View view) {
        // Cancelling is reported as a "cancel" event before the wizard stack is cleared.
        AnalyticsUtils.sendEvent("sh_boat_wizzard","cancel","");
        Intent intent = new Intent(this, SeaHelpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(SeaHelpActivity.EXTRA_OPEN_MEMBERS,true);
        startActivity(intent);
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish, so every way out of this screen uses the left-to-right
        // slide of going back.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
