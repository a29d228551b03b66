/*
 * First screen of the boat wizard, which collects the marina location. If a boat with the id in
 * the intent's extras is cached in UserManager, its marina prefills the field. The forward action
 * passes the location to P2_NameBoat, along with the boat id and type received from the caller. No
 * back override exists here, so back uses the platform default.
 */
package evverio.seahelp.info.boatwizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class P1_LocationBoat extends AppCompatActivity {

    /**
     * Key read as "EXTRA_LOCATION_BOAT" by every later screen, which forwards it unchanged.
     */
    static final String EXTRA_LOCATION_BOAT= "EXTRA_LOCATION_BOAT";
    //data for this activity (location)
    TextView location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p1__location_boat);
        location = findViewById(R.id.location);
        // This screen alone reports the wizard screen view, so one analytics screen event marks
        // each run.
        AnalyticsUtils.sendScreen(this,"sh_boat_wizzard");
        //from previews page (prenesena z boat info)

        try {
            // The intent must carry extras; with no cached boat for the id, the field starts
            // empty.
            JSONObject existingBoatInfo = UserManager.getInstance().getExistingBoat(getIntent().getExtras().getString("EXTRA_ID_BOAT"));
            if (existingBoatInfo == null){
                return;
            }
            if (!existingBoatInfo.getString("marina").equals("null")) {
                location.setText(existingBoatInfo.getString("marina"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void naprej(View view) {
        Intent intent = new Intent(this, P2_NameBoat.class);
        //dodaj podatke, ki pridejo iz starih strani in na novi strani vedo
        intent.putExtra(EXTRA_LOCATION_BOAT, location.getText().toString());
        // Bundle.getInt returns 0 for a missing key, so a caller that sends no type leads to the
        // charter branch at P3.
        intent.putExtra("EXTRA_TYPE_BOAT", getIntent().getExtras().getInt("EXTRA_TYPE_BOAT"));
        intent.putExtra("EXTRA_ID_BOAT", getIntent().getExtras().getString("EXTRA_ID_BOAT"));
        startActivity(intent);
        // Forward slide; the later screens' finish overrides play the mirror image when returning.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void SeaHelp(View view) {
        AnalyticsUtils.sendEvent("sh_boat_wizzard","cancel","");
        Intent intent = new Intent(this, evverio.seahelp.SeaHelpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(SeaHelpActivity.EXTRA_OPEN_MEMBERS,true);
        startActivity(intent);
    }
}
