/*
 * Final step of the charter branch of the boat wizard: it prefills the charter company field from
 * the cached boat, then builds a boat record from the extras gathered on the earlier screens plus
 * this field and sends it to the server. P3_ModelBoat opens this screen when the boat type extra
 * is not 1, so year, flag and engine are never collected on this path and go out as null. A
 * successful update refreshes the UserManager cache and replaces the whole task with
 * SeaHelpActivity. A failed update is only logged.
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

public class C4_CharterBoat  extends AppCompatActivity {
    /**
     * Only input on this screen; its text becomes the charter company value of the update.
     */
    TextView charter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p4__charter_boat);
        charter = findViewById(R.id.chartercom);

        //assing loaded values from last activity
        try {
            // The intent must carry extras, because getExtras() is dereferenced directly; the boat
            // id also serves as the lookup key for the cached record that prefills the field.
            JSONObject existingBoatInfo = UserManager.getInstance().getExistingBoat(getIntent().getExtras().getString("EXTRA_ID_BOAT"));
            if (existingBoatInfo == null){
                return;
            }
            // A field whose string form is "null" is left empty rather than showing the literal
            // word.
            if (!existingBoatInfo.getString("charter_company").equals("null")) {
                charter.setText(existingBoatInfo.getString("charter_company"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every value forwarded through P1 to P3 from the intent extras; only the charter
     * company comes from this screen's own view.
     */
    public void naprej(View view) {
        String id = getIntent().getExtras().getString("EXTRA_ID_BOAT");
        String locationB = getIntent().getExtras().getString("EXTRA_LOCATION_BOAT");
        String nameB = getIntent().getExtras().getString("EXTRA_NAME_BOAT");
        String regB = getIntent().getExtras().getString("EXTRA_REGISTRATION_BOAT");
        String makeB = getIntent().getExtras().getString("EXTRA_MAKE_BOAT");
        String modelB = getIntent().getExtras().getString("EXTRA_MODEL_BOAT");
        String chartB = charter.getText().toString();

        // Arguments are positional; the slots passed as null are values this branch never asks
        // for.
        final SHBoat newInfo = new SHBoat(
                id,
                nameB,
                regB,
                null,
                makeB,
                modelB,
                locationB,
                null,
                chartB,
                null,
                null,
                null,
                null,
                null,
                null,
                null
        );

        // Asynchronous; the screen stays open until responseOk runs.
        SHServer_Singleton.getInstance(getApplicationContext()).updateBoat(
                newInfo,
                new SHServer_Singleton.RequestListener<JSONObject>() {
                    @Override
                    public void responseOk(JSONObject response) {
                        try {
                            // Updates the locally cached boat from the server's reply so that
                            // later wizard runs prefill the new values; a parse failure is printed
                            // but navigation still proceeds.
                            UserManager.getInstance().updateBoatInfo(response);
                            Log.d("SUCCESS", "BOAT UPDATED");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent ii = new Intent(getApplicationContext(), SeaHelpActivity.class);
                        // NEW_TASK together with CLEAR_TASK drops every wizard screen from the
                        // back stack, so back cannot return into the finished wizard.
                        ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ii.putExtra(evverio.seahelp.SeaHelpActivity.EXTRA_OPEN_MEMBERS, true);
                        startActivity(ii);
                    }

                    @Override
                    public void responseFail(VolleyError error) {
                       // No navigation or message on failure; the user remains on this screen and
                       // can retry.
                       Log.d("FAIL", error.toString());
                    }

                    @Override
                    public Response parseNetworkResponse(NetworkResponse response) {
                        return null;
                    }
                });
    }

    /**
     * Cancel path: records an analytics event, then clears the task the same way a successful save
     * does.
     */
    public void SeaHelp(View view) {
        AnalyticsUtils.sendEvent("sh_boat_wizzard","cancel","");
        Intent intent = new Intent(this, evverio.seahelp.SeaHelpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(evverio.seahelp.SeaHelpActivity.EXTRA_OPEN_MEMBERS,true);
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
        // Runs on every finish, including the back button and back(View), so leaving always plays
        // the reverse slide.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
