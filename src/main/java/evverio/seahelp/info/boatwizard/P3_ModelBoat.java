/*
 * Third wizard screen, which collects make and model, prefilled from the cached boat. Its forward
 * action branches on the boat type extra: type 1 continues to P4_YearFlagBoat and any other value
 * ends the wizard at C4_CharterBoat. Both targets receive the same set of extras, so either branch
 * sees everything collected on P1 to P3.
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

public class P3_ModelBoat extends AppCompatActivity {

    /**
     * Held as a field so that both branches of naprej fill the same intent before the shared
     * putExtra calls.
     */
    Intent myIntent;
    static final String EXTRA_MAKE_BOAT= "EXTRA_MAKE_BOAT";
    static final String EXTRA_MODEL_BOAT = "EXTRA_MODEL_BOAT";
    //data for this activity (make, model)
    TextView make;
    TextView model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p3__model_boat);
        make = findViewById(R.id.make);
        model = findViewById(R.id.model);

//assing loaded values from last activity if values exist
        try {
            JSONObject existingBoatInfo = UserManager.getInstance().getExistingBoat(getIntent().getExtras().getString("EXTRA_ID_BOAT"));
            if (existingBoatInfo == null){
                return;
            }
            // Make and model are tested independently; a field whose string form is "null" stays
            // empty.
            if (!existingBoatInfo.getString("make").equals("null")) {
                make.setText(existingBoatInfo.getString("make"));
            }
            if (!existingBoatInfo.getString("model").equals("null")) {
                model.setText(existingBoatInfo.getString("model"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void naprej(View view) {
        // For example, type 1 opens P4_YearFlagBoat, while 2 or a missing type (read as 0) opens
        // C4_CharterBoat, which skips the year, flag and engine screens.
        int type = getIntent().getExtras().getInt("EXTRA_TYPE_BOAT");
        //if type = 1 - cruzer, else charter
        if(type == 1) {
            myIntent = new Intent(this, P4_YearFlagBoat.class);
        }
        else {
            myIntent = new Intent(this, C4_CharterBoat.class);
        }

        //dodaj podatke, ki pridejo iz starih strani
        myIntent.putExtra("EXTRA_ID_BOAT", getIntent().getExtras().getString("EXTRA_ID_BOAT"));
        // These keys must match the literals the P4 and C4 screens read back.
        myIntent.putExtra("EXTRA_LOCATION_BOAT", getIntent().getExtras().getString("EXTRA_LOCATION_BOAT"));
        myIntent.putExtra("EXTRA_TYPE_BOAT", getIntent().getExtras().getInt("EXTRA_TYPE_BOAT"));
        myIntent.putExtra("EXTRA_NAME_BOAT", getIntent().getExtras().getString("EXTRA_NAME_BOAT"));
        myIntent.putExtra("EXTRA_REGISTRATION_BOAT", getIntent().getExtras().getString("EXTRA_REGISTRATION_BOAT"));
        // Make and model are taken from the fields as typed, including empty text.
        myIntent.putExtra(EXTRA_MAKE_BOAT, make.getText().toString());
        myIntent.putExtra(EXTRA_MODEL_BOAT, model.getText().toString());
        // The slide gives the same visual direction whichever branch was chosen.
        startActivity(myIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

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
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
