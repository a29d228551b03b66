/*
 * Second wizard screen, which collects the boat's name and registration. It prefills both from the
 * cached boat record, then forwards them to P3_ModelBoat together with the id, location and type
 * received from P1_LocationBoat. The back paths all end in finish, which plays a reverse slide
 * animation.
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

public class P2_NameBoat extends AppCompatActivity {

    static final String EXTRA_NAME_BOAT= "EXTRA_NAME_BOAT";
    static final String EXTRA_REGISTRATION_BOAT = "EXTRA_REGISTRATION_BOAT";
    //data for this activity (name, registration)
    TextView name;
    TextView registration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2__name_boat);
        name = findViewById(R.id.name);
        registration = findViewById(R.id.registration);
        //assign loaded values from last activity if exists
        try {
            // Requires extras on the intent; a missing cached boat returns early and leaves both
            // fields blank.
            JSONObject existingBoatInfo = UserManager.getInstance().getExistingBoat(getIntent().getExtras().getString("EXTRA_ID_BOAT"));
            if (existingBoatInfo == null){
                return;
            }
            // Name uses "unknown" as its empty marker, unlike the other fields, which use "null";
            // a stored name of "null" would therefore be shown as text.
            if (!existingBoatInfo.getString("name").equals("unknown")) {
                name.setText(existingBoatInfo.getString("name"));
            }
            // Registration is checked separately, so a record can prefill one field and not the
            // other.
            if (!existingBoatInfo.getString("registration").equals("null")) {
                registration.setText(existingBoatInfo.getString("registration"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void naprej(View view) {
        Intent intent = new Intent(this, P3_ModelBoat.class);
        //dodaj podatke, ki pridejo iz starih strani
        //boat id
        intent.putExtra("EXTRA_ID_BOAT", getIntent().getExtras().getString("EXTRA_ID_BOAT"));

        // Carried-over values are copied into a fresh intent; a key that is not copied here is
        // lost to every later screen.
        intent.putExtra("EXTRA_LOCATION_BOAT", getIntent().getExtras().getString("EXTRA_LOCATION_BOAT"));
        intent.putExtra("EXTRA_TYPE_BOAT", getIntent().getExtras().getInt("EXTRA_TYPE_BOAT"));
        // Whatever the fields contain is sent, empty text included; this screen does no
        // validation.
        intent.putExtra(EXTRA_NAME_BOAT, name.getText().toString());
        intent.putExtra(EXTRA_REGISTRATION_BOAT, registration.getText().toString());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void SeaHelp(View view) {
        // Unlike the sibling screens, this call passes only two arguments.
        AnalyticsUtils.sendEvent("sh_boat_wizzard","cancel");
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
        // Back only finishes this screen, which returns to P1 with its location still filled in.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
