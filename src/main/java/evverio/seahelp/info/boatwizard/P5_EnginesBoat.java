/*
 * Fifth screen on the type-1 path, which collects the engine description before P6_CascoBoat. It
 * prefills the field from the cached boat record keyed by the forwarded boat id. The forward
 * action adds the engine text to all nine values received from P4_YearFlagBoat. Back and the
 * back(View) handler finish with the reverse slide, returning to P4 with its fields intact.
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

public class P5_EnginesBoat  extends AppCompatActivity {

    /**
     * Key the next screen is expected to read for the engine text.
     */
    static final String EXTRA_ENGINES_BOAT = "EXTRA_ENGINES_BOAT";

    //data for this activity (engine)
    TextView engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p5__engines_boat);
        engine = findViewById(R.id.engines);

        //from previews page (prenesena z boat info)
        try {
            // Needs extras on the intent; with no cached boat the field stays empty and nothing
            // else is prefilled.
            JSONObject existingBoatInfo = UserManager.getInstance().getExistingBoat(getIntent().getExtras().getString("EXTRA_ID_BOAT"));
            if (existingBoatInfo == null){
                return;
            }
            // The stored engine value is skipped when its string form is "null".
            if (!existingBoatInfo.getString("engine").equals("null")) {
                engine.setText(existingBoatInfo.getString("engine"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is validated here, so an empty engine field is forwarded as an empty string.
     */
    public void naprej(View view) {
        Intent intent = new Intent(this, P6_CascoBoat.class);
        //dodaj podatke, ki pridejo iz starih strani
        intent.putExtra("EXTRA_ID_BOAT", getIntent().getExtras().getString("EXTRA_ID_BOAT"));
        intent.putExtra("EXTRA_LOCATION_BOAT", getIntent().getExtras().getString("EXTRA_LOCATION_BOAT"));
        // Type is still read and forwarded as an int; a missing key becomes 0.
        intent.putExtra("EXTRA_TYPE_BOAT", getIntent().getExtras().getInt("EXTRA_TYPE_BOAT"));
        intent.putExtra("EXTRA_NAME_BOAT", getIntent().getExtras().getString("EXTRA_NAME_BOAT"));
        intent.putExtra("EXTRA_REGISTRATION_BOAT", getIntent().getExtras().getString("EXTRA_REGISTRATION_BOAT"));
        intent.putExtra("EXTRA_MAKE_BOAT", getIntent().getExtras().getString("EXTRA_MAKE_BOAT"));
        intent.putExtra("EXTRA_MODEL_BOAT", getIntent().getExtras().getString("EXTRA_MODEL_BOAT"));
        intent.putExtra("EXTRA_FLAG_BOAT", getIntent().getExtras().getString("EXTRA_FLAG_BOAT"));
        intent.putExtra("EXTRA_YEAR_BOAT", getIntent().getExtras().getString("EXTRA_YEAR_BOAT"));
        // Added last, after the carried-over extras; there is no key overlap with them.
        intent.putExtra(EXTRA_ENGINES_BOAT, engine.getText().toString());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void SeaHelp(View view) {
        AnalyticsUtils.sendEvent("sh_boat_wizzard","cancel","");
        Intent intent = new Intent(this, evverio.seahelp.SeaHelpActivity.class);
        // Clearing the task ends the wizard without saving anything collected so far.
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
