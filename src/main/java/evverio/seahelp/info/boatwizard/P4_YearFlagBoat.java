/*
 * Fourth screen on the type-1 path, which collects the build year and flag before P5_EnginesBoat.
 * Creation first fills a NumberPicker from the countries.json asset, then prefills year and flag
 * from the cached boat. Forward navigation is blocked by a dialog until both text fields are
 * non-empty. On success it copies all earlier extras plus year and flag to the next screen.
 * indexofcountry depends on countrieslist, which is set only when prepareCountries parses the
 * asset.
 */
package evverio.seahelp.info.boatwizard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.UserManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P4_YearFlagBoat  extends AppCompatActivity {

    /**
     * Country names in asset order; index i matches picker value i.
     */
    String [] countrieslist;

    static final String EXTRA_YEAR_BOAT = "EXTRA_YEAR_BOAT";
    static final String EXTRA_FLAG_BOAT = "EXTRA_FLAG_BOAT";

    //data for this activity (year, flag)
    EditText year;
    /**
     * The flag value sent forward is this text field's content, not the picker selection.
     */
    EditText flag;
    NumberPicker picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p4__year_flag_boat);
        year = findViewById(R.id.year);
        picker = findViewById(R.id.flag2);
        flag = findViewById(R.id.flag1);
        // Runs before the prefill so that the picker is populated even when no cached boat exists
        // and onCreate returns early.
        prepareCountries();


        //assing loaded values from last activity if existing
        try {
            JSONObject existingBoatInfo = UserManager.getInstance().getExistingBoat(getIntent().getExtras().getString("EXTRA_ID_BOAT"));
            if (existingBoatInfo == null){
                return;
            }
            if (!existingBoatInfo.getString("year").equals("null")) {
                year.setText(existingBoatInfo.getString("year"));
            }
            if (!existingBoatInfo.getString("flag").equals("null")) {
                flag.setText(existingBoatInfo.getString("flag"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void naprej(View view) {

        // Both fields must be non-empty; whitespace counts as content, so a single space passes.
        if (year.getText().toString().equals("") || flag.getText().toString().equals("")){
            new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                    .setMessage(R.string.Enter_boat_year_and_flag_)
                    .setNeutralButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        // Empty handler: the button only dismisses the dialog, and the user stays
                        // on this screen to fill in the fields.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })

                    .setIcon(R.drawable.ic_launcher)
                    .show();
        }
        else {
            // Reached only when both fields have text.
            Intent intent = new Intent(this, P5_EnginesBoat.class);
            //dodaj podatke, ki pridejo iz starih strani
            intent.putExtra("EXTRA_ID_BOAT", getIntent().getExtras().getString("EXTRA_ID_BOAT"));
            intent.putExtra("EXTRA_LOCATION_BOAT", getIntent().getExtras().getString("EXTRA_LOCATION_BOAT"));
            intent.putExtra("EXTRA_TYPE_BOAT", getIntent().getExtras().getInt("EXTRA_TYPE_BOAT"));
            intent.putExtra("EXTRA_NAME_BOAT", getIntent().getExtras().getString("EXTRA_NAME_BOAT"));
            intent.putExtra("EXTRA_REGISTRATION_BOAT", getIntent().getExtras().getString("EXTRA_REGISTRATION_BOAT"));
            intent.putExtra("EXTRA_MAKE_BOAT", getIntent().getExtras().getString("EXTRA_MAKE_BOAT"));
            intent.putExtra("EXTRA_MODEL_BOAT", getIntent().getExtras().getString("EXTRA_MODEL_BOAT"));
            // Year is forwarded as a string, not parsed into a number.
            intent.putExtra(EXTRA_FLAG_BOAT, flag.getText().toString());
            intent.putExtra(EXTRA_YEAR_BOAT, year.getText().toString());

            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void SeaHelp(View view) {
        AnalyticsUtils.sendEvent("sh_boat_wizzard","cancel","");
        Intent intent = new Intent(this, evverio.seahelp.SeaHelpActivity.class);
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
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Parses the asset as a JSON array of objects that each have a "name" key and fills both the
     * picker and countrieslist.
     */
    public void prepareCountries(){

        try {
            JSONArray obj = new JSONArray(loadJSONFromAsset("countries.json"));
            picker.setMinValue(0);
            // Picker values are indices; for example, 3 countries give the range 0 to 2.
            picker.setMaxValue(obj.length()-1);

            countrieslist = new String[obj.length()];
            for (int i = 0; i < obj.length(); i++) {
                JSONObject jo_inside = (JSONObject) obj.get(i);
                // A missing "name" key throws, skipping setDisplayedValues, so the picker shows
                // bare numbers.
                countrieslist[i] = jo_inside.getString("name");
            }
            picker.setDisplayedValues(countrieslist);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }


    /**
     * Reads the whole asset in one read and decodes it as UTF-8; returns null on any IO error.
     */
    public String loadJSONFromAsset(String fajl) {
        String json = null;
        try {
            InputStream is = getAssets().open(fajl);
            // available() is used as the file length to size the buffer.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }



    /**
     * Linear search by exact, case-sensitive name match.
     */
    public int indexofcountry(String mesto){
        for (int i=0;  i<countrieslist.length; ++i){
            if (mesto.equals(countrieslist[i])){
                return i;
            }
        }
        // No match also yields 0, so an unknown name cannot be told apart from the first country.
        return 0;
    }
}
